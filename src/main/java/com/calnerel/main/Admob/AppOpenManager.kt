package com.calnerel.main.Admob

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import com.calnerel.main.AppConfig
import com.calnerel.main.AppExtend
import java.util.Date

/**
 * Loads and shows app open ads.
 */
class AppOpenManager(myApplication: AppExtend) :
    LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private var application: AppExtend? = myApplication
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null
    private var isShowingAd = false
    private var loadTime: Long = 0
    private val tag = "AppOpenManager"

    private var adUnitId = AppConfig.getInstance().configEntity.appOpenAdUnitId
    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Utility method to check if ad was loaded less than [hours] hours ago.
     */
    private fun isAdFresh(hours: Long): Boolean {
        // loadTime is in epoch milliseconds, and an hour is 3,600,000 ms. So isAdFresh(4) stays
        // true for 14,400,000 ms after loading.
        return Date().time - loadTime < 3600000 * hours
    }

    /**
     * Request an ad.
     */
    fun loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            // A loaded, still-fresh ad is kept and no second request is sent.
            return
        }
        Log.i("AppOpenAds", adUnitId)
        loadCallback = object : AppOpenAdLoadCallback() {
            /**
             * Called when an ad is loaded.
             *
             * @param ad the loaded app open ad.
             */
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                loadTime = Date().time
            }

            /**
             * Called when an ad request failed.
             */
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.i("AppOpenAds", loadAdError.message)
            }
        }
        val request = createAdRequest()
        AppOpenAd.load(application, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback!!)
    }

    /**
     * Check if ad exists and can be shown.
     */
    fun isAdAvailable(): Boolean {
        // Ads loaded more than 4 hours ago count as unavailable and are replaced by the next load.
        return appOpenAd != null && isAdFresh(4)
    }

    fun register() {
        application?.registerActivityLifecycleCallbacks(this)
        // Both registrations are needed: activity callbacks keep currentActivity current, and the
        // process observer drives onStart.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // The process-level ON_START fires when the whole app comes to the foreground, not on each
        // activity start.
        showAdIfAvailable()
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAdIfAvailable() {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable()) {
            Log.d(tag, "Can not show ad.")
            // A missing or stale ad triggers a new request here, so a later foregrounding can show
            // it.
            loadAd()

            return
        }

        // Only show after the app has been opened at least twice and never over an interstitial.
        if (AppConfig.getInstance().appOpenCount < 2){
            // These early returns do not load or discard anything; the ready ad stays for a later
            // start.
            return;
        }
        if(InterstitialAdManager.INSTANCE.isShowing){
            return;
        }
        Log.d(tag, "Will show ad.")

        // Set the fullscreen callback.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            /**
             * Called when fullscreen content is dismissed.
             */
            override fun onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null
                // Dismissal clears the showing flag and preloads the next ad.
                isShowingAd = false
                loadAd()
            }

            /**
             * Called when fullscreen content fails to show.
             */
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            }

            /**
             * Called when fullscreen content is shown.
             */
            override fun onAdShowedFullScreenContent() {
                isShowingAd = true
            }
        }
        appOpenAd?.show(currentActivity)
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // The reference is cleared when any activity is destroyed, so currentActivity can be null
        // at show time.
        currentActivity = null
    }
}
