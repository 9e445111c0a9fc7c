/* Stand-in for Firebase, which no registry serves: analytics and the crash log write to Logcat. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
  private static final FirebaseAnalytics instance = new FirebaseAnalytics();

  public static FirebaseAnalytics getInstance(Context context) { return instance; }

  public void logEvent(String name, Bundle params) {
    Log.i("FirebaseAnalytics", name + " " + params);
  }

  public static class Param {
    public static final String ITEM_NAME = "item_name";
  }

  public static class Event {
    public static final String APP_OPEN = "app_open";
  }
}
