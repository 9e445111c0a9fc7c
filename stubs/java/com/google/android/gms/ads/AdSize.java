/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's height in dp: an anchored banner is 50 high at any width. */
public class AdSize {
  final int height;

  AdSize(int height) { this.height = height; }

  public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
    return new AdSize(50);
  }
}
