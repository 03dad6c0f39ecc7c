/*
 * Video element node that adds nothing to BaseEntry's tree linking and attribute parsing.
 */
package com.iflytek.epub.reader.xhtml.entry;

import java.util.Map;

/**
 * 视频节点类
 */
public class VideoEntry extends BaseEntry {
    public VideoEntry(BaseEntry parent, String tagName, Map<String, String> attrs) {
        super(parent, tagName, attrs);
    }
}
