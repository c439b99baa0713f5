/*
 * Hosts GalleryFragment in the content frame and maps its callbacks onto the activity result. A
 * cancel finishes with RESULT_CANCELED; a confirm finishes with RESULT_OK and an Intent carrying
 * the picked ids, their orientations and both mode flags. System back is forwarded to the fragment
 * instead of finishing.
 */
package app.gallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * The start: shows GalleryFragment and returns the confirmed picks as its result.
 */
class GalleryActivity : FragmentActivity(), GalleryFragment.SelectionListener {
    private lateinit var fragment: GalleryFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the manager has already restored the fragment, so it is reused rather
        // than a second copy stacked on top.
        fragment = supportFragmentManager.findFragmentById(android.R.id.content) as GalleryFragment?
            ?: GalleryFragment().also { supportFragmentManager.beginTransaction().add(android.R.id.content, it).commit() }
        fragment.setSelectionListener(this)
    }

    @Deprecated("System back goes to the fragment")
    override fun onBackPressed() {
        fragment.handleBack()
    }

    override fun onCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onSelectionConfirmed(imageIds: LongArray?, orientations: IntArray?, singlePick: Boolean, multiSelect: Boolean) {
        val result = Intent()
            .putExtra("imageIds", imageIds)
            .putExtra("orientations", orientations)
            .putExtra("singlePick", singlePick)
            .putExtra("multiSelect", multiSelect)
        setResult(Activity.RESULT_OK, result)
        finish()
    }
}
