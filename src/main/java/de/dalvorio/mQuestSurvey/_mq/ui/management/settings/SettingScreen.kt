/*
 * Renders a settings screen in two sections, user and system, where each row appears only if
 * uiState.menuVisibility allows its id. Switch and selection rows write straight to
 * SettingsViewModel, while most button rows wrap their action in an anonymous
 * AbstractMQuestCommand and pass it to AdminCommandProtection.startPwProtected instead of running
 * it directly. Two local flags drive the username dialog and the backup confirmation. A confirmed
 * backup calls viewModel.createBackup and shares the returned file through a FileProvider chooser.
 * The view model's state also drives a blocking progress overlay and an error dialog.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.ButtonRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.InputDialog
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SelectionRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SwitchRow
import de.dalvorio.mQuestSurvey.ui.activities.ManageGlobalVars
import de.dalvorio.mQuestSurvey.ui.activities.RecoverBackupSelectionActivity
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand
import de.dalvorio.mQuestSurvey.ui.commands.AdminCommandProtection
import de.dalvorio.mQuestSurvey.ui.commands.ShowOpticalCodeReaderCommand
import de.dalvorio.mQuestSurvey.ui.theme.sectionHeader
import de.dalvorio.mQuestSurvey.ui.utils.getActivity
import de.dalvorio.mQuestSurvey.ui.widgets.ConfirmationDialog
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler
import de.dalvorio.mQuestSurvey.zxing.Zxing
import java.io.File

@Composable
fun SettingsScreen(
    navController: NavController,
    viewModel: SettingsViewModel,
) {
    val context = LocalContext.current
    // collectAsState recomposes the screen on every new SettingsUiState, so visibility flags, the
    // username, the switches and the error all follow the view model's flow.
    val uiState: SettingsUiState by viewModel.uiState.collectAsState()
    // Destructuring the MutableState gives a getter value and a setter, so the lambdas below can
    // open or close the dialog without touching the state object; remember keeps the flag across
    // recompositions.
    val (showChangeInterviewerNameDialog, setShowChangeInterviewerNameDialog) = remember { mutableStateOf(false) }
    val (showCreateBackupConfirmDialog, setShowCreateBackupConfirmDialog) = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            StandardToolbar(
                title = { ToolbarTitle(title = getSettingsTitle()) },
            )
        },
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .padding(top = 12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = getUserSectionTitle().uppercase(),
                modifier = Modifier.padding(horizontal = 16.dp),
                style = TextStyle.sectionHeader,
            )

            // The id given to forCommand is the same string the matching command returns from
            // getCommandId, so the visibility check and the command refer to one key.
            if (uiState.menuVisibility.forCommand("interviewer")) {
                // The button does not open the dialog itself; it passes a callback that only sets
                // the flag when the command's runCmd is invoked.
                ButtonRow(
                    onClick = { startInterviewerCommand(context.getActivity()) { setShowChangeInterviewerNameDialog(true) } },
                    title = getChangeUsernameTitle(),
                    description = uiState.username,
                )
            }

            if (uiState.menuVisibility.forCommand("language")) {
                // navigateToCommand uses "language" both as the command id and as the navigation
                // route, so both must stay identical.
                ButtonRow(
                    onClick = { navigateToCommand("language", context.getActivity(), navController) },
                    title = getLanguagePreferencesTitle(),
                )
            }

            if (uiState.menuVisibility.forCommand("gv")) {
                ButtonRow(
                    onClick = {
                        startGlobalVarsCommand(context.getActivity())
                    },
                    title = getGlobalVariablesTitle(),
                )
            }

            // Font size, auto sync, push and the scanner switch call the view model directly and
            // are not wrapped in a command, so no AdminCommandProtection call happens for them.
            if (uiState.menuVisibility.forCommand("change_font_size")) {
                SelectionRow(
                    title = getFontSizeSettingsTitle(),
                    options = uiState.availableFontSizes,
                    selected = uiState.fontSize,
                    onSave = { viewModel.fontSizeSelected(it) },
                )
            }

            if (uiState.menuVisibility.forCommand("auto_sync")) {
                SwitchRow(
                    title = getAutoSyncTitle(),
                    description = getAutoSyncDescription(),
                    checked = uiState.syncAutomatically,
                    onCheckedChange = { viewModel.syncAutomaticallyChanged(it) },
                )
            }

            if (uiState.menuVisibility.forCommand("push")) {
                SwitchRow(
                    title = getPushTitle(),
                    checked = uiState.receivePushNotifications,
                    onCheckedChange = { viewModel.pushNotificationsChanged(it) },
                )
            }

            Divider(
                thickness = Dp.Hairline,
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = getSystemSectionTitle().uppercase(),
                modifier = Modifier.padding(horizontal = 16.dp),
                style = TextStyle.sectionHeader,
            )

            if (uiState.menuVisibility.forCommand("configuration")) {
                ButtonRow(
                    onClick = { navigateToCommand("configuration", context.getActivity(), navController) },
                    title = getQuestServerSettingsTitle(),
                )
            }

            if (uiState.menuVisibility.forCommand("qr_configuration")) {
                // useExternScannerApp is read from the current uiState when the button is clicked
                // and fixed inside the command, so a later toggle does not change a command
                // already handed over.
                ButtonRow(
                    onClick = { startQrCodeConfigurationCommand(context.getActivity(), uiState.useExternScannerApp) },
                    title = getSettingsViaQrCodeTitle(),
                )
            }

            if (uiState.menuVisibility.forCommand("backupdata")) {
                // This only opens the confirmation dialog. The backup itself starts from its
                // onConfirmRequest.
                ButtonRow(
                    onClick = { setShowCreateBackupConfirmDialog(true) },
                    title = getCreateBackupTitle(),
                )
            }

            if (uiState.menuVisibility.forCommand("recover_backupdata")) {
                ButtonRow(
                    onClick = { startRecoverBackupCommand(context.getActivity()) },
                    title = getRestoreBackupTitle(),
                )
            }

            if (uiState.menuVisibility.forCommand("extern_scanner_app_setting")) {
                SwitchRow(
                    title = getUseExternScannerAppTitle(),
                    checked = uiState.useExternScannerApp,
                    onCheckedChange = { viewModel.externScannerAppChanged(it) },
                )
            }

            if (uiState.menuVisibility.forCommand("system_overview")) {
                ButtonRow(
                    onClick = { navigateToCommand("system_overview", context.getActivity(), navController) },
                    title = getSystemOverviewTitle(),
                )
            }
        }
    }

    // InputDialog starts with the current username. onSave saves through the view model; the
    // dialog then closes through onDismissRequest.
    if (showChangeInterviewerNameDialog) {
        // The dialog is composed only while the flag is true, so each opening starts again from
        // the username current at that moment.
        InputDialog(
            onDismissRequest = { setShowChangeInterviewerNameDialog(false) },
            onSave = { viewModel.saveUsername(it) },
            title = getChangeUsernameTitle(),
            label = getUsernameLabel(),
            initialValue = uiState.username,
        )
    }

    if (showCreateBackupConfirmDialog) {
        // Dismissing just hides the dialog; confirming hides it first and then requests the
        // backup, so the confirmation is gone before any sharing starts.
        ConfirmationDialog(
            onDismissRequest = { setShowCreateBackupConfirmDialog(false) },
            onConfirmRequest = {
                setShowCreateBackupConfirmDialog(false)
                viewModel.createBackup()?.let {
                    shareBackup(context.getActivity(), it)
                }
            },
            title = getCreateDataBackupConfirmTitle(),
            message = getCreateDataBackupConfirmMessage(),
        )
    }

    // Composed after the Scaffold, this box covers the whole screen with a 30% black scrim and a
    // centred spinner while backupInProgress is true.
    if (uiState.backupInProgress) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f))
                    .pointerInput(Unit) {
                        /* this pointerInput ensures that pointer input events will not be passed to
                        the underlying layout. */
                    },
            )
            CircularProgressIndicator()
        }
    }

    // Copying the delegated uiState property into a local val lets Kotlin smart-cast it to
    // non-null for the Text below, which a delegated property does not allow.
    val error = uiState.error
    if (error != null) {
        // Both the OK button and dismissal call resetError; the dialog disappears only once the
        // view model's state has a null error again.
        AlertDialog(
            onDismissRequest = viewModel::resetError,
            confirmButton = {
                Button(
                    onClick = { viewModel.resetError() },
                    content = { Text(getOkLabel()) },
                )
            },
            title = { Text(getErrorDialogTitle()) },
            text = { Text(error) },
        )
    }
}

