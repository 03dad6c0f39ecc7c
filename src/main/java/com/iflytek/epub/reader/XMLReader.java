/*
 * Declares the callbacks a streaming XML reader receives: element start with its attributes,
 * element end, and the character data between them.
 */
package com.iflytek.epub.reader;

import com.iflytek.epub.xml.XmlElement;

import java.util.Map;

public abstract class XMLReader {
    public abstract void onXmlElementStart(XmlElement element, String localName, Map<String, String> attrs);
    public abstract void onXmlElementEnd(XmlElement element, String localName);
    public abstract void onXmlElementData(XmlElement element, String data);
}
