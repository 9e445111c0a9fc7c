/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain view: a banner that never fills. */
public class AdView extends View {
  private AdListener adListener;

  public AdView(Context context) { super(context); }

  public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

  public void setAdUnitId(String adUnitId) {}

  public void setAdSize(AdSize adSize) {}

  public void setAdListener(AdListener listener) { adListener = listener; }

  public void loadAd(AdRequest request) {
    post(() -> {
      if (adListener == null) return;
      if (AdLoadCallback.fill) adListener.onAdLoaded();
      else adListener.onAdFailedToLoad(new LoadAdError("No fill."));
    });
  }

  public void resume() {}

  public void destroy() {}
}
