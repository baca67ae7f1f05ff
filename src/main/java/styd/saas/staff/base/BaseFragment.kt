/*
 * Fragment base that inflates getLayoutId(), runs initView() once the view exists, and defers the
 * first data load to lazyLoad(). onViewCreated, onHiddenChanged and setUserVisibleHint all lead
 * into one check. Because of that check, lazyLoad runs once per view lifetime, at the first moment
 * the view is ready, the user-visible hint is set and the fragment is not hidden. onDestroyView
 * resets both flags, so a recreated view loads its data again.
 */
package styd.saas.staff.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.classic.common.MultipleStatusView

abstract class BaseFragment : Fragment() {

    /**
     * True between onViewCreated and onDestroyView.
     */
    var isViewPrepare = false
        private set

    private var hasLoadData = false

    protected var mStatusView: MultipleStatusView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepare = true
        initView()
        lazyLoadDataIfPrepared()
    }

    // Tabs are switched with show/hide
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) lazyLoadDataIfPrepared()
    }

    // Pages of a ViewPager
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) lazyLoadDataIfPrepared()
    }

    private fun lazyLoadDataIfPrepared() {
        // setUserVisibleHint can arrive before the view exists; the isViewPrepare check then
        // leaves the load to the call from onViewCreated.
        if (isViewPrepare && !hasLoadData && userVisibleHint && !isHidden) {
            hasLoadData = true
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewPrepare = false
        hasLoadData = false
    }


    abstract fun getLayoutId(): Int

    abstract fun initView()

    /**
     * Runs once the view is ready and the fragment is first shown.
     */
    abstract fun lazyLoad()
}
