package com.calnerel.main.Admob

/**
 * Notified once AdTimer.nativeAdCount native ads have been loaded.
 */
interface NativeAdsLoadedListener {
    fun onAdsLoaded()
}
