/*
 * Activity that lists the survey's navigation items and moves to the one the user picks. onCreate
 * inflates the layout into the root stub, and onStart builds the list from the controller's
 * navigation model. onResume then scrolls to the row marked as the user's position. Picking a row
 * or the home menu entry closes this screen and asks the controller to navigate to that item or to
 * the model's root.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.navigation

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewStub

import androidx.recyclerview.widget.RecyclerView

import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey.survey.components.SurveyScroller
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController

class NavigationSelect : AbstractAppCompatActivity(), NavigationSelectListAdapter.ItemSelectListener {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val root: ViewStub = findViewById(R.id.mq_root_stub)
		root.layoutResource = R.layout.mq_survey_navigation_select
		root.inflate()
	}

	override fun getFabDrawableId() = NO_FAB

	override fun onStart() {
		super.onStart()
		// The list is rebuilt with a new adapter on each start, so coming back here shows the
		// model's current state.
		initUI()
	}

	override fun onResume() {
		super.onResume()
		val list = getList()
		// The cast relies on onStart, which runs before onResume, having set this adapter.
		val adapter = list.adapter as NavigationSelectListAdapter
		adapter.userPosition()?.let { userPosition -> SurveyScroller.smoothScroll2Center(list, userPosition) }
	}

	private fun getList() = findViewById<RecyclerView>(R.id.mq_survey_navigation_select_recycler_view)

	private fun initUI() {
		this.title = i18n("GENERIC_NAVIGATION")
		initList()
	}

	private fun initList() {
		// With no navigation model the list is simply empty.
		val navigationItems = QuestioningController.getInstance().getNavigationModel()?.getItems() ?: emptyArray()
		// The activity serves as context, resource source and selection listener.
		val adapter = NavigationSelectListAdapter(this, this, this, navigationItems.toList())
		getList().also {
			ViewTools.setupDefaultRecyclerView(it, this)
			it.adapter = adapter
			adapter.notifyDataSetChanged()
		}
	}

	override fun didSelectItem(item: NavigationItem) {
		finish()
		QuestioningController.getInstance().navigateTo(item)
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menu?.add(0, MENU_HOME, 0, "")?.also { it.setIcon(R.drawable.ic_round_home_36) }?.also { it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when(item.itemId) {
			MENU_HOME -> {
				// The model is read before finishing; if it or its root is null, the screen just
				// closes.
				val model = QuestioningController.getInstance().getNavigationModel()
				finish()
				model?.getRoot()?.let { QuestioningController.getInstance().navigateTo(it) }
			}
		}
		return super.onOptionsItemSelected(item)
	}

	companion object {

		const val MENU_HOME: Int = 101
	}
}
