/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A plain view: no height until an ad loads, then a grey placeholder of the ad size's height. */
public class AdView extends View {
  private AdListener adListener;
  private AdSize adSize;
  private boolean loaded;

  public AdView(Context context) { super(context); }

  public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

  public void setAdUnitId(String adUnitId) {}

  public void setAdSize(AdSize adSize) { this.adSize = adSize; }

  public void setAdListener(AdListener listener) { adListener = listener; }

  public void loadAd(AdRequest request) {
    post(() -> {
      loaded = AdLoadCallback.fill;
      if (loaded) {
        setBackgroundColor(Color.LTGRAY);
        requestLayout();
      }
      if (adListener == null) return;
      if (loaded) adListener.onAdLoaded();
      else adListener.onAdFailedToLoad(new LoadAdError("No fill."));
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = loaded && adSize != null ? Math.round(adSize.height * getResources().getDisplayMetrics().density) : 0;
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
  }

  public void resume() {}

  public void destroy() {}
}
