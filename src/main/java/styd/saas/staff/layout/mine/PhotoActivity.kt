/*
 * Full-screen viewer that uses Glide to load the URL from the intent extra into a single
 * ImageView, and closes when the image is tapped.
 */
package styd.saas.staff.layout.mine

import android.widget.ImageView

import com.bumptech.glide.Glide

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity

/**
 * Shows the photo at extra "url"; a tap closes it.
 */
class PhotoActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_photo

    override fun initView() {
        val imageView = findViewById<ImageView>(R.id.imgVPhoto)
        Glide.with(this).load(intent.getStringExtra("url")).into(imageView)
        imageView.setOnClickListener { finish() }
    }
}
