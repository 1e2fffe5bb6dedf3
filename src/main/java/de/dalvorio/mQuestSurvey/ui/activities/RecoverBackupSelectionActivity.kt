/*
 * Lists the backups found by DataBackup as buttons in a scrolling column and keeps the tapped one
 * in Compose state. While a backup is chosen, a confirmation dialog shows. Dismissing it clears
 * the choice; confirming restores the backup and relaunches the app in a new process.
 */
package de.dalvorio.mQuestSurvey.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.StandardToolbar
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.ToolbarTitle
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.ButtonRow
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme
import de.dalvorio.mQuestSurvey.ui.widgets.ConfirmationDialog
import de.dalvorio.mQuestSurvey.utils.DataBackup
import java.io.File

/**
 * The backups, newest first. Choosing one and confirming restores it; the app then starts anew.
 */
class RecoverBackupSelectionActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MQuestTheme {
                // A null value means no dialog is open.
                var chosen by remember { mutableStateOf<File?>(null) }
                Scaffold(topBar = { StandardToolbar { ToolbarTitle(i18n("RECOVER_BACKUP_DATA_CMD_LABEL")) } }) { padding ->
                    Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
                        // Read during composition of the column, not cached with remember.
                        val backups = DataBackup.list(this@RecoverBackupSelectionActivity)
                        // With no backups only this text shows, and forEach below adds nothing.
                        if (backups.isEmpty()) Text(i18n("RECOVER_BACKUP_NONE"), Modifier.padding(16.dp))
                        backups.forEach { ButtonRow(onClick = { chosen = it }, title = it.name) }
                    }
                }
                // The dialog follows the state: a tap sets it and a dismiss clears it.
                chosen?.let {
                    ConfirmationDialog(
                        onDismissRequest = { chosen = null },
                        onConfirmRequest = { restore(it) },
                        title = i18n("RECOVER_BACKUP_DATA_CMD_LABEL"),
                        message = i18n("RECOVER_BACKUP_CONFIRM_DIALOG_MES"),
                    )
                }
            }
        }
    }

    private fun restore(backup: File) {
        DataBackup.restore(this, backup)
        // The launch intent is started before this process is killed, so the app comes up again in
        // a new process instead of keeping what was loaded before the restore.
        startActivity(packageManager.getLaunchIntentForPackage(packageName)!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
        Process.killProcess(Process.myPid())
    }

    private fun i18n(key: String) = I18NTexts.getI18NText(key)
}
