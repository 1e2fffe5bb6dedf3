package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

/** An option of a selection dialog. */
interface Selectable {
    val displayValue: String
}
