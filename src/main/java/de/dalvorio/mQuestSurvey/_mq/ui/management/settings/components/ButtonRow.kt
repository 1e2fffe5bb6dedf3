/*
 * Makes a whole settings row tappable by giving BaseRow a clickable modifier, with one enabled
 * flag driving both the click handling and the disabled text colours.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun ButtonRow(
    enabled: Boolean = true,
    onClick: () -> Unit, title: String, description: String? = null
) {
    // No accessory is passed, so the row shows only its text.
    BaseRow(
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        title = title,
        description = description,
        enabled = enabled,
    )
}

@Composable
@Preview
fun ButtonRowPreview() {
    ButtonRow(
        onClick = {}, title = "Click me", description = "Lorem ipsum"
    )
}
