/*
 * Applies a span to the first match of a given string inside a Spannable.
 */
package com.obterex.sdk.privacy.utils;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

public class SpanUtil {

    public static void appendSpan(Spannable sp, String charSequence, Object span) {
        if (sp == null || TextUtils.isEmpty(charSequence)) {
            return;
        }
        String spContent = sp.toString();
        // Only the first occurrence is spanned; for "Read Terms" and "Terms", the span covers 5 to
        // 10.
        int start = spContent.indexOf(charSequence);
        if (start > -1) {
            int end = start + charSequence.length();
            sp.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

}
