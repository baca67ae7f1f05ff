/*
 * Holds integer samples and time labels for a line chart and works out its layout from the
 * measured size. initData sets the background and creates the two paints. initParams runs again on
 * every measure and fills the scale, origin, axis-length and stroke fields. It also styles the
 * paints, but through safe calls, so those paint steps do nothing if initData has not run yet.
 * createYLable and format3Bit work out y-axis values from the first and last samples, rounded to
 * two decimals.
 */
package styd.saas.staff.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import styd.saas.staff.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class LineView(context: Context, var data: IntArray, var times: Array<String>)
    : View(context) {

    /**
     * The geometry fields stay zero until the first measure.
     */
    private var startPointX = 0F;
    private var startPointY = 0F;
    private var xScale = 0F;
    private var yScale = 0F;
    private var xLabel = 0;
    private var yLabel = 0;
    private var xLength = 0F;
    private var yLength = 0F;
    private var chartLineStrokWidth = 1.0F;
    private var dataLineStrokeWidth = 1.0F;

    private var mDataLinePaint: Paint? = null;
    private var mBgColorPaint: Paint? = null;

    fun initData() {
        setBackgroundColor(context.resources.getColor(R.color.line_blue));

        mDataLinePaint = Paint();
        mBgColorPaint = Paint();

        mDataLinePaint?.isAntiAlias = true;
        mBgColorPaint?.isAntiAlias = true;
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initParams();
    }

    fun initParams() {
        val totalWidth = measuredWidth - paddingLeft - paddingRight;
        val totalHeight = measuredHeight - paddingBottom - paddingTop;

        // The usable size is split into 7.5 units: half a unit of margin, 6.5 units of axis, and
        // half a unit left over. For example, a width of 750 px gives xScale 100, startPointX 50
        // and xLength 650.
        xScale = totalWidth / 7.5F;
        yScale = totalHeight / 7.5F;

        startPointX = xScale / 2;
        startPointY = yScale / 2;

        xLength = xScale * 6.5F;
        yLength = yScale * 6.5F;

        // Both stroke widths follow the width alone. With xScale 100, the chart lines are 2 px and
        // the data line is about 6.67 px.
        chartLineStrokWidth = xScale / 50;
        dataLineStrokeWidth = xScale / 15;

        mBgColorPaint?.color = context.resources.getColor(R.color.colorPrimary);

        mDataLinePaint?.strokeWidth = dataLineStrokeWidth;
        mDataLinePaint?.strokeCap = Paint.Cap.ROUND;
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas);
    }

    /**
     * 计算y轴参数
     */
    fun createYLable() {
        var values = FloatArray(data.size);
        for ((index, value) in data.withIndex()) {
            values[index] = value.toFloat();
        }

        var dataMean = format3Bit((values[0] + values[data.size - 1]) / 2.0F); //首尾值的中点

        // For first and last samples of 10 and 30, the midpoint is 20.0 and the step is 30 minus
        // 10, divided by 4, plus 0.01, which gives 5.01.
        var labelValue = format3Bit((values[data.size - 1] - values[0]) / 4 + 0.01f); //y轴标尺之间的标签差值
    }

    /**
     * For example, 0.256 formats as ".26", then becomes "0.26" and returns 0.26.
     */
    fun format3Bit(number: Float): Float {
        // Rounds to two decimals, and the pattern drops the leading zero, so 0.5 formats as ".50"
        // and the next step restores "0.50". The point is always '.', whatever the locale, so
        // toFloat can read it back.
        var format = DecimalFormat("###.00", DecimalFormatSymbols(Locale.US));
        var result = format.format(number);
        if (result.startsWith(".")) {
            result = "0" + result;
        }
        return result.toFloat()
    }

}
