package app.gallery

import android.content.Context

/**
 * One grid entry: an album cover with its name and image count, or a single image with blanks.
 * count is the number of times the image is picked.
 */
class GalleryItem(
    context: Context?,
    val name: String?,
    val imageCountText: String,
    val isAlbum: Boolean,
    val id: Long,
    val orientation: Int
) {
    var count = 0
}
