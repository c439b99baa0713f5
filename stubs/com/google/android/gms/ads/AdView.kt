// Stand-in for the banner ad SDK's AdView: there is no ad server here, so every load fails and no
// ad is served.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import x2.b_2
import x2.e_2
import x2.j_2

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var adListener: b_2? = null

    fun setAdListener(listener: b_2) {
        adListener = listener
    }

    /** Loads an ad: the failure reaches the listener later on the main thread, as a real load's would. */
    fun b(request: e_2) {
        post { adListener?.o(j_2()) }
    }

    /** Destroy. */
    fun a() {}

    /** Pause. */
    fun c() {}

    /** Resume. */
    fun d() {}
}
