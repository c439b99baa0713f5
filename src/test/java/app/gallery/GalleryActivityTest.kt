/*
 * Drives GalleryActivity end to end under Robolectric against TestMediaStore. Each test registers
 * images, starts the activity, then taps grid cells, strip delete buttons and header views, idling
 * the main looper after each so posted work and relayouts run before the checks. Assertions read
 * grid columns and cells, the pick strip, header texts, toasts and the activity result. Helpers
 * address cells by adapter position and convert through firstVisiblePosition, so they also work on
 * a scrolled grid as long as the cell is laid out.
 */
package app.gallery

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.gallery.TestMediaStore.Image
import com.skylapcity.photocollage.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {
    private lateinit var controller: ActivityController<GalleryActivity>
    private val activity get() = controller.get()
    /**
     * Looked up on each use, so it sees whichever fragment instance the content frame holds at
     * that moment.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(android.R.id.content) as GalleryFragment
    private val grid get() = activity.findViewById<GridView>(R.id.gridView)
    private val strip get() = activity.findViewById<LinearLayout>(R.id.selectedContainer)

    /** Camera holds images 1 and 3 (1 is the newest), Screens holds image 2, 40 by 20 and turned by 90. */
    private val photos = arrayOf(Image(1, 5, "Camera"), Image(2, 7, "Screens", 90, 40, 20), Image(3, 5, "Camera"))

    /**
     * The provider is registered before the activity is built so the fragment's first load finds
     * the images; setup takes the activity through create, start, resume and visible.
     */
    private fun start(vararg images: Image): TestMediaStore {
        val store = TestMediaStore.register(*images)
        controller = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        idle()
        return store
    }

    /**
     * Runs the tasks queued on the main looper, which in Robolectric's paused looper mode wait
     * until idled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun view(id: Int) = activity.findViewById<View>(id)

    /**
     * GridView has children only for laid-out cells, so the child index is the position minus the
     * first visible one: with firstVisiblePosition 12, position 13 is child 1.
     */
    private fun cell(position: Int) = grid.getChildAt(position - grid.firstVisiblePosition)

    private fun badge(position: Int) = cell(position).findViewById<TextView>(R.id.textViewSelectedItemCount)

    private fun tap(vararg positions: Int) {
        for (position in positions) {
            // Calls the grid's item-click listener directly, without touch events, and passes 0 as
            // the id instead of the adapter's id.
            grid.performItemClick(cell(position), position, 0)
            idle()
        }
    }

    private fun click(view: View) {
        view.performClick()
        idle()
    }

    private fun back() {
        // Calls onBackPressed directly, so the press goes to fragment.handleBack and not through a
        // back dispatcher.
        activity.onBackPressed()
        idle()
    }

    /**
     * pick is the index of the entry among the strip's children, counting from 0.
     */
    private fun delete(pick: Int) = click(strip.getChildAt(pick).findViewById(R.id.imageView_delete))

    private fun result() = shadowOf(activity).resultIntent

    @After
    fun resetLimit() {
        // The limit is kept in the fragment's companion, so it outlives a test.
        (activity.supportFragmentManager.findFragmentById(android.R.id.content) as GalleryFragment?)?.setMaxSelection(GalleryFragment.getDefaultMax())
    }

    @Test
    fun startShowsTheAlbumsOverview() {
        start(*photos)
        assertEquals(2, grid.numColumns)
        assertEquals("Select an album", text(R.id.titleText))
        assertEquals("You can select up to 9 images", text(R.id.maxText))
        // Three images but only two buckets, so two cells.
        assertEquals(2, grid.childCount)
        assertEquals("Camera", cell(0).findViewById<TextView>(R.id.albumName).text)
        assertEquals("2", cell(0).findViewById<TextView>(R.id.albumCount).text)
        // Camera's cover is image 1, the newest, so cell 0 carries adapter id 1.
        assertEquals(1L, grid.adapter.getItemId(0))
        assertEquals("Screens", cell(1).findViewById<TextView>(R.id.albumName).text)
    }

    @Test
    fun noImagesGiveAnEmptyGrid() {
        start()
        assertEquals(0, grid.adapter.count)
    }

    @Test
    fun openingAnAlbumShowsItsImagesInThreeColumns() {
        start(*photos)
        tap(0)
        assertEquals(3, grid.numColumns)
        assertEquals("Camera", text(R.id.titleText))
        // Only Camera's images, newest first: 1 then 3, without image 2 from Screens.
        assertEquals(listOf(1L, 3L), (0 until grid.adapter.count).map { grid.adapter.getItemId(it) })
        assertEquals(View.GONE, cell(0).findViewById<View>(R.id.caption).visibility)
    }

    @Test
    fun backGoesToTheOverviewThenCancels() {
        start(*photos)
        tap(0)
        back()
        assertEquals(2, grid.numColumns)
        assertEquals("Select an album", text(R.id.titleText))
        assertFalse(activity.isFinishing)
        // At the overview the header back button cancels, so the activity finishes with
        // RESULT_CANCELED.
        click(view(R.id.imageBack))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun pickingAddsToTheStripAndTheBadge() {
        start(*photos)
        // The first tap opens Camera, the next two pick image 1 twice: two strip entries and badge
        // 2 on cell 0, while image 3 in cell 1 stays unpicked.
        tap(0, 0, 0)
        assertEquals(2, strip.childCount)
        assertEquals("( 2)", text(R.id.gallery_delete_all))
        assertEquals("2", badge(0).text)
        assertEquals(View.VISIBLE, badge(0).visibility)
        assertEquals(View.INVISIBLE, badge(1).visibility)
    }

    @Test
    fun aFullStripTakesNoMorePicks() {
        start(*photos)
        fragment.setMaxSelection(1)
        // With a limit of 1, the second tap fills the strip and the third, on image 3, is refused
        // with a toast, so its badge never shows.
        tap(0, 0, 1)
        assertEquals(1, strip.childCount)
        assertEquals("No more than 1 images can be selected", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, badge(1).visibility)
    }

    @Test
    fun deleteTakesOnePickOut() {
        start(*photos)
        // Strip order is image 1, image 1, image 3. delete(0) drops the first pick of 1, leaving
        // badge 1 on cell 0; delete(1) then drops image 3, so the confirm returns image 1 alone.
        tap(0, 0, 0, 1)
        delete(0)
        assertEquals("(2)", text(R.id.gallery_delete_all))
        assertEquals("1", badge(0).text)
        delete(1)
        assertEquals(View.INVISIBLE, badge(1).visibility)
        click(view(R.id.gallery_next))
        assertArrayEquals(longArrayOf(1), result().getLongArrayExtra("imageIds"))
    }

    @Test
    fun deleteClearAndPendingModeOnAScrolledAlbumUpdateThoseCells() {
        // Fifteen images in one bucket, id 1 newest, which take more than one screen in three
        // columns, so setSelection(12) scrolls and positions 12 and 13 sit at nonzero child
        // indexes.
        start(*Array(15) { Image(it + 1L, 5, "Camera") })
        tap(0)
        grid.setSelection(12)
        idle()
        assertTrue(grid.firstVisiblePosition > 0)
        tap(12, 13)
        // Removes the pick of position 12; the badge check shows that the update reached the cell
        // at its scrolled child index.
        delete(0)
        assertEquals(View.INVISIBLE, badge(12).visibility)
        assertEquals("1", badge(13).text)
        // With picks present, this click shows the remove-all bar, and the click on that bar
        // clears every pick.
        click(view(R.id.gallery_delete_all))
        // Checked before idling: the relayout that follows would rebind the cells anyway.
        view(R.id.gallery_remove_all).performClick()
        assertEquals(View.INVISIBLE, badge(13).visibility)
        idle()
        tap(12)
        // Switching to selection mode must clear the badge of the re-picked cell at once, before
        // any idle.
        fragment.setSelectionMode(true)
        assertEquals(View.INVISIBLE, badge(12).visibility)
    }

    @Test
    fun removeAllAsksFirstThenClears() {
        start(*photos)
        tap(0)
        // With no picks, this click brings up no remove-all bar.
        click(view(R.id.gallery_delete_all))
        assertEquals(View.INVISIBLE, view(R.id.gallery_remove_all).visibility)
        tap(0, 0, 1)
        click(view(R.id.gallery_delete_all))
        assertEquals(View.VISIBLE, view(R.id.gallery_remove_all).visibility)
        // While the bar shows, the limit text is hidden; after the clear it comes back.
        assertEquals(View.INVISIBLE, view(R.id.maxText).visibility)
        click(view(R.id.gallery_remove_all))
        assertEquals(0, strip.childCount)
        assertEquals("(0)", text(R.id.gallery_delete_all))
        assertEquals(View.INVISIBLE, badge(0).visibility)
        assertEquals(View.INVISIBLE, view(R.id.gallery_remove_all).visibility)
        assertEquals(View.VISIBLE, view(R.id.maxText).visibility)
        // A confirm with no picks leaves the activity open.
        click(view(R.id.gallery_next))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun confirmNeedsAPickThenReturnsThePicksInOrder() {
        start(*photos)
        fragment.setMultiSelect(true)
        // Opens Screens; the confirm right after has no pick and only shows a toast.
        tap(1)
        click(view(R.id.gallery_next))
        assertEquals("Select at least 1 image(s)", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        tap(0)
        back()
        // The pick of image 2 survives going back to the overview; this opens Camera and picks
        // image 3, so the result follows pick order: ids 2, 3 and orientations 90, 0.
        tap(0, 1)
        click(view(R.id.gallery_next))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertArrayEquals(longArrayOf(2, 3), result().getLongArrayExtra("imageIds"))
        assertArrayEquals(intArrayOf(90, 0), result().getIntArrayExtra("orientations"))
        assertFalse(result().getBooleanExtra("singlePick", true))
        assertTrue(result().getBooleanExtra("multiSelect", false))
    }

    @Test
    fun confirmWithoutAListenerRemovesTheFragment() {
        start(*photos)
        // Without a listener the confirm has nowhere to report, and the fragment removes itself
        // while the activity stays open.
        fragment.setSelectionListener(null)
        tap(0, 0)
        click(view(R.id.gallery_next))
        assertNull(activity.supportFragmentManager.findFragmentById(android.R.id.content))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun callerSettingsChangeTheLimitAndTheSelection() {
        start(*photos)
        fragment.setMaxSelection(12)
        assertEquals("You can select up to 12 images", text(R.id.maxText))
        tap(0)
        // IntArray(10) is ten zeros, so image 1 is picked ten times: above the default limit of 9
        // but within 12.
        tap(*IntArray(10))
        // Single pick restores the limit text for 9 and empties the strip.
        fragment.setSinglePick(true)
        assertEquals("You can select up to 9 images", text(R.id.maxText))
        assertEquals(0, strip.childCount)
        tap(1)
        fragment.setSelectionMode(true)
        assertEquals(0, strip.childCount)
        assertEquals(View.INVISIBLE, badge(1).visibility)
        tap(0)
        // In single-pick mode this tap yields a result holding only image 1, with singlePick true.
        assertArrayEquals(longArrayOf(1), result().getLongArrayExtra("imageIds"))
        assertTrue(result().getBooleanExtra("singlePick", false))
    }

    @Test
    fun resumeReloadsAndKeepsTheAlbumAndItsBadges() {
        val store = start(*photos)
        tap(0)
        tap(1)
        // Image 4 goes in front as the newest, so after the reload Camera holds 4, 1, 3.
        store.images = listOf(Image(4, 5, "Camera")) + photos
        controller.pause().resume()
        idle()
        assertEquals("Camera", text(R.id.titleText))
        assertEquals(3, grid.adapter.count)
        // The pick of image 3 survives the reload and its badge moves from position 1 to 2, while
        // image 1, now at position 1, has none.
        assertEquals(View.VISIBLE, badge(2).visibility)
        assertEquals(View.INVISIBLE, badge(1).visibility)
        // Every cursor handed out by the queries, reloads included, must have been closed.
        assertTrue(store.cursors.all { it.isClosed })
    }

    @Test
    fun thumbnailsAreTurnedByTheirOrientation() {
        start(*photos)
        // Opens Screens and picks image 2, stored 40 by 20 with orientation 90; it is under 256,
        // so it is not downsampled and only turns.
        tap(1, 0)
        val cellImage = cell(0).findViewById<ImageView>(R.id.thumbnail).drawable
        val pickImage = strip.getChildAt(0).findViewById<ImageView>(R.id.imageView).drawable
        assertEquals(listOf(20, 40), listOf(cellImage.intrinsicWidth, cellImage.intrinsicHeight))
        assertEquals(listOf(20, 40), listOf(pickImage.intrinsicWidth, pickImage.intrinsicHeight))
    }

    @Test
    fun onlineTheFailedBannerGivesWayToTheNativeBanner() {
        start(*photos)
        assertEquals(View.VISIBLE, view(R.id.adContainer).visibility)
        // The AdView's load failure arrives through post, which the idle in start runs; after it
        // the banner is gone and the native layout shows NativeBannerAd's texts.
        assertEquals(View.GONE, view(R.id.adView).visibility)
        assertEquals(View.VISIBLE, view(R.id.nativeFb).visibility)
        assertEquals("Stand-in ad", text(R.id.native_ad_title))
        assertEquals("No ads are served here", text(R.id.native_ad_social_context))
        assertEquals("Sponsored", text(R.id.native_ad_sponsored_label))
        assertEquals("Stand-in", text(R.id.native_ad_call_to_action))
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.ad_choices_container).childCount)
    }

    @Test
    fun offlineNoAdIsRequested() {
        val connectivity = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java))
        // Must run before start, since the ad decision is made as the screen comes up; with no
        // network the container is hidden and adView keeps its layout visibility.
        connectivity.setActiveNetworkInfo(null)
        start(*photos)
        assertEquals(View.GONE, view(R.id.adContainer).visibility)
        assertEquals(View.VISIBLE, view(R.id.adView).visibility)
        assertEquals(View.GONE, view(R.id.nativeFb).visibility)
    }
}
