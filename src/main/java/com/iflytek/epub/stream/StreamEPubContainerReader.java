/*
 * Reads META-INF/container.xml through an IEPubItemReader and records the OPF package path it
 * names into an EPubContainer. parse() reads the item in chunks with FileUtils.readFile and feeds
 * them to an XMLParser, which calls back into onXmlElementStart because this object is set as its
 * reader. The container is created in the constructor, so getContainer() is never null. Its OPF
 * path stays unset until a matching rootfile element is seen.
 */
package com.iflytek.epub.stream;

import com.iflytek.epub.bean.EPubContainer;
import com.iflytek.epub.reader.XMLReader;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;

import java.io.InputStream;
import java.util.Map;

/**
 * EPUB container.xml文件读取器
 */
public class StreamEPubContainerReader extends XMLReader {
    private final String mEPubPath;
    private final IEPubItemReader mReader;
    private EPubContainer mContainer;

    public StreamEPubContainerReader(IEPubItemReader reader, String epubPath) {
        this.mEPubPath = epubPath;
        this.mReader = reader;
        this.mContainer = new EPubContainer(epubPath);
    }

    public EPubContainer getContainer() {
        return this.mContainer;
    }

    /**
     * 解析EPUB container.xml文件
     *
     * @return boolean
     */
    public boolean parse() {
        InputStream iStream = null;
        try {
            iStream = mReader.getEPubItem("META-INF/container.xml");
            if (null == iStream) {
                return false;
            }

            // The reported size drives the chunked read below, so a size of zero or less ends
            // parsing as a failure.
            long totalLen = mReader.getFileSize("META-INF/container.xml");
            if (totalLen <= 0) {
                return false;
            }

            XMLParser xmlParser = new XMLParser();
            // The parser must have this object as its reader before any data arrives, so that
            // element callbacks reach onXmlElementStart. checkParseBefore runs before the first
            // chunk, and checkParseAfter runs after the last one.
            xmlParser.setEPubReader(this);
            xmlParser.init();
            xmlParser.checkParseBefore();

            boolean ret = FileUtils.readFile(iStream, totalLen, new FileUtils.OnFileDataListener() {
                @Override
                public boolean onData(byte[] buffer, int offset, int count, boolean isFinish) {
                    // Only buffer and count reach the parser, and isFinish marks the last chunk.
                    // The parser's result becomes the listener's return value.
                    return xmlParser.parse(buffer, count, isFinish);
                }
            });
            boolean checkOK = xmlParser.checkParseAfter();
            xmlParser.close();
            // Success needs both the read loop and the after-parse check to pass. A true result
            // does not by itself mean that an OPF path was found.
            return ret && checkOK;
        } catch (Throwable e) {
            return false;
        } finally {
            FileUtils.closeObj(iStream);
        }
    }

    @Override
    public void onXmlElementStart(XmlElement node, String name,
                                  Map<String, String> attrs) {
        boolean go = false;
        // Only a rootfile whose parent is rootfiles and whose grandparent is container qualifies,
        // with each tag compared case-insensitively. For example, container > rootfiles > rootfile
        // matches, but a rootfile directly under container does not.
        if ("rootfile".equalsIgnoreCase(name.toLowerCase())) {
            XmlElement p1 = node.parent;
            if (null != p1) {
                if ("rootfiles".equalsIgnoreCase(p1.tag)) {
                    XmlElement p2 = p1.parent;
                    if (null != p2) {
                        if ("container".equalsIgnoreCase(p2.tag)) {
                            go = true;
                        }
                    }
                }
            }
        }

        if (go) {
            String val = ListUtils.findFromMap(attrs, "full-path");
            // A full-path that does not end in the exact suffix .opf is skipped. When several
            // rootfiles match, the last one read sets the path.
            if (null != val && val.endsWith(".opf")) {
                this.mContainer.setOpfFilePath(val);
            }
        }

    }

    @Override
    public void onXmlElementData(XmlElement node, String data) {
    }

    @Override
    public void onXmlElementEnd(XmlElement node, String name) {
    }

}
