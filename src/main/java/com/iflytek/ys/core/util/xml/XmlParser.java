/*
 * Turns an XML string into an XmlDoc tree, or pulls the text of chosen tags, using the platform
 * pull parser. parse makes the first start tag the root, and parserXmlTag recursively consumes
 * events down to the matching end tag, adding attributes, text and children. The last fully parsed
 * string and its XmlDoc sit in static fields behind synchronized accessors, and the same string
 * again returns that same instance without parsing.
 */
package com.iflytek.ys.core.util.xml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <strong>xml文档解析类</strong>
 */
public class XmlParser {
    private static String mLastXmlStr = null;
    private static XmlDoc mLastXmlDoc = null;
    private static final String DEFALT_CHARSET = "utf-8";

    /**
     * 解析xml字符串
     * 
     * @param xmlInfo
     *            xml字符串
     * @return 返回解析后的XmlDoc
     */
    public static XmlDoc parse(String xmlInfo) {
        // A cache hit returns the very object handed out before, so edits an earlier caller made
        // to it show here.
        XmlDoc doc = getCache(xmlInfo);

        // On a caught exception the partly built doc is returned and not cached.
        if (doc == null) {
            doc = new XmlDoc();
            XmlPullParser xmlPullPaser = Xml.newPullParser();
            try {
        	ByteArrayInputStream input = new ByteArrayInputStream(xmlInfo.getBytes());
                xmlPullPaser.setInput(input, DEFALT_CHARSET);
                int eventType = xmlPullPaser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // parserXmlTag returns at the root's end tag; a later start tag would
                        // replace the root through addRoot.
                        doc.addRoot(xmlPullPaser.getName());
                        parserXmlTag(xmlPullPaser, doc.getRoot());
                        break;
                    default:
                        break;
                    }

                    eventType = xmlPullPaser.next();
                }

                setCache(doc, xmlInfo);
                
                input.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
        	e.printStackTrace();
            }
        }

        return doc;
    }

    /**
     * 当数据太大,全部解析到内存,解析很耗资源的时候需要使用获取特定节点信息解析
     * 
     * @param xmlInfo
     * @param names
     * @return 各个节点对应的文本值
     */
    public static String[] getElementText(String xmlInfo, String[] names) {
        String[] result = null;
        // A null names array yields null; otherwise each slot stays null until its tag is found.
        if(names != null){
            result = new String[names.length];
            XmlPullParser xmlPullPaser = Xml.newPullParser();
            try {
        	ByteArrayInputStream input = new ByteArrayInputStream(xmlInfo.getBytes());
                xmlPullPaser.setInput(input, DEFALT_CHARSET);
                int eventType = xmlPullPaser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xmlPullPaser.getName();
                    
                    // Text and document events have no name and are passed over by the else
                    // branch.
                    if(tagName != null && tagName.length()>0){
                        switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Each start tag is tested against every requested name, and a later
                            // occurrence overwrites an earlier result. Example: names {"a","b"} on
                            // <r><a>1</a><b>2</b></r> stores "1" at <a>, then returns {"1","2"} as
                            // soon as <b>, the last name, is read; if the last name appears first,
                            // the other slots stay null.
                            for(int i = 0;i < names.length;i++){
                                if (tagName.equals(names[i])) {
                                        result[i] = getTextValue(xmlPullPaser, names[i]);
                                    
                                    if(i ==names.length-1){
                                        return result;
                                    }
                                }       
                            }
                            
                            break;
                        default:
                            break;
                        }
                            
                        eventType = xmlPullPaser.next();
                    }else{
                        eventType = xmlPullPaser.next();
                    }
                }    
                
                input.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
        	e.printStackTrace();
            }
        }

        return result;
    }
    
    /**
     * Advances from the start tag to the first text event and returns its text, or to the end tag
     * of the same name and returns null as for <a/>; for <a><b>x</b></a> it returns "x".
     */
    private static String getTextValue(XmlPullParser parser, String tag) throws XmlPullParserException, IOException{
        String result = null;
        
        while(true){
            if(parser.getEventType() == XmlPullParser.TEXT){
                result = parser.getText();
                break;
            }else if (parser.getName() != null && parser.getName().equals(tag) && (parser.getEventType() ==XmlPullParser.END_TAG)){
                break;
            }
            
            parser.next();
        }

        return result;
    }

    /**
     * 上一次XML
     */
    private synchronized static XmlDoc getCache(String newXmlInfo) {
        // Compares by content, so an equal string in a different object also hits.
        if (mLastXmlStr != null && mLastXmlStr.equals(newXmlInfo)) {
            return mLastXmlDoc;
        }

        return null;
    }

    /**
     * 设置上一次存储的XML
     * 
     * @param doc
     */
    private synchronized static void setCache(XmlDoc doc, String xmlStr) {
        mLastXmlDoc = doc;
        mLastXmlStr = xmlStr;
    }

    /**
     * 解析标签
     * 
     * @param parser
     * @param element
     */
    private static void parserXmlTag(XmlPullParser parser, XmlElement element) throws XmlPullParserException,
            IOException {
        // Attributes are read while the parser is still on the start tag, the only event where
        // getAttributeCount reports them.
        parserXmlAttribute(parser, element);
        
        int eventType = parser.next();

        // Recursion consumes each child's events up to its own end tag, so the END_TAG reached
        // here belongs to this element.
        while (eventType != XmlPullParser.END_TAG) {
            switch (eventType) {
            case XmlPullParser.TEXT:
                // Each text run overwrites the value, so the last one before the end tag is kept;
                // whitespace between child tags also counts, e.g. "<r><a/>\n</r>" gives r the
                // value "\n".
                element.setValue(parser.getText());
                break;
            case XmlPullParser.START_TAG:
                XmlElement subEle = element.addSubElement(parser.getName());
                parserXmlTag(parser, subEle);
                break;
            
            }
            eventType = parser.next();
        }
    }

    /**
     * 解析属性
     * 
     * @param parser
     * @param element
     */
    private static void parserXmlAttribute(XmlPullParser parser, XmlElement element) {
        int attributeCount = parser.getAttributeCount();
        
        for (int i = 0; i < attributeCount; i++) {
            String attributeName = parser.getAttributeName(i);
            String attributeValue = parser.getAttributeValue(i);
            element.addAttribute(attributeName, attributeValue);
        }
       
    }
}
