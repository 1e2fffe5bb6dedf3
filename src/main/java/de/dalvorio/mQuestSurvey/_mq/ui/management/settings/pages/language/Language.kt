/*
 * Pairs a language key with the text shown when choosing it.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.Selectable

data class Language(val key: String, override val displayValue: String) : Selectable
