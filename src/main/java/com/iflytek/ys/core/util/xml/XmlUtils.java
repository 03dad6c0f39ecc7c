/*
 * Helpers that check for null, then add a named text child to an XmlElement or read the first
 * child of a given name.
 */
package com.iflytek.ys.core.util.xml;

import java.util.List;

public class XmlUtils {

    /**
     * 向XmlElement对象中添加一个子节点元素
     * 
     * @param elem
     * @param subNodeName
     * @param subNodeContent
     */
    public static void addSubNode(XmlElement elem, String subNodeName, String subNodeContent) {
        if (elem != null && subNodeName != null) {
            // Always appends a new child, so two calls with the same name give two sibling nodes.
            XmlElement node = elem.addSubElement(subNodeName);
            node.setValue(subNodeContent);
        }
    }

    /**
     * 在一个XmlElement对象中，通过子节点的名称，获取子节点的所对应的value值。
     * 
     * @param elem
     * @param subNodeName
     * @return 所获取的value对应的字符串
     */
    public static String getSubValue(XmlElement elem, String subNodeName) {
        if (elem != null && subNodeName != null) {
            List<XmlElement> elemList = elem.getSubElement(subNodeName);

            if (elemList != null && elemList.size() > 0) {
                // Only the first child of the group is read: for <e><n>1</n><n>2</n></e> and the
                // name "n" this returns "1", and null when the group is missing or empty.
                return elemList.get(0).getValue();
            }
        }

        return null;
    }

    /**
     * 在一个XmlElement对象中，通过子节点的名称，获取这个子节点的XmlElement节点
     * 
     * @param elem
     * @param subNodeName
     * @return 获取的子节点元素的XmlElement对象
     */
    public static XmlElement getSubNode(XmlElement elem, String subNodeName) {
        if (elem != null && subNodeName != null) {
            List<XmlElement> elemList = elem.getSubElement(subNodeName);

            if (elemList != null && elemList.size() > 0) {
                return elemList.get(0);
            }
        }

        return null;
    }
}
