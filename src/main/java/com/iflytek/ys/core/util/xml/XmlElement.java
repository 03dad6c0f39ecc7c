/*
 * A mutable XML node with a name, an optional text value, attributes keyed by name, and child
 * elements grouped by name, each map kept in first-insertion order. Children with the same name
 * share one list, so order is kept within a name but not across names: adding a, b, a gives the
 * groups a:[a,a], b:[b]. XmlParser builds these trees and XmlPacker walks the same maps to write
 * them out.
 */
package com.iflytek.ys.core.util.xml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <strong> xml node</strong>
 */
public class XmlElement {
    /**
     * 节点的名字
     */
    private String mName;
    
    /**
     * 节点的值
     */
    private String mValue;
    
    /**
     * 节点的属性
     */
    private LinkedHashMap<String, XmlAttribute> mAttribute = new LinkedHashMap<String, XmlAttribute>();
    
    /**
     * 子元素
     */
    private LinkedHashMap<String, List<XmlElement>> mSubElements = new LinkedHashMap<String, List<XmlElement>>();

    /**
     * 创建一个xml节点
     * 
     * @param name
     *            节点的名字
     */
    public XmlElement(String name) {
        mName = name;
    }

    /**
     * 获取node的名字
     * 
     * @return 返回节点名字
     */
    public String getName() {
        return mName;
    }
    
    /**
     * 设置node的值
     * 
     * @param value
     */
    public void setValue(String value){
        mValue = value;
    }
    
    /**
     * 获取節點的值
     * 
     * @return
     */
    public String getValue(){
        return mValue;
    }

    /**
     * 节点增加属性
     * 
     * @param attributeName
     *            属性名字
     * @param attributeValue
     *            属性值
     * @return 返回节点属性 XmlAttribute
     */
    public XmlAttribute addAttribute(String attributeName, String attributeValue) {
        XmlAttribute tAttr = new XmlAttribute(attributeName, attributeValue);
        // Putting an existing name replaces its XmlAttribute but keeps the name at its first
        // position, since LinkedHashMap order is fixed at first insertion.
        mAttribute.put(attributeName, tAttr);
        
        return tAttr;
    }

    /**
     * 获取节点属性
     * 
     * @param name
     *            属性名字
     * @return 属性
     * 
     */
    public XmlAttribute getAttribute(String name) {
        XmlAttribute tAttr = mAttribute.get(name);
        
        return tAttr;
    }
    
    /**
     * 获取的节点全部属性
     * 
     * @return 属性的集合
     */
    public LinkedHashMap<String, XmlAttribute> getAttributes(){
        // Returns the live map, so a caller's changes alter this element and what XmlPacker
        // writes.
        return mAttribute;
    }

    /**
     * 删除指定属性
     * 
     * @param name
     *            属性名字
     * @return 被删除的属性
     */
    public XmlAttribute removeAttribute(String name) {
        return mAttribute.remove(name);
    }

    /**
     * 增加子节点
     * 
     * @param name
     *            节点名字
     * @return 返回添加后的子节点
     */
    public XmlElement addSubElement(String name) {
        XmlElement subElement = new XmlElement(name);
        
        // Each call creates a new child even when one with this name exists, and appends it to the
        // end of that name's list.
        List<XmlElement> subElements = mSubElements.get(name);
        if(subElements == null){
            // CopyOnWriteArrayList iterators work on a snapshot, so a group can be changed while a
            // loop walks it without a concurrent-modification error.
            subElements = new CopyOnWriteArrayList<XmlElement>();
            subElements.add(subElement);
        }else{
            subElements.add(subElement);
        }
        
        // For an existing group this stores the same list again and leaves its position unchanged.
        mSubElements.put(name, subElements);
        
        return subElement;
    }
    
    /**
     * 增加子节点对象
     * 
     * @param element
     */
    public void addSubElement(XmlElement element){
        if(element != null){
            List<XmlElement> subElements = mSubElements.get(element.getName());
            if(subElements == null){
                subElements = new CopyOnWriteArrayList<XmlElement>();
                subElements.add(element);
            }else{
                subElements.add(element);
            }

            mSubElements.put(element.getName(), subElements);
        }
    }

    /**
     * 获取指定的子节点
     * 
     * @param name
     *            获取的子节点的名字
     * 
     */
    public List<XmlElement> getSubElement(String name) {
        // Returns null if no child of this name was ever added, and can return an empty list after
        // removeSubElement(element) emptied the group.
        return mSubElements.get(name);
    }
    
    /**
     * 获取全部子节点
     * 
     * @return 子节点集合
     */
    public LinkedHashMap<String, List<XmlElement>> getSubElements(){
        return mSubElements;
    }

    /**
     * 删除子节点
     * 
     * @param name
     *            删除的子节点的名字
     * 
     */
    public List<XmlElement> removeSubElement(String name) {
        // Drops the whole group with this name and returns it, or null if there was none.
        return mSubElements.remove(name);
    }
    
    /**
     * 删除子节点
     * 
     * @param element
     *            节点引用
     */
    public boolean removeSubElement(XmlElement element){
        if(element == null){
            return false;
        }
        
        List<XmlElement> elements = mSubElements.get(element.getName());
        if(elements == null || elements.size() < 1){
            return false;
        }

        // Matching uses equals, which XmlElement does not override, so only the same instance is
        // removed; the emptied list stays in the map.
        return elements.remove(element);
    }
    
    @Override
    public String toString() {
        return "XmlElement [mName=" + mName + ", mValue=" + mValue + ", mAttribute=" + mAttribute + ", mSubElements="
                + mSubElements + "]";
    }

}
