package de.dalvorio.mQuestSurvey.survey.viewholder

import android.widget.TextView

/** A row that is one text view: an element's text, a choice or a text input. */
class TextViewHolder(val textView: TextView) : AbstractViewHolder(textView) {
    init {
        textView.setOnClickListener(::forwardClick)
    }
}
