/*
 * Holds the NFC row's scan button, delete button and last-scan text from the inflated layout. Both
 * buttons forward their clicks, with the row's index, to the bound provider.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder

import android.view.View
import android.widget.Button
import android.widget.TextView
import de.dalvorio.mQuestSurvey.R

class GeneralNfcViewHolder(itemView: View) : AbstractViewHolder(itemView) {
    val scanButton: Button = itemView.findViewById(R.id.nfc_scan_button)
    val deleteButton: Button = itemView.findViewById(R.id.nfc_delete_button)
    val lastScanTextView: TextView = itemView.findViewById(R.id.nfc_last_scan_text)

    init {
        scanButton.setOnClickListener(::forwardClick)
        deleteButton.setOnClickListener(::forwardClick)
    }
}
