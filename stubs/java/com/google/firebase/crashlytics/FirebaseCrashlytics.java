/* Stand-in for Firebase, which no registry serves: analytics and the crash log write to Logcat. */
package com.google.firebase.crashlytics;

import android.util.Log;

/** The crash log: log(message) writes a line. */
public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() { return instance; }

  public void log(String message) { Log.e("Crashlytics", String.valueOf(message)); }
}