/**
 * Each label is looked up from I18NTexts by key on every call, so the texts are fetched again on
 * each recomposition that reads them.
 */
internal fun getSettingsTitle(): String = I18NTexts.getI18NText("START_SCREEN_OPTIONS_COMMAND_LABEL")

private fun getUserSectionTitle(): String = I18NTexts.getI18NText("START_SCREEN_INT_CONFIG_DIALOG_COMMAND_LABEL")

private fun getChangeUsernameTitle(): String = I18NTexts.getI18NText("START_SCREEN_INTERVIEWER_CONF_COMMAND_LABEL")

private fun getUsernameLabel(): String = I18NTexts.getI18NText("CONFIG_DIALOG_INTERVIEWER_FIELD_LABEL")

private fun getLanguagePreferencesTitle(): String = I18NTexts.getI18NText("START_SCREEN_LANGUAGE_CONF_COMMAND_LABEL")

private fun getGlobalVariablesTitle(): String = I18NTexts.getI18NText("START_SCREEN_CONFIG_GLOBALVARS_DIALOG_COMMAND_LABEL")

private fun getFontSizeSettingsTitle(): String = I18NTexts.getI18NText("START_SCREEN_FONT_SIZE_CONF_COMMAND_LABEL")

private fun getAutoSyncTitle(): String = I18NTexts.getI18NText("ANDROID_SETTINGS_AUTO_SYNC_AFTER_QNING_TITLE")

