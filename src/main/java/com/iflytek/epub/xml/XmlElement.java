/*
 * One node of a parsed XML tree. It links to its parent and keeps its tag, its attributes and a
 * child list that is made on demand. It also carries three public CSS entry fields and a target
 * id, which this class leaves unset for other code to fill in.
 */
package com.iflytek.epub.xml;

import com.iflytek.epub.css.HMCSSEntry;
import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XmlElement {

    public final XmlElement parent;
    public final String tag;
    public final String clazz;
    public Map<String, String> attrs;

    public HMCSSEntry style;
    public HMCSSEntry tagStyle;
    public HMCSSEntry attrStyle;

    public List<XmlElement> children;

    // 调整到指定段落的id
    public String targetId;

    public XmlElement(XmlElement parent, String tag, Map<String, String> attrs) {
        this.parent = parent;
        this.tag = tag;
        this.attrs = attrs;
        // clazz is read once from the class attribute and is final, so later edits to attrs do not
        // change it.
        this.clazz = ListUtils.findFromMap(attrs, "class");
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return ListUtils.isEmpty(children);
    }

    public void addChild(XmlElement child) {
        if (child != null) {
            // children stays null until the first non-null child arrives, and null children are
            // dropped.
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(child);
        }
    }

    public boolean isNewLine() {
        return false;
    }
}
