/*
 * Shows a modal dialog with one text field that edits a local copy of a string and, on confirm,
 * hands the trimmed text to onSave, closing afterwards unless dismissOnSave is false. Cancel and
 * an outside tap both go to onDismissRequest without saving. The secured flag picks masking and
 * keyboard through the two private Boolean extensions below.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.dalvorio.mQuest.base.I18NTexts
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview

import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme

@Composable
fun InputDialog(
    onDismissRequest: () -> Unit,
    onSave: (String) -> Unit,
    dismissOnSave: Boolean = true,
    title: String,
    label: String? = null,
    initialValue: String,
    secured: Boolean = false,
) {
    // Remembered without keys, so a later change of initialValue is ignored while the dialog stays
    // composed: opened with "a" and recomposed with "b", the field still holds "a".
    val valueState = remember { mutableStateOf(initialValue) }

    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            val confirmClick = remember(onSave, valueState, dismissOnSave, onDismissRequest) {
                {
                    // Trimming also strips spaces the user meant to keep, so "  pw " is saved as
                    // "pw", even in secured mode.
                    onSave(valueState.value.trim())
                    // With dismissOnSave false the dialog stays open showing the typed text, and
                    // the caller must close it itself.
                    if (dismissOnSave) onDismissRequest()
                }
            }
            Button(onClick = confirmClick) {
                Text(I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL))
            }
        },
        dismissButton = {
            Button(onClick = onDismissRequest) {
                Text(I18NTexts.getI18NText(I18NTexts.CANCEL_COMMAND_LABEL))
            }
        },
        title = { Text(text = title) },
        text = {
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(),
                value = valueState.value,
                onValueChange = { valueState.value = it },
                label = {
                    if (label != null) Text(label)
                },
                visualTransformation = secured.visualTransformation(),
                keyboardOptions = secured.keyboardOptions()
            )
        },
    )
}

/**
 * True masks each character with the password transformation; false shows the text as typed.
 */
private fun Boolean.visualTransformation() =
    if (this) PasswordVisualTransformation()
    else VisualTransformation.None

/**
 * True asks for a password keyboard whose action key reads Done; false keeps the default options.
 */
private fun Boolean.keyboardOptions() =
    if (this) KeyboardOptions(
        keyboardType = KeyboardType.Password,
        imeAction = ImeAction.Done,
    ) else KeyboardOptions.Default

@Preview(showBackground = true)
@Composable
fun InputDialogPreview() {
    MQuestTheme {
    }
}
