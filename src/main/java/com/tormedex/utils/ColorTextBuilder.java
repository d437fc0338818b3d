/*
 * Builds styled text piece by piece, each appended piece carrying its own foreground colour.
 */
package com.tormedex.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text with coloured parts.
 */
public class ColorTextBuilder extends SpannableStringBuilder {

    public ColorTextBuilder appendColored(String text, int color) {
        int start = length();
        append(text);
        // The span is exclusive at both ends, so text appended after this piece does not take its
        // colour.
        setSpan(new ForegroundColorSpan(color), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
