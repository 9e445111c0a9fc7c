/* Stand-in for Firebase, which no registry serves: analytics and the crash log write to Logcat. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
  private static FirebaseApp instance;
  private final Context context;

  private FirebaseApp(Context context) { this.context = context.getApplicationContext(); }

  public static FirebaseApp initializeApp(Context context) {
    if (instance == null) instance = new FirebaseApp(context);
    return instance;
  }

  public static FirebaseApp getInstance() { return instance; }

  public Context getApplicationContext() { return context; }
}
