/*
 * Holds one process-wide rewarded ad, loaded through the activity given to attachActivity and
 * shown by showAd. isLoading keeps a single load in flight, and both load callbacks clear it.
 * loadTime records when the cached ad arrived, for the two-hour availability check. Dismissal
 * drops the ad without reloading, so the next showAd takes the reload branch and shows nothing
 * that time.
 */
package com.calnerel.main.Admob

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.calnerel.main.AdTimer
import com.calnerel.main.AppConfig
import java.util.Date

class RewardedAdManager private constructor() {
    private var rewardedAd: RewardedAd? = null
    val tag = "mRewardedAd"
    private var isShowing = false

    private var activity: Activity? = null

    private var loadTime : Long = 0
    private val settings = AppConfig.getInstance()
    var isLoading = false;

    companion object {
        private val instance = RewardedAdManager()
        val INSTANCE: RewardedAdManager
            @JvmName("getInstance") get() = instance
    }

    /**
     * True only when an ad is cached and AdTimer.isWithinHours(2, loadTime) holds.
     */
    fun isAdAvailable(): Boolean {
        return rewardedAd != null && AdTimer.isWithinHours(2, loadTime)
    }
    fun attachActivity(activity: Activity?): Unit {
        this.activity = activity
        if (activity == null) return;
        loadAd()
    }

    /**
     * Returns early while a load is pending or ads are disabled; otherwise a non-null activity
     * must already be attached, since the load dereferences it.
     */
    fun loadAd() {
        if (isLoading) return;
        if(settings.adsDisabled) return;
        isLoading = true;
        val adRequest = AdRequest.Builder().build()
        val unitId = AppConfig.getInstance().configEntity.rewardedAdUnitId
        RewardedAd.load(
            activity!!,
            unitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d(tag, "Ad was loaded.")
                    this@RewardedAdManager.rewardedAd = rewardedAd
                    loadTime = Date().time
                    isLoading = false;
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(tag, adError.message)
                    rewardedAd = null
                    isLoading = false;
                }
            })
    }

    fun showAd(adCloseListener: RewardCloseListener, myActivity : Activity) {
        rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d(tag, "Ad was dismissed.")
                rewardedAd = null;
                isShowing = false
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.d(tag, "Ad failed to show.")
                isShowing = false;
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Log.d(tag, "Ad was shown.")
                isShowing = true;
            }
        })
        activity = myActivity
        Log.d(tag,"Inter Ads going to show")
        // If a show is still flagged as running, this call only clears the flag and returns.
        if (isShowing==true){
            Log.d(tag,"Inter Ads already showed")
            isShowing=false;
        }
        else if(isAdAvailable()) {
            // The flag is raised before show, so a second showAd call that arrives before the
            // callbacks only resets it.
            isShowing = true;
            Log.d(tag,"Show Inter Ads")
            rewardedAd?.let { ad ->
                ad.show(activity!!, OnUserEarnedRewardListener { _ ->
                    // Handle the reward.
                    Log.d(tag, "User earned the reward.")
                    // The listener runs only when the reward is earned, not on dismissal or on a
                    // failed show.
                    adCloseListener.onAdClosed()
                })
            };
        } else {
            // Without a usable ad the call starts a load, and the listener is never called for
            // this request.
            loadAd()
            Log.d(tag,"Reload Inter Ads")

        }
    }

    interface RewardCloseListener {
        fun onAdClosed()
    }
}
