package com.ixvoria.smarttoolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions of the groups a tool needs before its intent starts. Groups: 1 camera,
 * 2 fine location, 3 microphone, 4 storage, 5 shortcuts. One request is pending at a time.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionHelper {
	static final String[] GROUP_PERMISSIONS = {null,
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			"com.android.launcher.permission.INSTALL_SHORTCUT"};
	static final int REQUEST_CODE = 1;

	static Activity pendingActivity;
	static Intent pendingIntent;
	static View pendingMask;

	static String[] missingPermissions(Activity activity, int[] groups) {
		List<String> missing = new ArrayList<String>();
		for (int group : groups) {
			String permission = GROUP_PERMISSIONS[group];
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		return missing.toArray(new String[0]);
	}

	/** Starts the intent at once when every permission of the groups is granted, else asks for the missing ones. */
	public static void startWithPermissions(Activity activity, int[] groups, Intent intent) {
		String[] missing = missingPermissions(activity, groups);
		if (missing.length == 0) {
			activity.startActivity(intent);
			return;
		}
		pendingActivity = activity;
		pendingIntent = intent;
		activity.requestPermissions(missing, REQUEST_CODE);
	}

	/** Starts the pending intent when every result is granted, else tells the user; the request is cleared either way. */
	public static void resumeAfterPermissions(int[] grantResults) {
		if (pendingMask != null) {
			pendingMask.setVisibility(View.GONE);
			pendingMask = null;
		}
		if (pendingIntent == null)
			return;
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
			granted &= result == PackageManager.PERMISSION_GRANTED;
		if (granted)
			pendingActivity.startActivity(pendingIntent);
		else
			Toast.makeText(pendingActivity, R.string.permission_denied, Toast.LENGTH_LONG).show();
		pendingActivity = null;
		pendingIntent = null;
	}

	/** First run: asks for the tools' base permissions while the mask covers the home screen. */
	public static void startPermissionFlow(Activity activity, View mask) {
		String[] missing = missingPermissions(activity, new int[] {1, 2, 3, 4});
		if (missing.length == 0)
			return;
		pendingMask = mask;
		mask.setVisibility(View.VISIBLE);
		activity.requestPermissions(missing, REQUEST_CODE);
	}
}
