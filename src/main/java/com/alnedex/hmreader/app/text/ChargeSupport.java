package com.alnedex.hmreader.app.text;

import android.widget.EditText;

/**
 * The input length limit under the name the search dialog uses for it; all of it is in
 * {@link MaxLengthTextWatcher}.
 */
public class ChargeSupport extends MaxLengthTextWatcher {

    /**
     * Same arguments and behaviour as MaxLengthTextWatcher.
     */
    public ChargeSupport(EditText editText, int maxLength, String overLimitMessage) {
        super(editText, maxLength, overLimitMessage);
    }
}
