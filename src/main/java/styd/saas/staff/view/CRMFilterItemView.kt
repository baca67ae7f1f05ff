/*
 * Builds a CRM contact filter row for one numeric criterion: a title, a number input and an
 * equal-width row of toggle boxes, one per preset value. The input text is the single source of
 * the value. setValue writes the text, and onTextChanged parses it into targetValue, then checks
 * the box whose tag matches or clears the checked one. A box click also goes through setValue, so
 * typing and tapping stay in step. Instances come only from the companion Builder, because the
 * constructor is private.
 */
package styd.saas.staff.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import styd.saas.staff.R

/**
 * desc: CRM联系人过滤器数字分类项
 */
class CRMFilterItemView @JvmOverloads private constructor(context: Context, val title: String, val inputHint: String, val defaultValue: Int, val selectItemArray: List<SelectItemData>, attr: AttributeSet? = null)
    : LinearLayout(context, attr), TextWatcher {
    /**
     * Parsed input value: 0 when the text is empty, Integer.MAX_VALUE when it does not parse as an
     * Int.
     */
    private var targetValue: Int = 0
    private lateinit var tvTitle : TextView
    private lateinit var edtTxtContent: EditText
    private lateinit var layoutFilterItem: LinearLayout
    init {
        val targetView = LayoutInflater.from(context).inflate(R.layout.item_view_crm_filter, this)
        with(targetView) {
            tvTitle = findViewById(R.id.title_tv)
            edtTxtContent = findViewById(R.id.input_edtTxt)
            layoutFilterItem = findViewById(R.id.filter_item_layout)
        }
        tvTitle.text = title
        edtTxtContent.hint = inputHint
        selectItemArray.forEachIndexed { idx, t ->
            layoutFilterItem.addView(makeRadioBtn(t, idx))
        }
        // The watcher is attached before setValue(defaultValue) so the default reaches targetValue
        // and the boxes; in the reverse order, targetValue would stay 0 until the first edit.
        edtTxtContent.addTextChangedListener(this)
        setValue(defaultValue)
    }

    private fun makeRadioBtn(itemData: SelectItemData, idx: Int) : CheckBox {

        val checkBox = CheckBox(context)
        //隐藏选择圆形按钮
        checkBox.setButtonDrawable(android.R.color.transparent)
        checkBox.setBackgroundResource(R.drawable.bg_filter_radiobtn)
        checkBox.setTextColor(resources.getColorStateList(R.color.color_filter_radiobtn_text))
        // Ids are the item positions 0..n-1; the preset value is kept in the tag, which the click
        // handler and refreshChecked read back.
        checkBox.id = idx
        checkBox.textSize = 12f
        checkBox.gravity = Gravity.CENTER
        checkBox.text = itemData.display
        checkBox.tag = itemData.value
        // Zero width with weight 1 splits the row evenly; only boxes after the first get a left
        // margin.
        val params = LayoutParams(0, resources.getDimensionPixelSize(R.dimen.item_filter_radioBtn_height), 1f)
        checkBox.layoutParams = params
        if(idx != 0) {
            params.setMargins(resources.getDimensionPixelSize(R.dimen.item_filter_radioBtn_marginLeft), 0, 0 ,0)
        }
        // A tap that leaves the box checked sets its value; a tap that unchecks it sets 0, which
        // empties the input and clears the box through onTextChanged.
        checkBox.setOnClickListener({
            val value = if (checkBox.isChecked) {
                it.tag as Int
            } else {
                0
            }
            setValue(value)
        })
        return checkBox
    }

    companion object {
        data class SelectItemData(val display: String, val value: Int)

        class Builder {
            private var mTitle: String = ""
            private var mInputHint: String = ""
            private var mDefaultValue: Int = 0
            /**
             * Handed to the view, which adds one box per entry in insertion order.
             */
            private var mSelectItemArray: ArrayList<SelectItemData> = ArrayList()
            fun title(title: String) : Builder {
                this.mTitle = title
                return this
            }

            fun inputHint(inputHint: String) : Builder {
                this.mInputHint = inputHint
                return this
            }

            fun defaultValue(defaultValue: Int) : Builder {
                this.mDefaultValue = defaultValue
                return this
            }

            fun addSelectItem(display: String, value: Int) : Builder {
                this.mSelectItemArray.add(SelectItemData(display, value))
                return this
            }

            fun create(context: Context) : CRMFilterItemView {
                return CRMFilterItemView(context, this.mTitle, this.mInputHint, this.mDefaultValue, this.mSelectItemArray)
            }
        }
    }

    fun setValue(value: Int) {
        // A value of 0 is shown as empty text so the hint appears; setText fires onTextChanged,
        // which updates targetValue and the boxes.
        edtTxtContent.setText(if(value == 0) "" else value.toString())
        // Puts the cursor back at the end after the text is replaced while the user is editing.
        if(edtTxtContent.isFocused) {
            edtTxtContent.setSelection(edtTxtContent.text.length)
        }
    }

    /**
     * Returns the last parsed value, not the raw text; getText gives the text as typed.
     */
    fun getValue() : Int {
        return targetValue
    }

    fun getText() : String {
        return edtTxtContent.text.toString()
    }

    /**
     * Restores the title, the hint and the builder's default value, whereas clear sets 0.
     */
    fun reset() {
        tvTitle.text = title
        edtTxtContent.hint = inputHint
        setValue(defaultValue)
    }

    fun clear() {
        setValue(0)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        s?.let{
            // Example: text "3" gives 3 and checks the box tagged 3; "99999999999" overflows Int,
            // gives Integer.MAX_VALUE and matches no box; "0" gives 0 and goes to clearCheck.
            targetValue = if(it.isEmpty()) {
                0
            }else try {
                it.toString().toInt()
            } catch (e: NumberFormatException) {
                Integer.MAX_VALUE
            }
            if(targetValue == 0) {
                clearCheck()
            }else {
                refreshChecked()
            }
        }
    }

    private fun clearCheck(){
        // Unchecks the first checked box it finds, then returns.
        for(i in 0..(layoutFilterItem.childCount - 1)) {
            layoutFilterItem.getChildAt(i)?.let {
                val radioBtn = it as CheckBox
                if(radioBtn.isChecked) {
                    radioBtn.isChecked = false
                    return
                }
            }
        }
    }

    private fun refreshChecked() {
        for(i in 0..(layoutFilterItem.childCount - 1)) {
            layoutFilterItem.getChildAt(i)?.let {
                val checkBox = it as CheckBox
                val checkValue = checkBox.tag as Int
                // Each box is set to checked exactly when its tag equals targetValue, which also
                // unchecks the previous choice.
                checkBox.isChecked = (checkValue == targetValue)
            }
        }
    }
}
