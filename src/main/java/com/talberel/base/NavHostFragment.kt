/*
 * Hosts nested child fragments in a full-size FrameLayout and passes back presses down to them
 * before falling back to BaseFragment's own handling.
 */
package com.talberel.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.talberel.corelib.R

/**
 * @description: 承载Fragment多级嵌套的跳转
 */
class NavHostFragment : BaseFragment() {

    /**
     * A fragmentContainerId of 0 or -1 falls back to the library's nav_host_fragment_container id.
     */
    private val containerId: Int
        get() = if (fragmentContainerId == 0 || fragmentContainerId == -1) R.id.nav_host_fragment_container else fragmentContainerId

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        return FrameLayout(context!!).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id = containerId
        }
    }

    override fun initListener() {

    }

    override fun initData() {

    }


    override fun handleBackPressed(): Boolean {

        // 依次让子Fragment中的BaseFragment处理返回事件
        if (childFragmentManager.fragments.isNotEmpty()) {
            // Children are asked in list order; the first BaseFragment that returns true consumes
            // the press, and later ones are not asked.
            for (fragment in childFragmentManager.fragments) {
                if (fragment is BaseFragment && fragment.handleBackPressed()) {
                    return true // 子 Fragment 处理了返回事件
                }
            }
        }
        // 子Fragment未处理，调用父类默认行为
        return super.handleBackPressed()
    }

}
