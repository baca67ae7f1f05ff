/*
 * Shows the signed-in staff user's avatar, signature and photo grid, and lets the user change the
 * avatar, edit the signature and add or delete photos. Picking an image from the gallery in
 * onActivityResult resolves its file path into mPath and asks the presenter for an upload token.
 * onTokenResult then starts the upload, and the outcome arrives as an EventBus string in
 * getUploadResult, which tells the presenter to refresh the avatar or add the photo. Presenter
 * callbacks then reload the user or the photo list. mPhotoData is given to the grid adapter, whose
 * position 0 is the add cell, so photo indexes are always position - 1.
 */
package styd.saas.staff.layout.mine

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.activity_user.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.base.BaseBean
import styd.saas.staff.layout.mine.adapter.GridPhotoAdapter
import styd.saas.staff.mvp.contract.UserContract
import styd.saas.staff.mvp.model.bean.QiNiuKeybBean
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.model.bean.UserPhotoBean
import styd.saas.staff.mvp.presenter.UserPresenter
import styd.saas.staff.showToast
import styd.saas.staff.utils.Constants
import styd.saas.staff.utils.JsonUtil
import styd.saas.staff.utils.Preference
import styd.saas.staff.utils.qiniu.QiNiuUploadManager

class UserActivity : BaseActivity(), View.OnClickListener, UserContract.View{

    private val mPresenter: UserPresenter by lazy { UserPresenter() }
    /**
     * Backed by the Preference delegate under the key "user", with a default UserBean; data is
     * nullable, so every read below goes through safe calls.
     */
    var mUser : UserBean by Preference("user", UserBean(200,"",null,""))
    private var mAdapterGrid : GridPhotoAdapter? = null
    override fun initView() {
        EventBus.getDefault().register(this)
        layout_icon.setOnClickListener(this)
        layout_introduce.setOnClickListener(this)
        title_tv.text = getString(R.string.personal_info)
        left_image.setImageResource(R.mipmap.ic_back)
        setData()
        left_image.setOnClickListener(this)
        // Grid callbacks use grid positions, so position 0 is the add cell and position n maps to
        // mPhotoData[n - 1].
        mAdapterGrid = GridPhotoAdapter(this,mPhotoData,object : OnDeletePhotoListener{
            override fun deletePhoto(position: Int) {
                if (position == 0){
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(intent, Constants.PHOTO_REQUEST_CODE)
                }else{
                    // The image key is wrapped in a one-element array for JsonUtil, and the
                    // position travels with the request so onPhotoDeleted can remove the matching
                    // entry.
                    mPresenter.deletePhoto(JsonUtil.string(arrayOf(mPhotoData[position -1].image_key)),position)
                }
            }

            override fun bigPhoto(position: Int) {
                startActivity(Intent(this@UserActivity, PhotoActivity::class.java)
                        .putExtra("url",mPhotoData[position - 1].image_url))
            }

        })
        grid_photo.adapter = mAdapterGrid
        // Filled asynchronously through onPhotoResult.
        mPresenter.getPhotos()
    }



