/*
 * Shows the settings screens as a Compose navigation graph inside MQuestTheme, starting at the
 * "settings" route and also serving the language, configuration and system overview routes. Both
 * view models are obtained through viewModels(), so a single instance of each is tied to this
 * activity. The routes and onActivityResult therefore use the same objects. Results from launched
 * activities arrive in onActivityResult: code 511 runs a server sync test and refreshes the server
 * settings, while a successful scan for request 201 is applied, reloads menu visibility and closes
 * the activity.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import de.dalvorio.mQuestSurvey._mq.tools.StartTools
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettings
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsViewModel
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.system.SystemOverview
import de.dalvorio.mQuestSurvey.sync.SyncTestCommand
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary

@AndroidEntryPoint(ComponentActivity::class)
class SettingsActivity : Hilt_SettingsActivity() {
    private val settingsViewModel: SettingsViewModel by viewModels()
    /**
     * The configuration route and the 511 branch of onActivityResult use this one instance, so the
     * refresh there reaches the state that ServerSettings shows.
     */
    private val serverSettingsViewModel: ServerSettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val navController = rememberNavController()
            MQuestTheme {
                NavHost(
                    navController = navController,
                    startDestination = "settings",
                ) {
                    composable(route = "settings") {
                        SettingsScreen(navController = navController, settingsViewModel)
                    }
                    composable(route = "language") {
                        LanguageSelection()
                    }
                    composable(route = "configuration") {
                        ServerSettings(serverSettingsViewModel)
                    }
                    composable(route = "system_overview") {
                        // No remember wraps this, so a new summary is built whenever this
                        // destination's content is composed.
                        SystemOverview(MQuestAppSummary(this@SettingsActivity))
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 511: server configuration was adjusted; 201: configuration scan request
        if (resultCode == 511) {
            // This branch checks only resultCode, so a 511 result from any request lands here and
            // is tested before the scan branch.
            testQuestServerSettings(this)
            serverSettingsViewModel.refreshAfterAuthentication()
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            StartTools.applyConfigScanResult(requestCode, resultCode, data, this)
            settingsViewModel.reloadMenuVisibility()
            // Settings close once the scan is applied, and any other request or result combination
            // leads to no action.
            finish()
        }
    }

    private fun testQuestServerSettings(activity: Activity) {
        with(SyncTestCommand(activity)) {
            // The error confirmation command is set before startCommand, so it is already in place
            // when the test begins.
            setConfirmErrorCommand(ConfirmErrorCommand(activity))
            startCommand()
        }
    }
}
