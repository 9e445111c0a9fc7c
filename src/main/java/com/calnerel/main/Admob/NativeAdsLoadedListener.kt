package com.calnerel.main.Admob

/**
 * Notified once each of the AdTimer.nativeAdCount requested native ads has loaded or failed.
 */
interface NativeAdsLoadedListener {
    fun onAdsLoaded()
}
