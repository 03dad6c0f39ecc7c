/*
 * Reads an EPUB package (OPF) document through a streaming XML parser and fills three results:
 * book metadata, the manifest of items, and the spine reading order. Parsing is driven by
 * callbacks: xmlTagStart, xmlTagEnd and xmlData share a top-level readState that records which
 * section is open. Inside metadata, a second readSubState records which Dublin Core element is
 * collecting text into metaDataBuilder. That text is stored when the element closes, and the
 * sub-state then drops back to the metadata level. The spine's toc reference is looked up in the
 * manifest, so the manifest must already have been read when the spine opens.
 */
package com.iflytek.epub.reader;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.epub.bean.EPubContainer;
import com.iflytek.epub.bean.OPFManifest;
import com.iflytek.epub.bean.OPFManifestItem;
import com.iflytek.epub.bean.OPFMetaData;
import com.iflytek.epub.bean.OPFSpine;
import com.iflytek.epub.bean.Pair;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class OPFReader extends BaseXMLReader {
    /**
     * Top-level section states; only one section is open at a time, and every section returns to
     * READ_STATE_NONE when its closing tag is seen.
     */
    private final int READ_STATE_NONE = 1;
    private final int READ_STATE_METADATA = 2;
    private final int READ_STATE_MANIFEST = 3;
    private final int READ_STATE_SPINE = 4;
    private final int READ_STATE_GUIDE = 5;
    private final int READ_STATE_TOUR = 6;

    /**
     * Shared by the start, end and data callbacks; it decides which handler a tag or text chunk
     * reaches.
     */
    private int readState = READ_STATE_NONE;

    private static final int READ_SUBSTATE_NONE = 1;
    private static final int READ_SUBSTATE_METADATA = 2;
    private static final int READ_SUBSTATE_AUTHOR = 3;
    private static final int READ_SUBSTATE_AUTHOR2 = 4;
    private static final int READ_SUBSTATE_TITLE = 5;
    private static final int READ_SUBSTATE_SUBJECT = 6;
    private static final int READ_SUBSTATE_LANGUAGE = 7;
    private static final int READ_SUBSTATE_IDENTIFIER = 8;

    /**
     * Meaningful only while readState is READ_STATE_METADATA; it goes NONE, then METADATA at the
     * metadata tag, then one of the text-collecting values per child element.
     */
    private int readSubState = READ_SUBSTATE_NONE; 

    private final EPubContainer container;
    private OPFMetaData opfMetaData = new OPFMetaData();
    /**
     * Accumulates character data for the current metadata element, because the parser may deliver
     * one element's text across several xmlData calls.
     */
    private StringBuilder metaDataBuilder = new StringBuilder();
    private OPFSpine opfSpine = new OPFSpine();

    public OPFMetaData getOpfMetaData() {
        return opfMetaData;
    }

    public OPFSpine getOpfSpine() {
        return opfSpine;
    }

    public OPFManifest getManifest() {
        return manifest;
    }

    private OPFManifest manifest = new OPFManifest();

    public static final String METADATA = "metadata";
    public static final String DC_METADATA = "dc-metadata";
    public static final String SPINE = "spine";
    public static final String MANIFEST = "manifest";

    public static final String ITEMREF = "itemref";
    public static final String ITEM = "item";

    public static final String GUIDE = "guide";
    public static final String REFERENCE = "reference";
    public static final String TOUR = "tour";
    public static final String SITE = "site";

    public static final String AUTHOR_ROLE = "aut";

    public static final String META = "meta";
    public static final String COVER = "cover";
    public static final String COVER_IMAGE = "other.ms-coverimage-standard";

    public OPFReader(EPubContainer container) {
        this.container = container;
    }

    /**
     * Accepts the plain tag, the OPF-namespaced form, or the older dc-metadata name; callers pass
     * an already lowercased name.
     */
    private boolean isMetadataTag(String localName) {
        boolean result = TextUtils.equals(localName, METADATA)
                || testTag(this, "http://www.idpf.org/2007/opf", METADATA, localName)
                || TextUtils.equals(DC_METADATA, localName);

        if (METADATA.equals(localName)) {
            Log.d("OPFReader", "result: " + result);
        }

        return result;
    }

    /**
     * Returns true only when both the chunked file read and the parser's final check succeed; the
     * spine's rootPath is set to the directory that holds the OPF file.
     */
    public boolean parse() {
        prepare();

        File oefFile = container.getAbsoluteOpfFile();
        opfSpine.rootPath = oefFile.getParent();

        final XMLParser parser = new XMLParser();
        parser.init();
        parser.setEPubReader(this);
        // The parser must be initialised, given this reader and checked before any data is fed to
        // it.
        parser.checkParseBefore();

        boolean result = FileUtils.readFile(oefFile, new FileUtils.OnFileDataListener() {
            @Override
            public boolean onData(byte[] data, int start, int len, boolean over) {
                // Each chunk goes straight to the parser, and its boolean result is handed back to
                // readFile; over marks the final chunk.
                return parser.parse(data, len, over);
            }
        });

        // Run after all chunks have been delivered, so it reflects the whole document.
        boolean b = parser.checkParseAfter();

        parser.close();

        printParseResult();

        return b && result;
    }

    private void printParseResult() {
        Log.d("OPFReader", opfMetaData.toString());
        Log.d("OPFReader", opfSpine.toString());
        Log.d("OPFReader", manifest.toString());
    }

    @Override
    public void xmlTagStart(XmlElement element, String localName, Map<String, String> attrs) {
        // A tag without a name is ignored and leaves both states unchanged.
        if (localName == null) {
            return;
        }

        // Lowercasing lets tags such as "Manifest" or "SPINE" match the lowercase constants.
        localName = localName.toLowerCase();
        // In READ_STATE_NONE, the opening tag chooses the section; in the other states, only the
        // expected child tag is acted on, and anything else is ignored.
        switch(readState) {
        case READ_STATE_NONE:
            if (testOPFTag(this, MANIFEST, localName)) {
                readState = READ_STATE_MANIFEST;
            } else if (testOPFTag(this, SPINE, localName)) {

                // read the "toc" attribute
                final String ncxReference = attributeValue(attrs, "toc");
                // The toc attribute holds a manifest item id, and that item's href becomes
                // tocFile; if the attribute is missing or the id is not found, tocFile is left as
                // it was.
                if (ncxReference != null) {
                    final OPFManifestItem item = manifest.findById(ncxReference);
                    if (item != null) {
                        opfSpine.tocFile = item.href;
                    }
                }
                opfSpine.attrs = attrs;

                readState = READ_STATE_SPINE;
            } else if (testOPFTag(this, GUIDE, localName)) {
                readState = READ_STATE_GUIDE;
            } else if (testOPFTag(this, TOUR, localName)) {
                readState = READ_STATE_TOUR;
            } else if (isMetadataTag(localName)) {
                Log.d("OPFReader", "到了metadata节点");

                readState = READ_STATE_METADATA;
                opfMetaData.attrs = attrs;

                // The same metadata tag is forwarded so that readSubState moves from NONE to
                // METADATA.
                onMetadataStart(element, localName, attrs);
            }
            break;
        case READ_STATE_METADATA:
            onMetadataStart(element, localName, attrs);
            break;
        case READ_STATE_MANIFEST:
            if (testOPFTag(this, ITEM, localName)) {
                // Each item is parsed with the OPF file's directory as its base path.
                OPFManifestItem item = OPFManifestItem.parse(container.getAbsoluteOpfFile().getParent(), attrs);
                manifest.addItem(item);
            }
            break;
        case READ_STATE_SPINE:
            if (testOPFTag(this, ITEMREF, localName)) {
                OPFSpine.OPFSpineItemref itemref = OPFSpine.OPFSpineItemref.parse(attrs);
                opfSpine.addSpineItemref(itemref);
            }
            break;

        case READ_STATE_GUIDE:
            if (testOPFTag(this, REFERENCE, localName)) {
                final String type = attributeValue(attrs, "type");
                final String title = attributeValue(attrs, "title");
                final String href = attributeValue(attrs, "href");
            }
            break;
        }
    }

    /**
     * Sub-states other than NONE and METADATA have no case here, so a tag that opens while text is
     * being collected is ignored.
     */
    private void onMetadataStart(XmlElement element, String localName, Map<String, String> attrs) {
        switch(readSubState) {
        case READ_SUBSTATE_NONE:
            if (isMetadataTag(localName)) {
                readSubState = READ_SUBSTATE_METADATA;
            }
            break;
        case READ_SUBSTATE_METADATA:
            if (testDCTag(this, "title", localName)) {
                readSubState = READ_SUBSTATE_TITLE;
            }
            else if (testDCTag(this, "creator", localName)) {
                // A creator without a role goes to addAuthor2, and one with any role goes to
                // addAuthor; the role's value is not compared.
                String role = attributeValue(attrs, "role");
                if (StringUtils.isBlank(role)) {
                    readSubState = READ_SUBSTATE_AUTHOR2;
                }
                else {
                    readSubState = READ_SUBSTATE_AUTHOR;
                }
            }
            else if (testDCTag(this, "subject", localName)) {
                readSubState = READ_SUBSTATE_SUBJECT;
            }
            else if (testDCTag(this, "language", localName)) {
                readSubState = READ_SUBSTATE_LANGUAGE;
            } else if (testDCTag(this, "identifier", localName)) {
                readSubState = READ_SUBSTATE_IDENTIFIER;
                // The scheme is read as a namespaced OPF attribute and kept until the identifier
                // closes; a missing scheme becomes "EPUB-NOSCHEME".
                myIdentifierScheme = attributeValue(new NamePredicate.FullNamePredicate(this, "http://www.idpf.org/2007/opf", "scheme"), attrs);
                if (myIdentifierScheme == null) {
                    myIdentifierScheme = "EPUB-NOSCHEME";
                }
            } else if (testTag(this, "http://www.idpf.org/2007/opf", META, localName)) {
                final String opfName = attributeValue(attrs, "name");
                final String opfContent = attributeValue(attrs, "content");
                // The calibre series checks compare against the name attribute.
                if (opfName != null && opfContent != null) {
                    // Setting the series title keeps the current index, and setting the index
                    // keeps the current title, so the two meta tags can appear in either order and
                    // both values survive.
                    if (TextUtils.equals(opfName, "calibre:series") || isNSName(this, opfName, "series", "http://calibre.kovidgoyal.net/2009/metadata")) {
                        opfMetaData.setSeries(opfContent, opfMetaData.myIndexInSeries);
                    } else if (TextUtils.equals(opfName, "calibre:series_index") || isNSName(this, opfName, "series_index", "http://calibre.kovidgoyal.net/2009/metadata")) {
                        opfMetaData.setSeries(opfMetaData.mySeriesTitle, opfContent);
                    }
                }
                // Only tags whose local name is exactly meta are also added to the generic meta
                // list.
                if (opfName != null && opfContent != null && META.equalsIgnoreCase(localName)) {
                    opfMetaData.addMeta(opfName, opfContent);
                }
            } else if (META.equalsIgnoreCase(localName)) {
                final String opfName = attributeValue(attrs, "name");
                final String opfContent = attributeValue(attrs, "content");
                if (opfName != null && opfContent != null) {
                    opfMetaData.addMeta(opfName, opfContent);
                }
            }

            break;
        }
    }

    @Override
    public void xmlTagEnd(XmlElement element, String localName) {
        // Lowercased for the same constant comparisons as in xmlTagStart.
        localName = localName.toLowerCase();

        switch(readState) {
        case READ_STATE_NONE:
            break;
        case READ_STATE_METADATA:
            // onMetadataEnd runs first so the sub-state resets to NONE at the closing metadata
            // tag, and only then does the section close.
            if (isMetadataTag(localName)) {
                onMetadataEnd(element, localName);
                readState = READ_STATE_NONE;
            } else {
                onMetadataEnd(element, localName);
            }
            break;
        case READ_STATE_SPINE:
            if (testOPFTag(this, SPINE, localName)) {
                readState = READ_STATE_NONE;
            }
            break;
        case READ_STATE_MANIFEST:
            if (testOPFTag(this, MANIFEST, localName)) {
                readState = READ_STATE_NONE;
            }
            break;
        case READ_STATE_GUIDE:
            if (testOPFTag(this, GUIDE, localName)) {
                readState = READ_STATE_NONE;
            }
            break;
        case READ_STATE_TOUR:
            if (testOPFTag(this, TOUR, localName)) {
                readState = READ_STATE_NONE;
            }
            break;
        }
    }

    /**
     * Stores the buffered text according to the sub-state, then clears the buffer and returns the
     * sub-state to METADATA; the NONE case and the closing metadata tag return before that reset.
     */
    private void onMetadataEnd(XmlElement element, String localName) {
        final String data = metaDataBuilder.toString();
        switch(readSubState) {
        case READ_SUBSTATE_IDENTIFIER:
            // StringBuilder.toString never yields null, so an element with no text is stored as an
            // empty string.
            if (data != null) {
                opfMetaData.addUid(myIdentifierScheme, data);
            }
            break;
        case READ_SUBSTATE_NONE:
            return;
        case READ_SUBSTATE_METADATA:
            if (isMetadataTag(localName)) {
                readSubState = READ_SUBSTATE_NONE;
                return;
            }
            // Closing tags of unrecognised children, such as meta, fall through to the reset below
            // and leave the sub-state at METADATA.
            break;
        case READ_SUBSTATE_AUTHOR:
            if (data != null) {
                opfMetaData.addAuthor(data);
            }
            break;
        case READ_SUBSTATE_AUTHOR2:
            if (data != null) {
                opfMetaData.addAuthor2(data);
            }
            break;
        case READ_SUBSTATE_TITLE:
            if (data != null) {
                opfMetaData.title = data;
            }
            break;
        case READ_SUBSTATE_SUBJECT:
            if (data != null) {
                opfMetaData.subject = data;
            }
            break;
        case READ_SUBSTATE_LANGUAGE:
            if (data != null) {

                // keep only the primary language code, e.g. "zh" from "zh-CN" or "zh_CN"
                String lang = data;

                // For example, "pt_BR-x" becomes "pt_BR" after the '-' cut and then "pt" after the
                // '_' cut.
                int index = lang.indexOf('-');
                if (index >= 0) {
                    lang = lang.substring(0, index);
                }
                index = lang.indexOf('_');
                if (index >= 0) {
                    lang = lang.substring(0, index);
                }

                opfMetaData.language = lang;
                // The untrimmed text is kept alongside the short code.
                opfMetaData.rawLan = data;
            }
            break;
        }
        // Clearing here keeps one element's text from leaking into the next.
        metaDataBuilder.setLength(0);
        readSubState = READ_SUBSTATE_METADATA;
    }

    @Override
    public void xmlData(XmlElement element, String data) {
        // Text is kept only in the text-bearing sub-states, so whitespace between elements and
        // text of unrecognised tags is discarded.
        if (readState == READ_STATE_METADATA) {
            if (NumberUtils.isIn(readSubState, READ_SUBSTATE_AUTHOR, READ_SUBSTATE_AUTHOR2, READ_SUBSTATE_SUBJECT, READ_SUBSTATE_LANGUAGE, READ_SUBSTATE_TITLE, READ_SUBSTATE_IDENTIFIER)) {
                metaDataBuilder.append(data);
            }
        }
    }

    private List<Pair<String, String>> myGuideTOC;
    private List<Pair<String, String>> myTourTOC;
    /**
     * Set when an identifier opens and read when it closes, so it always belongs to the most
     * recent identifier.
     */
    private String myIdentifierScheme;
}
