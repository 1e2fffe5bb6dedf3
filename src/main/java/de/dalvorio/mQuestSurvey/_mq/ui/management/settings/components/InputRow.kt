/*
 * Shows a settings row that opens a text-input dialog when tapped, and two previews render it
 * enabled and disabled. Whether the dialog is open is kept in a remembered local flag.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun InputRow(title: String, value: String, enabled: Boolean = true, secured: Boolean = false, onSave: (String) -> Unit) {

    // Each row has its own flag, and it keeps its value across recompositions.
    var showDialog by remember { mutableStateOf(false) }

    // A disabled row ignores taps, so its dialog cannot open. A secured row shows a fixed mask
    // instead of the value, but the dialog still gets the real value.
    BaseRow(
        modifier = Modifier
            .clickable(enabled = enabled) { showDialog = true },
        title = title, description = if (secured) "*****" else value, enabled = enabled
    )

    if (showDialog)
        // The row only clears the flag on dismiss, and it passes onSave through unchanged.
        InputDialog(
            title = title,
            initialValue = value,
            secured = secured,
            onDismissRequest = { showDialog = false },
            onSave = onSave
        )
}

@Preview(showBackground = true)
@Composable
private fun InputRowPreviewEnabled() {
    InputRow(title = "Title", value = "Value", onSave = {})
}

@Preview(showBackground = true)
@Composable
private fun InputRowPreviewDisabled() {
    InputRow(title = "Title", value = "Value", enabled = false, onSave = {})
}
