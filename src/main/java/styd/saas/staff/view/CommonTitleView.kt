/*
 * Builds a title bar from view_common_title with a left icon, a title and a right icon, configured
 * once from XML attributes in the two-argument constructor. Callers then change the title, icon
 * click listeners, icon visibility and the left drawable through the public setters. The
 * one-argument constructor passes null attributes, so every styled value falls back to its
 * default.
 */
package styd.saas.staff.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import styd.saas.staff.R

class CommonTitleView : LinearLayout {

    private lateinit var imgVLeft: ImageView
    private lateinit var imgVRight: ImageView
    private lateinit var tvTitle: TextView

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        // Inflating with this as root attaches the layout to the view and returns this, so the
        // lookups below search its children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_common_title, this)

        imgVLeft = view.findViewById(R.id.left_image)
        imgVRight = view.findViewById(R.id.right_image)
        tvTitle = view.findViewById(R.id.title_tv)

        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView)

        // A missing attribute yields 0, which hides the icon as GONE through setVisible.
        val leftIconVisibility = typeArray.getInt(R.styleable.CommonTitleView_leftIconVibility, 0)
        setVisible(leftIconVisibility, imgVLeft)
        imgVLeft.setImageResource(typeArray.getResourceId(R.styleable.CommonTitleView_leftIcon, 0))

        val rightIconVisibility = typeArray.getInt(R.styleable.CommonTitleView_rightIconVisivility, 0)
        setVisible(rightIconVisibility, imgVRight)
        imgVRight.setImageResource(typeArray.getResourceId(R.styleable.CommonTitleView_rightIcon, 0))

        // getResourceId returns 0 unless the attribute is a resource reference, so an absent title
        // gives an empty string instead of a lookup on id 0.
        val strID = typeArray.getResourceId(R.styleable.CommonTitleView_title, 0)
        tvTitle.text = if(strID == 0) "" else resources.getString(strID)
        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        typeArray.recycle()
    }

    /**
     *  @param visibility -1 => invisible  （佔位置）
     *                     0 => gone       （不占位置）
     *                  其他 => visible
     */
    private fun setVisible(visibility: Int, view: View){
        when (visibility) {
            -1 -> {
                view.visibility = View.INVISIBLE
            }

            0 -> {
                view.visibility = View.GONE
            }
            else -> {
                view.visibility = View.VISIBLE
            }
        }
    }

    constructor(context: Context) : this(context, null)

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setOnLeftIconClickListener(listener: View.OnClickListener) {
        imgVLeft.setOnClickListener(listener)
    }

    fun setOnRightIconClickListener(listener: View.OnClickListener) {
        imgVRight.setOnClickListener(listener)
    }

    /**
     *  設定左邊圖示可見性
     *  @param visibility View.VISIBLE / View.INVISIBLE / View.GONE
     */
    fun setLeftIconVibility(visibility: Int){
        // Takes the View constants directly, not the -1/0 codes that setVisible maps from XML.
        imgVLeft.visibility = visibility
    }

    /**
     *  設定右邊圖示可見性
     *  @param visibility View.VISIBLE / View.INVISIBLE / View.GONE
     */
    fun setRightIconVibility(visibility: Int){
        imgVRight.visibility = visibility
    }

    /**  
     *  動態更新左邊圖示
     */
    fun updateLeftIcon(drawable: Drawable){
        imgVLeft.setImageDrawable(drawable)
    }
}
