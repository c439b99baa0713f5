/*
 * Decodes media-store images into small rotated bitmaps. A bounds-only pass reads the size, a
 * second pass on a fresh stream decodes a power-of-two subsample, and a matrix applies any nonzero
 * orientation. Every failure ends in null.
 */
package app.gallery

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.provider.MediaStore

object ThumbnailLoader {
    private const val THUMBNAIL_SIZE = 256

    /**
     * Decodes the media-store image scaled down to about thumbnail size and turned by orientation
     * degrees. Returns null when it can't be opened or decoded.
     */
    fun load(context: Context, imageId: Long, orientation: Int): Bitmap? {
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
        return try {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            val options = BitmapFactory.Options()
            options.inSampleSize = 1
            // Doubles the sample while both sides stay at least 256 after the next halving: 1000
            // by 800 passes at 2 (500, 400) but fails at 4 (250), so it decodes 500 by 400; a 40
            // by 40 image keeps 1.
            while (bounds.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_SIZE && bounds.outHeight / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
                options.inSampleSize *= 2
            }
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            if (bitmap == null || orientation == 0) {
                bitmap
            } else {
                val matrix = Matrix()
                matrix.postRotate(orientation.toFloat())
                // For 90 degrees a 40 by 20 decode comes out 20 by 40.
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
        } catch (e: Exception) {
            null
        }
    }
}
