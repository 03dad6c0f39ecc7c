/*
 * Declares an empty type with no fields or methods.
 */
package com.iflytek.epub.bean;

public class EPubPageLine {
}
