/*
 * Renders a settings row with a title, optional description and a trailing switch, where tapping
 * either the row or the switch toggles the same value. It keeps no state, so the caller must pass
 * the reported value back in through checked.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SwitchRow(
    title: String,
    description: String? = null,
    enabled: Boolean = true,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // toggleable calls onCheckedChange with !checked, matching what the Switch reports; with
    // enabled false, neither the row nor the switch responds.
    BaseRow(
        modifier = Modifier.toggleable(checked, enabled, Role.Checkbox, onCheckedChange),
        title = title,
        description = description,
        enabled = enabled
    ) {
        // Drops the minimum touch-target padding around the Switch, because the whole row is
        // already the tap target.
        CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                enabled = enabled,
            )
        }
    }
}

@Composable
@Preview
fun SwitchRowPreview() {
    SwitchRow(
        title = "Title",
        description = "Lorem ipsum dolor sit amet, consectetur adipiscing elit.",
        checked = false,
        onCheckedChange = {},
    )
}
