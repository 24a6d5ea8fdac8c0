package com.talberel.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity base: the subclass sets its layout, then finds its views, loads its data and sets its
 * listeners, in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView()
        initView()
        initData()
        initListener()
    }

    abstract fun setContentView()

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    /**
     * Back goes first to the BaseFragments shown; the activity handles it when none does.
     */
    override fun onBackPressed() {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is BaseFragment && fragment.isVisible && fragment.handleBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }
}
