package de.dalvorio.mQuestSurvey.ui.widgets

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.dalvorio.mQuest.base.I18NTexts

/**
 * Simple confirmation dialog to promt the user and call a function if the action needs to be
 * confirmed.
 * It allows for a custom title, message to prompt the user with and uses OK_COMMAND_LABEL and
 * CANCEL_COMMAND_LABEL from I18NTexts as button labels.
 *
 * @param onDismissRequest Called whenever the dialog is dismissed without confirming.
 * @param onConfirmRequest Called as soon as the user confirms.
 * @param title Title to put inside the dialog.
 * @param message The message to prompt the user with.
 */
@Composable
fun ConfirmationDialog(
    onDismissRequest: () -> Unit,
    onConfirmRequest: () -> Unit,
    title: String,
    message: String
) {
    // The cancel button and a back press or outside tap all call onDismissRequest, so callers get
    // one path for every non-confirming exit. The dialog never hides itself: callers must stop
    // composing it in both callbacks, including onConfirmRequest.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = onConfirmRequest,
                content = { Text(text = I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL)) }
            )
        },
        dismissButton = {
            Button(
                onClick = onDismissRequest,
                content = { Text(text = I18NTexts.getI18NText(I18NTexts.CANCEL_COMMAND_LABEL)) }
            )
        },
        title = {
            Text(text = title)
        },
        text = {
            Text(text = message)
        }
    )
}
