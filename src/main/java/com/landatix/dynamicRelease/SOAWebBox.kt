/*
 * Box for web and hybrid apps. It owns one WebBoxFragment, whose view is a WebView created with
 * JavaScript, file access and DOM storage on. loadContent sends bundleURL to that WebView, and
 * destroy tears the WebView down.
 */
package com.landatix.dynamicRelease

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Web 应用与混合应用的盒子：用 WebView 加载 bundleURL
 */
class SOAWebBox : SOABoxInterface {
    private val fragment = WebBoxFragment()

    override val contentView: Fragment
        get() = fragment

    override fun loadContent(info: SOABoxContentInfo) {
        // webView is set only in onCreateView, so a call made before the fragment has created its
        // view, or after destroy, does nothing.
        fragment.webView?.loadUrl(info.bundleURL)
    }

    override fun destroy() {
        fragment.webView?.destroy()
        // Clearing the field turns later loadContent calls into no-ops instead of calls on a
        // destroyed WebView.
        fragment.webView = null
    }

    class WebBoxFragment : Fragment() {
        var webView: WebView? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = WebView(requireContext())
            view.settings.javaScriptEnabled = true
            // 混合应用从本地文件加载
            view.settings.allowFileAccess = true
            view.settings.domStorageEnabled = true
            view.webViewClient = WebViewClient()
            webView = view
            return view
        }
    }
}
