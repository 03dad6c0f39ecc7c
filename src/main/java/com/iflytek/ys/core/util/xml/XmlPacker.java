/*
 * Serializes an XmlDoc to a string with the platform XmlSerializer: a UTF-8 declaration, then the
 * root written recursively. Each element is written as start tag, attributes, text value, child
 * groups in map order, and end tag. Any exception is printed and the text written so far is
 * returned.
 */
package com.iflytek.ys.core.util.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * <strong>打出xml</strong>
 */
public class XmlPacker {
    private static final String DEFALT_CHARSET = "utf-8";

    /**
     * 将xml文档转化为xml格式
     * 
     * @param doc
     *            要格式化的文档
     * @return xml串
     */
    public static String pack(XmlDoc doc) {
        StringWriter stringWriter = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        
        try {
    	serializer.setOutput(stringWriter);
            // The true flag marks the document standalone in the XML declaration.
            serializer.startDocument(DEFALT_CHARSET, true);
            writeElement(serializer, doc.getRoot());
            serializer.endDocument();	
        } catch (IllegalArgumentException e) {
    	e.printStackTrace();
        } catch (IllegalStateException e) {
    	e.printStackTrace();
        } catch (IOException e) {
    	e.printStackTrace();
        } catch (NullPointerException e) {
    	e.printStackTrace();
        }
     
        // After a failure the writer still holds the partial output, such as the declaration and
        // the opening tags, which is returned unchanged.
        return stringWriter.toString();
    }

    /**
     * 写节点
     * 
     * @param serializer
     *            用于将数据输出转化为xml
     * @param element
     *            xml 节点
     * @throws IllegalStateException
     * @throws IOException
     * @throws IllegalArgumentException
     */
    private static void writeElement(XmlSerializer serializer, XmlElement element) throws IllegalArgumentException,
            IllegalStateException, IOException {
        String elementName = element.getName();
        String value = element.getValue();
        LinkedHashMap<String, XmlAttribute> attrs = element.getAttributes();
        LinkedHashMap<String, List<XmlElement>> subElements = element.getSubElements();
        
        serializer.startTag(null, elementName);
        
        // Attributes must come right after startTag and before any text or child, or the
        // serializer rejects them; entries with a null name or value are skipped.
        if(attrs!=null&&attrs.size()>0){
            for (String key : attrs.keySet()) {
                XmlAttribute attr = attrs.get(key);
                if(attr != null&&attr.getValue() !=null && attr.getName() != null){
                    serializer.attribute(null, attr.getName(), attr.getValue());
                }
            }
        }
        
        if(value != null){
            // The serializer escapes markup characters in the value, so the text is written
            // literally.
            serializer.text(value);
        }
        
        if(subElements != null && subElements.size()>0){
            // Children are written group by group, so siblings that were interleaved by name come
            // out regrouped.
            for(String name : subElements.keySet()){
                List<XmlElement> eles = subElements.get(name);
                if(eles != null && eles.size()>0){
                    for(XmlElement subEle: eles){
                        writeElement(serializer, subEle);
                    }
                    
                }
                
            }
        }
        
        serializer.endTag(null, elementName);
    }
}
