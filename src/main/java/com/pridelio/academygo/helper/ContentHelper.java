/*
 * Returns empty text for any context; the context is never read.
 */
package com.pridelio.academygo.helper;

import android.content.Context;

public class ContentHelper {

    public static CharSequence getWhatsNewContent(Context context) {
        return "";
    }

}
