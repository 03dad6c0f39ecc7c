/*
 * Forms one node of a parsed XHTML element tree, holding a tag's attributes, class list, id and
 * inline style, and linking itself to its parent and previous sibling as it is constructed. Each
 * node inherits its parent's hyperlink object and keeps in idList its own id followed by the ids
 * of its ancestors; an a element's id is also pushed into the parent's list. applyStyle merges CSS
 * entries into the node's own style copy, and matchCur tests a simple tag and class selector
 * against the node. A lazily created list holds the paragraphs the node owns.
 */
package com.iflytek.epub.reader.xhtml.entry;

import android.text.TextUtils;

import com.iflytek.epub.css.CSSSelector;
import com.iflytek.epub.css.HMCSSEntry;
import com.iflytek.epub.reader.xhtml.model.HMHyperlink;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 节点基类
 */
public class BaseEntry {
    /** 父对象 */
    public BaseEntry parent;
    /** 标签名 */
    public String tagName;
    /** 属性集合 {@code Map} */
    public Map<String, String> attrs;
    /** 类列表 */
    public List<String> clazzList;
    /** id */
    public String id;
    /** ID Reference, 取值为 “文件(绝对路径)#id” */
    public String idRef;
    /** ID引用列表, 包括当前对象的ID和父对象的ID */
    public List<String> idList = new ArrayList<>();
    /** cssStyle */
    public String cssStyle;


    /** 样式信息 */
    public HMCSSEntry style;
    /** 该节点中的子节点 */
    public List<BaseEntry> children;
    /** 上一个子节点 */
    public BaseEntry prevois;
    /** 持有的段落对象 */
    private List<HMParagraph> elements;
    /** 该节点如果是超链接(&lt;a&gt;标签), 则该变量中包含了超链接的信息 */
    public HMHyperlink hyperlink;

    public BaseEntry(BaseEntry parent, String tagName, Map<String, String> attrs) {
        this.tagName = tagName;
        this.attrs = attrs;
        this.clazzList = parseClazzList(attrs);
        id = ListUtils.findFromMap(attrs, "id");
        if (StringUtils.isNotBlank(id)) {
            idList.add(id);
        }
        cssStyle = ListUtils.findFromMap(attrs, "style");

        // The reference itself is copied, so every node created under an a shares that a's single
        // HMHyperlink.
        if (null != parent && null != parent.hyperlink) {
            this.hyperlink = parent.hyperlink;
        }

        if (null != parent) {
            BaseEntry previous = null;
            // The first child creates the list and has no previous sibling; a later child takes
            // the current last child as its previous sibling.
            if (null == parent.children) {
                parent.children = new ArrayList<>(1);
            } else {
                previous = ListUtils.getLastItem(parent.children);
            }

            this.prevois = previous;
            this.parent = parent;
            parent.children.add(this);

            // This must come after parent is assigned, because it reads parent.idList.
            appendParentId();

            // A later sibling copies the parent's idList when constructed, so it also carries this
            // a's id; siblings created earlier do not.
            if (TextUtils.equals("a", tagName) && StringUtils.isNotBlank(this.id)) {
                if (null == parent.idList) {
                    parent.idList = new ArrayList<>(1);
                }
                parent.idList.add(id);
            }
        }
    }

    /**
     * Copies the parent's list as it is at this moment. For example, for div id="d" containing p
     * id="p", the p ends up with [p, d], and a span inside p with no id gets [p, d].
     */
    private void appendParentId() {
        if (null != parent) {
            List<String> list = parent.idList;
            if (ListUtils.isNotEmpty(list)) {
                idList.addAll(list);
            }
        }
    }

    public List<String> getClazzList() {
        return clazzList;
    }

    /**
     * 设置唯一id ref
     * @param file 该节点所在的文件
     */
    public void setIdRef(File file) {
        // Leaves idRef unchanged when id is blank; otherwise the result has the form
        // absolutePath#id.
        if (!StringUtils.isBlank(id)) {
            idRef = file.getAbsolutePath() + "#" + id;
        }
    }

