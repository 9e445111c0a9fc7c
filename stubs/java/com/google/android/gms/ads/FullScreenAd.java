/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads;

import android.app.Activity;

/** A filled full-screen ad: show() calls its callbacks in order, shown then dismissed. */
public abstract class FullScreenAd {
  private FullScreenContentCallback fullScreenContentCallback;

  public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

  protected void show(Activity activity, Runnable whileShown) {
    if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
    whileShown.run();
    if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
  }

  public void show(Activity activity) {
    show(activity, () -> {});
  }
}
