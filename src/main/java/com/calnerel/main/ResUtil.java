package com.calnerel.main;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Resource look-ups, the SDK level and the m:ss time format.
 */
public class ResUtil {

	public static String getString(int id, Context context) {
		return context.getString(id);
	}

	public static String[] getStringArray(int id, Context context) {
		return context.getResources().getStringArray(id);
	}

	public static int getColor(Context context, int id) {
		return ContextCompat.getColor(context, id);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String formatTime(long millis) {
		long seconds = millis / 1000;
		return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
	}
}
