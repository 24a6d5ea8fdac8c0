// Stand-in for the React Native box: React Native is an engine not rebuilt here. This plain box only shows
// the bundle it was asked to load.
package com.landatix.dynamicRelease

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class SOAReactNativeBox : SOABoxInterface {
    private val fragment = BundleFragment()

    override val contentView: Fragment
        get() = fragment

    override fun loadContent(info: SOABoxContentInfo) {
        fragment.bundle = info.bundleURL
        fragment.textView?.text = info.bundleURL
    }

    override fun destroy() {
        fragment.bundle = ""
    }

    class BundleFragment : Fragment() {
        var bundle = ""
        var textView: TextView? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = TextView(requireContext())
            view.text = bundle
            textView = view
            return view
        }
    }
}
