/*
 * Converts dp to pixels by display density, rounding to the nearest: 10 dp at density 1.33 gives
 * (int) 13.8 = 13.
 */
package com.smarthome.tools;

import android.content.Context;

public class PixelFormat {

    public static int formatDipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
