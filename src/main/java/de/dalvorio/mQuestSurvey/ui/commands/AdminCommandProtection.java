package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Arrays;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

public class AdminCommandProtection {

	/**
	 * Runs the command at once, or once the admin password was entered when the command is
	 * protected: always, or when its id is in MQuestConfiguration.adminProtectedCmds. Without an
	 * admin password no command is protected.
	 */
	public static void startPwProtected(AbstractMQuestCommand<?, ?> cmd, boolean always, Activity activity) {
		String password = MQuestConfiguration.adminPassword;
		if (TextUtils.isEmpty(password)
				|| !(always || Arrays.asList(MQuestConfiguration.adminProtectedCmds.split(";")).contains(cmd.getCommandId()))) {
			cmd.runCmd();
			return;
		}
		EditText input = new EditText(activity);
		input.setHint(I18NTexts.getI18NText("ADMIN_PASSWORD_LABEL"));
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(activity)
				.setTitle(I18NTexts.getI18NText("ADMIN_PASSWORD_TITLE"))
				.setView(input)
				.setPositiveButton(I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL), (dialog, which) -> {
					if (password.equals(input.getText().toString())) {
						cmd.runCmd();
					} else {
						Toast.makeText(activity, I18NTexts.getI18NText("ADMIN_PASSWORD_WRONG"), Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(I18NTexts.getI18NText(I18NTexts.CANCEL_COMMAND_LABEL), null)
				.show();
	}
}
