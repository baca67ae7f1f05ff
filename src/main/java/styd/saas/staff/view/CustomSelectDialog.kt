/*
 * Shows an untitled, fixed-width dialog with a cancel button that lists data through
 * CustomAdapter. Row taps go to the onItemClick callback along with the dialog and the row
 * position. The callback must dismiss the dialog itself if it should close. Touches outside the
 * dialog do not close it.
 */
package styd.saas.staff.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView

import styd.saas.staff.R

class CustomSelectDialog<T>(context: Context, var data: List<T> = ArrayList()) : Dialog(context), AdapterView.OnItemClickListener {

    private lateinit var mAdapter: CustomAdapter<T>
    private lateinit var listView: ListView
    var onItemClick: (dialog: Dialog, position: Int) -> Unit = { _, _ -> }
    /**
     * Renamed for Java callers and to keep its JVM signature apart from the property setter, since
     * both take a Function2.
     */
    @JvmName("setOnItemClickListener") fun setOnItemClick(f: (dialog: Dialog, position: Int) -> Unit) { onItemClick = f }

    private lateinit var cancelBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_select, null)
        setContentView(contentView)
        val params =
            window.attributes
        params.width =
            context.resources.getDimension(R.dimen.dialog_select_width).toInt()
        window.setBackgroundDrawableResource(android.R.color.transparent)

        listView = contentView.findViewById(R.id.listView)
        cancelBtn = contentView.findViewById(R.id.cancel_btn)
        cancelBtn.setOnClickListener { cancel() }

        // The adapter captures the list held in data at this moment; assigning a new list to data
        // later does not change the rows shown.
        mAdapter = CustomAdapter(context = context, data = data)
        listView.adapter = mAdapter
        listView.onItemClickListener = this

        setCanceledOnTouchOutside(false)
    }

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        onItemClick.invoke(this, position)
    }
}
