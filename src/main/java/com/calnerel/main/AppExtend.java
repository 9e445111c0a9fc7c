package com.calnerel.main;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calnerel.main.Admob.AppOpenManager;

/**
 * The application: the Volley request queue, whether the app is in the background, and the app
 * open ads.
 */
public class AppExtend extends Application {
	private static RequestQueue requestQueue;
	public static boolean inBackground;

	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue = Volley.newRequestQueue(this);
		new AppOpenManager(this).register();
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public static void activityResumed() {
		inBackground = false;
	}

	public static void activityPaused() {
		inBackground = true;
	}
}