private fun getAutoSyncDescription(): String = I18NTexts.getI18NText("ANDROID_SETTINGS_AUTO_SYNC_AFTER_QNING_MSG")

private fun getPushTitle(): String = I18NTexts.getI18NText("IOS_SETTINGS_PUSH_TITLE")

private fun getSystemSectionTitle(): String = I18NTexts.getI18NText("START_SCREEN_SYSTEM_CONFIG_DIALOG_COMMAND_LABEL")

private fun getQuestServerSettingsTitle(): String = I18NTexts.getI18NText("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL")

private fun getSettingsViaQrCodeTitle(): String = I18NTexts.getI18NText("START_SCREEN_QR_CONFIG_DIALOG_COMMAND_LABEL")

private fun getCreateBackupTitle(): String = I18NTexts.getI18NText("BACKUP_DATA_CMD_LABEL")

private fun getRestoreBackupTitle(): String = I18NTexts.getI18NText("RECOVER_BACKUP_DATA_CMD_LABEL")

private fun getUseExternScannerAppTitle(): String = I18NTexts.getI18NText("START_SCREEN_USE_EXTERN_SCANNER_APP_SETTING")

private fun getCreateDataBackupConfirmTitle(): String = I18NTexts.getI18NText("BACKUP_DATA_CONFIRM_DIALOG_TITLE")

private fun getCreateDataBackupConfirmMessage(): String = I18NTexts.getI18NText("BACKUP_DATA_CONFIRM_DIALOG_MES")

private fun getSystemOverviewTitle(): String = I18NTexts.getI18NText("START_SCREEN_SYSTEM_OVERVIEW_COMMAND_LABEL")

/**
 * A null activity ends the call silently, with no command created; the three starters below follow
 * the same pattern.
 */
internal fun startGlobalVarsCommand(activity: Activity?) {
    if (activity == null) return

    // runCmd holds the real action of opening ManageGlobalVars, while getCommandId names the
    // command "gv" for AdminCommandProtection.
    val command = object : AbstractMQuestCommand<Any?, Any?>(activity) {
        override fun runCmd() {
            val intent = Intent(activity, ManageGlobalVars::class.java)
            activity.startActivity(intent)
        }

        override fun getCommandId(): String {
            return "gv"
        }
    }
    // The command is handed over with false rather than run here, so whether and when runCmd
    // executes is decided inside startPwProtected.
    AdminCommandProtection.startPwProtected(command, false, activity)
}

