/*
 * Holds one XML attribute's name and value exactly as given; toString joins them as name=value,
 * e.g. ("id", null) gives "id=null".
 */
package com.iflytek.ys.core.util.xml;

/**
 * XML 节点属性：名称与值
 */
public class XmlAttribute {
    private String mName;
    private String mValue;

    public XmlAttribute(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
