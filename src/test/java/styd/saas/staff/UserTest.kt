/*
 * Exercises the profile screen UserActivity, opened from Main before each test. Gallery answers
 * the media-store query for a picked image with a file in the cache dir, and pick returns that
 * choice to the screen as the gallery app would. The uploads change the server's staff record,
 * which me reads live, and the files come back from the server's files/ path. The tests cover
 * uploading an avatar, adding, deleting and viewing photos, the 200-character introduction limit,
 * and a cancelled pick or a missing file leaving everything as it was.
 */
package styd.saas.staff

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.mine.IntroduceActivity
import styd.saas.staff.layout.mine.PhotoActivity
import styd.saas.staff.layout.mine.UserActivity

@RunWith(RobolectricTestRunner::class)
class UserTest : StandInTest() {
    /** The media store as the gallery leaves it: a picked image's DATA column is its file (here in the cache dir). */
    class Gallery : ContentProvider() {
        /**
         * Returning true lets Robolectric use the provider.
         */
        override fun onCreate() = true
        /**
         * One row holding the cache-dir path named by the uri's last segment, so a picked
         * .../media/1.png resolves to cacheDir/1.png.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { addRow(arrayOf(File(context!!.cacheDir, uri.lastPathSegment!!).path)) }
        /**
         * The screen only queries; the other operations do nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var user: UserActivity
    /**
     * Edits to this object change the server's data directly, as at the end of the first test.
     */
    private val me get() = server.state().getAsJsonArray("staff")[0].asJsonObject
    private fun photos() = me["photos"].asJsonArray.map { it.asString }
    private fun png(id: Int) = app.resources.openRawResource(id).readBytes()

