package de.dalvorio.mQuestSurvey.survey.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider

/**
 * A row of the survey list: an element's text (index -1) or the row [index] of its provider's
 * response section. Clicks on a response row go to the provider.
 */
abstract class AbstractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var provider: AbstractSurveyElementContentProvider<*>? = null
    var index = -1

    fun forwardClick(view: View) {
        if (index >= 0) provider?.onResponseItemClicked(index, view)
    }
}
