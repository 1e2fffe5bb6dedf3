package de.dalvorio.mQuestSurvey._mq.ui.base

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.tools.Resources

/**
 * The app's screens: a subclass inflates its layout into the stub R.id.mq_root_stub. The floating
 * button shows the drawable of getFabDrawableId() and calls onFabClicked(); NO_FAB hides it.
 */
abstract class AbstractAppCompatActivity : AppCompatActivity(), Resources {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mq_base)
        val fab: ImageButton = findViewById(R.id.mq_fab)
        if (getFabDrawableId() != NO_FAB) {
            fab.setImageDrawable(drawable(getFabDrawableId()))
            fab.visibility = View.VISIBLE
            fab.setOnClickListener { onFabClicked() }
        }
    }

    abstract fun getFabDrawableId(): Int

    open fun onFabClicked() {}

    fun i18n(key: String): String = I18NTexts.getI18NText(key)

    override fun drawable(id: Int) = ContextCompat.getDrawable(this, id)

    companion object {
        const val NO_FAB = 0
    }
}
