/* Stand-in for the Google Mobile Ads SDK, which no registry serves: every load fails with "no fill" unless a test sets AdLoadCallback.fill. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A plain view. */
public class MediaView extends FrameLayout {
  public MediaView(Context context, AttributeSet attrs) { super(context, attrs); }

  public void setImageScaleType(ImageView.ScaleType scaleType) {}

  public void setMediaContent(MediaContent mediaContent) {}
}