    /**
     * 设置唯一id ref
     * @param filePath 该节点所在的文件的绝对路径
     */
    public void setIdRef(String filePath) {
        if (!StringUtils.isBlank(id)) {
            idRef = filePath + "#" + id;
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Splits the class attribute on single spaces, so "title bold" gives ["title", "bold"]; a
     * missing or blank attribute gives null rather than an empty list.
     */
    private static List<String> parseClazzList(Map<String, String> attrs) {
        List<String> rst = null;
        String clazzName = ListUtils.findFromMap(attrs, "class");
        if (StringUtils.isNotBlank(clazzName)) {
            String[] clazzs = clazzName.trim().split(" ");
            if (!(null == clazzs || clazzs.length == 0)) {
                rst = Arrays.asList(clazzs);
            }
        }
        return rst;
    }

    /**
     * 应用样式
     * @param entry style 样式
     */
    public void applyStyle(HMCSSEntry entry, boolean isBlock) {
        // A null entry is ignored.
        if (null != entry) {
            if (null == style) { // 如果当前style为空,则直接复制style
                style = entry.copy();
                // For a block node, the first style applied has its left and right padding and
                // margins set to 0px and its font size set to 100 in SIZE_UNIT_EM_100, but only
                // for features the copied entry supports.
                if (isBlock) {
                    if (style.isFeatureSupported(HMCSSEntry.LENGTH_PADDING_LEFT)) {
                        style.setLength(HMCSSEntry.LENGTH_PADDING_LEFT, (short) 0, HMCSSEntry.SIZE_UNIT_PIXEL);
                    }
                    if (style.isFeatureSupported(HMCSSEntry.LENGTH_PADDING_RIGHT)) {
                        style.setLength(HMCSSEntry.LENGTH_PADDING_RIGHT, (short) 0, HMCSSEntry.SIZE_UNIT_PIXEL);
                    }
                    if (style.isFeatureSupported(HMCSSEntry.LENGTH_MARGIN_LEFT)) {
                        style.setLength(HMCSSEntry.LENGTH_MARGIN_LEFT, (short) 0, HMCSSEntry.SIZE_UNIT_PIXEL);
                    }
                    if (style.isFeatureSupported(HMCSSEntry.LENGTH_MARGIN_RIGHT)) {
                        style.setLength(HMCSSEntry.LENGTH_MARGIN_RIGHT, (short) 0, HMCSSEntry.SIZE_UNIT_PIXEL);
                    }
                    if (style.isFeatureSupported(HMCSSEntry.LENGTH_FONT_SIZE)) {
                        style.setLength(HMCSSEntry.LENGTH_FONT_SIZE, (short) 100, HMCSSEntry.SIZE_UNIT_EM_100);
                    }
                }
            } else {
                // align
                if (entry.isFeatureSupported(HMCSSEntry.ALIGNMENT_TYPE)) {
                    style.setAlignmentType(entry.myAlignmentType);
                }

                // font modifier
                for (int i = 0; i < 8; ++i) {
                    Boolean3 b = entry.fontModifier(1 << i);
                    if (b == Boolean3.TRUE) {
                        style.setFontModifier(1 << i, true);
                    } else if (b == Boolean3.FALSE) {
                        style.setFontModifier(1 << i, false);
                    }
                }

                // font families
                if (ListUtils.isNotEmpty(entry.myFontFamilies)) {
                    // The entry's families are appended after the existing ones, not substituted
                    // for them.
                    if (style.myFontFamilies == null) {
                        style.myFontFamilies = new ArrayList<>(entry.myFontFamilies);
                    } else {
                        style.myFontFamilies.addAll(entry.myFontFamilies);
                    }
                }

                // vertical align
                if (entry.isFeatureSupported(HMCSSEntry.NON_LENGTH_VERTICAL_ALIGN)) {
                    style.setVerticalAlignCode(entry.verticalAlignCode());
                }
                if (entry.isFeatureSupported(HMCSSEntry.DISPLAY)) {
                    style.setDisplayCode(entry.displayCode());
                }
                // other lengths
                if (!isBlock) {
                    for (int i = 0; i < HMCSSEntry.NUMBER_OF_LENGTHS; ++i) {
                        if (entry.isFeatureSupported(i) && entry.myLengths[i] != null) {
                            HMCSSEntry.LengthType l = entry.myLengths[i];
                            style.setLength(i, l.size, l.unit);
                        }
                    }
                } else {
                    if (entry.isFeatureSupported(HMCSSEntry.LENGTH_FIRST_LINE_INDENT)) {
                        HMCSSEntry.LengthType l = entry.getLengthType(HMCSSEntry.LENGTH_FIRST_LINE_INDENT);
                        style.setLength(HMCSSEntry.LENGTH_FIRST_LINE_INDENT, l.size, l.unit);
                    }
                }
            }
        }
    }

    public boolean matchCur(CSSSelector select) {
        boolean isTrue = false;
        if (null != select) {
            // "*" matches only when the selector has no class; for example, a selector with tag
            // "*" and class "note" never matches.
            if (TextUtils.equals(select.tag, "*")) { // 全选
                isTrue = StringUtils.isBlank(select.clazz);
            } else if (StringUtils.isNotBlank(select.tag) && !TextUtils.equals(select.tag, tagName)) {
                isTrue = false;
            } else {
                // A selector with a blank tag and class "note" matches any node whose class list
                // contains "note"; tag "p" with a blank class matches any p.
                isTrue = StringUtils.isBlank(select.clazz) || clazzList != null && clazzList.contains(select.clazz);
            }
        }

        return isTrue;
    }

    public void addParagraph(HMParagraph elm) {
        // The list is created on the first add, so isParagraphEmpty is true for a node that never
        // received a paragraph.
        if (elements == null) {
            elements = new ArrayList<>();
        }
        elements.add(elm);
    }

    public boolean isParagraphEmpty() {
        return ListUtils.isEmpty(elements);
    }

    public HMParagraph getLastParagraph() {
        return ListUtils.getLastItem(elements);
    }

    public void removeParagraph(HMParagraph para) {
        // A null paragraph, or a node without a list, is ignored.
        if (null != para && null != elements) {
            elements.remove(para);
        }
    }

    /**
     * Builds a readable line showing the id and the full idList, with the node's own id listed
     * first.
     */
    public String buildIdList() {
        StringBuilder builder = new StringBuilder();
        builder.append("id: ").append(id).append("--->");
        String str = TextUtils.join(", ", idList);
        builder.append("parent id list(contains self): ").append(str);
        return builder.toString();
    }
}
