/*
 * Describes a CSS selector by tag and class, with page-break flags and an optional Component link
 * that pairs an int delimiter with a further selector.
 */
package com.iflytek.epub.css;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.iflytek.lab.util.StringUtils;

@Keep
public class CSSSelector {

    public static final int RELATION_Ancestor = 0;
    public static final int RELATION_Parent = 1;
    public static final int RELATION_Previous = 2;
    public static final int RELATION_Predecessor = 3;

    @Keep
    public static class Component {
        public final int delimiter;
        public final CSSSelector selector;

        public Component(int delimiter, CSSSelector selector) {
            this.delimiter = delimiter;
            this.selector = selector;
        }
    }

    /**
     * Both constructors store empty strings in place of null, so toString and weakEquals compare
     * "" rather than null.
     */
    public CSSSelector() {
        this.tag = "";
        this.clazz = "";
    }

    public CSSSelector(String tag, String clazz) {
        this.tag = StringUtils.ifNull(tag, "");
        this.clazz = StringUtils.ifNull(clazz, "");
    }

    public String tag;
    /**类名*/
    public String clazz;
    public boolean breakBefore = false, breakAfter = false;
    /** 表示当前节点关联的样式在上一个节点的关联样式具体是哪种关系 */
    public Component next;

    /**
     * Compares only tag and class, ignoring the break flags and next; a null argument is never
     * equal.
     */
    public boolean weakEquals(CSSSelector selector) {
        return selector==null ? false : TextUtils.equals(tag, selector.tag) && TextUtils.equals(clazz, selector.clazz);
    }

    @Override
    public String toString() {
        return this.tag + "." + this.clazz;
    }
}
