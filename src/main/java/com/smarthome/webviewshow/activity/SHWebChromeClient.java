/*
 * A WebChromeClient with every callback left at its default; the constructor's arguments are not
 * kept.
 */
package com.smarthome.webviewshow.activity;

import android.webkit.WebChromeClient;

public class SHWebChromeClient extends WebChromeClient
{
    public SHWebChromeClient(SHWebViewShow activity, SHWebView webView)
    {
    }
}
