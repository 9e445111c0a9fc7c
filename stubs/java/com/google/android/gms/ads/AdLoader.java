/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
  private final Builder builder;

  private AdLoader(Builder builder) { this.builder = builder; }

  /**
   * Here loads run on the calling thread before loadAds returns and ignore the request, unlike the
   * SDK, which delivers ads later.
   */
  public void loadAds(AdRequest request, int count) {
    for (int i = 0; i < count; i++) {
      if (AdLoadCallback.fill) builder.nativeListener.onNativeAdLoaded(new NativeAd());
      else if (builder.adListener != null) builder.adListener.onAdFailedToLoad(new LoadAdError("No fill."));
    }
  }

  public static class Builder {
    private NativeAd.OnNativeAdLoadedListener nativeListener;
    private AdListener adListener;

    public Builder(Context context, String adUnitId) {}

    public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) { nativeListener = listener; return this; }

    public Builder withAdListener(AdListener listener) { adListener = listener; return this; }

    public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

    public AdLoader build() { return new AdLoader(this); }
  }
}
