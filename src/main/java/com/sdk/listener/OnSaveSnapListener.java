/*
 * Reports whether a snapshot was stored, together with its media item.
 */
package com.sdk.listener;

import com.sdk.data.MediaItem;

public interface OnSaveSnapListener {
    public void onResult(boolean result, MediaItem item);
}
