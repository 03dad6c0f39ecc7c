/*
 * Holds one root XmlElement for a document tree; addRoot replaces any existing root, and toString
 * turns the tree into text through XmlPacker.
 */
package com.iflytek.ys.core.util.xml;

/**
 * <strong> xml 文档</strong>
 */
public class XmlDoc {
    /**
     * xml文档的根
     */
    private XmlElement mRoot;
    
    /**
     * 设置根节点
     * 
     * @param name
     */
    public XmlElement addRoot(String name) {
        mRoot = new XmlElement(name);
        
        return mRoot;
    }
    
    public XmlElement getRoot() {
	return mRoot;
    }
    
    /**
     * 删除根节点
     */
    public XmlElement removeRoot() {
        XmlElement root = mRoot;
        mRoot = null;
        
        return root;
    }
    
    @Override
    public String toString() {
        // With no root set, packing prints the caught exception and returns only the text written
        // before the failure.
        String packedXml = XmlPacker.pack(this);
        return packedXml;
    }
}
