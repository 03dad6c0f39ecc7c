/*
 * Keeps a fixed path together with a header and a body element tree.
 */
package com.iflytek.epub.xml;

public class FileEntry {

    private final String path;
    private XmlElement header;
    private XmlElement body;

    public FileEntry(String path) {
        this.path = path;
    }
}
