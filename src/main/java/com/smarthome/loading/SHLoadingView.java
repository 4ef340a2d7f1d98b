/*
 * A ProgressBar that adds nothing of its own; the two constructors let it be created in code and
 * inflated from layout XML, which uses the attrs constructor.
 */
package com.smarthome.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning wait indicator.
 */
public class SHLoadingView extends ProgressBar {

    public SHLoadingView(Context context) {
        super(context);
    }

    public SHLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