    fun setData(){
        // The placeholder is shown until the avatar URL loads.
        Glide.with(this).load(mUser.data?.user_info?.avatar_url)
                .apply(RequestOptions().placeholder(R.mipmap.ic_member_icon_default)).into(iv_icon)
        tv_introduce.text = mUser.data?.user_info?.signature
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.layout_icon -> {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // Avatar and photo picks differ only in request code, and both come back through
                // onActivityResult.
                startActivityForResult(intent, Constants.ICON_REQUEST_CODE)
            }
            R.id.layout_introduce -> {
                // On RESULT_OK for 1001, onActivityResult reloads the user from the presenter
                // instead of reading the returned intent.
                startActivityForResult(Intent(this,IntroduceActivity::class.java)
                        .putExtra("content",mUser.data?.user_info?.signature),1001)
            }
            R.id.left_image -> finish()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_user
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getUploadResult(result : String){
        // Expects "requestCode:flag:key", e.g. "<icon code>:true:abc" shows a toast and calls
        // refreshIcon("abc"). Any other part count is ignored and leaves the loading dialog open,
        // and the first part must parse as an Int.
        val list = result.split(":")
        if (list.size == 3){
            hideLoading()
            if ("true" == list[1]){
                when (list[0].toInt()){
                    Constants.ICON_REQUEST_CODE -> {
                        showToast(this,R.string.upload_pic_success)
                        mPresenter.refreshIcon(list[2])
                    }
                    Constants.PHOTO_REQUEST_CODE -> mPresenter.addPhoto(JsonUtil.string(arrayOf(list[2])))
                }
            }
        }
    }

    /**
     * 切换头像
     */
    override fun onRefreshIcon(data: BaseBean) {
        // Reloading the user makes onUserResult redraw the new avatar.
        mPresenter.requestUser()
    }

    override fun onPhotoAdded(data: BaseBean) {
        if (data.code == 200) {//添加成功
            showToast(this,R.string.upload_pic_success)
        }
        // The list is reloaded whether or not the add succeeded.
        mPresenter.getPhotos()
    }

    override fun onUserResult(user: UserBean) {
        mUser = user
        setData()
        // Gives the caller the current avatar URL and is refreshed on every user reload.
        setResult(Activity.RESULT_OK, Intent().putExtra("avatar",mUser.data?.user_info?.avatar_url))
    }

    override fun onTokenResult(qiniuToken: QiNiuKeybBean, code: Int) {
        // Opened here and dismissed in getUploadResult. Each branch uploads mPath with the first
        // key and token, passing the code so the result string routes back to the right case.
        showLoading()
        when(code){
            Constants.ICON_REQUEST_CODE ->  QiNiuUploadManager.INSTANCE.uploadFile(mPath,
                    qiniuToken.data[0].key,qiniuToken.data[0].token,Constants.ICON_REQUEST_CODE)
            Constants.PHOTO_REQUEST_CODE -> QiNiuUploadManager.INSTANCE.uploadFile(mPath,
                    qiniuToken.data[0].key,qiniuToken.data[0].token,Constants.PHOTO_REQUEST_CODE)
        }
    }

    override fun onPhotoResult(photos: UserPhotoBean) {
        // Contents are replaced in place, keeping the same list object that was handed to the
        // adapter.
        mPhotoData.clear()
        mPhotoData.addAll(photos.data)
        mAdapterGrid?.notifyDataSetChanged()
    }

    override fun onPhotoDeleted(data: BaseBean, position: Int) {
        if (data.code != 200) {
            showToast(this,R.string.delete_pic_failed)
            return
        }
        // On success the list is updated locally, using the same offset for the add cell.
        mPhotoData.removeAt(position - 1)
        mAdapterGrid?.notifyDataSetChanged()
    }

    /**
     * Written in onActivityResult and read later in onTokenResult.
     */
    private var mPath : String
    override fun showLoading() {
        mLoadingDialog?.setCanceledOnTouchOutside(false)
        mLoadingDialog?.show()
    }

    override fun hideLoading() {
        mLoadingDialog?.dismiss()
    }

    override fun showError(msg: String, errCode: Int) {
        showToast(this,msg)
    }

    private var mPhotoData : ArrayList<UserPhotoBean.Data>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == Constants.ICON_REQUEST_CODE || requestCode == Constants.PHOTO_REQUEST_CODE){
                try {
                    val uri = data?.data
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    // Reads the MediaStore DATA column of the first row. A null URI or an empty
                    // cursor ends in the catch below, and no token is requested.
                    val cursor = contentResolver.query(uri, filePathColumn, null, null, null)!!
                    mPath = cursor.use {
                        it.moveToFirst()
                        it.getString(it.getColumnIndex(filePathColumn[0]))
                    }
                    // The last argument picks "rrrme-avatar" for the avatar and "rrrme-img" for
                    // grid photos.
                    mPresenter.requestToken(1, requestCode,
                            if (requestCode == Constants.ICON_REQUEST_CODE) "rrrme-avatar" else "rrrme-img")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }else if(requestCode == 1001){
                mPresenter.requestUser()
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs after the property initializers above, so the lazy presenter exists and gets this view
     * attached at construction. mPath and mPhotoData get their first values here.
     */
    init {
        mPresenter.attachView(this)
        mPath = ""
        mPhotoData = ArrayList()
    }
    interface OnDeletePhotoListener{
        fun deletePhoto(position: Int)
        fun bigPhoto(position: Int)
    }
}
