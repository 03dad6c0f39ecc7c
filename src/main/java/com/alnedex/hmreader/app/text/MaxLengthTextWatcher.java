/*
 * Caps the text of one EditText at maxLength characters: after each edit, text that is too long is
 * cut to its first maxLength characters, the cursor is placed after the last kept character, and a
 * toast shows the given message.
 */
package com.alnedex.hmreader.app.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;

public class MaxLengthTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;
    private final String overLimitMessage;

    public MaxLengthTextWatcher(EditText editText, int maxLength, String overLimitMessage) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.overLimitMessage = overLimitMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String textStr = editText.getText().toString();
        if (textStr == null) {
            textStr = "";
        }
        // Length counts UTF-16 chars; for example, with maxLength 10, pasting a 12-char string
        // gives a length of 12 and the text is cut to 10.
        int length = textStr.length();
        if (length > maxLength) {
            //截断字符串，只保留前 maxLength 个字
            HMToast.show(editText.getContext(), overLimitMessage);
            String modifiedTextStr = textStr.substring(0, maxLength);
            // setText runs this watcher again, but the new text is exactly maxLength long, so the
            // second pass only logs.
            editText.setText(modifiedTextStr);
            // Places the cursor after the last kept character, so typing continues at the end.
            editText.setSelection(maxLength);
            Logging.d("MaxEditTextHelper", "已超过最大字数限制");
        } else {
            Logging.d("MaxEditTextHelper", "目前字数:" + String.valueOf(length));
        }
    }
}
