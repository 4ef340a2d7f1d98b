/*
 * Wraps a string in double quotes unless it already has them.
 */
package com.obbetia.config.protocol.simpleconfig.wificonnector;

import android.text.TextUtils;

public class StringUtils {


    public static String convertToQuotedString(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        int lastPos = string.length() - 1;
        // Example: abc becomes "abc", while "abc" is returned unchanged. A lone quote character
        // counts as already quoted, since its first and last characters are the same quote.
        if (lastPos < 0 || (string.charAt(0) == '"' && string.charAt(lastPos) == '"')) {
            return string;
        }
        return "\"" + string + "\"";
    }
}
