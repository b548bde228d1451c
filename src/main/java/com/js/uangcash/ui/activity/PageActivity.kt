package com.js.uangcash.ui.activity

import android.os.Bundle
import android.webkit.WebView
import com.js.uangcash.ui.fragment.DownloadListFragment
import com.js.uangcash.ui.fragment.OrderFragment
import com.js.uangcash.ui.fragment.ProDetailFragment

/**
 * Shows the screen of a link by its host: a product (its id as the path), a tag's products or the
 * download history; opened with a URL extra, the product's detail page under its name.
 */
class PageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        if (url != null) {
            title = intent.getStringExtra(EXTRA_TITLE)
            setContentView(WebView(this).apply { loadUrl(url) })
            return
        }
        supportActionBar?.hide()
        if (savedInstanceState == null) {
            val fragment = when (intent.data?.host) {
                "tag" -> OrderFragment()
                "download" -> DownloadListFragment()
                else -> ProDetailFragment()
            }
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
