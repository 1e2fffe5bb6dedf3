package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$BaseRowKt` {
    //region > composable lambda_1
    @JvmField
    val lambda_1: @Composable () -> Unit = {  }
    //endregion

    //region > composable lambda_2
    @JvmField
    val lambda_2: @Composable () -> Unit = @Composable {
        // Sample row: the embedded newline gives a two-line description, and clickable is set to
        // true.
        BaseRow(title = ("Title"), description = ("Description\nNew line"), clickable = true)
    }
    //endregion
}
