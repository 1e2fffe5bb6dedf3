/*
 * Lays out one settings row with a title and optional description stacked on the left and a
 * caller-supplied accessory on the right, centred vertically. The enabled flag only switches the
 * text colours; the row adds no click or input handling of its own.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme
import de.dalvorio.mQuestSurvey.ui.theme.disabled
import de.dalvorio.mQuestSurvey.ui.theme.textPrimary
import de.dalvorio.mQuestSurvey.ui.theme.textSecondary

@Composable
fun BaseRow(
    modifier: Modifier = Modifier,
    title: String,
    description: String? = null,
    enabled: Boolean = true,
    accessory: @Composable () -> Unit = {},
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all the width the accessory leaves, so long text wraps
        // instead of pushing the accessory off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = if (enabled) textPrimary else disabled,
                fontSize = 17.sp,
            )
            // Both null and "" skip the second line; the smart cast then lets description pass as
            // a non-null String.
            if (!description.isNullOrEmpty()) {
                Text(
                    text = description,
                    color = if (enabled) textSecondary else disabled,
                    fontSize = 15.sp,
                    lineHeight = 17.sp,
                )
            }
        }
        // Drawn last so it sits at the right end; the default empty lambda draws nothing.
        accessory()
    }
}

@Composable
@Preview
fun BaseRowPreview() {
    MQuestTheme() {

    }
}
