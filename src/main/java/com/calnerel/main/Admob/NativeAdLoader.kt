package com.calnerel.main.Admob

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.calnerel.main.AdTimer
import com.calnerel.main.AppConfig
import com.minyue.hulusiqu.R
import java.util.Random

class NativeAdLoader(private val context: Context, val listener: NativeAdsLoadedListener) {

    private val settings: AppConfig = AppConfig.getInstance()
    private var adConfig = AppConfig.getInstance().configEntity

    companion object {
        /**
         * Shared by every loader instance; each loadAds call empties it first.
         */
        private val nativeAds = mutableListOf<NativeAd>()
        fun getNativeAds(): List<NativeAd> {
            return nativeAds
        }


        /**
         * Needs at least one loaded ad, because Random.nextInt(0) throws on an empty list.
         */
        fun getRandomNativeAd(): NativeAd {
            val index = Random().nextInt(getNativeAds().size)
            return  getNativeAds().get(index)
        }

        /**
         * Populates a [NativeAdView] object with data from a given
         * [NativeAd].
         *
         * @param ad The object containing the ad's assets.
         * @param adView The view to be populated.
         */
        fun populateAdView(ad: NativeAd?, adView: NativeAdView) {
            // Some assets are guaranteed to be in every NativeAd.
            if (ad != null) {
                // The layout must contain ad_media and ad_call_to_action, and the latter must be a
                // TextView. Both are used without a null check.
                adView.headlineView = adView.findViewById(R.id.contentad_headline)
                adView.mediaView = adView.findViewById(R.id.ad_media)
                adView.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)


                if (adView.headlineView != null) {
                    (adView.headlineView as TextView).text = ad.headline
                }

                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

                if (ad.mediaContent != null) {
                    adView.mediaView.setMediaContent(ad.mediaContent!!)
                }

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad. Note: Make sure to call this method on the adView, not
                // the nativeAd.
                adView.setNativeAd(ad)

                (adView.callToActionView as TextView).text = ad.callToAction
            }
        }
    }


    fun loadAds() {
        nativeAds.clear()
        var loadedAdsCount = 0
        var nativeAdUnitId = adConfig.nativeAdUnitId

        val adLoaderBuilder = AdLoader.Builder(context, nativeAdUnitId)

        adLoaderBuilder.forNativeAd { nativeAd ->
            nativeAds.add(nativeAd)
            loadedAdsCount++
            if (loadedAdsCount == AdTimer.nativeAdCount) {
                listener.onAdsLoaded()
            }
        }

            adLoaderBuilder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // A failed ad counts as done, so the listener still hears once all are answered.
                loadedAdsCount++
                if (loadedAdsCount == AdTimer.nativeAdCount) {
                    listener.onAdsLoaded()
                }
            }
        })
        val adOptions = NativeAdOptions.Builder()
            .build()

        adLoaderBuilder.withNativeAdOptions(adOptions)
        val adLoader = adLoaderBuilder.build()

        adLoader.loadAds(AdRequest.Builder().build(), AdTimer.nativeAdCount)
    }
}
