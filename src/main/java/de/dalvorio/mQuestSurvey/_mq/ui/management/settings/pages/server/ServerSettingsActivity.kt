/*
 * Shows the server settings screen in Compose, drawing ServerSettings from a view model that
 * viewModels() keeps across configuration changes. When a launched activity returns result code
 * 511, the activity runs a sync test and then asks the view model to refresh. Back is handled on
 * key down by setting result 510 and finishing, and back key up is swallowed.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint
import de.dalvorio.mQuestSurvey.sync.SyncTestCommand
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme

@AndroidEntryPoint(ComponentActivity::class)
class ServerSettingsActivity : Hilt_ServerSettingsActivity() {

    /**
     * ViewModel for this SettingsPage
     */
    internal val serverSettingsViewModel: ServerSettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            MQuestTheme {
                ServerSettings(serverSettingsViewModel)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the result code is checked, so any request code that returns 511 triggers the test
        // and the refresh.
        if (resultCode == 511) {
            testQuestServerSettings(this)
            serverSettingsViewModel.refreshAfterAuthentication()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(510)
            finish()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming back here keeps the default key-up handling from acting on a back press that
        // onKeyDown has already finished.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // we use onKeyDown()
            true
        } else super.onKeyUp(keyCode, event)
    }

    private fun testQuestServerSettings(activity: Activity) {
        val syncTestCommand = SyncTestCommand(activity).apply {
            // The command passed as confirm-error handler has an empty runCmd, so confirming an
            // error starts no further action.
            setConfirmErrorCommand(object : AbstractMQuestCommand<Any, Any>(activity) {
                override fun runCmd() {
                }
            })
        }
        syncTestCommand.startCommand()
    }
}
