/*
 * Finds every view of the fragment_gallery layout once, right after inflation, and keeps them as
 * typed fields; the private constructor leaves inflate as the only way to build one.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.AdView
import com.skylapcity.photocollage.R

/**
 * The view binding of layout/fragment_gallery, written by hand: the build has no binding
 * generator.
 */
class FragmentGalleryBinding private constructor(val root: View) {
    /**
     * These lookups run in the constructor, so a view missing from the layout or of another type
     * makes inflate itself throw.
     */
    val adContainer: View = root.findViewById(R.id.adContainer)
    val adView: AdView = root.findViewById(R.id.adView)
    val nativeFb: NativeAdLayout = root.findViewById(R.id.nativeFb)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val backButton: View = root.findViewById(R.id.imageBack)
    val nextButton: View = root.findViewById(R.id.gallery_next)
    val gridView: GridView = root.findViewById(R.id.gridView)
    val selectedContainer: LinearLayout = root.findViewById(R.id.selectedContainer)
    val maxText: TextView = root.findViewById(R.id.maxText)
    val removeAllText: TextView = root.findViewById(R.id.gallery_delete_all)
    val deleteAllBar: View = root.findViewById(R.id.gallery_remove_all)

    companion object {
        // With no parent given, the layout params of the XML root are dropped until a container
        // adds root.
        fun inflate(inflater: LayoutInflater): FragmentGalleryBinding =
            FragmentGalleryBinding(inflater.inflate(R.layout.fragment_gallery, null, false))
    }
}