    @Before fun open() {
        StandIn.loggedIn(server)
        // Registered under the media store's authority, so the screen's lookup of a picked uri
        // reaches Gallery.
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val main = StandIn.start<MainActivity>(Intent(app, MainActivity::class.java))
        StandIn.waitUntil { main.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        main.findViewById<View>(R.id.layout_user).performClick()
        user = StandIn.nextScreen()
    }

    /** Answers the gallery the screen opened: [name] picked (written to the cache when [bytes] are given), or cancelled. */
    private fun pick(name: String, bytes: ByteArray?, result: Int = Activity.RESULT_OK) {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, intent.action)
        // With null bytes no file is written, yet the path is still returned, so the upload that
        // follows has nothing to read.
        bytes?.let { File(app.cacheDir, name).writeBytes(it) }
        shadowOf(user).receiveResult(intent, result, Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name)))
    }

    private fun cell(grid: GridView, i: Int, id: Int): View {
        // Waits until every adapter item has a view, so child i matches position i.
        StandIn.waitUntil { grid.childCount == grid.adapter.count }
        return grid.getChildAt(i).findViewById(id)
    }

    @Test fun avatarUploadAddDeleteAndViewPhotos() {
        val grid = user.findViewById<GridView>(R.id.grid_photo)
        StandIn.waitUntil { grid.adapter.count == 3 } // the add cell and 2 photos
        val avatar = png(R.mipmap.ic_back)
        user.findViewById<View>(R.id.layout_icon).performClick()
        pick("1.png", avatar)
        // The screen sets RESULT_OK only after the upload succeeds, which may take longer than the
        // default wait.
        StandIn.waitUntil(30000) { shadowOf(user).resultCode == Activity.RESULT_OK }
        val key = me["avatar"].asString
        assertTrue(key, key.startsWith("rrrme-avatar/1-"))
        val url = shadowOf(user).resultIntent.getStringExtra("avatar")
        // The screen returns the avatar's full URL, built from the server base and the stored key.
        assertEquals(server.baseUrl() + "files/" + key, url)
        // Fetching that URL must return exactly the bytes that were picked.
        assertArrayEquals(avatar, URL(url).readBytes())
        assertTrue(ShadowToast.showedToast(app.getString(R.string.upload_pic_success)))

        val old = photos()
        val photo = png(R.mipmap.ic_check)
        // Cell 0 is the add cell, so the photos begin at cell 1.
        cell(grid, 0, R.id.iv_photo).performClick()
        pick("2.png", photo)
        // 4 cells = the add cell and 3 photos.
        StandIn.waitUntil(30000) { grid.adapter.count == 4 }
        val added = photos()
        // The new photo is appended after the two existing ones.
        assertEquals(old, added.take(2))
        assertTrue(added[2].startsWith("rrrme-img/1-"))
        assertArrayEquals(photo, URL(server.baseUrl() + "files/" + added[2]).readBytes())

        // Cell 1 is the first photo, so deleting it leaves added without its first key.
        cell(grid, 1, R.id.iv_delete).performClick()
        StandIn.waitUntil { grid.adapter.count == 3 }
        assertEquals(added.drop(1), photos())
        assertFalse(ShadowToast.showedToast(app.getString(R.string.delete_pic_failed)))

        cell(grid, 1, R.id.iv_photo).performClick()
        val big = StandIn.nextScreen<PhotoActivity>()
        // After the delete, cell 1 shows added[1].
        assertEquals(server.baseUrl() + "files/" + added[1], big.intent.getStringExtra("url"))
        // Tapping the enlarged photo closes it.
        big.findViewById<View>(R.id.imgVPhoto).performClick()
        assertTrue(big.isFinishing)

        me["photos"].asJsonArray.remove(0) // a photo the server no longer holds: it refuses the delete
        cell(grid, 1, R.id.iv_delete).performClick()
        StandIn.waitUntil { ShadowToast.showedToast(app.getString(R.string.delete_pic_failed)) }
        // The failed delete leaves the add cell and both photos.
        assertEquals(3, grid.adapter.count) // the refused photo stays
    }

    @Test fun introductionSavedUpToItsLimit() {
        user.findViewById<View>(R.id.layout_introduce).performClick()
        val intro = StandIn.nextScreen<IntroduceActivity>()
        val et = intro.findViewById<EditText>(R.id.et_introduce)
        val count = intro.findViewById<TextView>(R.id.tvTextCount)
        assertEquals("专注会籍服务八年", et.text.toString())
        assertEquals("8/200", count.text.toString())
        et.setText("练".repeat(201))
        // The counter still shows the count above the limit, as 201/200, so the check happens only
        // on save.
        assertEquals("201/200", count.text.toString())
        intro.findViewById<View>(R.id.tv_save).performClick()
        // An over-long text is refused with a toast before any request, and the screen stays open.
        assertEquals(app.getString(R.string.introduce_text_count_out_of_range_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(intro.isFinishing)

        val text = "练".repeat(200)
        et.setText(text)
        intro.findViewById<View>(R.id.tv_save).performClick()
        StandIn.waitUntil { intro.isFinishing }
        // The server now stores the 200-character text.
        assertEquals(text, me["signature"].asString)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Passing the result back makes UserActivity show the new introduction.
        shadowOf(user).receiveResult(intro.intent, shadowOf(intro).resultCode, shadowOf(intro).resultIntent)
        StandIn.waitUntil { user.findViewById<TextView>(R.id.tv_introduce).text.toString() == text }
    }

    @Test fun cancelledPickAndFailedUploadChangeNothing() {
        val avatar = me["avatar"].asString
        // Dialogs shown so far; a cancelled pick must not add one.
        val shown = ShadowDialog.getShownDialogs().size
        user.findViewById<View>(R.id.layout_icon).performClick()
        pick("3.png", png(R.mipmap.ic_back), Activity.RESULT_CANCELED)
        assertEquals("no token asked", shown, ShadowDialog.getShownDialogs().size)

        user.findViewById<View>(R.id.layout_icon).performClick()
        pick("gone.png", null) // the picked file is no longer there
        val loading = ShadowDialog.getLatestDialog()
        // The upload of the missing file fails and its loading dialog is dismissed.
        StandIn.waitUntil { !loading.isShowing }
        val spinner = loading.findViewById<View>(R.id.iv_loading)
        val angle = spinner.rotation
        var frames = 0
        StandIn.waitUntil { ++frames > 15 } // 300 ms on the clock
        // Rotation stays the same over those 300 ms, so the spinner animation stopped when its
        // dialog closed.
        assertEquals("the spinner stops with its dialog", angle, spinner.rotation, 0f)
        assertEquals(avatar, me["avatar"].asString)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(user).resultCode)
        assertFalse(ShadowToast.showedToast(app.getString(R.string.upload_pic_success)))
    }
}
