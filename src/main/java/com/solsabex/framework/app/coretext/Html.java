package com.solsabex.framework.app.coretext;

import android.text.Spanned;

/**
 * HTML text for TextViews; delegates to android.text.Html.
 */
public class Html {

    public static Spanned fromHtml(String source) {
        // Null shows as empty text. This two-argument fromHtml needs API 24.
        return android.text.Html.fromHtml(source == null ? "" : source, android.text.Html.FROM_HTML_MODE_LEGACY);
    }
}
