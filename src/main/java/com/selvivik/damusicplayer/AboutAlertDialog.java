/*
 * Builds an alert on the given activity, titled with the app name, whose message is the version
 * label followed by the installed package's version name.
 */
package com.selvivik.damusicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

/**
 * Shows the app's name and version, with an OK button that closes it.
 */
public class AboutAlertDialog {

	Activity activity;

	public AboutAlertDialog(Activity activity) {
		this.activity = activity;
	}

	public void Show() {
		// Stays empty if the package lookup fails, so the message then ends with the label and a
		// space.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(activity.getString(R.string.version) + " " + version);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
}
