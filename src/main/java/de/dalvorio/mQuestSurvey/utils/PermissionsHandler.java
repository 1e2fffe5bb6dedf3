/*
 * Static helpers for Android runtime permissions. One compares the activity's granted state for a
 * single permission. The other requests one permission, and the answer reaches the activity's
 * result callback under requestCode.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsHandler {

	public static boolean hasPermission(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity, String permission, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
	}
}
