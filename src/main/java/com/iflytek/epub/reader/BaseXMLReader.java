/*
 * Adds XML namespace tracking on top of XMLReader's element callbacks and hands elements to
 * subclasses through xmlTagStart, xmlTagEnd and xmlData. Each element start pushes a prefix-to-URI
 * map that inherits the enclosing element's map and adds its own xmlns: declarations. Each end
 * pops that map after the subclass has seen the event. Static helpers test whether a tag belongs
 * to the OPF or Dublin Core namespaces and read attributes. prepare() must be called before
 * parsing, since the stack is created there.
 */
package com.iflytek.epub.reader;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.ListUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public abstract class BaseXMLReader extends XMLReader {

	protected static boolean testOPFTag(BaseXMLReader reader, String tag, String name) {
		// A case-insensitive match on the bare local name is accepted without any namespace check;
		// otherwise the tag must resolve to the OPF namespace.
		return tag.equalsIgnoreCase(name) || testTag(reader, "http://www.idpf.org/2007/opf", tag, name);
	}

	protected static boolean testDCTag(BaseXMLReader reader, String tag, String name) {
		// Two Dublin Core namespace URIs are accepted, so tags in either namespace qualify.
		return testTag(reader, "http://purl.org/dc/elements/1.1/", tag, name) ||
				testTag(reader, "http://purl.org/metadata/dublin_core", tag, name);
	}

	protected static boolean testTag(BaseXMLReader reader, String namespace, String nameWithoutPrefix, String name) {
		if (TextUtils.equals("title", nameWithoutPrefix)) {
			Log.d("", "");
		}

		// An unprefixed tag is checked against the URI stored for the empty prefix, which
		// prepareNamespace records only from an attribute named exactly "xmlns:".
		if (TextUtils.equals(nameWithoutPrefix, name)) {
			String ns = reader.getNamespace("");
			return ns != null && TextUtils.equals(namespace, ns);
		}

		final int len = nameWithoutPrefix.length();
		final int l = name.length();
		// A prefixed name needs at least one prefix character plus the colon: for "title",
		// "dc:title" (8 chars) passes this check and ":title" (6 chars) fails.
		if (l < len + 2) {
			return false;
		}
		// For "dc:title" the colon sits at index 8-5-1=2, so the prefix looked up is "dc".
		if (name.endsWith(nameWithoutPrefix) && name.charAt(l - len - 1) == ':') {
			String ns = reader.getNamespace(name.substring(0, l - len - 1));
			return ns != null && TextUtils.equals(namespace, ns);
		}
		return false;
	}

	public boolean isNSName(BaseXMLReader reader, String fullName, String nameWithoutPrefix, String ns) {
		boolean ret = false;
		// px is the colon's expected index: for "opf:item" and "item" it is 8-4-1=3. px must be
		// above 0, which rejects an empty prefix.
		int px = fullName.length() - nameWithoutPrefix.length() - 1;
		if (px > 0 && fullName.charAt(px) == ':' && fullName.endsWith(nameWithoutPrefix)) {
			String tagNS = reader.getNamespace(fullName.substring(0, px));
			if (null != tagNS) {
				ret = TextUtils.equals(tagNS, ns);
			}
		}
		return ret;
	}

    protected static String attributeValue(Map<String, String> attributes, String name) {
        return ListUtils.findFromMap(attributes, name);
    }

	/**
	 * Returns the value of the first key the predicate accepts, in the map's iteration order; with
	 * several matching keys, which one wins depends on the map type.
	 */
	protected static String attributeValue(NamePredicate namePredicate,
	                                     Map<String,String> attributes) {
		
        if (null == attributes) {
            return null;
        }
		
		String name = null;
		final Iterator<String> keys = attributes.keySet().iterator();
		while(keys.hasNext()) {
			final String key = keys.next();
			
			if(namePredicate.accepts(key)) {
				name = key;
				break;
			}
		}
		
    	return null != name ? attributes.get(name) : null;
    }


    public static final String decodeHtmlUrl(String urlEncodeCode){
        String url=null;
        try {
            // Decodes %xx escapes and turns '+' into a space; any failure, including a null input,
            // leaves the result null.
            url=URLDecoder.decode(urlEncodeCode,"UTF-8");
        } catch (Exception e){}
        return url;
    }
    
    
	/**
	 * Namespace scopes, one map per open element; the top of the stack is the innermost element's
	 * view.
	 */
	private Stack<Map<String,String> > namespaceStack;
    
    protected void prepare() {
    	namespaceStack = new Stack<Map<String,String> >();
    }
        
	private void prepareNamespace(Map<String,String> attributes) {
		Map<String,String> map = new HashMap<String,String>();
		
		// Copies the parent scope so that inner declarations can override a prefix without
		// changing the outer map that is restored on pop.
		if(!namespaceStack.isEmpty()) {								
			map.putAll(namespaceStack.peek());
		}
		
		if(null != attributes) {
			final Set<String> keys = attributes.keySet();
			for(String key : keys) {
				if(key.startsWith("xmlns:")) {
					int start = "xmlns:".length();
					// Only keys of the form xmlns:prefix are read, so "xmlns:dc" maps prefix "dc"
					// to its URI.
					String prefix = key.length() == start ? "" : key.substring(start);
					String ns = attributes.get(key);
					map.put(prefix, ns);
				}
			}			
		}
		
		namespaceStack.push(map);
	}

    /**
     * 进入元素事件
     *
     * @param parent 父元素或父节点
     * @param tag 元素名
     * @param attributes 属性表
     */
    protected abstract void xmlTagStart(XmlElement parent, String tag, Map<String,String> attributes);

    /**
     * 退出元素事件
     *
     * @param parent 父元素或父节点
     * @param tag 元素名
     */
    protected abstract void xmlTagEnd(XmlElement parent, String tag);

    /**
     * XML数据事件
     *
     * @param parent 父元素或父节点
     * @param dataString 数据
     */
    protected abstract void xmlData(XmlElement parent, String dataString);

    @Override
	public final void onXmlElementStart(XmlElement parent, String tag, Map<String, String> attributes) {
		// The scope is pushed before the subclass runs, so the tag's own prefix declarations are
		// already visible to testTag.
		prepareNamespace(attributes);
		xmlTagStart(parent, tag, attributes);		
	}

	@Override
	public final void onXmlElementEnd(XmlElement parent, String tag) {
		xmlTagEnd(parent, tag);		
		// Popping after xmlTagEnd keeps the element's scope available during the subclass's end
		// handling. Every start needs a matching end to keep the stack aligned with the open
		// elements.
		namespaceStack.pop();			
	}

	@Override
	public final void onXmlElementData(XmlElement parent, String data) {
		xmlData(parent, data);		
	}

    public Map<String,String> getNamespace() {
    	// Stack.peek throws EmptyStackException when called outside any element.
    	return namespaceStack.peek();  
    }

	public String getNamespace(String prefix) {
		return getNamespace().get(prefix);
	}

}
