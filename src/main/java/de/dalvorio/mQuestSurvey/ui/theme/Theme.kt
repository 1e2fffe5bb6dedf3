/*
 * Defines the app's colors and a heading style. MQuestTheme gives composed content a Material 3
 * light color scheme with primaryColor as its primary color, so themed controls match the section
 * headers.
 */
package de.dalvorio.mQuestSurvey.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val primaryColor = Color(0xFF005A9C)
val textPrimary = Color(0xFF1B1B1F)
val textSecondary = Color(0xFF5F6368)
val disabled = Color(0xFFB0B0B0)

/**
 * An extension on TextStyle's companion, so callers write TextStyle.sectionHeader; it builds a new
 * style on each read.
 */
val TextStyle.Companion.sectionHeader: TextStyle
    get() = TextStyle(color = primaryColor, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)

@Composable
fun MQuestTheme(content: @Composable () -> Unit) =
    MaterialTheme(colorScheme = lightColorScheme(primary = primaryColor), content = content)
