/*
 * Static helpers shared across the app: constants for broadcasts and ad counts, an elapsed-time
 * check, and wrappers that show toasts and AlertDialogs in the app's AlertTheme. The only mutable
 * state here is nativeAdCount.
 */
package com.calnerel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.minyue.hulusiqu.R;

import java.util.Date;

/**
 * Broadcast actions and keys, ad counts and timing, and the app's small dialogs and toasts.
 */
public class AdTimer {
	public static final String APP_KEY = "hulusiqu";
	public static final String PLAY_STATE_ACTION = "com.calnerel.PLAY_STATE";
	public static final String BUFFER_ACTION = "com.calnerel.BUFFER";
	public static final String DEFAULT_NOT_GOOD_STAR = "|";
	public static final int AD_RESET_INTERVAL = 60;
	public static int nativeAdCount = 3;

	public interface DialogCallback {
		void onConfirm();
	}

	/**
	 * Whether time (epoch ms) lies less than the given hours ago.
	 */
	public static boolean isWithinHours(int hours, long time) {
		// The hour span is multiplied as a long so large hour counts don't overflow int; for 2
		// hours the window is 7,200,000 ms. A time in the future gives a negative difference and
		// so counts as within.
		return new Date().getTime() - time < 3600000L * hours;
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void toastRes(int id, Context context) {
		showToast(context.getString(id), context);
	}

	/**
	 * A message with Cancel and a confirm button that calls back.
	 */
	public static void showConfirmDialog(String message, Activity activity, String button, DialogCallback callback) {
		// Cancel has no listener and just dismisses the dialog; only the positive button triggers
		// the callback.
		new AlertDialog.Builder(activity, R.style.AlertTheme).setMessage(message)
				.setNegativeButton(R.string.text_button_cancel, null)
				.setPositiveButton(button, (dialog, which) -> callback.onConfirm()).show();
	}

	public static void showHintDialog(String title, String message, Activity activity) {
		new AlertDialog.Builder(activity, R.style.AlertTheme).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.alert_ok_button, null).show();
	}

	public static void showInfoDialog(String title, int message, Activity activity) {
		showHintDialog(title, activity.getString(message), activity);
	}

	/**
	 * Passing a null title leaves the dialog with the message alone.
	 */
	public static void showMessage(String message, Activity activity) {
		showHintDialog(null, message, activity);
	}
}
