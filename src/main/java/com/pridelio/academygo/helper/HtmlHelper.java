/*
 * Wraps an HTML fragment in a page whose body background and text colors follow the device's night
 * mode setting. Light colors are the default, and dark colors are used when night mode is on.
 */
package com.pridelio.academygo.helper;

import android.content.Context;
import android.content.res.Configuration;

public class HtmlHelper {

    public static String getDarkModeHtmlContent(Context context, String description) {
        // Without a context the input is returned unwrapped.
        if (context == null) return description;

        String bgColor = "#ffffff";
        String textColor = "#212121";

        if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            bgColor = "#202124";
            textColor = "#f1f1f1";
        }

        String css = "body {" +
                "background-color: " + bgColor + "; " +
                "color: " + textColor + ";" +
                "}";

        return "<html><head><style>" + css + "</style></head><body>" + description + "</body></html>";
    }

}
