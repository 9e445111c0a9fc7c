/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
  public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
    return new AdSize();
  }
}
