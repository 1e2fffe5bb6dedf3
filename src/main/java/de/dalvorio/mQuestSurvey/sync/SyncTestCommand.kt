package de.dalvorio.mQuestSurvey.sync

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.sync.Sync
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController

/**
 * Tests the connection to the gateway with the current settings and shows the result. Under the
 * OpenID Connect profile without a valid token it starts the sign-in instead. Confirming an error
 * runs the confirm-error command.
 */
class SyncTestCommand(activity: Activity?) : AbstractMQuestCommand<Any?, Any?>(activity), Sync.Callback.Get {
    private var confirmErrorCommand: AbstractMQuestCommand<*, *>? = null

    fun setConfirmErrorCommand(command: AbstractMQuestCommand<*, *>) {
        confirmErrorCommand = command
    }

    override fun getCommandId() = "sync_test"

    override fun runCmd() {
        val activity = activity ?: return
        ManagementController.getInstance(activity).send(activity, "test", SyncResponse::class.java, null, this)
    }

    override fun didGet(context: Context?, response: SyncResponse?, syncType: Int, syncContext: Int) {
        show(I18NTexts.getI18NText("SYNC_TEST_SUCCESS") + "\n" + response?.details.orEmpty(), null)
    }

    override fun didGetFailed(context: Context?, response: SyncResponse, syncType: Int, syncContext: Int) {
        show(SyncResponse.Error.messageForCode(response.code) + "\n" + response.details.orEmpty(), confirmErrorCommand)
    }

    private fun show(message: String, onConfirm: AbstractMQuestCommand<*, *>?) {
        AlertDialog.Builder(activity)
            .setTitle(I18NTexts.getI18NText("SYNC_TEST_TITLE"))
            .setMessage(message.trim())
            .setPositiveButton(I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL)) { _, _ -> onConfirm?.startCommand() }
            .show()
    }

    /** Confirming the error ends the test. */
    inner class ConfirmErrorCommand(activity: Activity?) : AbstractMQuestCommand<Any?, Any?>(activity) {
        override fun runCmd() {}
    }
}
