// Stand-in for the banner ad SDK's listener, request and error types: it serves no ads.
package com.google.android.gms.ads

/** The banner's listener; the stand-in banner only ever calls onAdFailedToLoad. */
abstract class AdListener {
    abstract fun onAdClicked()
    abstract fun onAdClosed()
    abstract fun onAdFailedToLoad(adError: LoadAdError)
    abstract fun onAdLoaded()
    abstract fun onAdOpened()
}

/** An ad request, built by AdRequest.Builder().build(). */
class AdRequest {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

/** A load error. */
class LoadAdError
