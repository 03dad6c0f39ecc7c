/*
 * Assigns a computed style to every element of an XML tree, walking depth first from the root and
 * passing each element's result to its children as the inherited style.
 */
package com.iflytek.epub.css;

import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CSSUtils {

    public static void initElementStyles(XmlElement root, Map<CSSSelector, HMCSSEntry> stylesMap) {
        initElementStyles(root, null, stylesMap);
    }

    /**
     * Entries are gathered in a fixed order: the element's tag style, the styles found by
     * findMatch, the parent's result, then the inline attribute style, with null ones left out.
     * mergeStyle gets that list, and its result is stored on the element before any child is
     * visited, so each child sees its parent's value. Null children are skipped.
     */
    private static void initElementStyles(XmlElement element, HMCSSEntry prev, Map<CSSSelector, HMCSSEntry> stylesMap) {
        if(element == null) {
            return;
        } else {
            List<HMCSSEntry> entries = new ArrayList<>(5);
            if(element.tagStyle != null) {
                entries.add(element.tagStyle);
            }

            List<HMCSSEntry> match = findMatch(element, stylesMap);
            if(ListUtils.isNotEmpty(match)) {
                entries.addAll(match);
            }

            if(prev != null) {
                entries.add(prev);
            }

            if(element.attrStyle != null) {
                entries.add(element.attrStyle);
            }

            HMCSSEntry target = mergeStyle(entries);
            element.style = target;
            if(element.children != null) {
                for(XmlElement child : element.children) {
                    if(child != null) {
                        initElementStyles(child, target, stylesMap);
                    }
                }
            }

        }
    }

    public static List<HMCSSEntry> findMatch(XmlElement element, Map<CSSSelector, HMCSSEntry> stylesMap) {

        return null;
    }

    public static HMCSSEntry mergeStyle(List<HMCSSEntry> entries) {

        return null;
    }
}
