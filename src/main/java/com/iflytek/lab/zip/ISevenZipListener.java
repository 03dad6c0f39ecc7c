/*
 * Callback pair that SevenZipManager fires once an extraction attempt finishes.
 */
package com.iflytek.lab.zip;

public interface ISevenZipListener {
    void onZipSuccess();
    void onZipError();
}
