/*
 * Caps an EditText's content at maxLength as measured by StringUtils.strLength. After any change
 * that goes over the limit, it shows a toast, replaces the text with StringUtils.cutString's
 * result and puts the cursor back.
 */
package com.alnedex.hmreader.common.text;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.UnsupportedEncodingException;

public class MaxTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;

    public MaxTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the EditText directly, not the passed Editable. len is the GBK byte count, or the
        // char count if GBK is unsupported, and it only feeds the log lines; the limit check uses
        // strLength.
        Editable editable = editText.getText();
        String str = "" + editable;
        int len = editable.length();
        try {
            len = str.getBytes("gbk").length;
        } catch (UnsupportedEncodingException e) {
            ExceptionHandler.handle(e);
        }

        Logging.i("MaxTextEditWatcher", "jdoe strLength = " + StringUtils.strLength(str));
        if (StringUtils.strLength(str) > maxLength) {
            HMToast.show(editText.getContext(), "已超过最大字数限制");
            // setText replaces the text and moves the selection, so the old cursor end is saved
            // first and later clamped to the new length: a cursor at 25 in text cut to 20 chars
            // goes to 20.
            int selEndIndex = Selection.getSelectionEnd(editable);
            String newStr = editable.toString();
            Logging.e("MaxTextEditWatcher", "str:" + newStr + "|len:" + len);
            //截取新字符串
            newStr = StringUtils.cutString(newStr, maxLength);
            Logging.e("MaxTextEditWatcher", "newStr:" + newStr + "|len:" + len);
            editText.setText(newStr);
            editable = editText.getText();

            //新字符串的长度
            int newLenl = editable.length();
            // 旧光标位置超过字符串长度
            if (selEndIndex > newLenl) {
                selEndIndex = editable.length();
            }
            // 设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);

        }
    }

}
