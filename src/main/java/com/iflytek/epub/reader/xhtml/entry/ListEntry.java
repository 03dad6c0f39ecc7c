/*
 * List node whose type field tells ol from ul; it starts at 0, which is LIST_TYPE_UL, until
 * assigned.
 */
package com.iflytek.epub.reader.xhtml.entry;

import java.util.Map;

public class ListEntry extends BaseEntry {
    /** ol */
    public static final int LIST_TYPE_OL = 1;
    /** ul */
    public static final int LIST_TYPE_UL = 0;
    public int type;

    public ListEntry(BaseEntry parent, String tagName, Map<String, String> attrs) {
        super(parent, tagName, attrs);
    }
}
