/*
 * A WebViewClient that keeps every navigation inside the same WebView and tracks redirects to tell
 * when the final page has loaded. Once it has, it attaches a chrome client that calls onFinish,
 * which subclasses override.
 */
package com.zalrodor.toolbox

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

open class SmartWebviewClient : WebViewClient() {

    private var redirect: Boolean = false
    private var loadingFinished: Boolean = true
    private var isProgressFinished = false
    open fun onFinish(webView: WebView?) {}
    private val chromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // isProgressFinished is never reset, so onFinish runs at most once per client, one
            // second after progress first reaches 100.
            if (newProgress >= 100 && !isProgressFinished) {
                isProgressFinished = true
                view?.postDelayed({
                    onFinish(view)
                }, 1_000)
            }
        }
    }

    /**
     * A load that starts before the previous one finished counts as a redirect. A click sets
     * loadingFinished to false, and a server redirect then sets redirect. The first onPageFinished
     * only clears redirect, and the last one attaches the chrome client.
     */
    override fun shouldOverrideUrlLoading(view: WebView, urlNewString: String): Boolean {
        if (!loadingFinished)  redirect = true
        loadingFinished = false
        view.loadUrl(urlNewString)
        return true
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?){
        loadingFinished = false
    }

    override fun onPageFinished(view: WebView, url: String) {
        if(!redirect){ loadingFinished = true }

        if(loadingFinished && !redirect){
            view.webChromeClient = chromeClient
        } else{
            redirect = false
        }
    }
}
