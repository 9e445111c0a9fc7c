/*
 * Shows one adaptive anchored banner inside a caller-given LinearLayout. The activity and
 * container come from the constructor. loadBanner makes the container visible, destroys any
 * earlier AdView it holds, and builds a new one sized by the adSize getter. It then swaps the new
 * view into the container and starts the load, with a listener that only logs or clears the field.
 */
package com.calnerel.main.Admob

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.calnerel.main.AppConfig

class BannerAdManager constructor(myActivity: Activity, llAds: LinearLayout){
    private var adView: AdView? = null

    private val tag = "SearchFrag"

    private val settings = AppConfig.getInstance()

    private var activity: Activity? = null

    private var container: LinearLayout? = null
    init {
        this.container = llAds;
        activity = myActivity
    }

    /**
     * Converts the container's width from pixels to dp for the adaptive size, using the screen
     * width while the container is still unmeasured at width 0; for example 1080 px at density
     * 2.625 gives 411 dp.
     */
    private val adSize: AdSize
        private get() {
            val display = activity!!.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels: Float = container!!.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,adWidth)
        }

    /**
     * The view, earned and visibleRatio arguments are not read here.
     */
    fun loadBanner(view: View?,earned: Boolean = false,visibleRatio : Float = 1f) {
        container?.visibility = View.VISIBLE


        // Create an ad. The earlier banner of this manager is destroyed first.
        adView?.destroy()
        adView = AdView(activity)
        val adSize = adSize
        val unId: String = AppConfig.getInstance().configEntity.bannerAdUnitId
        Log.i(tag,"Banner ID:$unId")
        adView?.setAdUnitId(unId)
        adView?.setAdSize(adSize)

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        // Removing all children first leaves only the new banner in the container.
        container?.removeAllViews()
        container?.addView(adView)
        // Start loading the ad in the background.
        adView?.loadAd(adRequest)
        adView?.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // Clearing the field means the next loadBanner has nothing to destroy; the failed
                // view is still detached from the container by removeAllViews.
                adView = null
                Log.e("list banner load error", loadAdError.message + "")
            }

            override fun onAdLoaded() {
                Log.i(tag, "banner loaded")
            }
        })
    }

    fun setAdView(adView: AdView?) {
        this.adView = adView
    }
}
