/*
 * Edits a short text passed in as the "content" extra, showing a live count against a maximum that
 * is read from a resource. The count turns red once the text is over the limit. Save is refused
 * with a toast while the text is too long; otherwise the text goes to the presenter. A reply with
 * code 200 returns RESULT_OK and closes the screen.
 */
package styd.saas.staff.layout.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_personal_introduce.*

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.base.BaseBean
import styd.saas.staff.mvp.contract.IntroduceContract
import styd.saas.staff.mvp.presenter.IntroducePresenter
import styd.saas.staff.showToast

class IntroduceActivity : BaseActivity(), IntroduceContract.View, TextWatcher {
    private val mPresenter: IntroducePresenter by lazy { IntroducePresenter() }
    private var mToast: Toast? = null
    /**
     * 200 is only a starting value, replaced in initData by the integer resource.
     */
    private var mMaxCount: Int = 200
    private var mCurrentCount: Int = 0

    init {
        mPresenter.attachView(this)
    }


    override fun layoutId(): Int = R.layout.activity_personal_introduce

    override fun initData() {
        super.initData()
        mMaxCount = resources.getInteger(R.integer.introduce_max_count)
    }

    override fun initView() {
        title_tv.text = getString(R.string.personal_introduce)
        left_image.setImageResource(R.mipmap.ic_back)

        val original = intent.getStringExtra("content")
        // The text is set before the watcher is added, so this fill does not reach onTextChanged
        // and the count is set by hand.
        et_introduce.setText(original)
        et_introduce.addTextChangedListener(this)
        mCurrentCount = original.length
        // Puts the cursor after the last character.
        et_introduce.setSelection(original.length)
        refreshTvTextCount()

        tv_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mCurrentCount > mMaxCount) {
                    // Error code 0 here only routes the message to a toast, and no request is
                    // sent.
                    showError(getString(R.string.introduce_text_count_out_of_range_tip), 0)
                } else {
                    mPresenter.editIntroduce(et_introduce.text.toString())
                }
            }

        })

        left_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

    }

    @SuppressLint("SetTextI18n")
    private fun refreshTvTextCount() {
        // For example, 205 characters with a maximum of 200 show a red "205/200", while 50 shows
        // "50/200" in the other color.
        tvTextCount.text = Html.fromHtml(
            (if (mCurrentCount > mMaxCount) "<font color =\"#FF0000\">$mCurrentCount</font>" else "<font color =\"#99ABBA\">$mCurrentCount</font>") + "/" + mMaxCount
        )
    }


    override fun afterTextChanged(s: Editable?) {
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Counts the length of the whole current text, not the size of the change, with a null
        // text counted as 0.
        mCurrentCount = s?.length ?: 0
        refreshTvTextCount()
    }

    override fun onRefreshResult(data: BaseBean) {
        // Any other code leaves the screen open with the text unchanged.
        if (data.code == 200) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showLoading() {
        mLoadingDialog?.show()
    }

    override fun hideLoading() {
        mLoadingDialog?.dismiss()
    }

    override fun showError(msg: String, errCode: Int) {
        mToast?.cancel()
        mToast = showToast(this, msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}
