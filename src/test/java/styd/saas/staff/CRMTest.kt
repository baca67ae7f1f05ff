/*
 * Robolectric tests of the CRM tab: paging, search, the filter drawer with its removable labels,
 * the event-driven refresh and adding a member. Each test logs in, opens the tab and waits for the
 * first 20 names. The checks read the adapter's mData and the server's members array, and the
 * tests also edit that array directly.
 */
package styd.saas.staff

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.crm.AddMemberActivity
import styd.saas.staff.layout.crm.CRMFragment
import styd.saas.staff.layout.crm.adapter.CRMAdapter
import styd.saas.staff.mvp.event.RefreshCRMListEventArgs

@RunWith(RobolectricTestRunner::class)
class CRMTest : StandInTest() {
    private lateinit var main: MainActivity
    private lateinit var crm: CRMFragment

    @Before fun prepare() {
        StandIn.loggedIn(server)
    }

    /** Main of the manager, switched to the CRM tab with its first page. */
    private fun openCRM() {
        main = StandIn.start(Intent(Ui.app, MainActivity::class.java))
        StandIn.waitUntil { main.mUser.data != null } // the add-member icon follows the stored user
        ((main.findViewById<ViewGroup>(R.id.layout_tab).getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        // The third child of the tab group is the CRM tab; the fragment is found by its tag once
        // its view exists.
        StandIn.waitUntil { main.supportFragmentManager.findFragmentByTag("CRM")?.view != null }
        crm = main.supportFragmentManager.findFragmentByTag("CRM") as CRMFragment
        StandIn.waitUntil { names().size == 20 }
    }

    /**
     * v finds views in the fragment, and f finds them inside the filter drawer, which is in the
     * activity's layout rather than the fragment's.
     */
    private fun <T : View> v(id: Int) = crm.view!!.findViewById<T>(id)
    private fun <T : View> f(id: Int) = main.findViewById<View>(R.id.crmFilterView).findViewById<T>(id)
    private fun names() = (v<RecyclerView>(R.id.recycleView).adapter as CRMAdapter).mData.map { it.nickname }
    private fun members() = server.state().getAsJsonArray("members")
    private fun labels() = v<ViewGroup>(R.id.layoutFilterLabel).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
    /**
     * Clicks the delete icon of the label with the given text, then waits until the names equal
     * then.
     */
    private fun deleteLabel(text: String, then: List<String>) {
        labels().first { it.findViewById<TextView>(R.id.tvLabel).text == text }.findViewById<View>(R.id.imgVDelete).performClick()
        StandIn.waitUntil { names() == then }
    }

    /**
     * Confirms the drawer and checks the labels shown, in order; the result of the full filter is
     * expected to be empty.
     */
    private fun applyFilter(vararg labels: String) {
        f<View>(R.id.btnOK).performClick()
        assertEquals(labels.toList(), labels().map { it.findViewById<TextView>(R.id.tvLabel).text.toString() })
        StandIn.waitUntil { names().isEmpty() }
    }

    @Test fun listPagesSearchFilterDrawerLabelsAndRefresh() {
        openCRM()
        val list = v<RecyclerView>(R.id.recycleView)
        // Scrolling to the end and dragging up loads the second page, after which every server
        // member is listed.
        Ui.scrollToEnd(list, 1)
        Ui.drag(v(R.id.memberRefreshLayout), 800f, 100f)
        StandIn.waitUntil { names().size == members().size() }

        // every keystroke searches name and phone; normal defaults send buy_coach -1, so members with coaching stay
        v<TextView>(R.id.edtTextSearch).text = "1390000000"
        StandIn.waitUntil { names() == listOf("赵敏", "张伟", "韩梅梅", "李雷") }

        v<View>(R.id.right_image).performClick()
        Ui.pick(f(R.id.cBoxShop), 1, "人民广场店")
        Ui.pick(f(R.id.cBoxMembershipSalesman), 3, "赵磊") // only that shop's sales: the list ends at 赵磊
        f<View>(R.id.cBoxFormal).performClick()
        // A minimum without a maximum is refused with interval_error_tip, and no label is added.
        f<TextView>(R.id.editTxtApplyMin).text = "5"
        f<View>(R.id.btnOK).performClick()
        Ui.toast(R.string.interval_error_tip)
        assertEquals(0, labels().size)
        f<TextView>(R.id.editTxtApplyMin).text = ""
        applyFilter("人民广场店", "赵磊", "正式会员")

        // The labels are removed one at a time, each widening the result, until none remain and
        // the label row is hidden.
        deleteLabel("正式会员", listOf("赵敏"))
        deleteLabel("赵磊", listOf("赵敏", "韩梅梅", "李雷"))
        deleteLabel("人民广场店", listOf("赵敏", "张伟", "韩梅梅", "李雷"))
        assertEquals(View.GONE, v<View>(R.id.layoutFilterLabel).visibility)

        // Renaming a member on the server and then posting RefreshCRMListEventArgs shows that the
        // event reloads the list under the current search.
        members()[1].asJsonObject.addProperty("nickname", "韩梅")
        EventBus.getDefault().post(RefreshCRMListEventArgs())
        StandIn.waitUntil { names() == listOf("赵敏", "张伟", "韩梅", "李雷") }
        v<View>(R.id.imgVClear).performClick()
        StandIn.waitUntil { names().size == 20 }
    }

    @Test fun deletingALabelResetsItsFieldsToAny() {
        openCRM()
        v<View>(R.id.right_image).performClick()
        // Picks formal members, no coaching bought and a coaching count from 5 to 20, each shown
        // as its own label.
        f<View>(R.id.cBoxFormal).performClick()
        f<View>(R.id.cBoxNotBuy).performClick()
        f<TextView>(R.id.editTxtApplyMin).text = "5"
        f<TextView>(R.id.editTxtApplyLimit).text = "20"
        applyFilter("正式会员", "未购买私教", "私教次数5到20次")
        deleteLabel("未购买私教", listOf("张伟")) // buy_coach back to -1, not 0 (not bought)
        deleteLabel("私教次数5到20次", listOf("张伟", "李雷")) // apply_min goes with apply_limit
    }

    @Test fun addMemberChecksTheFormThenTheMemberHeadsTheList() {
        openCRM()
        // The left icon opens AddMemberActivity; the member count is taken to show that the
        // refused saves below store nothing.
        v<View>(R.id.left_image).performClick()
        val add = StandIn.nextScreen<AddMemberActivity>()
        fun <T : View> a(id: Int) = add.findViewById<T>(id)
        val count = members().size()
        // Each save is refused in turn: no name, then no sex, then a malformed mobile, then no
        // salesman.
        a<View>(R.id.save_tv).performClick()
        Ui.toast(R.string.please_input_member_name)
        a<TextView>(R.id.edtTxtName).text = "新会员"
        a<View>(R.id.save_tv).performClick()
        Ui.toast(R.string.please_select_sex)
        Ui.pick(a(R.id.tvSex), 1, "女")
        a<TextView>(R.id.edtTxtPhone).text = "2391234567"
        a<View>(R.id.save_tv).performClick()
        Ui.toast(R.string.please_input_correct_mobile)
        a<TextView>(R.id.edtTxtPhone).text = "13912345678"
        a<View>(R.id.save_tv).performClick()
        Ui.toast(R.string.please_select_salesmen)
        assertEquals(count, members().size())

        // Once the salesman, source and channel property are picked, the save goes through and the
        // activity finishes.
        Ui.pick(a(R.id.tvDistributeMemberShip), 1, "赵磊")
        Ui.pick(a(R.id.tvSourceChanel), 1, "转介绍")
        Ui.pick(a(R.id.tvChannelProperty), 0, "个人")
        a<View>(R.id.save_tv).performClick()
        StandIn.waitUntil { add.isFinishing }
        val m = members().last().asJsonObject
        // The stored fields come back as strings; for the items picked, sex, salesman and source
        // are each id 2 and the channel property is 1.
        assertEquals("新会员 13912345678 2 2 2 1", listOf("nickname", "mobile", "sex", "sales_id", "source_channel", "channel_property").joinToString(" ") { m[it].asString })
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // Main is given the OK result by hand, which is expected to reload the list with the new
        // member first.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        StandIn.waitUntil { names().firstOrNull() == "新会员" }

        v<View>(R.id.left_image).performClick()
        val again = StandIn.nextScreen<AddMemberActivity>()
        again.findViewById<View>(R.id.back_imgV).performClick() // no field has the focus
        assertEquals(listOf(true, Activity.RESULT_CANCELED), listOf(again.isFinishing, shadowOf(again).resultCode))
    }
}
