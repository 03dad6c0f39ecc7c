/*
 * Declares an empty chapter model type with no fields or behaviour.
 */
package com.iflytek.epub.model;

public class EPubChapterModel {
}
