/*
 * Wraps an integer font size as a selectable option and lists the sizes offered.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.Selectable

data class FontSize(val value: Int) : Selectable {
    override val displayValue: String get() = value.toString()

    companion object {
        // Doubles 5..17, giving thirteen even sizes from 10 to 34.
        fun getAllAvailable(): List<FontSize> = (5..17).map { FontSize(it * 2) }
    }
}
