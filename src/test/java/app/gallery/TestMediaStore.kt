package app.gallery

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The media store for the tests and the start: a provider for authority "media" that answers the
 * fragment's query with its images, newest first, and serves each image as a solid PNG.
 */
class TestMediaStore : ContentProvider() {
    class Image(val id: Long, val bucketId: Int, val bucket: String, val orientation: Int = 0, val width: Int = 40, val height: Int = 40)

    /** Newest first: the later an image stands here, the older it is. */
    var images: List<Image> = ArrayList()

    /** Every cursor that a query handed out, to check that each gets closed. */
    val cursors = ArrayList<Cursor>()

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection)
        cursors.add(cursor)
        for ((age, image) in images.withIndex()) {
            val values = mapOf(
                MediaStore.Images.Media._ID to image.id,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME to image.bucket,
                MediaStore.Images.Media.BUCKET_ID to image.bucketId,
                MediaStore.Images.Media.ORIENTATION to image.orientation,
                MediaStore.Images.Media.DATE_MODIFIED to 1000 - age
            )
            cursor.addRow(projection!!.map { values[it] })
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val image = images.first { it.id == ContentUris.parseId(uri) }
        val picture = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        val graphics = picture.createGraphics()
        graphics.color = Color.getHSBColor(image.id * 0.13f, 0.6f, 0.9f)
        graphics.fillRect(0, 0, image.width, image.height)
        val file = File.createTempFile("image", ".png")
        file.deleteOnExit()
        ImageIO.write(picture, "png", file)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String = "image/png"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    companion object {
        fun register(vararg images: Image): TestMediaStore {
            val store = Robolectric.setupContentProvider(TestMediaStore::class.java, "media")
            store.images = images.toList()
            return store
        }
    }
}
