/* Stand-in for Firebase's instance id, made once per install and kept: the served firebase-iid needs a Firebase project's settings and the merged manifest's components, which this build has not. */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId instance = new FirebaseInstanceId();

  public static FirebaseInstanceId getInstance() { return instance; }

  public Task<InstanceIdResult> getInstanceId() {
    if (FirebaseApp.getInstance() == null) return Tasks.forException(new IllegalStateException("FirebaseApp is not initialized"));
    SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
    String id = prefs.getString("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("id", id).apply();
    }
    return Tasks.forResult(new InstanceIdResult(id));
  }
}
