/*
 * Shows one active CRM filter as a text label with a delete icon, and reports the filter's key
 * when the icon is tapped. setData fills the text and binds the icon. The click lambda reads
 * onDeleteClick at click time, so the callback may be set before or after setData.
 */
package styd.saas.staff.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import styd.saas.staff.R
import styd.saas.staff.mvp.contract.CRMContract

/**
 * desc: CRM过滤条件显示窗体
 * 完整创建流程:
 * 1.通过构造函数创建该自定义View
 * 2.添加到需要显示的目标Layout中
 * 3.设置 data.desc 显示的描述 参数
 * 4.监听 onDeleteClick 点击事件(点击x号时要删除此item)
 */
class CRMFilterLabelView(context: Context, val attr: AttributeSet?): LinearLayout(context, attr) {
    private lateinit var tvLabel: TextView
    private lateinit var imgVDelete: ImageView
    var onDeleteClick:(String) -> Unit = {}
    /**
     * Renamed on the JVM because the property's generated setter setOnDeleteClick has the same
     * signature and would clash.
     */
    @JvmName("setOnDeleteClickListener") fun setOnDeleteClick(f: (String) -> Unit) { onDeleteClick = f }
    constructor(context: Context) : this(context, null)
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_crm_filter_label, this)
        with(view) {
            tvLabel = findViewById(R.id.tvLabel)
            imgVDelete = findViewById(R.id.imgVDelete)
        }
    }

    fun setData(data: CRMContract.Companion.FilterData) {
        tvLabel.text = data.desc
        // Each call replaces the previous handler, so the icon reports the key of the latest data.
        imgVDelete.setOnClickListener({
            onDeleteClick(data.key)
        })
    }
}
