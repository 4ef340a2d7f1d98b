/*
 * Shows a message as a short Toast; it must be called on a thread with a Looper.
 */
package com.smarthome.tools;

import android.content.Context;
import android.widget.Toast;

public class SHToastUtils {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
