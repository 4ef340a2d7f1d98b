/*
 * Logs each finished page load and then makes the stored web view visible; the activity argument
 * is not kept.
 */
package com.smarthome.webviewshow.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smarthome.tools.SHLog;

/**
 * Shows the web view, which SHWebViewShow hides while a page loads, once the page has loaded.
 */
public class SHWebViewClient extends WebViewClient
{
    private SHWebView webView;

    public SHWebViewClient(SHWebViewShow activity, SHWebView webView)
    {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        SHLog.i("page finished: " + url);
        // Uses the stored view, not the view argument, so it only matches when this client is set
        // on that same SHWebView.
        webView.setVisibility(View.VISIBLE);
        super.onPageFinished(view, url);
    }
}
