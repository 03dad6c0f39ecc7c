/*
 * Holds a single FileEntry in its private container field and has no methods.
 */
package com.iflytek.epub.xml;

public class EPubEntry {

    private FileEntry container;
}
