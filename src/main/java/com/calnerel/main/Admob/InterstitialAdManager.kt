/*
 * Keeps one process-wide interstitial ad. attachActivity stores an activity and starts a load, and
 * showAd either shows the cached ad or reloads and lets the caller carry on at once. The show
 * callbacks set the public isShowing flag, which other code reads so it does not put another
 * full-screen ad on top. loadAd dereferences the stored activity, so a non-null activity must be
 * attached before the first load.
 */
package com.calnerel.main.Admob

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calnerel.main.AdTimer
import com.calnerel.main.AppConfig
import java.util.Date

class InterstitialAdManager private constructor() {
    private var interstitialAd: InterstitialAd? = null
    val tag = "InterstitialUtils"
    var isShowing = false

    private var activity: Activity? = null

    private var loadTime : Long = 0
    private val settings = AppConfig.getInstance()
    private var adConfig = settings.configEntity

    companion object {
        /**
         * The single instance is created eagerly, and Java callers reach it through getInstance()
         * on the companion.
         */
        private val instance = InterstitialAdManager()
        val INSTANCE: InterstitialAdManager
            @JvmName("getInstance") get() = instance
    }

    fun attachActivity(activity: Activity?): Unit {
        this.activity = activity
        if (activity == null) return;
        loadAd()
    }

    fun loadAd() {
        if(settings.adsDisabled) return;
        val adRequest = AdRequest.Builder().build()
        val unitId = adConfig.interstitialAdUnitId

        // A unit ID that is null, empty or shorter than 10 characters is replaced by the fixed
        // fallback ID.
        InterstitialAd.load(activity!!, if(unitId.isNullOrEmpty() || unitId.length < 10) "ca-app-pub-0000000000000000/0000000000" else unitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                Log.d(tag, "Ad was loaded.")
                this@InterstitialAdManager.interstitialAd = interstitialAd
                loadTime = Date().time
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(tag, adError.message)
                interstitialAd = null
                isShowing = false;
            }
        })
    }

    fun showAd(adCloseListener: () -> Unit, myActivity : Activity) {
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d(tag, "Ad was dismissed.")
                isShowing = false
                adCloseListener()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.d(tag, "Ad failed to show.")
                isShowing = false;
                // The caller continues as if the ad had been dismissed.
                adCloseListener()
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Log.d(tag, "Ad showed fullscreen content.")
                // Make sure to set your reference to null so you don't
                // show it a second time.
                interstitialAd = null
                isShowing = true;
            }
        }
        activity = myActivity
        Log.d(tag,"Inter Ads going to show")
        // If the flag still says a show is running, the call only resets it and returns, without
        // showing an ad or calling the listener.
        if (isShowing==true){
            Log.d(tag,"Inter Ads already showed")
            isShowing=false;
        }
        else if(interstitialAd != null && AdTimer.isWithinHours(3,loadTime)) {

            // Reached only with a cached ad for which AdTimer.isWithinHours(3, loadTime) holds;
            // the listener then runs from the dismiss or show-failure callback.
            Log.d(tag,"Show Inter Ads")
            interstitialAd?.show(myActivity)
        } else {
            // With no usable ad, a new load starts and the caller proceeds straight away, so the
            // listener runs once here instead of after an ad.
            loadAd()
            Log.d(tag,"Reload Inter Ads")
            adCloseListener()
        }
    }

    interface AdClosedListener {
        fun onAdClosed()
    }
}
