/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A plain view that holds the ad's asset views. */
public class NativeAdView extends FrameLayout {
  private View headlineView;
  private View callToActionView;
  private MediaView mediaView;

  public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

  public View getHeadlineView() { return headlineView; }

  public void setHeadlineView(View view) { headlineView = view; }

  public View getCallToActionView() { return callToActionView; }

  public void setCallToActionView(View view) { callToActionView = view; }

  public MediaView getMediaView() { return mediaView; }

  public void setMediaView(MediaView view) { mediaView = view; }

  public void setNativeAd(NativeAd ad) {}
}
