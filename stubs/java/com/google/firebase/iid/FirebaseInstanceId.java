/* Stand-in for Firebase, which no registry serves: the instance id, made once per install and kept, under the names the code calls (i() the instance, j() the id task). */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId instance = new FirebaseInstanceId();

  public static FirebaseInstanceId i() { return instance; }

  public Task<l> j() {
    if (FirebaseApp.getInstance() == null) return Tasks.forException(new IllegalStateException("FirebaseApp is not initialized"));
    SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
    String id = prefs.getString("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("id", id).apply();
    }
    return Tasks.forResult(new l(id));
  }
}
