/*
 * Gives a RecyclerView a LinearLayoutManager, which lays out its items as one vertical scrolling
 * list.
 */
package de.dalvorio.mQuestSurvey._mq.tools

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object ViewTools {
    fun setupDefaultRecyclerView(view: RecyclerView, context: Context) {
        view.layoutManager = LinearLayoutManager(context)
    }
}
