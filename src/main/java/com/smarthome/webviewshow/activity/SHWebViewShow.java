/*
 * A full-screen activity that shows a single page in an SHWebView. onCreate inflates and
 * initializes the view. Both onCreate and onNewIntent then hand their intent to handleIntent,
 * which reads the "url" extra and loads it. The activity is also the page's script bridge object,
 * so its public methods can be reached from the page. The up and down D-pad keys call the page's
 * up() and dn() functions, and Back closes the activity.
 */
package com.smarthome.webviewshow.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obbetia.smarthome_tv.R;
import com.smarthome.tools.SHLog;

import java.lang.reflect.Method;
import java.util.List;

public class SHWebViewShow extends Activity
{
    /**
     * Created in onCreate; until then loadUrl does nothing.
     */
    private SHWebView mywebView; // for showing html

    // for action return info
    public String myinfo="";
    public Boolean time_flag=true;
    public Handler myHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A new activity instance always starts with this field null, so this branch runs on every
        // onCreate.
        if(this.mywebView==null) // if not init
        {
            SHLog.i("init");
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestWindowFeature must come before setContentView, or the framework throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shwebviewshow);
            this.mywebView = (SHWebView) this.findViewById(R.id.MyWebView);
            this.mywebView.setVerticalScrollBarEnabled(false);

            this.mywebView.init(this);
        } // end init
        else
        {
            SHLog.i("already init");
        }

        // Loads the url carried by the intent that started the activity.
        this.handleIntent(this.getIntent(),true);
    } // end onCreate


    /**
     * With no intent, no extras or no "url" key, url stays null and null is passed to loadUrl. A
     * url containing "关闭" ("close") calls finish, but the url is still logged and loaded, because
     * finish only schedules the close.
     */
    protected void handleIntent(Intent intent,Boolean isFirst)
    {
        String url=null;
        if(intent != null)
        {
            Bundle extras = intent.getExtras();
            if(extras != null)
            {
                url = extras.getString("url");
                if(url != null && url.contains("关闭"))
                {
                    this.finish();
                }
                SHLog.i("webviewshow receive url:"+url);
            }
        }

        this.loadUrl(url);
    }// end handle Intent
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        }
        else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        }
    }  // end onConfigurationChanged

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    } // end onDestroy


    /**
     * Walks the running processes. For each one whose name contains pkg as a substring, it calls
     * ActivityManager's hidden forceStopPackage(pkg) through reflection. Any exception, such as a
     * missing method or a denied permission, is swallowed, so failure is silent. The stop is
     * repeated once per match, so it runs twice if pkg and pkg:remote are both running.
     */
    public void killOtherProcess(String pkg)
    {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo rpi : procList)
        {
            if(rpi.processName.indexOf(pkg)>=0)
            {
                try
                {
                    Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
                    forceStopPackage.setAccessible(true);
                    forceStopPackage.invoke(activityManager, pkg);
                }
                catch(Exception e){}
            }
        }
    } // end this.killOtherProcess

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        SHLog.i("onNewIntent");
        // setIntent must come first so that later getIntent calls return this intent and not the
        // one that started the activity.
        this.setIntent(intent);
        this.handleIntent(intent,false);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        SHLog.i("onTouch ！");
        return super.onTouchEvent(event);
    }

    /**
     * Loads url and then sets the view to GONE. Does nothing if called before onCreate has created
     * the view.
     */
    public void loadUrl(String url)
    {
        if(this.mywebView!=null)
        {
            this.mywebView.loadUrl(url);
            this.mywebView.setVisibility(View.GONE);
        }
    }

    boolean RELEASING_ACKED = false;
    boolean inUse = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // After its case runs, every key also goes on to super.onKeyDown.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                SHLog.i("key：下");
                // Calls the page's global dn() function. mywebView is already set, since onCreate
                // ran before any key can arrive.
                mywebView.loadUrl("javascript:dn()");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                SHLog.i("key：上");
                mywebView.loadUrl("javascript:up()");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_BACK:
                // Both branches call finish, so Back always closes the activity rather than
                // stepping back through the web history.
                if (mywebView.canGoBack())
                {
                    this.finish();
                }   else
                {
                    this.finish();
                }
                break;
            default:
                // any other key closes the page once the web view has history
                if (mywebView.canGoBack())
                {
                    this.finish();
                }
        } // end switch
        return super.onKeyDown(keyCode, event);
    }

} // end class SHWebViewShow
