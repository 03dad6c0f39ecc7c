package com.iflytek.lab.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text in which each occurrence of a keyword is shown in the highlight colour.
 */
public class HighLightTextView extends TextView {
    private static final int HIGHLIGHT_COLOR = 0xFFF05A4A;

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Highlights the keyword in the current text. */
    public void highLight(String keyword) {
        // A null text counts as empty.
        highLight(keyword, getText() == null ? "" : getText().toString());
    }

    /** Shows the text with the keyword highlighted (ignoring case). */
    public void highLight(String keyword, String text) {
        if (text == null) {
            text = "";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            // Indices found in the lower-cased copy are applied to the original text, so both must
            // have the same length.
            String lower = text.toLowerCase();
            String key = keyword.toLowerCase();
            // The search resumes after each match, so matches never overlap: key "aa" in "aaa" is
            // highlighted once.
            for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
                // Each range needs its own span object; setting one span twice would only move it.
                span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(span);
    }
}
