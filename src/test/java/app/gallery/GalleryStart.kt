/*
 * Runs the gallery once as a demo: native graphics mode lets the window draw real pixels, the
 * console gets the title and each album's name and count, and the window is saved as a PNG.
 * Nothing is asserted, so it fails only when something throws.
 */
package app.gallery

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.GridView
import android.widget.TextView
import app.gallery.TestMediaStore.Image
import com.skylapcity.photocollage.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The start: runs GalleryActivity under Robolectric on a media store holding a few images, prints
 * what the screen shows and draws it into target/gallery.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryStart {
    @Test
    fun start() {
        // Camera gets images 1 and 3, so it lists a count of 2; image 2 is 60 by 30 and turned by
        // 90.
        TestMediaStore.register(Image(1, 1, "Camera"), Image(2, 2, "Screenshots", 90, 60, 30), Image(3, 1, "Camera"), Image(4, 3, "Downloads"))
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = activity.findViewById<GridView>(R.id.gridView)
        println(activity.findViewById<TextView>(R.id.titleText).text)
        // Only laid-out cells are children, so albums scrolled out of view are not printed.
        for (i in 0 until grid.childCount) {
            val cell = grid.getChildAt(i)
            println("  " + cell.findViewById<TextView>(R.id.albumName).text + " (" + cell.findViewById<TextView>(R.id.albumCount).text + ")")
        }
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // FileOutputStream does not create the target folder, so it must already exist.
        FileOutputStream("target/gallery.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The screen is drawn in target/gallery.png")
    }
}
