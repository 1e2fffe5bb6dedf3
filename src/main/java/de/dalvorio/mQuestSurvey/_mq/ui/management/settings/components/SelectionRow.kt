/*
 * Shows a settings row for picking one of a list of Selectable options. A tap opens
 * SelectionDialog with the current choice preselected, and the chosen item goes back through
 * onSave. A remembered local flag keeps track of whether the dialog is showing.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@Composable
internal fun <T> SelectionRow(
    title: String,
    options: List<T>,
    selected: T,
    enabled: Boolean = true,
    onSave: (T) -> Unit
)  where T : Selectable {
    var showDialog by remember { mutableStateOf(false) }

    // The row shows the current choice's displayValue, and a disabled row ignores taps.
    BaseRow(
        modifier = Modifier
            .clickable(enabled = enabled) { showDialog = true },
        title = title, description = selected.displayValue, enabled = enabled
    )

    if (showDialog)
        // The row passes onSave through unchanged and only clears the flag through
        // onDismissRequest.
        SelectionDialog(
            title = title,
            options = options,
            initialSelection = selected,
            onDismissRequest = { showDialog = false },
            onSave = onSave
        )
}
