/*
 * A text leaf with a null tag and null attributes that stores one string, reports itself a leaf,
 * and throws IllegalStateException when a child is added.
 */
package com.iflytek.epub.xml;

public class XMLPlainText extends XmlElement {

    private String text;

    public XMLPlainText(XmlElement parent, String text) {
        super(parent, null, null);
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void addChild(XmlElement child) {
        throw new IllegalStateException("字面量Element不能添加子元素");
    }

    @Override
    public boolean isLeaf() {
        return true;
    }
}
