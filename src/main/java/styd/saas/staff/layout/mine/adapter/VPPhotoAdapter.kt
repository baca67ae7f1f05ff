/*
 * Pages through a list of user photos, loading each image_url into a zoomable PhotoView with
 * Glide. A page is built when the pager asks for it and removed in destroyItem. Tapping any photo
 * finishes the hosting screen when the context is an Activity.
 */
package styd.saas.staff.layout.mine.adapter

import android.app.Activity
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import styd.saas.staff.mvp.model.bean.UserPhotoBean
import uk.co.senab.photoview.PhotoView

class VPPhotoAdapter(context: Context, data: ArrayList<UserPhotoBean.Data>?) : PagerAdapter() {

    private var mContext: Context? = context
    private var mData = data

    /**
     * The object returned by instantiateItem is the page view itself, so the two are matched by
     * equality.
     */
    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        return view == obj
    }

    /**
     * A null list gives zero pages.
     */
    override fun getCount(): Int = mData?.size ?: 0

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val imageUrl = mData?.get(position)?.image_url
        val imageView = PhotoView(mContext)
        Glide.with(mContext)
                .load(imageUrl)
                .into(imageView)
        container?.addView(imageView)
        imageView.setOnClickListener {
            if (mContext is Activity) {
                (mContext as Activity).finish()
            }
        }
        return imageView
    }

    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
        container?.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any?): Int {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages
        // rather than keep stale ones.
        return POSITION_NONE
    }
}