internal fun startRecoverBackupCommand(activity: Activity?) {
    if (activity == null) return

    val command = object : AbstractMQuestCommand<Any?, Any?>(activity) {
        override fun runCmd() {
            // Opens RecoverBackupSelectionActivity from the same activity that was given to the
            // command's constructor.
            val intent = Intent(activity, RecoverBackupSelectionActivity::class.java)
            activity.startActivity(intent)
        }

        override fun getCommandId(): String {
            return "recover_backupdata"
        }
    }
    AdminCommandProtection.startPwProtected(command, false, activity)
}

internal fun startQrCodeConfigurationCommand(activity: Activity?, useExternScannerApp: Boolean) {
    if (activity == null) return

    val command = object : AbstractMQuestCommand<Any?, Any?>(activity) {
        override fun runCmd() {
            // Scanning is only reached through runCmd, so the same protection path as the other
            // commands applies before any camera or scanner app starts.
            scanQrCode(activity, useExternScannerApp)
        }

        override fun getCommandId(): String {
            return "qr_configuration"
        }
    }
    AdminCommandProtection.startPwProtected(command, false, activity)
}

/**
 * commandId serves twice, as the id reported by getCommandId and as the NavController route, so a
 * new entry here needs a route registered under exactly that string.
 */
internal fun navigateToCommand(commandId: String, activity: Activity?, navController: NavController) {
    if (activity == null) return

    val command = object : AbstractMQuestCommand<Any?, Any?>(activity) {
        override fun runCmd() {
            navController.navigate(commandId)
        }

        override fun getCommandId(): String {
            return commandId
        }
    }
    AdminCommandProtection.startPwProtected(command, false, activity)
}

internal fun startInterviewerCommand(activity: Activity?, showChangeInterviewerNameDialog: () -> Unit) {
    if (activity == null) return
    // runCmd only invokes the callback, which sets the screen's dialog flag; the username itself
    // is saved later through the dialog's onSave.
    val modeNeutralCommand = object : AbstractMQuestCommand<Any?, Any?>(activity) {
        override fun runCmd() {
            showChangeInterviewerNameDialog()
        }

        override fun getCommandId(): String {
            return "interviewer"
        }
    }
    AdminCommandProtection.startPwProtected(modeNeutralCommand, false, activity)
}

/**
 * Chooses one of three paths: the external scanner app, the built-in scanner when camera
 * permission is already held, or a permission request; in the last case no scan is started by this
 * call.
 */
private fun scanQrCode(activity: Activity, useExternScannerApp: Boolean) {
    if (useExternScannerApp) {
        // The external scanner is started with an empty callback, so nothing is done here with its
        // result.
        Zxing.getInstance().startExternScanner(activity, 217) {}
    } else if (PermissionsHandler.hasPermission(activity, Manifest.permission.CAMERA)) {
        val intent = Zxing.getInstance().getStartScannerIntent(activity, ShowOpticalCodeReaderCommand.QR_CODE_TYPES)
        // The scan result comes back to the activity's onActivityResult under request code 201,
        // not to this screen.
        activity.startActivityForResult(intent, 201)
    } else {
        PermissionsHandler.requestPermission(activity, Manifest.permission.CAMERA, 3)
    }
}

/**
 * A null activity or a null path makes this a no-op, so a failed backup that returned null shares
 * nothing.
 */
private fun shareBackup(activity: Activity?, backupPath: String?) {
    if (activity == null) return
    if (backupPath != null) {
        // ACTION_SEND with FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content
        // URI without any storage permission of its own.
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // getUriForFile needs the authority string to match a FileProvider declared in the
        // manifest and the file to lie in one of its configured paths; otherwise it throws
        // IllegalArgumentException.
        val fileUri = FileProvider.getUriForFile(
            activity,
            "de.dalvorio.mquest.traffic.fileprovider",
            File(backupPath),
        )
        share.putExtra(Intent.EXTRA_STREAM, fileUri)
        share.type = "file/zip"
        // Wrapping the send in a chooser makes the system ask the user for a target app each time.
        val chooser = Intent.createChooser(share, "Share backup")
        // Read access to the URI is also granted explicitly to the package that resolves the
        // chooser intent, in addition to the flag set on the share intent.
        activity.grantUriPermission(chooser.resolveActivity(activity.packageManager).packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(chooser)
    }
}
