/*
 * A VideoView that only forwards the three standard constructors, so it can be created in code,
 * inflated from XML or inflated with a default style; all playback behaviour is VideoView's.
 */
package com.smarthome.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The micro-video player's video view.
 */
public class SHMyVideoView extends VideoView {

    public SHMyVideoView(Context context) {
        super(context);
    }

    public SHMyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SHMyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
