/*
 * Parses an EPUB package (OPF) document into three result objects: metadata, spine and manifest,
 * read through the getters after parse returns. parse() opens the OPF item named by the container
 * and feeds its bytes in chunks to an XMLParser, which calls back xmlTagStart, xmlData and
 * xmlTagEnd on this object. readState records which top-level section is open. Inside metadata,
 * readSubState records which Dublin Core element is collecting text into metaDataBuilder, and that
 * element's closing tag writes the buffered text into OPFMetaData. The spine's toc reference is
 * resolved against items already in the manifest, so the manifest has to come before the spine in
 * the document.
 */
package com.iflytek.epub.stream;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.epub.bean.EPubContainer;
import com.iflytek.epub.bean.OPFManifest;
import com.iflytek.epub.bean.OPFManifestItem;
import com.iflytek.epub.bean.OPFMetaData;
import com.iflytek.epub.bean.OPFSpine;
import com.iflytek.epub.bean.Pair;
import com.iflytek.epub.reader.BaseXMLReader;
import com.iflytek.epub.reader.NamePredicate;
import com.iflytek.epub.utils.Util;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class StreamOPFReader extends BaseXMLReader {

	private final int READ_STATE_NONE = 1;

	private final int READ_STATE_METADATA = 2;

	private final int READ_STATE_MANIFEST = 3;

	private final int READ_STATE_SPINE = 4;

	private final int READ_STATE_GUIDE = 5;

	private final int READ_STATE_TOUR = 6;

	/**
	 * A section state returns to NONE only on the closing tag of that same section, so tags nested
	 * inside a section never change it.
	 */
	private int readState = READ_STATE_NONE;// 这个状态的作用在于区分
											// <metadata>标签内的标签与manisfest内的标签

	private final static int READ_SUBSTATE_NONE = 1;

	private final static int READ_SUBSTATE_METADATA = 2;

	private final static int READ_SUBSTATE_AUTHOR = 3;

	private final static int READ_SUBSTATE_AUTHOR2 = 4;

	private final static int READ_SUBSTATE_TITLE = 5;

	private final static int READ_SUBSTATE_SUBJECT = 6;

	private final static int READ_SUBSTATE_LANGUAGE = 7;

	private final static int READ_SUBSTATE_IDENTIFIER = 8;

	/**
	 * Only meaningful while readState is METADATA: NONE until the metadata tag opens, METADATA
	 * between child elements, and one of the text sub-states while a recognised child element is
	 * open.
	 */
	private int readSubState = READ_SUBSTATE_NONE;

	private OPFMetaData opfMetaData = new OPFMetaData();
	/**
	 * Collects the character data of the current metadata child across any number of xmlData
	 * calls; it is cleared each time a child element closes.
	 */
	private StringBuilder metaDataBuilder = new StringBuilder();

	private OPFSpine opfSpine = new OPFSpine();
	private OPFManifest manifest = new OPFManifest();

	private List<Pair<String, String>> myGuideTOC;
	private List<Pair<String, String>> myTourTOC;

	/**
	 * Set when a dc:identifier opens and consumed by onMetadataEnd when it closes.
	 */
	private String myIdentifierScheme;

	public final static String METADATA = "metadata";

	public final static String MANIFEST = "manifest";

	public final static String SPINE = "spine";

	/* elements in guide */
	public final static String GUIDE = "guide";
	public final static String REFERENCE = "reference";

	public final static String TOUR = "tour";
	public final static String SITE = "site";

	public final static String META = "meta";
	public final static String DC_METADATA = "dc-metadata";

	public final static String ITEM = "item";

	public final static String ITEMREF = "itemref";

	public final static String COVER = "cover";

	public final static String COVER_IMAGE = "other.ms-coverimage-standard";

	public final static String AUTHOR_ROLE = "aut";

	private final EPubContainer mContainer;
	private final IEPubItemReader mReader;

	public StreamOPFReader(EPubContainer container, IEPubItemReader reader) {
		mContainer = container;
		mReader = reader;
	}

	public OPFMetaData getOpfMetaData() {
		return opfMetaData;
	}

	public OPFSpine getOpfSpine() {
		return opfSpine;
	}

	public OPFManifest getManifest() {
		return manifest;
	}

	/**
	 * Accepts plain "metadata", an OPF-namespaced metadata tag checked through testTag, or the
	 * legacy "dc-metadata"; callers pass the tag already lower-cased.
	 */
	private boolean isMetadataTag(final String localTag) {
		boolean isMetadata = TextUtils.equals(localTag, METADATA)
				|| testTag(this, "http://www.idpf.org/2007/opf", METADATA, localTag)
				|| TextUtils.equals(DC_METADATA, localTag);

		if (METADATA.equals(localTag)) {
			Log.d("OPFReader", "result: " + isMetadata);
		}
		return isMetadata;
	}

	/**
	 * Returns false without parsing when the stream is null or the reported size is zero or less.
	 * Otherwise it is true only if both the chunked read and the parser's final check succeed.
	 * Results go into the existing fields rather than being returned.
	 */
	public boolean parse() {
		super.prepare();
		boolean success = false;
		String opfFilePah = mContainer.getOpfFilePath();
		final InputStream ins = mReader.getEPubItem(opfFilePah);
		if (null == ins) {
			FileUtils.closeObj(ins);
			return success;
		}
		try {
			long opfFileSize = mReader.getFileSize(opfFilePah);
			if (opfFileSize <= 0) {
				return success;
			}

			// The spine keeps the OPF's parent directory as its root path, so relative hrefs in
			// the package can be resolved against the OPF location.
			this.opfSpine.rootPath = Util.getParent(opfFilePah);

			// -------------------------------------------------------------------------
			// 使用自己的xml解析器
			final XMLParser parser = new XMLParser();
			parser.init();
			parser.setEPubReader(this);

			parser.checkParseBefore();

			// readFile hands the stream over in chunks, and each chunk goes straight into the same
			// parser instance along with the total size and the check-fail flag.
			success = FileUtils.readFile(ins, opfFileSize, new FileUtils.OnFileDataListener() {
				@Override
				public boolean onData(byte[] data, int offset, int totalSize, boolean checkFail) {
					return parser.parse(data, totalSize, checkFail);
				}
			});
			success = parser.checkParseAfter() && success;
			parser.close();
			// -------------------------------------------------------------------------

			printParseResult();
		} finally {
			// Runs on every exit from the try block, including the early return for a non-positive
			// size.
			FileUtils.closeObj(ins);
		}

		return success;
	}

	private void printParseResult() {
		Log.d("OPFReader", opfMetaData.toString());
		Log.d("OPFReader", opfSpine.toString());
		Log.d("OPFReader", manifest.toString());
	}

	/**
	 * The tag is lower-cased before every comparison, so matching ignores case. Each callback is
	 * routed by the current section state.
	 */
	@Override
	public void xmlTagStart(XmlElement xmlElement, String tag, Map<String, String> attributes) {
		if (tag == null) {
			return;
		}
		String localTag = tag.toLowerCase();
		switch (readState) {
		case READ_STATE_NONE:
			if (testOPFTag(this, MANIFEST, localTag)) {
				readState = READ_STATE_MANIFEST;
			} else if (testOPFTag(this, SPINE, localTag)) {
				// The spine's toc attribute holds a manifest id, so the lookup succeeds only for
				// items parsed earlier in the document. Otherwise tocFile stays unset.
				final String tocRef = attributeValue(attributes, "toc");
				if (tocRef != null) {
					OPFManifestItem tocItem = manifest.findById(tocRef);
					if (tocItem != null && StringUtils.isNotBlank(tocItem.href)) {
						opfSpine.tocFile = Util.urlDecode(tocItem.href);
					}
				}
				opfSpine.attrs = attributes;
				readState = READ_STATE_SPINE;
			} else if (testOPFTag(this, GUIDE, localTag)) {
				readState = READ_STATE_GUIDE;
			} else if (testOPFTag(this, TOUR, localTag)) {
				readState = READ_STATE_TOUR;
				break;
			} else if (isMetadataTag(localTag)) {

				Log.d("OPFReader", "到了metadata节点");

				readState = READ_STATE_METADATA;
				opfMetaData.attrs = attributes;
				// The metadata tag itself is forwarded as well, which moves readSubState from NONE
				// to METADATA so that later children are recognised.
				onMetadataStart(xmlElement, localTag, attributes);
			}
			break;
		case READ_STATE_METADATA:
			onMetadataStart(xmlElement, localTag, attributes);
			break;
		case READ_STATE_MANIFEST: {
			if (testOPFTag(this, ITEM, localTag)) {
				// Each manifest item is built with the OPF's parent directory as its base path.
				final OPFManifestItem item = OPFManifestItem.parse(Util.getParent(mContainer.getOpfFilePath()), attributes);
				manifest.addItem(item);
			}
		}
			break;
		case READ_STATE_SPINE: {
			if (testOPFTag(this, ITEMREF, localTag)) {
				OPFSpine.OPFSpineItemref itemref = OPFSpine.OPFSpineItemref.parse(attributes);
				opfSpine.addSpineItemref(itemref);
			}
		}
			break;
		case READ_STATE_GUIDE: {
			if (testOPFTag(this, REFERENCE, localTag)) {
				final String type = attributeValue(attributes, "type");
				final String title = attributeValue(attributes, "title");
				final String href = attributeValue(attributes, "href");
			}
		}
			break;
		}
	}

	/**
	 * In NONE, waits for the metadata tag. In METADATA, maps a Dublin Core child to its text
	 * sub-state. In any text sub-state, nested start tags are ignored until that child closes.
	 */
	private void onMetadataStart(XmlElement xmlElement, String localTag, Map<String, String> attributes) {

		switch (readSubState) {
		case READ_SUBSTATE_NONE:
			if (isMetadataTag(localTag)) {
				readSubState = READ_SUBSTATE_METADATA;
			}
			break;
		case READ_SUBSTATE_METADATA:
			if (testDCTag(this, "title", localTag)) {
				readSubState = READ_SUBSTATE_TITLE;
			} else if (testDCTag(this, "creator", localTag)) {
				// A creator with a blank role is stored through addAuthor2; any non-blank role,
				// whatever its value, goes through addAuthor.
				if (StringUtils.isBlank(attributeValue(attributes, "role"))) {
					readSubState = READ_SUBSTATE_AUTHOR2;
				} else {
					readSubState = READ_SUBSTATE_AUTHOR;
				}
			} else if (testDCTag(this, "subject", localTag)) {
				readSubState = READ_SUBSTATE_SUBJECT;
			} else if (testDCTag(this, "language", localTag)) {
				readSubState = READ_SUBSTATE_LANGUAGE;
			} else if (testDCTag(this, "identifier", localTag)) {
				readSubState = READ_SUBSTATE_IDENTIFIER;
				// The scheme is read as a namespaced opf:scheme attribute. When it is absent, the
				// fixed "EPUB-NOSCHEME" key is used so that addUid always receives a scheme.
				myIdentifierScheme = attributeValue(new NamePredicate.FullNamePredicate(this, "http://www.idpf.org/2007/opf", "scheme"),
						attributes);
				if (myIdentifierScheme == null) {
					myIdentifierScheme = "EPUB-NOSCHEME";
				}
			} else if (testTag(this, "http://www.idpf.org/2007/opf", META, localTag)) {
				String name = attributeValue(attributes, "name");
				String content = attributeValue(attributes, "content");
				if (name != null && content != null) {
					if (TextUtils.equals(name, "calibre:series")
							|| isNSName(this, name, "series", "http://calibre.kovidgoyal.net/2009/metadata")) {
						opfMetaData.setSeries(content, opfMetaData.myIndexInSeries);
					} else if (TextUtils.equals(name, "calibre:series_index")
							|| isNSName(this, name, "series_index", "http://calibre.kovidgoyal.net/2009/metadata")) {
						opfMetaData.setSeries(opfMetaData.mySeriesTitle, content);
					}
				}
				// Besides the series handling, a meta whose local tag is plain "meta" is also
				// recorded as a generic name/content pair.
				if (name != null && content != null && "meta".equalsIgnoreCase(localTag)) {
					opfMetaData.addMeta(name, content);
				}
			} else {
				// A meta tag that did not match the OPF namespace test is still recorded when it
				// has both a name and a content attribute.
				if ("meta".equalsIgnoreCase(localTag)) {
					String name = attributeValue(attributes, "name");
					String content = attributeValue(attributes, "content");
					if (name != null && content != null) {
						opfMetaData.addMeta(name, content);
					}
				}
			}
			break;
		}
	}

	@Override
	public void xmlTagEnd(XmlElement xmlElement, String tag) {
		String localTag = tag.toLowerCase();

		switch (readState) {
		case READ_STATE_METADATA:
			// onMetadataEnd runs before the state change so that closing the metadata tag also
			// resets readSubState to NONE.
			if (isMetadataTag(localTag)) {
				onMetadataEnd(xmlElement, localTag);
				readState = READ_STATE_NONE;
				break;
			}
			onMetadataEnd(xmlElement, localTag);
			break;
		case READ_STATE_MANIFEST:
			if (testOPFTag(this, MANIFEST, localTag)) {
				readState = READ_STATE_NONE;
			}
			break;
		case READ_STATE_SPINE:
			if (testOPFTag(this, SPINE, localTag)) {
				readState = READ_STATE_NONE;
			}
			break;
		case READ_STATE_GUIDE:
			if (testOPFTag(this, GUIDE, localTag)) {
				readState = READ_STATE_NONE;
			}
			break;
		case READ_STATE_TOUR:
			if (testOPFTag(this, TOUR, localTag)) {
				readState = READ_STATE_NONE;
			}
			break;
		}

	}

	/**
	 * Takes the buffered text, stores it according to the sub-state, then clears the buffer and
	 * returns to METADATA. Closing the metadata tag itself returns early with the sub-state set to
	 * NONE. The closing tag of an unrecognised child also clears the buffer.
	 */
	private void onMetadataEnd(XmlElement xmlElement, String localTag) {
		String text = metaDataBuilder.toString();

		switch (readSubState) {
		case READ_SUBSTATE_NONE:
			return;
		case READ_SUBSTATE_METADATA:
			if (isMetadataTag(localTag)) {
				readSubState = READ_SUBSTATE_NONE;
				return;
			}
			break;
		case READ_SUBSTATE_AUTHOR: {
			if (text != null) {
				opfMetaData.addAuthor(text);
			}
		}
			break;

		case READ_SUBSTATE_AUTHOR2: {
			if (text != null) {
				opfMetaData.addAuthor2(text);
			}
		}
			break;
		case READ_SUBSTATE_TITLE: {
			if (text != null) {
				opfMetaData.title = text;
			}
		}
			break;
		case READ_SUBSTATE_SUBJECT: {
			if (text != null) {
				opfMetaData.subject = text;
			}
		}
			break;
		case READ_SUBSTATE_LANGUAGE: {
			if (text != null) {
				// Keeps only the primary language subtag and leaves the full value in rawLan. For
				// example, "en-US" becomes "en" and "zh_CN" becomes "zh"; with "pt-BR_x", the cut
				// at '-' leaves "pt" and no '_' remains.
				String lang = text;
				int index = lang.indexOf('-');
				if (index >= 0) {
					lang = lang.substring(0, index);
				}
				index = lang.indexOf('_');
				if (index >= 0) {
					lang = lang.substring(0, index);
				}
				opfMetaData.language = lang;
				opfMetaData.rawLan = text;
			}
		}
			break;
		case READ_SUBSTATE_IDENTIFIER: {
			if (text != null) {
				opfMetaData.addUid(myIdentifierScheme, text);
			}
		}
			break;
		}
		metaDataBuilder.setLength(0);
		readSubState = READ_SUBSTATE_METADATA;
	}

	@Override
	public void xmlData(XmlElement xmlElement, String text) {
		// Text is buffered only inside metadata while one of the six text sub-states is active;
		// character data anywhere else is dropped.
		switch (readState) {
		case READ_STATE_METADATA:
			if (NumberUtils.isIn(readSubState, READ_SUBSTATE_AUTHOR, READ_SUBSTATE_AUTHOR2, READ_SUBSTATE_SUBJECT,
					READ_SUBSTATE_LANGUAGE, READ_SUBSTATE_TITLE, READ_SUBSTATE_IDENTIFIER))
				metaDataBuilder.append(text);
			break;
		}
	}

}
