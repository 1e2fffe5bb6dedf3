/*
 * Shows the global variables from the properties DAO as editable rows in name order, with one more
 * row for adding a name. Every edit writes through the DAO, then reloads the whole map into
 * Compose state. The list shown is therefore what the DAO returned after the last write.
 */
package de.dalvorio.mQuestSurvey.ui.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import dagger.hilt.android.AndroidEntryPoint
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.StandardToolbar
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.ToolbarTitle
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.InputRow
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme
import javax.inject.Inject

/**
 * The global variables with their values, each editable; the last row adds a variable by its name.
 */
@AndroidEntryPoint(ComponentActivity::class)
class ManageGlobalVars : Hilt_ManageGlobalVars() {
    /**
     * Hilt fills this during super.onCreate, before setContent reads it.
     */
    @Inject
    lateinit var propertiesDAO: IMQuestPropertiesDAO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MQuestTheme {
                // A sorted copy orders the rows by name; remember keeps it across recompositions
                // until save replaces it.
                var globalVars by remember { mutableStateOf(propertiesDAO.globalVars.toSortedMap()) }
                // Assigning a new map changes the state and recomposes the rows.
                val save = { name: String, value: String ->
                    propertiesDAO.setGlobalVarValue(name, value)
                    globalVars = propertiesDAO.globalVars.toSortedMap()
                }
                Scaffold(topBar = { StandardToolbar { ToolbarTitle(i18n("START_SCREEN_CONFIG_GLOBALVARS_DIALOG_COMMAND_LABEL")) } }) { padding ->
                    Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
                        globalVars.forEach { (name, value) -> InputRow(name, value) { save(name, it) } }
                        // A new variable starts with an empty value, and an empty name adds
                        // nothing. Example: entering region adds region with an empty value in its
                        // sorted place.
                        InputRow(i18n("GLOBAL_VARS_NEW_VARIABLE_LABEL"), "") { if (it.isNotEmpty()) save(it, "") }
                    }
                }
            }
        }
    }

    private fun i18n(key: String) = I18NTexts.getI18NText(key)
}
