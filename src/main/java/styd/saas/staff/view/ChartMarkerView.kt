/*
 * Marker for an MPAndroidChart chart that labels a highlighted point with its truncated y value
 * and a caption from xContent, drawn centred above the point.
 */
package styd.saas.staff.view

import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

import styd.saas.staff.R

/**
 * desc: 统计图表点标注的View( 例如点标注的形状,布局，大小.)
 * 1.创建此View
 * 2.继承 MarkerView 实现 refreshContent等方法
 * 3.ChartView setMarker
 */
class ChartMarkerView(context: Context, layoutResource: Int, var xContent: Array<String>?) : MarkerView(context, layoutResource) {
    private lateinit var tvContent: TextView

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // x is treated as 1-based: an entry at x=3, y=12.7 shows "12 (xContent[2])".
        tvContent.text = "${e?.y?.toInt()} (${xContent?.get(e?.let { it.x.toInt() - 1 } ?: 0)})"
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Shifts the marker left by half its width and up by its full height, which centres it
        // above the point.
        return MPPointF(-(width / 2).toFloat(), -height.toFloat())
    }

    init {
        // The MarkerView constructor has already inflated layoutResource, so the text view can be
        // looked up here.
        tvContent = findViewById(R.id.tv_content)
    }
}
