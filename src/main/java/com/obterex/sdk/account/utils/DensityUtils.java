package com.obterex.sdk.account.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

/**
 * Text that fits a width: the text itself when it fits at the view's size, else the text with a
 * smaller size (for hints, which take no size of their own).
 */
public class DensityUtils {

    public static CharSequence autoFitText(TextView view, String text, float maxWidth) {
        if (text == null) {
            return "";
        }
        float width = view.getPaint().measureText(text);
        if (maxWidth <= 0 || width <= maxWidth) {
            return text;
        }
        int size = (int) Math.max(1, view.getTextSize() * maxWidth / width);
        SpannableString fitted = new SpannableString(text);
        fitted.setSpan(new AbsoluteSizeSpan(size), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return fitted;
    }
}
