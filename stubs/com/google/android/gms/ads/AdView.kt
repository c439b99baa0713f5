// Stand-in for the banner ad SDK's AdView: there is no ad server here, so every load fails and no
// ad is served.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var adListener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    /** Loads an ad: the failure reaches the listener later on the main thread, as a real load's would. */
    fun loadAd(request: AdRequest) {
        post { adListener?.onAdFailedToLoad(LoadAdError()) }
    }

    fun destroy() {}

    fun pause() {}

    fun resume() {}
}
