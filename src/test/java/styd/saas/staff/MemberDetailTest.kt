/*
 * Robolectric tests of MemberDetailActivity, opened from a MainActivity built once for each test.
 * They cover the header and profile fields, the four pager tabs whose pages come from
 * FragmentAdapter, edits written back to the server's members, the more-operations dialog and its
 * web pages, private booking that ends in Main, and paging of entrance records. Child screens are
 * not run by Android: returnResult feeds a finished child's code and intent to the detail, and web
 * pages are driven by calling their registered JavaScript interface directly. open replaces
 * detail, so later helpers act on the newest screen.
 */
package styd.saas.staff

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.crm.ChangeOccupationActivity
import styd.saas.staff.layout.crm.ChangeRemarkActivity
import styd.saas.staff.layout.crm.MemberDetailActivity
import styd.saas.staff.layout.crm.MoreOperateActivity
import styd.saas.staff.layout.crm.YuYueSiJiaoActivity
import styd.saas.staff.layout.crm.adapter.ContractInfoAdapter
import styd.saas.staff.layout.crm.adapter.EntranceRecordAdapter
import styd.saas.staff.layout.crm.adapter.FollowRecordAdapter
import styd.saas.staff.layout.crm.adapter.FragmentAdapter
import styd.saas.staff.utils.Preference
import styd.saas.staff.view.CustomWebView

@RunWith(RobolectricTestRunner::class)
class MemberDetailTest : StandInTest() {
    private val token: String by Preference("token", "")
    private lateinit var detail: MemberDetailActivity

    @Before fun prepare() {
        StandIn.loggedIn(server)
    }

    /**
     * Built lazily, so the login in prepare has already stored its token; JUnit makes a new test
     * instance, and so a new Main, for each test.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java, Intent(Ui.app, MainActivity::class.java)).setup() }

    /** Opens a member as the statistics page's bridge does, from Main. */
    private fun open(id: String, type: Int) {
        // The detail is started from Main and then taken off the queue of started screens.
        MemberDetailActivity.start(main.get(), id, type)
        detail = StandIn.nextScreen()
    }

    /**
     * Finds a view of the requested type on the current detail screen.
     */
    private fun <T : View> t(id: Int) = detail.findViewById<T>(id)
    private fun text(id: Int) = t<TextView>(id).text.toString()
    /**
     * Reads the member straight from server state, so assertions see what was saved rather than
     * what the screen shows.
     */
    private fun member(id: Int) = server.state().getAsJsonArray("members").map { it.asJsonObject }.first { it["id"].asInt == id }

