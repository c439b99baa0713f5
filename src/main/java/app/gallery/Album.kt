package app.gallery

/**
 * One media-store bucket. imageIds and orientationList stay index-aligned, and items holds the
 * grid entries built from them.
 */
class Album {
    var ID = 0
    var name: String? = null
    var coverId: Long = 0
    val imageIds: MutableList<Long> = ArrayList()
    val orientationList: MutableList<Int> = ArrayList()
    var items: List<GalleryItem> = ArrayList()
}
