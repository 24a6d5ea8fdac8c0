/*
 * Defers a subclass's data loading until its view exists and the visibility hint is true, then
 * runs lazyLoadData once per view lifetime. onViewCreated and setUserVisibleHint share three
 * flags, so whichever of the two events arrives second triggers the load, and onDestroyView resets
 * the flags.
 */
package com.talberel.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper

/**
 * 支持ViewPager使用的懒加载Fragment
 */
abstract class BaseLazyLoadFragment : BaseFragment() {

    private var viewCreated = false
    private var userVisible = false
    /**
     * Cleared after lazyLoadData runs, so repeated visible hints do not load again.
     */
    private var needsLoad = true

    /**
     * 获取布局ID
     */
    abstract fun getLayoutId(): Int

    open fun initView() {}
    override fun initListener() { }
    final override fun initData() { }
    /**
     * 真正执行数据初始化。
     */
    abstract fun lazyLoadData()

    @JvmField
    var rootView: View? = null

    final override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The inflated view is cached in rootView and is not cleared in onDestroyView, so a
        // recreated view reuses the first inflation.
        return rootView ?: inflater.inflate(getLayoutId(), container, false).also { rootView = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 重置状态，支持重新加载
        viewCreated = false
        // userVisible is cleared too, so a recreated view loads only after a new visible hint
        // arrives.
        userVisible = false
        needsLoad = true
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        viewCreated = true
        // 仅在已对用户可见时才加载
        if (userVisible && needsLoad) {
            lazyLoadData()
            needsLoad = false
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            userVisible = true
            if (viewCreated && needsLoad) {
                lazyLoadData()
                needsLoad = false
            }
        } else {

            userVisible = false
        }
    }
}
