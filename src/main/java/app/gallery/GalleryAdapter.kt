/*
 * Feeds GalleryItem entries to a GridView as album covers with captions or as bare images,
 * decoding each thumbnail through ThumbnailLoader at bind time and setting the pick badge from the
 * item's count.
 */
package app.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.skylapcity.photocollage.R

class GalleryAdapter(private val context: Context, var items: List<GalleryItem>, private val gridView: GridView) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = items[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Inflating against gridView with attachToRoot false gives the cell grid layout params
        // while leaving the adding to the grid.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.gallery_item, gridView, false)
        val item = items[position]
        view.findViewById<ImageView>(R.id.thumbnail).setImageBitmap(ThumbnailLoader.load(context, item.id, item.orientation))
        view.findViewById<View>(R.id.caption).visibility = if (item.isAlbum) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.albumName).text = item.name
        view.findViewById<TextView>(R.id.albumCount).text = item.imageCountText
        // The badge shows how often the image is picked, and only when it is.
        val numberTxt = view.findViewById<TextView>(R.id.textViewSelectedItemCount)
        numberTxt.text = "" + item.count
        // A recycled cell gets every field rewritten, so a count of 0 must hide the badge here;
        // INVISIBLE keeps its space, so the cell layout doesn't shift when a pick appears.
        numberTxt.visibility = if (item.count > 0) View.VISIBLE else View.INVISIBLE
        return view
    }
}
