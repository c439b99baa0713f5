/*
 * Lets the user pick images from the device's MediaStore, first by choosing an album from a grid
 * of album tiles, then by tapping images that appear as thumbnails in a footer strip. loadAlbums
 * builds albumList with one Album per bucket, plus a final entry whose items are the album tiles,
 * and GalleryAdapter swaps between these item lists. selectedImageIds, selectedOrientations and
 * the children of selectedContainer are parallel, index for index, and each GalleryItem.count
 * tracks how often its image is picked. Confirmation hands both arrays to the SelectionListener.
 * Ads load in the ad container: an AdMob banner first, with a Facebook native banner shown if that
 * fails.
 */
package app.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.skylapcity.photocollage.R
import databinding.FragmentGalleryBinding

class GalleryFragment : Fragment(), AdapterView.OnItemClickListener {

    /**
     * Companion fields are shared by every instance of the fragment, so a limit set through
     * setMaxSelection carries over to fragments created later.
     */
    companion object {
        private var maxSelection = 9
        private var defaultMaxSelection = 9
        private var defaultMax = 9

        fun getDefaultMax(): Int = defaultMax
    }

    /**
     * Real albums come first, in the order their buckets first appear in the newest-first query,
     * and the last element always holds the album-tile items.
     */
    private var albumList: ArrayList<Album>? = null
    private var galleryAdapter: GalleryAdapter? = null
    /**
     * True while the grid shows album tiles (2 columns), false while it shows one album's images
     * (3 columns).
     */
    private var showingAlbums = true
    private var selectionListener: SelectionListener? = null
    private var singlePick: Boolean = false
    private var multiSelect: Boolean = false
    private var selectionLimit = 0
    /**
     * When true, the next image picked is confirmed at once, giving a one-tap pick.
     */
    private var confirmPending: Boolean = false
    private var adView: com.google.android.gms.ads.AdView? = null

    /**
     * Kept in the same order as the thumbnails in selectedContainer, so a thumbnail's child index
     * is also its index here and in selectedOrientations.
     */
    private var selectedImageIds: MutableList<Long> = ArrayList()
    private var selectedOrientations: MutableList<Int> = ArrayList()
    /**
     * Index into albumList of the album that is open, used to map grid positions back to image
     * ids.
     */
    private var selectedAlbumPosition = 0
    private var slideInAnimation: Animation? = null
    /**
     * Scroll state of the grid, taken in onResume before the adapter is rebuilt and reapplied
     * afterwards.
     */
    private var listViewState: android.os.Parcelable? = null
    private var nativeBannerAd: NativeBannerAd? = null
    private var activity: android.app.Activity? = null
    private lateinit var binding: FragmentGalleryBinding

    /**
     * Receives the result: onCancel when back is pressed on the album tiles, and
     * onSelectionConfirmed with the parallel id and orientation arrays.
     */
    interface SelectionListener {
        fun onCancel()
        fun onSelectionConfirmed(imageIds: LongArray?, orientations: IntArray?, singlePick: Boolean, multiSelect: Boolean)
    }

    /**
     * Ads are requested only when a network is reported. The footer counter is set from the
     * current child count, which is normally 0 when the view is new.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGalleryBinding.inflate(layoutInflater)

        val isConnected = isNetworkAvailable()
        if (isConnected) {
            binding.adContainer.visibility = View.VISIBLE
            loadAds()
        }
        binding.backButton.setOnClickListener(clickListener)
        binding.nextButton.setOnClickListener(clickListener)
        binding.maxText.text = String.format(getString(R.string.gallery_lib_max), getMaxSelection())
        slideInAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_left)

        binding.removeAllText.setOnClickListener(clickListener)
        binding.deleteAllBar.setOnClickListener(clickListener)
        binding.removeAllText.text = "(" + binding.selectedContainer.childCount + ")"

        return binding.root
    }

    /**
     * The banner is released here, in onDestroy, rather than when the view is destroyed.
     */
    override fun onDestroy() {
        binding.adView.destroy()
        super.onDestroy()
    }

