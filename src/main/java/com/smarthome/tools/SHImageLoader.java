/*
 * A lazily created process-wide wrapper around the Universal Image Loader singleton. The first
 * getInstance initializes the library once, with memory and disk caching as the default options,
 * and displayImage passes the same options on every call. Later getInstance calls ignore their
 * context.
 */
package com.smarthome.tools;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows network pictures through Universal Image Loader, cached in memory and on disk.
 */
public class SHImageLoader {
    private static SHImageLoader mInstance = null;
    private DisplayImageOptions options;

    private SHImageLoader(Context context) {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Initializes only if nothing else did, so an earlier init elsewhere keeps its own
        // configuration and these options then apply only through displayImage.
        if (!ImageLoader.getInstance().isInited()) {
            // The application context is used, so the library does not keep the caller's context.
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
    }

    /**
     * Synchronized, so two threads cannot both create the instance.
     */
    public static synchronized SHImageLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SHImageLoader(context);
        }
        return mInstance;
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
