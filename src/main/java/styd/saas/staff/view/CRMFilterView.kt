/*
 * Builds a filter panel for a customer list. It turns checkbox pairs, day-range items, two count
 * fields and shop and salesman pickers into a list of FilterData entries, and it can load such a
 * list back into the controls. Data comes in through updateShops, updateSales and setFilterData,
 * and goes out through the onOKClick, onShopIdChanged and onResetClick callbacks. Every checkbox
 * change, including ones made in code, passes through onCheckedChanged. A change of member type
 * runs onMemberTypeChanged, which clears the other controls and shows or hides sections. Picker
 * choices are kept as lists plus selected indexes, and getFilterData bounds-checks those indexes
 * before use.
 */
package styd.saas.staff.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Toast
import kotlinx.android.synthetic.main.view_crm_filter.view.*
import styd.saas.staff.MyApplication
import styd.saas.staff.R
import styd.saas.staff.mvp.contract.CRMContract
import styd.saas.staff.mvp.model.bean.SaleBean
import styd.saas.staff.mvp.model.bean.ShopBean

/**
 * The view is its own checked-change and click listener, so one object receives every checkbox and
 * button event and dispatches on the view id.
 */
class CRMFilterView(context: Context, attr: AttributeSet?) : RelativeLayout(context, attr)
                , CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * These are built in initView during init, so they exist before any public method runs. The
     * first three go into the always-shown panel. The last four go into the expandable panel,
     * where onMemberTypeChanged hides some of them depending on the member type.
     */
    private lateinit var contactDaysView: CRMFilterItemView
    private lateinit var createdDaysView: CRMFilterItemView
    private lateinit var distributeDaysView: CRMFilterItemView
    private lateinit var cardFromDaysView: CRMFilterItemView
    private lateinit var cardToDaysView: CRMFilterItemView
    private lateinit var safeAlertDaysView: CRMFilterItemView
    private lateinit var protectExpireDaysView: CRMFilterItemView

    /**
     * Picker contents in display order. mShopIndex and mSaleIndex point into these lists. reset
     * empties both lists, and updateShops and updateSales refill them.
     */
    private var mShops = ArrayList<ShopBean.Data.Shop>()
    private var mSales = ArrayList<SaleBean.Data.Sale>()
    /**
     * These are 0 after reset, and mSaleIndex is also 0 after updateSales. getFilterData treats an
     * index outside its list as no selection.
     */
    private var mShopIndex = 0
    private var mSaleIndex = 0

    /**
     * These default to no-ops, so the view works before a host assigns them. reset() calls
     * onResetClick, so it also fires when setFilterData runs.
     */
    var onResetClick: () -> Unit = {}
    @JvmName("setOnResetClickListener") fun setOnResetClick(f: () -> Unit) { onResetClick = f }
    var onOKClick: (filterData: ArrayList<CRMContract.Companion.FilterData>) -> Unit = {}
    @JvmName("setOnOKClickListener") fun setOnOKClick(f: (filterData: ArrayList<CRMContract.Companion.FilterData>) -> Unit) { onOKClick = f }
    var onShopIdChanged: (shopId: Long) -> Unit = {}
    @JvmName("setOnShopIdChangedListener") fun setOnShopIdChanged(f: (shopId: Long) -> Unit) { onShopIdChanged = f }

    init {
        // Passing this as the root attaches the layout's children to this view, so the synthetic
        // ids resolve. Inflation must come before initView, which adds views to those panels.
        LayoutInflater.from(context).inflate(R.layout.view_crm_filter, this)
        initView()
    }

    /**
     * Starts from reset, so any control without an entry in filterData ends up cleared. reset also
     * empties the shop and salesman lists, and setFilterData restores neither of them.
     */
    fun setFilterData(filterData: ArrayList<CRMContract.Companion.FilterData>) {
        reset()

        filterData.forEach {
            when (it.key) {
                // Entry order matters here. Checking a type box fires onCheckedChanged and then
                // onMemberTypeChanged, which clears the day items, the buy boxes and the count
                // fields. So [CONTACT_DAYS=3, TYPE=1] ends with contact days cleared, while
                // [TYPE=1, CONTACT_DAYS=3] keeps the 3. A type value other than 1 or 2 unchecks
                // both boxes.
                CRMContract.KEY_TYPE -> {
                    if (it.value == 1) {
                        cBoxPotential.isChecked = true
                    } else if (it.value == 2) {
                        cBoxFormal.isChecked = true
                    } else {
                        cBoxPotential.isChecked = false
                        cBoxFormal.isChecked = false
                    }
                }
                CRMContract.KEY_CONTACT_DAYS -> {
                    contactDaysView.setValue(it.value)
                }
                CRMContract.KEY_CREATED_DAYS -> {
                    createdDaysView.setValue(it.value)
                }
                CRMContract.KEY_DISTRIBUTE_DAYS -> {
                    distributeDaysView.setValue(it.value)
                }
                // Uses the same encoding that getFilterData writes: 0 checks not-bought, 1 checks
                // bought, and any other value unchecks both.
                CRMContract.KEY_BUY_COACH -> {
                    if (it.value == 0) {
                        cBoxNotBuy.isChecked = true
                    } else if (it.value == 1) {
                        cBoxHasBuy.isChecked = true
                    } else {
                        cBoxNotBuy.isChecked = false
                        cBoxHasBuy.isChecked = false
                    }
                }
                CRMContract.KEY_APPLY_MIN -> {
                    // The numbers go back into the fields as plain text, where checkValidity and
                    // getFilterData parse them again.
                    editTxtApplyMin.setText("${it.value}")
                }
                CRMContract.KEY_APPLY_LIMIT -> {
                    editTxtApplyLimit.setText("${it.value}")
                }
                CRMContract.KEY_CARD_FROM_DAYS -> {
                    cardFromDaysView.setValue(it.value)
                }
                CRMContract.KEY_CARD_TO_DAYS -> {
                    cardToDaysView.setValue(it.value)
                }
                CRMContract.KEY_SAFE_ALERT_DAYS -> {
                    safeAlertDaysView.setValue(it.value)
                }
                CRMContract.KEY_PROTECT_EXPIRE_DAYS -> {
                    protectExpireDaysView.setValue(it.value)
                }
            }
        }
    }

    /**
     * Keeps the selected shop when it is still in the new list, matched by indexOf. Example: old
     * list [A, B, C] with B selected, new list [B, C] gives index 0. New list [C] gives -1, which
     * falls back to 0. The method indexes mShops[mShopIndex], so shops is expected to be
     * non-empty.
     */
    fun updateShops(shops: ArrayList<ShopBean.Data.Shop>) {
        if (mShops.isNotEmpty()) {
            val shop = mShops[mShopIndex]
            mShops.clear()
            mShops.addAll(shops)
            val newIndex = mShops.indexOf(shop)
            mShopIndex = if (newIndex < 0) 0 else newIndex
        } else {
            mShops.addAll(shops)
            mShopIndex = 0
            // Only the first fill, when the old list was empty, selects index 0 and tells the host
            // the shop id. The keep-selection branch updates the label without calling
            // onShopIdChanged.
            onShopIdChanged.invoke(mShops[mShopIndex].shop_id)
        }

        cBoxShop.text = mShops[mShopIndex].name
    }

    /**
     * Replaces the salesman list and returns the label to the prompt text. Because mSaleIndex
     * becomes 0, getFilterData will report the first salesman whenever that salesman's sales_id is
     * positive.
     */
    fun updateSales(sales: ArrayList<SaleBean.Data.Sale>) {
        mSales.clear()
        mSales.addAll(sales)
        mSaleIndex = 0

        cBoxMembershipSalesman.text = context.getString(R.string.please_select_salesmen)
    }

    /**
     * Each day item starts at defaultValue(0). getFilterData emits a day filter only when
     * getValue() is above zero, so a value of 0 adds no entry.
     */
    private fun initView() {
        contactDaysView = CRMFilterItemView.Companion.Builder()
                .title("几日内应联系")
                .inputHint("请输入时间")
                .defaultValue(0)
                .addSelectItem("当日", 1)
                .addSelectItem("3日", 3)
                .addSelectItem("7日", 7)
                .create(context)

        createdDaysView = CRMFilterItemView.Companion.Builder()
                .title("几日内录入")
                .inputHint("请输入时间")
                .defaultValue(0)
                .addSelectItem("当日", 1)
                .addSelectItem("昨日", 2)
                .addSelectItem("3日", 3)
                .addSelectItem("7日", 7)
                .create(context)

        distributeDaysView = CRMFilterItemView.Companion.Builder()
                .title("几日内分配给我")
                .inputHint("请输入时间")
                .defaultValue(0)
                .addSelectItem("当日", 1)
                .addSelectItem("昨日", 2)
                .addSelectItem("3日", 3)
                .addSelectItem("7日", 7)
                .create(context)

        cardFromDaysView = CRMFilterItemView.Companion.Builder()
                .title("几日内入会")
                .inputHint("请输入时间")
                .defaultValue(0)
                .addSelectItem("当日", 1)
                .addSelectItem("昨日", 2)
                .addSelectItem("3日", 3)
                .addSelectItem("7日", 7)
                .create(context)

        cardToDaysView = CRMFilterItemView.Companion.Builder()
                .title("几日内会籍将过期(会员)")
                .inputHint("请输入时间")
                .defaultValue(0)
                .addSelectItem("3日", 3)
                .addSelectItem("7日", 7)
                .addSelectItem("14日", 14)
                .addSelectItem("30日", 30)
                .create(context)

        safeAlertDaysView = CRMFilterItemView.Companion.Builder()
                .title("会籍已过期几日内(潜在客户)")
                .inputHint("请输入时间")
                .defaultValue(0)
                .addSelectItem("3日", 3)
                .addSelectItem("7日", 7)
                .addSelectItem("14日", 14)
                .addSelectItem("30日", 30)
                .create(context)

        protectExpireDaysView = CRMFilterItemView.Companion.Builder()
                .title("已过保护期几日内(潜在客户)")
                .inputHint("请输入时间")
                .defaultValue(0)
                .addSelectItem("当日", 1)
                .addSelectItem("昨日", 2)
                .addSelectItem("3日", 3)
                .addSelectItem("7日", 7)
                .create(context)

        // The common panel's items are never hidden. The expand panel's items have their
        // visibility set by onMemberTypeChanged.
        layoutCommonPanel.addView(contactDaysView)
        layoutCommonPanel.addView(createdDaysView)
        layoutCommonPanel.addView(distributeDaysView)

        layoutExpandPanel.addView(cardFromDaysView)
        layoutExpandPanel.addView(cardToDaysView)
        layoutExpandPanel.addView(safeAlertDaysView)
        layoutExpandPanel.addView(protectExpireDaysView)

        // The two picker labels and the two buttons route to onClick. The six checkboxes all route
        // to onCheckedChanged.
        cBoxShop.setOnClickListener(this)
        cBoxMembershipSalesman.setOnClickListener(this)

        cBoxPotential.setOnCheckedChangeListener(this)
        cBoxFormal.setOnCheckedChangeListener(this)

        cBoxNoMembership.setOnCheckedChangeListener(this)
        cBoxOutMembership.setOnCheckedChangeListener(this)

        cBoxHasBuy.setOnCheckedChangeListener(this)
        cBoxNotBuy.setOnCheckedChangeListener(this)

        btnReset.setOnClickListener(this)
        btnOK.setOnClickListener(this)
    }

    /**
     * Unchecking the partner box in code re-enters this method for that partner with isChecked
     * false. That nested call does no more unchecking, so the recursion stops. Example: with
     * potential checked, checking formal first runs onMemberTypeChanged for potential's uncheck,
     * then again for formal. The final state shows only formal's sections.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        buttonView?.let {
            // Checking one box of a pair unchecks the other one
            when (it.id) {
                R.id.cBoxPotential -> {
                    if (isChecked) {
                        if (cBoxFormal.isChecked) {
                            cBoxFormal.isChecked = false
                        }
                    }
                    onMemberTypeChanged()
                }

                R.id.cBoxFormal -> {
                    if (isChecked) {
                        if (cBoxPotential.isChecked) {
                            cBoxPotential.isChecked = false
                        }
                    }
                    onMemberTypeChanged()
                }

                // Neither the membership-status pair nor the buy pair controls any section, so
                // these branches only keep each pair exclusive.
                R.id.cBoxNoMembership -> {
                    if (isChecked) {
                        if (cBoxOutMembership.isChecked) {
                            cBoxOutMembership.isChecked = false
                        }
                    }
                }

                R.id.cBoxOutMembership -> {
                    if (isChecked) {
                        if (cBoxNoMembership.isChecked) {
                            cBoxNoMembership.isChecked = false
                        }
                    }
                }

                R.id.cBoxHasBuy -> {
                    if (isChecked) {
                        if (cBoxNotBuy.isChecked) {
                            cBoxNotBuy.isChecked = false
                        }
                    }
                }

                R.id.cBoxNotBuy -> {
                    if (isChecked) {
                        if (cBoxHasBuy.isChecked) {
                            cBoxHasBuy.isChecked = false
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * 会员类型变化
     */
    private fun onMemberTypeChanged() {
        // Clearing comes first, so any change of type, even switching back, throws away values
        // entered in the other controls. The unchecks inside it re-enter onCheckedChanged with
        // isChecked false, which changes nothing more.
        resetExcludeMemberType()

        // Potential only shows membership status and the two expired-within items, and hides buy,
        // count and card items. Formal only does the reverse. Neither checked shows everything.
        if (cBoxPotential.isChecked && !cBoxFormal.isChecked) {
            layoutMembershipStatus.visibility = View.VISIBLE
            layoutBuyCoach.visibility = View.GONE
            layoutApplyLimit.visibility = View.GONE

            cardFromDaysView.visibility = View.GONE
            cardToDaysView.visibility = View.GONE
            safeAlertDaysView.visibility = View.VISIBLE
            protectExpireDaysView.visibility = View.VISIBLE
        } else if (!cBoxPotential.isChecked && cBoxFormal.isChecked) {
            layoutMembershipStatus.visibility = View.GONE
            layoutBuyCoach.visibility = View.VISIBLE
            layoutApplyLimit.visibility = View.VISIBLE

            cardFromDaysView.visibility = View.VISIBLE
            cardToDaysView.visibility = View.VISIBLE
            safeAlertDaysView.visibility = View.GONE
            protectExpireDaysView.visibility = View.GONE
        } else {
            layoutMembershipStatus.visibility = View.VISIBLE
            layoutBuyCoach.visibility = View.VISIBLE
            layoutApplyLimit.visibility = View.VISIBLE

            cardFromDaysView.visibility = View.VISIBLE
            cardToDaysView.visibility = View.VISIBLE
            safeAlertDaysView.visibility = View.VISIBLE
            protectExpireDaysView.visibility = View.VISIBLE
        }
    }

    /**
     * Clears every control except the two type boxes, the shop and the salesman. Dropping focus at
     * the end takes the cursor out of the emptied count fields or day-item inputs.
     */
    private fun resetExcludeMemberType() {
        cBoxNoMembership.isChecked = false
        cBoxOutMembership.isChecked = false

        contactDaysView.clear()
        createdDaysView.clear()
        distributeDaysView.clear()

        cBoxNotBuy.isChecked = false
        cBoxHasBuy.isChecked = false

        editTxtApplyMin.text.clear()
        editTxtApplyLimit.text.clear()

        cardFromDaysView.clear()
        cardToDaysView.clear()

        safeAlertDaysView.clear()
        protectExpireDaysView.clear()

        focusedChild?.clearFocus()
    }

    /**
     * Also empties both picker lists. After this, getFilterData emits no shop or salesman entry
     * until updateShops and updateSales supply data again. The next updateShops takes its
     * first-fill branch and calls onShopIdChanged.
     */
    private fun reset() {
        mShops.clear()
        mShopIndex = 0
        mSales.clear()
        mSaleIndex =0
        onResetClick.invoke()

        cBoxShop.text = context.getString(R.string.all_shop)
        cBoxMembershipSalesman.text = context.getString(R.string.please_select_salesmen)

        // Unchecking a box that was checked runs onMemberTypeChanged through the listener. The
        // explicit resetExcludeMemberType below still clears the other controls when neither box
        // was checked and no listener fired.
        cBoxPotential.isChecked = false
        cBoxFormal.isChecked = false

        resetExcludeMemberType()
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.cBoxShop -> {
                    showPopWindow(mShops, CRMContract.KEY_SHOP_ID, mShopIndex)
                }

                R.id.cBoxMembershipSalesman -> {
                    showPopWindow(mSales, CRMContract.KEY_SALE_ID, mSaleIndex)
                }

                R.id.btnReset -> {
                    reset()
                }

                R.id.btnOK -> {
                    // When checkValidity fails, it has already shown a toast and onOKClick is not
                    // called.
                    if (checkValidity()) {
                        onOKClick.invoke(getFilterData())
                    }
                }
            }
        }
    }

    /**
     * Passes when both count fields are empty, or when both are filled and min ≤ max. Exactly one
     * filled fails. Examples: 3 and 10 pass, 10 and 3 fail, min 5 with an empty max fails.
     */
    private fun checkValidity(): Boolean {
        var pass = false
        val hasMin = !TextUtils.isEmpty(editTxtApplyMin.text)
        val hasMax = !TextUtils.isEmpty(editTxtApplyLimit.text)
        if (hasMin && hasMax) {
            // Both values start at Integer.MAX_VALUE, and a field that does not parse keeps that
            // value. Example: min "abc" with max "5" compares MAX_VALUE ≤ 5 and fails.
            var minValue = Integer.MAX_VALUE
            var maxValue = Integer.MAX_VALUE
            try {
                minValue = Integer.parseInt(editTxtApplyMin.text.toString())
            } catch (e: NumberFormatException) {
            }
            try {
                maxValue = Integer.parseInt(editTxtApplyLimit.text.toString())
            } catch (e: NumberFormatException) {
            }

            pass = minValue <= maxValue
        } else if (!hasMin && !hasMax) {
            pass = true
        }

        if (!pass) {
            showTipToast(resources.getString(R.string.interval_error_tip))
        }

        return pass
    }

    /**
     * The caller must pair key with the matching element type. The KEY_SHOP_ID branch casts the
     * item to Shop and the KEY_SALE_ID branch casts it to Sale, so a mismatch throws
     * ClassCastException when OK is pressed.
     */
    private fun <T> showPopWindow(data: ArrayList<T>, key: String, defaultIndex: Int) {
        val popupWindow = SelectorPopupWindow.Companion.Builder<T>(context)
                .setData(data, defaultIndex)
                .setData(ArrayList(), defaultIndex)
                .setIsOutsideTouchable(false).setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                .setOnClickListener(object : SelectorPopupWindow.Companion.OnClickListener<T> {
                    override fun onBtnOKClick(popupWindow: SelectorPopupWindow<T>, index: Int, item: T?) {
                        item?.run {
                            when (key) {
                                CRMContract.KEY_SHOP_ID -> {
                                    val shop = item as ShopBean.Data.Shop
                                    cBoxShop.text = shop.name

                                    // Choosing the shop that is already selected only rewrites the
                                    // label. A different index notifies the host with that shop's
                                    // id and puts the salesman label back to the prompt text.
                                    if (mShopIndex != index) {
                                        mShopIndex = index
                                        onShopIdChanged.invoke(mShops[index].shop_id)
                                        cBoxMembershipSalesman.text = context.getString(R.string.please_select_salesmen)
                                    }
                                }

                                CRMContract.KEY_SALE_ID -> {
                                    val sale = item as SaleBean.Data.Sale
                                    cBoxMembershipSalesman.text = sale.name

                                    // The salesman index is stored even when it is unchanged.
                                    // getFilterData reads the salesman from this index.
                                    mSaleIndex = index
                                }
                            }
                        }

                        // The popup is dismissed whether or not an item came back. A null item
                        // leaves every selection as it was.
                        popupWindow.dismiss()
                    }

                    override fun onBtnCancelClick(popupWindow: SelectorPopupWindow<T>) {
                        popupWindow.dismiss()
                    }
        }).build()

        // The popup is anchored to the root layout's relative_layout child at the bottom, with a
        // full-screen size set in the builder above.
        popupWindow.showAtLocation(findViewById<View>(R.id.relative_layout), Gravity.BOTTOM, 0, 0)
    }

    private fun showTipToast(tip: String) {
        // Uses the application context from MyApplication rather than the view's own context.
        Toast.makeText(MyApplication.context, tip, Toast.LENGTH_SHORT).show()
    }

    /**
     * Emits entries in a fixed order and only for filters that are active. The second constructor
     * argument is the value that setFilterData reads back, the third is a shop or salesman id, and
     * the fourth is the display text.
     */
    private fun getFilterData(): ArrayList<CRMContract.Companion.FilterData> {
        val data = ArrayList<CRMContract.Companion.FilterData>()

        // Example: two shops with mShopIndex 2 gives (2 - 1) < 2, so shopId is 0L and no shop
        // entry is added. A shop whose id is not positive is skipped in the same way.
        val shopId = if (mShopIndex < 0 || (mShops.size - 1) < mShopIndex) 0L else mShops[mShopIndex].shop_id
        if (shopId > 0) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_SHOP_ID, 0, shopId,
                    mShops[mShopIndex].name))
        }

        val salesId = if (mSaleIndex < 0 || (mSales.size - 1) < mSaleIndex) 0L else mSales[mSaleIndex].sales_id
        if (salesId > 0) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_SALE_ID, 0, salesId,
                    mSales[mSaleIndex].name))
        }

        // Onward, the type is encoded as 1 for potential and 2 for formal, matching setFilterData.
        // The exclusive checkbox pairs leave at most one of each pair checked.
        if (cBoxPotential.isChecked) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_TYPE, 1, 0, "潜在客户"))
        } else if (cBoxFormal.isChecked) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_TYPE, 2, 0, "正式会员"))
        }

        if (cBoxNoMembership.isChecked) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_SUB_TYPE, 1, 0, "未办会籍客户"))
        } else if (cBoxOutMembership.isChecked) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_SUB_TYPE, 2, 0, "会籍失效客户"))
        }

        // The same days variable is reused for every day item below, and each item adds an entry
        // only when its value is above zero.
        var days = contactDaysView.getValue()
        if (days > 0) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_CONTACT_DAYS, days, 0,
                    "${contactDaysView.getText()}日内应联系"))
        }

        days = createdDaysView.getValue()
        if (days > 0) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_CREATED_DAYS, days, 0,
                    "${createdDaysView.getText()}日内录入"))
        }

        days = distributeDaysView.getValue()
        if (days > 0) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_DISTRIBUTE_DAYS, days, 0,
                    "${distributeDaysView.getText()}日内分配给我"))
        }

        // Not bought is 0 and bought is 1, the encoding that setFilterData reads back.
        if (cBoxNotBuy.isChecked) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_BUY_COACH, 0, 0, "未购买私教"))
        } else if (cBoxHasBuy.isChecked) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_BUY_COACH, 1, 0, "已购买私教"))
        }

        // Both fields must be filled. checkValidity has already rejected a case where only one is
        // filled when this runs from the OK button.
        if (!TextUtils.isEmpty(editTxtApplyMin.text) && !TextUtils.isEmpty(editTxtApplyLimit.text)) {
            val minStr = editTxtApplyMin.text.toString()
            val maxStr = editTxtApplyLimit.text.toString()
            var minValue = Integer.MAX_VALUE
            var maxValue = Integer.MAX_VALUE
            try {
                minValue = Integer.parseInt(editTxtApplyMin.text.toString())
            } catch (e: NumberFormatException) {
            }
            try {
                maxValue = Integer.parseInt(editTxtApplyLimit.text.toString())
            } catch (e: NumberFormatException) {
            }

            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_APPLY_MIN, minValue, 0,
                    ""))

            // Only the limit entry carries display text, because the min entry's text is empty.
            // The texts are compared as strings, so "5" and "5" give the equals wording, while
            // "05" and "5" give the range wording.
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_APPLY_LIMIT, maxValue, 0,
                    if (minStr == maxStr) "私教次数等于$minStr" else "私教次数${minStr}到${maxStr}次"))
        }

        days = cardFromDaysView.getValue()
        if (days > 0) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_CARD_FROM_DAYS, days, 0,
                    "${cardFromDaysView.getText()}日内入会"))
        }

        days = cardToDaysView.getValue()
        if (days > 0) {
            data.add(CRMContract.Companion.FilterData(
                    CRMContract.KEY_CARD_TO_DAYS, days, 0,
                    "${cardToDaysView.getText()}日内会籍将过期"))
        }

        // The two expired-within items put the number after their prefix. The day items above put
        // it before their suffix.
        days = safeAlertDaysView.getValue()
        if (days > 0) {
            data.add(CRMContract.Companion.FilterData(
                CRMContract.KEY_SAFE_ALERT_DAYS, days, 0,
                "会籍已过期${safeAlertDaysView.getText()}日内"))
        }

        days = protectExpireDaysView.getValue()
        if (days > 0) {
            data.add(CRMContract.Companion.FilterData(
                CRMContract.KEY_PROTECT_EXPIRE_DAYS, days, 0,
                "已过保护期${protectExpireDaysView.getText()}日内"))
        }

        return data
    }
}