    /**
     * The listener is attached after loadAd is called, so it receives load results for this
     * request.
     */
    private fun loadAds() {
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        // Start loading the ad in the background.
        binding.adView.loadAd(adRequest)
        // Setup callbacks
        binding.adView.setAdListener(object : AdListener() {
            override fun onAdClicked() {}

            override fun onAdClosed() {}

            // If the AdMob banner fails, its space goes to the Facebook native banner container,
            // which starts its own load.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                binding.adView.visibility = View.GONE
                binding.nativeFb.visibility = View.VISIBLE
                loadNativeBannerAd(binding.nativeFb)
            }

            override fun onAdLoaded() {}

            override fun onAdOpened() {}
        })
    }

    /**
     * The shown code never assigns this field, so it stays null and the banner is released in
     * onDestroy instead.
     */
    override fun onDestroyView() {
        if (adView != null) {
            adView!!.removeAllViews()
            adView!!.destroy()
        }
        super.onDestroyView()
    }

    override fun onPause() {
        binding.adView.pause()
        super.onPause()
    }

    /**
     * Reloads albums on every resume so newly added images appear. updateSelectionCounts must run
     * after loadAlbums, because the reload creates new GalleryItems, and it must run before
     * setupGrid builds the adapter from them.
     */
    override fun onResume() {
        super.onResume()
        binding.adView.resume()
        try {
            // The scroll state is taken before the adapter is replaced, since setupGrid resets the
            // grid to the album tiles.
            listViewState = binding.gridView.onSaveInstanceState()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        loadAlbums()
        updateSelectionCounts()
        setupGrid()
        // If an album was open, its items go back into the new adapter, and the scroll restore is
        // posted so it runs after the grid has laid out those items.
        if (!showingAlbums && albumList != null) {
            val albums = albumList
            if (selectedAlbumPosition >= 0 && selectedAlbumPosition < albums!!.size) {
                galleryAdapter!!.items = albums[selectedAlbumPosition].items
                binding.gridView.post { restoreListState() }
            }
        }
        galleryAdapter!!.notifyDataSetChanged()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadAlbums()
        setupGrid()
    }

    fun getMaxSelection(): Int = maxSelection

    /**
     * The listener keeps the ad it was built for. Callbacks from a replaced or cleared ad fail the
     * identity check in onAdLoaded and are ignored.
     */
    fun loadNativeBannerAd(nativeAdLayout: NativeAdLayout) {
        // Create the native banner ad.
        nativeBannerAd = NativeBannerAd(requireActivity(), resources.getString(R.string.fbnativeBanner))
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Native ad failed to load
            }

            override fun onAdLoaded(ad: Ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd !== ad) {
                    return
                }
                // Inflate Native Banner Ad into Container
                inflateNativeAd(nativeBannerAd!!, nativeAdLayout)
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
            }
        }

        // Request an ad
        nativeBannerAd!!.loadAd(
            nativeBannerAd!!.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build()
        )
    }

    /**
     * Any earlier view registration is dropped before a new layout is bound. The layout is
     * inflated with attachToRoot false and then added by hand, so the typed LinearLayout reference
     * is kept.
     */
    private fun inflateNativeAd(nativeBannerAd: NativeBannerAd, nativeAdLayout: NativeAdLayout) {
        nativeBannerAd.unregisterView()

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(requireActivity())
        val adView: LinearLayout = inflater.inflate(R.layout.native_banner, nativeAdLayout, false) as LinearLayout
        nativeAdLayout.addView(adView)
        // Create native UI using the ad metadata.
        val adChoicesContainer = adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(requireActivity(), nativeBannerAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIconView = adView.findViewById<MediaView>(R.id.native_icon_view)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
        nativeAdCallToAction.text = nativeBannerAd.getAdCallToAction()
        // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not shift
        // when there is no call to action.
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd.getAdvertiserName()
        nativeAdSocialContext.text = nativeBannerAd.getAdSocialContext()
        sponsoredLabel.text = nativeBannerAd.getSponsoredTranslation()

        // You can use the following to specify the clickable areas.
        val clickableViews: MutableList<View> = ArrayList()
        // Only the title and the button are registered as clickable. The icon is passed separately
        // as the media view.
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(
            adView,
            nativeAdIconView,
            clickableViews
        )
    }

    /**
     * The adapter always starts on the last albumList entry, the album tiles. That entry exists
     * even when no images are found, because loadAlbums always appends it.
     */
    private fun setupGrid() {
        galleryAdapter = GalleryAdapter(
            requireContext(),
            albumList!![albumList!!.size - 1].items,
            binding.gridView
        )
        binding.gridView.adapter = galleryAdapter
        binding.gridView.onItemClickListener = this
    }

    /**
     * Public entry point for the host's back handling. True means the gallery was already on album
     * tiles and onCancel was sent; false means it only stepped back from an album to the tiles.
     */
    fun handleBack(): Boolean {
        return handleBackPressed()
    }

    private fun handleBackPressed(): Boolean {
        if (showingAlbums) {
            selectionListener?.onCancel()
            return true
        }

        binding.gridView.numColumns = 2
        galleryAdapter!!.items = albumList!![albumList!!.size - 1].items
        galleryAdapter!!.notifyDataSetChanged()
        binding.gridView.smoothScrollToPosition(0)
        showingAlbums = true
        binding.titleText.text = getString(R.string.gallery_select_an_album)
        return false
    }

    /**
     * The cursor is sorted by DATE_MODIFIED descending, so each album's first row is its newest
     * image, and that image becomes its cover. For example, rows with bucket ids A, B, A give
     * albums [A with 2 images, B with 1], then the tile entry. The method returns true even when
     * the query yields nothing, in which case albumList holds only an empty tile entry.
     */
    private fun loadAlbums(): Boolean {
        albumList = ArrayList<Album>()
        val bucketIdList = ArrayList<Int>()
        // The query runs through the activity stored in onAttach. If that is null, the cursor is
        // null and no albums are built.
        val cursor = activity?.contentResolver?.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION
            ), null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        )
        if (cursor != null && cursor.moveToFirst()) {
            val albumNameColId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            val albumIdColId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)
            val idColId = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val orientationColId = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)
            do {
                var album = Album()
                album.ID = cursor.getInt(albumIdColId)
                // bucketIdList is parallel to albumList, so indexOf of a bucket id finds its
                // existing Album.
                if (bucketIdList.contains(album.ID)) {
                    album = albumList!![bucketIdList.indexOf(album.ID)]
                    album.imageIds.add(cursor.getLong(idColId))
                } else {
                    val albumName = cursor.getString(albumNameColId)
                    bucketIdList.add(album.ID)
                    album.name = albumName
                    album.coverId = cursor.getLong(idColId)
                    album.imageIds.add(album.coverId)
                    albumList!!.add(album)
                }
                // Runs for both branches, so orientationList stays the same length as imageIds and
                // index-aligned with it.
                album.orientationList.add(cursor.getInt(orientationColId))
            } while (cursor.moveToNext())
        }
        cursor?.close()
        val lastAlbum = Album()
        val allItems: MutableList<GalleryItem> = ArrayList<GalleryItem>()
        for (album in albumList!!) {
            // Each real album has at least one image by construction, so orientationList[0]
            // exists. That entry is the cover's orientation, and the image count is passed as a
            // string.
            allItems.add(GalleryItem(activity, album.name, "" + album.imageIds.size, true, album.coverId, album.orientationList[0]))
        }
        albumList!!.add(lastAlbum)
        albumList!![albumList!!.size - 1].items = allItems
        // Image lists are built only for the real albums, excluding the tile entry that was just
        // appended.
        for (i in 0 until albumList!!.size - 1) {
            val items = buildImageList(i)
            albumList!![i].items = items
        }

        return true
    }

    /**
     * Each image becomes a non-album GalleryItem with empty label strings, in the same order as
     * imageIds. This lets a grid position index imageIds and orientationList directly.
     */
    private fun buildImageList(albumIndex: Int): List<GalleryItem> {
        val items: MutableList<GalleryItem> = ArrayList()
        val album = albumList!![albumIndex]
        for (i in album.imageIds.indices) {
            items.add(GalleryItem(activity, "", "", false, album.imageIds[i], album.orientationList[i]))
        }
        return items
    }

    /**
     * A null active network makes the !! throw inside the try, which returns false, as any other
     * failure here does.
     */
    private fun isNetworkAvailable(): Boolean {
        return try {
            val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            activeNetworkInfo!!.isConnectedOrConnecting
        } catch (unused: Exception) {
            false
        }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // On the tile view, a position maps straight to albumList, because tile i was built from
        // album i.
        if (showingAlbums) {
            binding.gridView.numColumns = 3
            galleryAdapter!!.items = albumList!![position].items
            galleryAdapter!!.notifyDataSetChanged()
            binding.gridView.smoothScrollToPosition(0)
            showingAlbums = false
            selectedAlbumPosition = position
            binding.titleText.text = albumList!![position].name
        } else if (binding.selectedContainer.childCount >= maxSelection) {
            val toast = Toast.makeText(
                requireContext(),
                String.format(getString(R.string.gallery_no_more), maxSelection),
                Toast.LENGTH_LONG
            )
            // The toast is centred, with its default offsets halved.
            toast.setGravity(
                Gravity.CENTER,
                toast.xOffset / 2,
                toast.yOffset / 2
            )
            toast.show()
        } else {
            val child = LayoutInflater.from(requireContext()).inflate(R.layout.footer_item, null)
            child.findViewById<View>(R.id.imageView_delete).setOnClickListener(
                clickListener
            )
            val imageView = child.findViewById<ImageView>(R.id.imageView)
            // Bounds checks keep a stale position or album index from throwing. When one fails,
            // the tap is dropped without feedback.
            if (selectedAlbumPosition >= 0 && selectedAlbumPosition < albumList!!.size && position >= 0 && position < albumList!![selectedAlbumPosition].imageIds.size) {
                val imageId =
                    albumList!![selectedAlbumPosition].imageIds[position]
                selectedImageIds.add(imageId)
                val orientation =
                    albumList!![selectedAlbumPosition].orientationList[position]
                selectedOrientations.add(orientation)
                val thumbnail = ThumbnailLoader.load(requireContext(), imageId, orientation)
                if (thumbnail != null) {
                    imageView.setImageBitmap(thumbnail)
                }
                binding.selectedContainer.addView(child)
                binding.removeAllText.text = "( " + binding.selectedContainer.childCount + ")"
                // The same image may be picked more than once, and count holds how many times. The
                // badge on the tapped cell is updated directly instead of rebinding the grid.
                galleryAdapter!!.items[position].count++
                val numberTxt = view.findViewById<TextView>(R.id.textViewSelectedItemCount)
                numberTxt.text = "" + galleryAdapter!!.items[position].count
                if (numberTxt.visibility == View.INVISIBLE) {
                    numberTxt.visibility = View.VISIBLE
                }
                // In pending mode, the pick just added is confirmed straight away. One image is
                // more than the selectionLimit of 0, so confirmSelection accepts it.
                if (confirmPending) {
                    confirmSelection()
                    confirmPending = false
                }
            }
        }
    }

    /**
     * Searches only the real albums, skipping the tile entry, and returns the first match as
     * Point(album index, item index). An image sits in just one bucket, so the first match is its
     * only one.
     */
    private fun findImagePosition(imageId: Long): Point? {
        for (i in 0 until albumList!!.size - 1) {
            val items = albumList!![i].items
            for (j in items.indices) {
                if (items[j].id == imageId) {
                    return Point(i, j)
                }
            }
        }
        return null
    }

    @SuppressLint("SetTextI18n")
    private val clickListener: View.OnClickListener = View.OnClickListener { control -> onControlClick(control) }

    /**
     * The checks are separate ifs on the view id, and one id matches at most one branch.
     */
    @SuppressLint("SetTextI18n")
    private fun onControlClick(control: View) {
        val id = control.id

        if (id == R.id.imageBack) {
            handleBackPressed()
        }

        // The delete icon's parent is the footer thumbnail. The null-parent check stops a second
        // click on a thumbnail that was already removed.
        if (id == R.id.imageView_delete) {
            val child = control.parent as View
            if (child.parent == null) {
                return
            }
            // The thumbnail's index in the strip is read before it is removed, and that index
            // picks the entries to drop from the parallel lists.
            val indexOfChild = (child.parent as ViewGroup).indexOfChild(child)
            binding.selectedContainer.removeView(child)
            binding.removeAllText.text = "(" + binding.selectedContainer.childCount + ")"
            val imageId = selectedImageIds.removeAt(indexOfChild)
            selectedOrientations.removeAt(indexOfChild)
            val point = findImagePosition(imageId)
            if (point != null) {
                albumList!![point.x].items[point.y].count--
                val number =
                    albumList!![point.x].items[point.y].count
                // The cell badge is touched only if the image's album is the list on screen and
                // its cell is visible. GridView children cover only visible rows, so the child
                // index is position minus firstVisiblePosition. For example, point.y 15 with
                // firstVisiblePosition 12 is child 3.
                if (albumList!![point.x].items === galleryAdapter!!.items) {
                    if (binding.gridView.firstVisiblePosition <= point.y && point.y <= binding.gridView.lastVisiblePosition) {
                        if (binding.gridView.getChildAt(point.y - binding.gridView.firstVisiblePosition) != null) {
                            val numberTxt = binding.gridView.getChildAt(point.y - binding.gridView.firstVisiblePosition)
                                .findViewById<TextView>(R.id.textViewSelectedItemCount)
                            numberTxt.text = "" + number
                            if (number <= 0 && numberTxt.visibility == View.VISIBLE) {
                                numberTxt.visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
        }

        if (id == R.id.gallery_delete_all) {
            if (binding.selectedContainer.childCount == 0) {
                return
            }
            // Opening the confirm bar swaps it in for the max and counter labels and slides it in.
            // clearSelection restores those labels.
            binding.deleteAllBar.visibility = View.VISIBLE
            binding.maxText.visibility = View.INVISIBLE
            binding.removeAllText.visibility = View.INVISIBLE
            binding.deleteAllBar.startAnimation(slideInAnimation)
        }

        if (id == R.id.gallery_remove_all) {
            clearSelection()
        }

        if (id == R.id.gallery_next) {
            confirmSelection()
        }
    }

    private fun restoreListState() {
        if (listViewState != null) {
            Log.d("GalleryActivity", "trying to restore listview state..")
            binding.gridView.onRestoreInstanceState(listViewState)
        }
    }

    /**
     * A selection must be larger than selectionLimit. With selectionLimit at 0, at least one image
     * is required, and the toast asks for selectionLimit + 1.
     */
    private fun confirmSelection() {
        val selectionCount = selectedImageIds.size
        if (selectionCount <= selectionLimit) {
            val toast = Toast.makeText(requireContext(), String.format(getString(R.string.gallery_select_one), selectionLimit + 1), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, toast.xOffset / 2, toast.yOffset / 2)
            toast.show()
            return
        }
        val imageIds = LongArray(selectionCount)
        for (i in 0 until selectionCount) {
            imageIds[i] = selectedImageIds[i]
        }

        val orientations = IntArray(selectionCount)
        for (i in 0 until selectionCount) {
            orientations[i] = selectedOrientations[i]
        }

        // With a listener set, the listener decides what happens next. Without one, the fragment
        // removes itself, and a failure to commit is only printed.
        if (selectionListener != null) {
            selectionListener!!.onSelectionConfirmed(imageIds, orientations, singlePick, multiSelect)
            return
        }

        try {
            requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun clearSelection() {
        binding.selectedContainer.removeAllViews()
        for (imageId in selectedImageIds) {
            val point = findImagePosition(imageId)
            if (point != null) {
                albumList!![point.x].items[point.y].count--
                val number =
                    albumList!![point.x].items[point.y].count
                if (albumList!![point.x].items === galleryAdapter!!.items) {
                    if (binding.gridView.firstVisiblePosition <= point.y && point.y <= binding.gridView.lastVisiblePosition) {
                        if (binding.gridView.getChildAt(point.y - binding.gridView.firstVisiblePosition) != null) {
                            val numberTxt = binding.gridView.getChildAt(point.y - binding.gridView.firstVisiblePosition)
                                .findViewById<TextView>(R.id.textViewSelectedItemCount)
                            numberTxt.text = "" + number
                            if (number <= 0 && numberTxt.visibility == View.VISIBLE) {
                                numberTxt.visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
        }
        selectedImageIds.clear()
        selectedOrientations.clear()
        binding.removeAllText.text = "(" + binding.selectedContainer.childCount + ")"
        binding.deleteAllBar.visibility = View.INVISIBLE
        binding.maxText.visibility = View.VISIBLE
        binding.removeAllText.visibility = View.VISIBLE
    }

    /**
     * Re-applies the current selection to freshly loaded items, adding one per occurrence. A
     * selected image that is no longer in MediaStore is skipped.
     */
    private fun updateSelectionCounts() {
        for (imageId in selectedImageIds) {
            val point = findImagePosition(imageId)
            if (point != null) {
                albumList!![point.x].items[point.y].count++
            }
        }
    }

    fun setSelectionListener(listener: SelectionListener?) {
        selectionListener = listener
    }


    /**
     * Writes the shared companion limit and updates the label. It needs the view binding, so
     * calling it before onCreateView throws because the lateinit binding is not set.
     */
    fun setMaxSelection(maxSelection: Int) {
        Companion.maxSelection = maxSelection
        binding.maxText.text = String.format(getString(R.string.gallery_lib_max), Companion.maxSelection)
    }

    /**
     * Resets the limit to the default of 9, then clears the whole selection if either the id list
     * or the strip holds more than that.
     */
    fun setSinglePick(singlePick: Boolean) {
        this.singlePick = singlePick
        setMaxSelection(defaultMaxSelection)
        if (selectedImageIds.size > maxSelection) {
            clearSelection()
        } else if (binding.selectedContainer.childCount > maxSelection) {
            clearSelection()
        }
    }

    fun setMultiSelect(multiSelect: Boolean) {
        this.multiSelect = multiSelect
    }

    /**
     * Setting pending mode empties the current selection. The loop runs from the end so each
     * removeAt index stays valid, and every removed id decrements its item's count and badge in
     * the same way clearSelection does.
     */
    fun setSelectionMode(pending: Boolean) {
        confirmPending = pending
        if (!confirmPending) {
            return
        }
        for (i in selectedImageIds.indices.reversed()) {
            val point = findImagePosition(selectedImageIds.removeAt(i))
            if (point != null) {
                albumList!![point.x].items[point.y].count--
                val number =
                    albumList!![point.x].items[point.y].count
                if (albumList!![point.x].items === galleryAdapter!!.items) {
                    if (binding.gridView.firstVisiblePosition <= point.y && point.y <= binding.gridView.lastVisiblePosition) {
                        if (binding.gridView.getChildAt(point.y - binding.gridView.firstVisiblePosition) != null) {
                            val numberTxt = binding.gridView.getChildAt(point.y - binding.gridView.firstVisiblePosition)
                                .findViewById<TextView>(R.id.textViewSelectedItemCount)
                            numberTxt.text = "" + number
                            if (number <= 0 && numberTxt.visibility == View.VISIBLE) {
                                numberTxt.visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
        }
        selectedOrientations.clear()
        binding.selectedContainer.removeAllViews()
        binding.removeAllText.text = "(0)"
    }

    /**
     * Stores the host activity for the MediaStore query in loadAlbums.
     */
    override fun onAttach(act: android.app.Activity) {
        super.onAttach(act)
        this.activity = requireActivity()
    }
}
