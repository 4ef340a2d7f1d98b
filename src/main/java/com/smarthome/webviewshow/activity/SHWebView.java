/*
 * A WebView subclass that its owning activity configures in one call to init. init turns on
 * scripts, zoom, DOM and database storage, and file and content access. It installs chrome and
 * view clients bound to the activity, and registers the activity as the page's MainActivity script
 * object. The remaining overrides either pass straight to WebView or log through SHLog first, so
 * the view otherwise behaves as a plain WebView.
 */
package com.smarthome.webviewshow.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.smarthome.tools.SHLog;

public class SHWebView extends WebView
{
    /**
     * Set by init and null until then.
     */
    private SHWebViewShow activity=null;

    public SHWebView(Context context)
    {
        super(context);
    } // constructor

    public SHWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    } // constructor

    public SHWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    } // constructor

    /**
     * Call this once after the view is inflated and before any page loads, so the clients and the
     * script bridge are in place. TargetApi(11) covers setAllowContentAccess, which needs API 11.
     */
    @TargetApi(11)
    public void init(SHWebViewShow activity)
    {
        SHLog.i("myWebView init");
        this.activity=activity;
        final WebSettings webSettings = this.getSettings();
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true); // enable java script
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);  // 支持放大器
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The path comes from this class's package, so it resolves to
        // /data/data/com.smarthome.webviewshow.activity/app_database/.
        webSettings.setDatabasePath("/data/data/"+
                getClass().getPackage().getName()+
                "/app_database/");

        webSettings.setAllowContentAccess(true);  // file contect
        webSettings.setAllowFileAccess(true);  // file's Access
        this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        this.setWebChromeClient(new SHWebChromeClient(activity,this));
        this.setWebViewClient(new SHWebViewClient(activity,this));
        // Page scripts can call the activity's methods as MainActivity.name(). From API 17 onward,
        // only methods annotated with @JavascriptInterface are exposed.
        this.addJavascriptInterface(activity,"MainActivity"); // can add callbackFun for js used in html
        this.setBackgroundColor(50);
        this.setDrawingCacheBackgroundColor(0);
        this.setInitialScale(100);
        this.setVerticalScrollBarEnabled(false);
    }

    public void insertJSCode()
    {
        // Runs the page's global CallbackFun through a javascript: URL, so the loaded page must
        // define that function.
        this.loadUrl("javascript:CallbackFun()");
    }

    @Override
    public void clearCache(boolean includeDiskFiles)
    {
        super.clearCache(includeDiskFiles);
    }

    @Override
    public void loadUrl(String url)
    {
        super.loadUrl(url);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused,direction,previouslyFocusedRect);
    }

    /**
     * The paging, reload, destroy and zoom overrides below only log, then return the superclass
     * result unchanged.
     */
    @Override
    public boolean pageDown(boolean bottom)
    {
        SHLog.i("Execut: pageDown() !");
        return super.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top)
    {
        SHLog.i("Execut: pageUp() !");
        return super.pageUp(top);
    }

    @Override
    public void reload()
    {
        SHLog.i("Execut: reload() !");
        super.reload();
    }

    @Override
    public void destroy()
    {
        SHLog.i("Execut: destroy() !");
        super.destroy();
    }

    @Override
    public boolean zoomIn()
    {
        SHLog.i("Execut: oomIn() !");
        return super.zoomIn();
    }

    @Override
    public boolean zoomOut()
    {
        SHLog.i("Execut: zoomOut() !");
        return super.zoomOut();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, normally
     * the UI thread. handleMessage drops every message.
     */
    public final Handler myUIHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

        } // end handleMessage
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

} // end class SHWebView
