package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.dalvorio.mQuest.base.I18NTexts

internal object `ComposableSingletons$InputDialogKt` {
    //region > composable lambda_1
    @JvmField
    val lambda_1: @Composable RowScope.() -> Unit = @Composable {
        // The label is looked up by key through I18NTexts each time this runs, never hard-coded.
        val text: String = I18NTexts.getI18NText("OK_COMMAND_LABEL")

        Text(text)
    }
    //endregion

    //region > composable lambda_2
    @JvmField
    val lambda_2: @Composable RowScope.() -> Unit = @Composable {
        val text: String = I18NTexts.getI18NText("CANCEL_COMMAND_LABEL")

        Text(text)
    }
    //endregion

    //region > composable lambda_3
    @JvmField
    val lambda_3: @Composable () -> Unit = {
        InputDialog(
            onDismiss = {  },
            onConfirm = fun(it) { },
            title = "Title",
            label = (("Label")),
            value = ("Value")
        )
    }
    //endregion
}
