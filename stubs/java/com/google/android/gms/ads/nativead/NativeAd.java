/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads.nativead;

public class NativeAd {
  public String getHeadline() { return "Ad"; }

  public String getCallToAction() { return "Open"; }

  public MediaContent getMediaContent() { return null; }

  public interface OnNativeAdLoadedListener {
    void onNativeAdLoaded(NativeAd nativeAd);
  }
}
