/*
 * Shows a flat list of navigation items as a tree by indenting each row. A row gets an indent
 * width that grows with the item's level, an icon chosen by item type, and the item name. It can
 * also get a marker for the user's current or recently visited position. Taps go to a weakly held
 * listener, and userPosition lets the host find the current row to scroll to.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.navigation

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItemType
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.tools.Resources
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen

import java.lang.ref.WeakReference

class NavigationSelectListAdapter(
	context: Context, resources: Resources, listener: ItemSelectListener,
	private val navigationModel: List<NavigationItem>,
	private val overview_icon: Drawable? = resources.drawable(R.drawable.ic_outline_folder_24),
	private val branch_icon: Drawable? = resources.drawable(R.drawable.ic_outline_topic_24),
	private val user_icon: Drawable? = resources.drawable(R.drawable.ic_outline_person_pin_circle_24),
	private val trail_icon: Drawable? = resources.drawable(R.drawable.ic_outline_footprint_24),
	private val level_indent: Int = Screen.dpToPixel(12f, context).toInt()
): RecyclerView.Adapter<NavigationSelectListAdapter.ViewHolder>() {

	private val inflater = LayoutInflater.from(context)
	/**
	 * Held weakly so the adapter does not keep the listener alive; taps after it is collected do
	 * nothing.
	 */
	private val listener = WeakReference(listener)

	override fun getItemCount() = navigationModel.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
		ViewHolder(inflater.inflate(R.layout.mq_survey_navigation_select_list_item, parent,  false))

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val item = navigationModel[position]
		// Level 3 with a level_indent of 24 px gives a 72 px spacer; level 0 collapses it to zero
		// width.
		holder.indent.layoutParams.width = item.getLevel() * level_indent
		// Any type other than overview or child falls back to the overview icon.
		val icon = when(item.getType()) {
			NavigationItemType.NAVIGATION_OVERVIEW -> overview_icon
			NavigationItemType.NAVIGATION_CHILD -> branch_icon
			else -> overview_icon
		}
		holder.icon.setImageDrawable(icon)
		holder.label.setText(item.getName())
		// The current position wins over a recent visit, so with both flags set the user icon
		// shows; with neither, the marker is removed from the layout.
		holder.user.setVisibility(if (item.hereIam() || item.isRecentVisit()) View.VISIBLE else View.GONE)
		holder.user.setImageDrawable(if (item.hereIam()) user_icon else if (item.isRecentVisit()) trail_icon else null)
		holder.itemView.setOnClickListener {
			listener.get()?.didSelectItem(navigationModel[position])
		}
	}

	fun userPosition(): Int? =
		navigationModel.withIndex().firstNotNullOfOrNull { (i, v) -> if (v.hereIam()) i else null }

	override fun getItemId(position: Int) = position.toLong()

	class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
		val indent: View = itemView.findViewById(R.id.mq_survey_navigation_select_item_indent)
		val icon: ImageView = itemView.findViewById(R.id.mq_survey_navigation_select_item_type)
		val label: TextView = itemView.findViewById(R.id.mq_survey_navigation_select_item_label)
		val user: ImageView = itemView.findViewById(R.id.mq_survey_navigation_select_item_user)
	}

	interface ItemSelectListener {
		fun didSelectItem(item: NavigationItem)
	}
}
