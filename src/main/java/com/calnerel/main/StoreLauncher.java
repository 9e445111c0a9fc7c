package com.calnerel.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links and the app's store page.
 */
public class StoreLauncher {

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AdTimer.showToast(url, context);
		}
	}

	public static void openAppPage(Context context) {
		openUrl(context, "market://details?id=" + context.getPackageName());
	}
}
