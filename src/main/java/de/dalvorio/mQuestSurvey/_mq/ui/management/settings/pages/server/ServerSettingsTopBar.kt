package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@Composable
internal fun ServerSettingsTopBar() = TopAppBar(title = { Text(questServerSettingsTitle) })