    /** Selects tab [i] and returns its page. */
    private fun page(i: Int): View {
        t<TabLayout>(R.id.tabLayout).getTabAt(i)!!.select()
        // Polls until the fragment for that position has a view, which it gets once the pager
        // attaches it.
        val f = (t<ViewPager>(R.id.viewPager).adapter as FragmentAdapter).getItem(i)!!
        StandIn.waitUntil { f.view != null }
        return f.view!!
    }

    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.recycleView)

    /** The object the page's script reaches as javaInterface. */
    private fun js(a: Activity) = shadowOf(a.findViewById<CustomWebView>(R.id.webView).view as android.webkit.WebView).getJavascriptInterface(CustomWebView.JAVA_INTERFACE)

    /** Delivers the finished [child]'s result to the member detail, as Android does. */
    private fun returnResult(child: Activity) {
        StandIn.waitUntil { child.isFinishing }
        // Robolectric's nextStartedActivityForResult removes the intent it returns, so this must
        // run once per child, after that child's start.
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    private fun operate(i: Int) {
        t<View>(R.id.right_image).performClick()
        // Opens the operations dialog from the right icon and clicks list row i.
        shadowOf(ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listView)).performItemClick(i)
    }

    @Test fun headerFourTabsAndProfileEdits() {
        open("1", 1)
        StandIn.waitUntil { text(R.id.tvSex) == "男" }
        // Field texts are joined in order, so one mismatch shows the whole line at once.
        assertEquals("李雷 会员 跟进次数：2 联系方式：13900000001", listOf(R.id.tvNickName, R.id.tvMemberType, R.id.tvFollowRecord, R.id.tvContactWay).joinToString(" ") { text(it) })
        assertEquals("王芳 1990-05-01 到店 个人 汉族 工程师 增肌 已婚 无 喜欢晨练", listOf(R.id.tvMemberShipSale, R.id.tvBirthday, R.id.tvSourceChanel,
            R.id.tvChannelProperty, R.id.tvNation, R.id.tvOccupation, R.id.tvFitPurpose, R.id.tvMaritalStatue, R.id.tvChildrenStatus, R.id.tvRemark).joinToString(" ") { text(it) })
        val contract = rows(page(1)).adapter as ContractInfoAdapter
        StandIn.waitUntil { contract.itemCount == 4 }
        assertEquals("私教-减脂", contract.contractBean!!.coach[0].course_name)
        val follow = rows(page(2)).adapter as FollowRecordAdapter
        StandIn.waitUntil { follow.mData.map { it.content } == listOf("客户考虑续卡", "稍后再联系") }
        val entrance = rows(page(3)).adapter as EntranceRecordAdapter
        // The first page of entrance records holds 20 rows, as the paging test also expects.
        StandIn.waitUntil { entrance.itemCount == 20 }

        page(0)
        Ui.pick(t(R.id.tvSex), 1, "女")
        StandIn.waitUntil { text(R.id.tvSex) == "女" }
        Ui.pick(t(R.id.tvFitPurpose), 2, "塑形")
        StandIn.waitUntil { text(R.id.tvFitPurpose) == "塑形" }
        t<View>(R.id.tvBirthday).performClick()
        val c = shadowOf(Ui.app).latestPopupWindow.contentView
        // DatePicker months start at 0, so month 2 appears as 03 in the field's text.
        c.findViewById<DatePicker>(R.id.datePicker).updateDate(1991, 2, 3)
        c.findViewById<View>(R.id.ok_tv).performClick()
        StandIn.waitUntil { text(R.id.tvBirthday) == "1991-03-03" }
        // The server holds sex and fit_purpose as codes, 2 for both picks, and holds the birthday
        // as the same text the field shows.
        assertEquals("2 2 1991-03-03", listOf("sex", "fit_purpose", "birthday").joinToString(" ") { member(1)[it].asString })
    }

    @Test fun moreOperationsCheckAdmissionAndTheResultOpensItsTab() {
        open("2", 1)
        StandIn.waitUntil { text(R.id.tvNickName) == "韩梅梅" }
        operate(0)
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "该会员没有有效的会籍卡，不能入场" }
        // The refusal arrives as a toast and no screen is started.
        assertNull(shadowOf(Ui.app).peekNextStartedActivity())

        open("1", 1)
        StandIn.waitUntil { text(R.id.tvNickName) == "李雷" }
        operate(0)
        val web = StandIn.nextScreen<MoreOperateActivity>()
        // The url carries the member id and the stored token.
        assertEquals("办理入会 ${server.baseUrl()}h5/admission?member_id=1&token=$token", web.intent.getStringExtra("title") + " " + web.intent.getStringExtra("url"))
        (js(web) as MoreOperateActivity.JsInteraction).jsGoAppBack(true, 3)
        // A type of 3 makes the detail switch the pager to page 2, with the follow list loaded.
        returnResult(web)
        val follow = rows((t<ViewPager>(R.id.viewPager).adapter as FragmentAdapter).getItem(2)!!.view!!).adapter as FollowRecordAdapter
        StandIn.waitUntil { t<ViewPager>(R.id.viewPager).currentItem == 2 && follow.itemCount == 2 }

        server.state().getAsJsonArray("follows")[0].asJsonObject.addProperty("content", "改约周六") // a type outside 1-3 reloads all three parts
        operate(0)
        val again = StandIn.nextScreen<MoreOperateActivity>()
        (js(again) as MoreOperateActivity.JsInteraction).jsGoAppBack(true, 0)
        returnResult(again)
        // The changed content can appear only through a reload.
        StandIn.waitUntil { follow.mData.first().content == "改约周六" }
    }

    @Test fun bookingAPrivateClassTakesItsTimeToTheRunningMain() {
        open("1", 2)
        val list = rows(page(1))
        StandIn.waitUntil { list.adapter!!.itemCount == 4 } // card, stored value, coaching, cabinet
        // Scrolling brings row 2 into layout, so its view holder and button exist.
        list.scrollToPosition(2)
        StandIn.waitUntil { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.btnPrivateAppoint).performClick()
        val book = StandIn.nextScreen<YuYueSiJiaoActivity>()
        // The url is built from the member's and that coaching item's ids plus the token.
        assertEquals("${server.baseUrl()}h5/personal_order?member_id=1&cat_id=11&shop_id=1&coach_id=1&mc_id=501&token=$token", book.intent.getStringExtra("url"))
        (js(book) as YuYueSiJiaoActivity.JsInteraction).jsGoAppAppointList("1700000000,1700003600")
        // The booked times go back to the detail, which then finishes and starts Main.
        returnResult(book)
        StandIn.waitUntil { detail.isFinishing }
        // singleTask: Android hands the intent to the running MainActivity
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, Ui.app.packageManager.getActivityInfo(ComponentName(Ui.app, MainActivity::class.java), 0).launchMode)
        // Robolectric does not route the started intent, so it is handed to the running Main as a
        // new intent, as the singleTask mode makes Android do.
        main.newIntent(shadowOf(Ui.app).nextStartedActivity)
        // Main's date label follows the booked time.
        StandIn.waitUntil { main.get().findViewById<TextView>(R.id.date_tv)?.text == "2023年11月" }
    }

    @Test fun occupationAndRemarkEditorsSaveOnTheServer() {
        open("3", 1)
        StandIn.waitUntil { text(R.id.tvSex) == "男" }
        t<View>(R.id.tvOccupation).performClick()
        val occupation = StandIn.nextScreen<ChangeOccupationActivity>()
        occupation.findViewById<TextView>(R.id.editText).text = "设计师"
        occupation.findViewById<View>(R.id.tvSave).performClick()
        returnResult(occupation)
        StandIn.waitUntil { text(R.id.tvOccupation) == "设计师" }
        assertEquals(Activity.RESULT_OK, shadowOf(occupation).resultCode)

        t<View>(R.id.tvRemarkArrow).performClick()
        val remark = StandIn.nextScreen<ChangeRemarkActivity>()
        val edit = remark.findViewById<TextView>(R.id.edtTxtRemark)
        // 801 characters are refused with the out-of-range tip; the screen stays open and nothing
        // is saved.
        edit.text = "长".repeat(801)
        remark.findViewById<View>(R.id.tvSave).performClick()
        Ui.toast(R.string.remark_text_count_out_of_range_tip)
        // No note on the server shows that no save request went out.
        assertFalse(remark.isFinishing || member(3).has("note"))
        edit.text = "周末来店"
        remark.findViewById<View>(R.id.tvSave).performClick()
        returnResult(remark)
        StandIn.waitUntil { text(R.id.tvRemark) == "周末来店" }
        assertEquals("设计师 周末来店", member(3)["occupation"].asString + " " + member(3)["note"].asString)
    }

    @Test fun entranceRecordsPageOnAndRefreshRestartsAtPageOne() {
        open("1", 4)
        val page = page(3)
        val list = rows(page)
        val records = (list.adapter as EntranceRecordAdapter).mData
        StandIn.waitUntil { records.size == 20 }
        // Scrolling to the end first lets the upward drag on the refresh layout load the next
        // page.
        Ui.scrollToEnd(list, 1)
        Ui.drag(page.findViewById(R.id.recordRefreshLayout), 800f, 100f)
        StandIn.waitUntil { records.size == 22 }
        assertEquals(22, records.map { it.enter_time }.toSet().size) // page 2 followed, not page 1 again
        Ui.scrollToEnd(list, -1)
        // Dragging down at the top refreshes and replaces the list with page one, so the size
        // falls back to 20.
        Ui.drag(page.findViewById(R.id.recordRefreshLayout), 100f, 800f)
        StandIn.waitUntil { records.size == 20 }
    }
}
