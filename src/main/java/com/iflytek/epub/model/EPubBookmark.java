/*
 * Pairs a position in the book with a piece of text, as plain public fields.
 */
package com.iflytek.epub.model;

public class EPubBookmark {
    public EPubPos pos;
    public String text;
}
