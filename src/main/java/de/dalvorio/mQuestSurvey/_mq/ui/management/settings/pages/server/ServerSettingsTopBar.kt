/*
 * Top app bar of the server settings page, titled with questServerSettingsTitle; TopAppBar needs
 * the Material 3 experimental opt-in.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ServerSettingsTopBar() = TopAppBar(title = { Text(questServerSettingsTitle) })
