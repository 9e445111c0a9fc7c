/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
  /** Only a test sets this: loads then succeed. */
  public static boolean fill = false;

  public void onAdLoaded(T ad) {}

  public void onAdFailedToLoad(LoadAdError error) {}

  public static <T> void deliver(AdLoadCallback<T> callback, T ad) {
    if (fill) callback.onAdLoaded(ad);
    else callback.onAdFailedToLoad(new LoadAdError("No fill."));
  }
}
