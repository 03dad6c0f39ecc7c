package com.alnedex.hmreader.common.util;

import android.icu.text.Transliterator;

/**
 * Spells Chinese names in pinyin (without tones), so that lists of names can be sorted and
 * grouped by letter; other characters stay as they are.
 */
public class PinyinConverter {

    private static volatile PinyinConverter instance;
    /**
     * Built lazily under the instance lock, so only one is ever made.
     */
    private Transliterator transliterator;

    public static PinyinConverter getInstance() {
        if (instance == null) {
            synchronized (PinyinConverter.class) {
                if (instance == null) {
                    instance = new PinyinConverter();
                }
            }
        }
        return instance;
    }

    private synchronized Transliterator transliterator() {
        if (transliterator == null) {
            // Han-Latin gives pinyin with tones and spaces; Latin-ASCII then strips the tones:
            // "听书" becomes "ting shu".
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }

    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Any error, including the ICU class being absent on the device, returns the text
            // unchanged.
            return transliterator().transliterate(text).replace(" ", "");
        } catch (Throwable e) {
            return text;
        }
    }

    /**
     * The first letters of the syllables: "听书" gives "ts".
     */
    public String getSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // One character at a time, so each Han character gives one letter; a character that
            // turns into nothing adds none.
            String syllable = toPinyin(String.valueOf(text.charAt(i)));
            if (syllable.length() > 0) {
                builder.append(syllable.charAt(0));
            }
        }
        return builder.toString();
    }
}
