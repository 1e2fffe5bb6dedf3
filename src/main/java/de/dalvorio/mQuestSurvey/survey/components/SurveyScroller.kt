package de.dalvorio.mQuestSurvey.survey.components

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

object SurveyScroller {
    /** Scrolls the list until the row at [position] sits in its middle. */
    fun smoothScroll2Center(list: RecyclerView, position: Int) {
        list.layoutManager?.startSmoothScroll(object : LinearSmoothScroller(list.context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd - viewStart - viewEnd) / 2
        }.apply { targetPosition = position })
    }
}
