// Stand-in for the native ad SDK: no ad network is reached, and every load gives one placeholder
// ad whose texts say that it is a stand-in.
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

interface Ad

class AdError

interface NativeAdListener {
    fun onMediaDownloaded(ad: Ad)
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

class MediaView(context: Context, attrs: AttributeSet?) : View(context, attrs)

class NativeAdLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class AdOptionsView(context: Context, ad: Ad, nativeAdLayout: NativeAdLayout) : TextView(context) {
    init {
        text = "Ad options"
    }
}

class NativeBannerAd(context: Context, placementId: String) : Ad {
    private var adListener: NativeAdListener? = null
    private var clickableViews: List<View> = ArrayList()

    class LoadAdConfig {
        var adListener: NativeAdListener? = null

        fun withAdListener(listener: NativeAdListener): LoadAdConfig {
            adListener = listener
            return this
        }

        fun build(): LoadAdConfig = this
    }

    fun buildLoadAdConfig(): LoadAdConfig = LoadAdConfig()

    /**
     * Reports onAdLoaded at once on the caller's thread without any request; the real SDK loads in
     * the background and may call onError instead.
     */
    fun loadAd(config: LoadAdConfig) {
        adListener = config.adListener
        adListener?.onAdLoaded(this)
    }

    fun registerViewForInteraction(view: View, mediaView: MediaView, clickableViews: List<View>) {
        this.clickableViews = clickableViews
        for (clickable in clickableViews) {
            clickable.setOnClickListener { adListener?.onAdClicked(this) }
        }
    }

    fun unregisterView() {
        for (clickable in clickableViews) {
            clickable.setOnClickListener(null)
        }
        clickableViews = ArrayList()
    }

    /**
     * These are fixed texts, where the real SDK returns those of the loaded ad.
     */
    fun getAdCallToAction(): String = "Stand-in"

    fun hasCallToAction(): Boolean = true

    fun getAdvertiserName(): String = "Stand-in ad"

    fun getAdSocialContext(): String = "No ads are served here"

    fun getSponsoredTranslation(): String = "Sponsored"
}
