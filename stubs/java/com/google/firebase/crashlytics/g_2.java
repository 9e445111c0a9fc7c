/* Stand-in for Firebase, which no registry serves: analytics and the crash log write to Logcat. */
package com.google.firebase.crashlytics;

import android.util.Log;

/** The crash log, under the name the code calls: a() the instance, c(message) a log line. */
public class g_2 {
  private static final g_2 instance = new g_2();

  public static g_2 a() { return instance; }

  public void c(String message) { Log.e("Crashlytics", String.valueOf(message)); }
}
