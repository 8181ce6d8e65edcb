package com.zalretro.common.view.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalretro.common.view.fragment.ContentFragment

/**
 * A screen showing one web page in a WebView, with the title given by a string resource.
 */
class WebContentFragment : ContentFragment() {

    /**
     * Id 0 is never inflated, because onCreateView below builds the WebView in code.
     */
    override fun getLayoutResId(): Int = 0

    /** Stores the URL and the title in the arguments, so they survive re-creation. */
    fun configure(builder: Builder) {
        // Existing arguments are reused so their other keys survive. Call this before the fragment
        // is added, while setting arguments is still allowed.
        val bundle = arguments ?: Bundle()
        bundle.putString(KEY_URL, builder.pageUrl)
        bundle.putInt(KEY_TITLE_ID, builder.pageTitleId)
        arguments = bundle
    }

    override fun getTitle(): String? {
        // A missing key reads as 0, which means no title, so the activity shows its default.
        val titleId = arguments?.getInt(KEY_TITLE_ID) ?: 0
        return if (titleId != 0) getString(titleId) else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val webView = WebView(inflater.context)
        // Links open inside the same view rather than in a browser.
        webView.webViewClient = WebViewClient()
        // Without a URL the WebView stays blank.
        arguments?.getString(KEY_URL)?.let { webView.loadUrl(it) }
        return webView
    }

    class Builder {
        internal var pageUrl: String? = null
        internal var pageTitleId: Int = 0

        fun setUrl(url: String?): Builder {
            pageUrl = url
            return this
        }

        fun setTitleId(titleId: Int): Builder {
            pageTitleId = titleId
            return this
        }
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_TITLE_ID = "title_id"
    }
}
