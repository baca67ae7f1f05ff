/*
 * Shows a contract's four lists (cards, stored-value cards, coach courses and cabinets) as one
 * flat RecyclerView list, with every row inflated from the same layout. The list sizes are cached
 * by initData when the adapter is built and again in updateData. onBindViewHolder compares the
 * position against running sums of those sizes to pick a show method. That method turns an in-list
 * offset into an index. Because rows are recycled across sections, each show method rewrites every
 * varying field, visibility and click listener. Coach rows alone wire the appoint button to the
 * onAppointPrivateClick callback.
 */
package styd.saas.staff.layout.crm.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import styd.saas.staff.R
import styd.saas.staff.mvp.model.bean.ContractBean
import styd.saas.staff.view.AlignTextView
import styd.saas.staff.view.ClassTypeView

/**
 * A null contractBean yields an empty list. Replace it through updateData rather than by assigning
 * the property, so the cached section sizes stay in step with the lists.
 */
class ContractInfoAdapter(val context: Context, var contractBean: ContractBean?)
    : RecyclerView.Adapter<ContractInfoAdapter.Companion.ViewHolder>() {
    companion object {
        /**
         * Looks up every child view once per inflated row. The show methods then only write to
         * these references, whichever section the holder was last bound to.
         */
        class ViewHolder(root: View) : RecyclerView.ViewHolder(root) {
            val tvClassType: ClassTypeView
            val tvCardName: TextView
            val tvSupportShopTag: TextView
            val tvSupportShop: AlignTextView
            val layoutClassCoach: ViewGroup
            val tvClassCoach: TextView
            val tvCreateDate: TextView
            val layoutCreateCardType: ViewGroup
            val tvCreateCardType: TextView
            val tvValid: TextView
            val layoutPurchase: ViewGroup
            val tvPurchaseTag: TextView
            val tvPurchase: TextView
            val layoutRemain: ViewGroup
            val tvRemainTag: TextView
            val tvRemain: TextView
            val layoutCabinetNumber: ViewGroup
            val tvCabinetNumber: TextView
            val tvSurplusAmount: TextView
            val btnPrivateAppoint: Button

            init {
                tvClassType = root.findViewById(R.id.tvClassType)
                tvCardName = root.findViewById(R.id.tvCardName)
                tvSupportShopTag = root.findViewById(R.id.tvSupportShopTag)
                tvSupportShop = root.findViewById(R.id.tvSupportShop)
                layoutClassCoach = root.findViewById(R.id.layoutClassCoach)
                tvClassCoach = root.findViewById(R.id.tvClassCoach)
                tvCreateDate = root.findViewById(R.id.tvCreateDate)
                layoutCreateCardType = root.findViewById(R.id.layoutCreateCardType)
                tvCreateCardType = root.findViewById(R.id.tvCreateCardType)
                tvValid = root.findViewById(R.id.tvValid)
                layoutPurchase = root.findViewById(R.id.layoutPurchase)
                tvPurchaseTag = root.findViewById(R.id.tvPurchaseTag)
                tvPurchase = root.findViewById(R.id.tvPurchase)
                layoutRemain = root.findViewById(R.id.layoutRemain)
                tvRemainTag = root.findViewById(R.id.tvRemainTag)
                tvRemain = root.findViewById(R.id.tvRemain)
                layoutCabinetNumber = root.findViewById(R.id.layoutCabinetNumber)
                tvCabinetNumber = root.findViewById(R.id.tvCabinetNumber)
                tvSurplusAmount = root.findViewById(R.id.tvSurplusAmount)
                btnPrivateAppoint = root.findViewById(R.id.btnPrivateAppoint)
            }
        }
    }

    /**
     * Currency suffix read from resources once. It is appended directly after every money amount,
     * e.g. "12.5" plus the suffix.
     */
    private val yuan: String

    /**
     * Section sizes used as offsets. With 2 cards, 1 stored-value card, 3 coach items and 1
     * cabinet there are 7 rows: position 4 maps to coach index 4-2-1=1, and position 6 maps to
     * cabinet index 6-2-1-3=0.
     */
    private var mCardSize: Int = 0
    private var mCZCardSize: Int = 0
    private var mCoachSize: Int = 0
    private var mCabinetSize: Int = 0

    /**
     * Defaults to a no-op, so an appoint tap before a listener is set does nothing.
     */
    var onAppointPrivateClick: (ContractBean.Coach) -> Unit = {}
    /**
     * The JVM name avoids a clash with the property's generated setter, which has the same name
     * and parameter type. Java callers see setOnAppointPrivateClickListener.
     */
    @JvmName("setOnAppointPrivateClickListener") fun setOnAppointPrivateClick(f: (ContractBean.Coach) -> Unit) { onAppointPrivateClick = f }

    /**
     * Kotlin runs initializers in declaration order. The size fields are zeroed above before
     * initData fills them here; moving this block above them would reset the sizes to 0.
     */
    init {
        yuan = context.getString(R.string.yuan)
        initData()
    }

    /**
     * With a null bean the sizes keep their previous values. Through updateData the bean is never
     * null, so the sizes are always refreshed.
     */
    private fun initData() {
        if (contractBean != null) {
            mCardSize = contractBean!!.card.size
            mCZCardSize = contractBean!!.cz_card.size
            mCoachSize = contractBean!!.coach.size
            mCabinetSize = contractBean!!.cabinet.size
        }
    }

    /**
     * Stores the new bean, recomputes the offsets and only then notifies. Notifying first would
     * rebind rows using the old offsets.
     */
    fun updateData(contractBean: ContractBean) {
        this.contractBean = contractBean
        initData()
        notifyDataSetChanged()
    }

    /**
     * Sums the lists directly rather than the cached sizes, so it matches the offsets only while
     * those are current.
     */
    override fun getItemCount(): Int {
        return if (contractBean != null) {
            contractBean!!.card.size + contractBean!!.cz_card.size + contractBean!!.coach.size + contractBean!!.cabinet.size
        } else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_contract_info, parent, false))
    }

    // Items are ordered as cards, stored-value cards, coach courses, then cabinets.
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (contractBean == null) return
        // Each branch's upper bound is the running total of the section sizes before it. An empty
        // section is skipped because its range has zero width.
        if (position < mCardSize) {
            showCard(holder, position)
        } else if (position < mCardSize + mCZCardSize) {
            showCZCard(holder, position)
        } else if (position < mCardSize + mCZCardSize + mCoachSize) {
            showCoach(holder, position)
        } else {
            showCabinet(holder, position)
        }
    }

    private fun showCard(holder: ViewHolder?, position: Int) {
        if (holder == null || contractBean == null) return
        // Cards are the first section, so the position is the card index unchanged.
        val card = contractBean!!.card[position]
        holder.tvClassType.visibility = View.GONE
        holder.tvCardName.text = card.card_name
        holder.tvSupportShopTag.text = context.getString(R.string.support_shop_colon)
        holder.tvSupportShop.text = card.support_shop_names
        holder.layoutClassCoach.visibility = View.GONE
        holder.tvCreateDate.text = card.created_time
        holder.layoutCreateCardType.visibility = View.VISIBLE
        holder.tvCreateCardType.text = card.active_card_type
        holder.tvValid.text = card.valid
        // Only member_card_type 2 shows purchased and remaining counts. Every other type hides
        // both rows, so stale values from a recycled row are not left visible.
        if (card.member_card_type == 2) {
            holder.tvPurchaseTag.text = context.getString(R.string.purchase_times_colon)
            holder.layoutPurchase.visibility = View.VISIBLE
            holder.tvPurchase.text = card.total_unit
            holder.tvRemainTag.text = context.getString(R.string.remain_times_colon)
            holder.layoutRemain.visibility = View.VISIBLE
            holder.tvRemain.text = card.apply_limit
        } else {
            holder.layoutPurchase.visibility = View.GONE
            holder.layoutRemain.visibility = View.GONE
        }
        holder.layoutCabinetNumber.visibility = View.GONE
        holder.tvSurplusAmount.text = "${card.actual_money}$yuan"
        holder.btnPrivateAppoint.visibility = View.GONE
        // Clears any listener left by a coach row bound earlier, so tapping a recycled holder
        // cannot fire the callback with an old coach.
        holder.btnPrivateAppoint.setOnClickListener(null)
    }

    private fun showCZCard(holder: ViewHolder?, position: Int) {
        if (holder == null || contractBean == null) return
        // Subtracts the card count, e.g. position 2 with 2 cards reads stored-value index 0.
        val czCardBean = contractBean!!.cz_card[position - mCardSize]
        holder.tvClassType.visibility = View.GONE
        holder.tvCardName.text = czCardBean.card_name
        holder.tvSupportShopTag.text = context.getString(R.string.support_shop_colon)
        holder.tvSupportShop.text = czCardBean.support_shop_names
        holder.layoutClassCoach.visibility = View.GONE
        holder.tvCreateDate.text = czCardBean.created_time
        holder.layoutCreateCardType.visibility = View.VISIBLE
        holder.tvCreateCardType.text = czCardBean.active_card_type
        holder.tvValid.text = czCardBean.valid

        // Stored-value cards reuse the purchase and remain rows, but with amount labels and the
        // currency suffix instead of counts.
        holder.layoutPurchase.visibility = View.VISIBLE
        holder.tvPurchaseTag.text = context.getString(R.string.recharge_amount_colon)
        holder.tvPurchase.text = "${czCardBean.total_unit}$yuan"

        holder.layoutRemain.visibility = View.VISIBLE
        holder.tvRemainTag.text = context.getString(R.string.surplus_amount_colon)
        holder.tvRemain.text = "${czCardBean.apply_limit}$yuan"

        holder.layoutCabinetNumber.visibility = View.GONE
        holder.tvSurplusAmount.text = "${czCardBean.actual_money}$yuan"
        holder.btnPrivateAppoint.visibility = View.GONE
        holder.btnPrivateAppoint.setOnClickListener(null)
    }

    private fun showCoach(holder: ViewHolder?, position: Int) {
        if (holder == null || contractBean == null) return
        // Subtracts both card sections to get the coach index.
        val coach = contractBean!!.coach[position - mCardSize - mCZCardSize]
        holder.tvClassType.visibility = View.VISIBLE
        // sub_type 1 marks a multi-person class; any other value, including unexpected ones, is
        // shown as private.
        if (coach.sub_type == 1) {
            holder.tvClassType.setType(ClassTypeView.ClassType.MULTI)
        } else {
            holder.tvClassType.setType(ClassTypeView.ClassType.PRIVATE)
        }
        holder.tvCardName.text = coach.course_name
        holder.tvSupportShopTag.text = context.getString(R.string.class_shop_colon)
        holder.tvSupportShop.text = coach.shop_name
        holder.layoutClassCoach.visibility = View.VISIBLE
        holder.tvClassCoach.text = coach.coach_name
        holder.tvCreateDate.text = coach.created_time
        // Coach rows have no activation type, so that row is hidden rather than left with a card's
        // value.
        holder.layoutCreateCardType.visibility = View.GONE
        holder.tvValid.text = coach.valid

        holder.layoutPurchase.visibility = View.VISIBLE
        holder.tvPurchaseTag.text = context.getString(R.string.purchase_times_colon)
        holder.tvPurchase.text = coach.total_unit.toString()

        holder.layoutRemain.visibility = View.VISIBLE
        holder.tvRemainTag.text = context.getString(R.string.remain_times_colon)
        holder.tvRemain.text = coach.apply_limit.toString()

        holder.layoutCabinetNumber.visibility = View.GONE
        holder.tvSurplusAmount.text = "${coach.actual_money}$yuan"
        holder.btnPrivateAppoint.visibility = View.VISIBLE
        // The listener captures the coach of this bind. Rebinding the holder replaces it, so a tap
        // always reports the row currently shown.
        holder.btnPrivateAppoint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onAppointPrivateClick.invoke(coach)
            }
        })
    }

    private fun showCabinet(holder: ViewHolder?, position: Int) {
        if (holder == null || contractBean == null) return
        // Subtracts all three earlier sections to get the cabinet index.
        val cabinet = contractBean!!.cabinet[position - mCardSize - mCZCardSize - mCoachSize]
        holder.tvClassType.visibility = View.GONE
        holder.tvCardName.text = cabinet.card_name
        holder.tvSupportShopTag.text = context.getString(R.string.support_shop_colon)
        holder.tvSupportShop.text = cabinet.shop_name
        holder.layoutClassCoach.visibility = View.GONE
        holder.tvCreateDate.text = cabinet.created_time
        holder.layoutCreateCardType.visibility = View.GONE
        holder.tvValid.text = cabinet.valid
        holder.layoutPurchase.visibility = View.GONE
        holder.layoutRemain.visibility = View.GONE
        // Only cabinet rows show the cabinet number. The other show methods hide this row.
        holder.layoutCabinetNumber.visibility = View.VISIBLE
        holder.tvCabinetNumber.text = cabinet.cabinet_number
        holder.tvSurplusAmount.text = "${cabinet.actual_money}$yuan"
        holder.btnPrivateAppoint.visibility = View.GONE
        holder.btnPrivateAppoint.setOnClickListener(null)
    }
}
