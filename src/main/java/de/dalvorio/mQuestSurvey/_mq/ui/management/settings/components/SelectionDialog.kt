/*
 * Shows a dialog where exactly one of the given options can be picked from a scrollable list of
 * checkbox rows. The current pick lives in remembered state that starts at initialSelection, and
 * tapping any row replaces it. Only the confirm button hands that pick to onSave, then closes the
 * dialog unless dismissOnSave is false. Cancel and outside taps just call onDismissRequest.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.dalvorio.mQuest.base.I18NTexts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun <T: Selectable> SelectionDialog(
    onDismissRequest: () -> Unit,
    onSave: (T) -> Unit,
    dismissOnSave: Boolean = true,
    title: String,
    options: List<T>,
    initialSelection: T
) {
    // Remembered without keys, so a different initialSelection passed in later recompositions does
    // not reset the current pick.
    val state = remember { mutableStateOf(initialSelection) }

    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(onClick = {
                onSave(state.value)
                if (dismissOnSave) onDismissRequest()
            }) {
                Text(I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL))
            }
        },
        dismissButton = {
            Button(onClick = onDismissRequest) {
                Text(I18NTexts.getI18NText(I18NTexts.CANCEL_COMMAND_LABEL))
            }
        },
        title = {
            Text(text = title)
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                // A row is checked when its option equals the pick by ==, so matching depends on
                // the option's equals. Anonymous objects compare by identity. Every callback
                // ignores its Boolean and sets the pick, so tapping a checked row leaves it
                // checked.
                options.forEach { option ->
                    Item(
                        text = option.displayValue,
                        checked = option == state.value,
                        onCheckedChange = { state.value = option }
                    )
                }
            }
        }
    )
}

/**
 * The opt-in is required for LocalMinimumInteractiveComponentEnforcement used below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Item(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // The whole row is toggleable with the same callback as the checkbox, so tapping the label or
    // the box has the same effect.
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(
                value = checked,
                role = Role.Checkbox,
                onValueChange = onCheckedChange
            )
            .padding(horizontal = 0.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the text take all remaining width, pushing the checkbox to the row's
        // end.
        Text(text, modifier = Modifier.weight(1f))
        // Turning off the minimum touch-target enforcement removes the checkbox's extra padding,
        // so the row's 10 dp vertical padding sets its height.
        CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
            Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        }
    }
}

@Preview
@Composable
fun SelectionDialogPreview() {
    SelectionDialog(
        onDismissRequest = { },
        onSave = { },
        title = "Title",
        options = listOf(
            object : Selectable {
                override val displayValue: String = "A"
            },
            object : Selectable {
                override val displayValue: String = "B"
            }
        ),
        initialSelection = object : Selectable {
            override val displayValue: String = "A"
        }
    )
}
