/*
 * Loads an EPUB from disk and serves its metadata, table of contents and per-spine content.
 * Preparation unzips the archive, checks the mimetype, parses the container and OPF, and stores
 * the manifest, spine and metadata that the later lookups read, so it has to succeed first. The
 * catalog comes from the manifest's V3 catalog item when that parses, otherwise from the NCX, and
 * is parsed once and kept. Spine content is parsed into paragraphs and held in a small cache, and
 * the catalog-mapping methods match catalog entries to spine items by comparing their files. Three
 * separate locks guard preparation, catalog parsing and content parsing.
 */
package com.iflytek.epub.model;

import android.util.LruCache;

import com.iflytek.epub.EPubParser;
import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.NavPoint;
import com.iflytek.epub.bean.OPFManifest;
import com.iflytek.epub.bean.OPFManifestItem;
import com.iflytek.epub.bean.OPFMetaData;
import com.iflytek.epub.bean.OPFSpine;
import com.iflytek.epub.bean.Pair;
import com.iflytek.epub.reader.NCXReader;
import com.iflytek.epub.reader.xhtml.HtmlTocReader;
import com.iflytek.epub.reader.xhtml.XHTMLReader;
import com.iflytek.epub.reader.xhtml.model.HMHyperlink;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.utils.EPubPageCutter;
import com.iflytek.epub.utils.EPubUtils;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EPubBook {

    private static final String TAG = "EPubBook";

    /**
     * Serializes the slow path of prepareSync and guards the read in isPrepared(); the fast path
     * in prepareSync reads the flag without it.
     */
    private Object prepareLock = new Object();

    /**
     * Held while a catalog is built so two callers don't parse it at once; the unlocked null check
     * before it is the fast path.
     */
    private Object catalogLock = new Object();

    /**
     * Guards the parse-and-cache step in doParseContent, so only one spine is parsed at a time
     * across all callers.
     */
    private Object parseContentLock = new Object();


    private String filePath;
    /**
     * Starts as the requested unzip directory and is replaced by the folder that unzip returns
     * once preparation gets that far.
     */
    private String unzipPath;
    /**
     * 书名
     */
    private String bookName;
    /**
     * 副标题
     */
    private String bookSubName;
    private String bookId;
    /**
     * 作者列表
     */
    private List<String> bookAuthors;
    /**
     * 解析好的目录
     */
    private EPubCatalog catalog;
    /**
     * 是否已准备好
     */
    private boolean isPrepared = false;

    private OPFManifest opfManifest;

    private OPFSpine opfSpine;

    /**
     * Nothing in this class interprets the value; it is set and returned without locking.
     */
    private int mBookStatus;

    /**
     * Parsed paragraphs keyed by the spine index as a string, e.g. spine 3 under "3"; with
     * Android's default entry-count sizing it holds at most five spines, evicting the least
     * recently used.
     */
    private LruCache<String, List<HMParagraph>> mContentCache = new LruCache<>(5);


    private OPFMetaData metaData;


    /**
     * Only stores the paths; nothing is read or unzipped until preparation runs.
     */
    public EPubBook(String filePath, String unzipPath) {
        this.filePath = filePath;
        this.unzipPath = unzipPath;
    }

    public boolean isPrepared() {
        // Reading under prepareLock means this waits while a preparation is running.
        synchronized (prepareLock) {
            return isPrepared;
        }
    }

    public int getBookStatus() {
        return mBookStatus;
    }

    public void setBookStatus(int status) {
        mBookStatus = status;
    }


    /* 判断 ePub文件是否存在 */
    public boolean fileExists() {
        final File file = new File(filePath);
        return file.exists();
    }

    /* 判断 ePub 文件中 对应的spine文件 是否存在   isSpineFileExists */
    public boolean isSpineFileExists(int index) {

        boolean ret = false;
        // The bounds check keeps getSpineFile from being asked for an index outside the spine;
        // false also covers a manifest item without a file or a file missing on disk.
        if (index >= 0 && index < getSpineCount()) {
            OPFManifestItem opfManifestItem = getSpineFile(index);
            if (null != opfManifestItem) {
                File file = opfManifestItem.getFile();
                if (null != file && file.exists()) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Reads opfManifest directly, so it must only be called after preparation has filled it. The
     * manifest's cover-image item wins; only when that yields no file is the metadata cover entry
     * used as a manifest id.
     */
    public File getCoverImageFile() {

        File file = null;
        OPFManifestItem opfManifestItem = opfManifest.getImageCoverItem();

        if (opfManifestItem != null) {
            file = opfManifestItem.getFile();
        }
        if (null == file) {
            if (metaData != null) {
                String coverMateStr = metaData.getCoverMateContent();
                if (coverMateStr != null) {
                    OPFManifestItem opfManifestItem2 = opfManifest.getItem(coverMateStr);
                    if (null != opfManifestItem2) {
                        file = opfManifestItem2.getFile();
                    }
                }
            }
        }
        return file;
    }

    /**
     * Prepares without parsing the catalog, repeats the cover lookup of getCoverImageFile and
     * copies the file to outFilePath; the result is the copy's result, or false when preparation
     * fails or no cover file is found.
     */
    public boolean parseCoverImageSync(String outFilePath) {

        boolean ret = false;
        File file = null;
        EPubError err = prepareSync(null, false);
        if (err.success()) {

            OPFManifestItem opfManifestItem = opfManifest.getImageCoverItem();
            if (opfManifestItem != null) {
                file = opfManifestItem.getFile();
            }
            if (null == file) {
                if (metaData != null) {
                    String coverMateStr = metaData.getCoverMateContent();
                    if (coverMateStr != null) {
                        OPFManifestItem opfManifestItem2  = opfManifest.getItem(coverMateStr);
                        if (null != opfManifestItem2) {
                            file = opfManifestItem2.getFile();
                        }
                    }
                }
            }
        }

        if (null != file) {
            return FileUtils.copySafe(file, new File(outFilePath));
        }

        return ret;
    }

    /**
     * Same as prepare(null): no custom unzip tool, and the catalog is parsed as well.
     */
    public Observable<EPubError> prepare() {
        return prepare(null);
    }

    /**
     * Runs the full preparation once and makes later calls cheap. Double-checked: an unlocked look
     * at isPrepared returns early, and the same check is repeated under prepareLock so two threads
     * don't unzip together. A prepared book whose unzipped mimetype no longer checks out falls
     * through and is unzipped again. Each failing step returns its own error code and leaves
     * isPrepared false.
     */
    private EPubError prepareSync(final IEPubUnzipTool unzipTool, final boolean parseCatalog) {

        long t1 = System.currentTimeMillis();

        try {

            // Fast path without the lock; code 0 is the same value the method returns when the
            // full preparation succeeds.
            if (isPrepared) {
                // 判断 解压的内容是否仍然存在
                EPubParser checker = new EPubParser(filePath, unzipPath);
                if (checker.checkMimetype()) {
                    if (parseCatalog) {
                        parseCatalogSync();
                    }
                    return EPubError.error(0);
                }
            }

            synchronized (prepareLock) {


                // Repeats the check after acquiring the lock, since another thread may have
                // finished preparing while this one waited.
                if (isPrepared) {
                    // 判断 解压的内容是否仍然存在
                    EPubParser checker = new EPubParser(filePath, unzipPath);
                    if (checker.checkMimetype()) {
                        if (parseCatalog) {
                            parseCatalogSync();
                        }
                        return EPubError.error(0);
                    }
                }


                if (filePath == null) {
                    return EPubError.error(1);
                }

                final File file = new File(filePath);

                if (!file.exists() || !file.isFile()) {
                    return EPubError.error(2);
                }

                long t_unzip_1 = System.currentTimeMillis();
                EPubParser parser = new EPubParser(filePath, unzipPath);
                // unzipTool may be null, as parseCoverImageSync and prepare() pass; the returned
                // main folder replaces unzipPath for later lookups.
                String mainFolder = parser.unzip(unzipTool);
                long t_unzip_2 = System.currentTimeMillis();
                Logging.d(TAG, "解压耗时：" + (t_unzip_2 - t_unzip_1));

                if (null != mainFolder) {
                    unzipPath = mainFolder;
                } else {
                    return EPubError.error(3);
                }

                // 判断压缩文件是否为epub
                if (!parser.checkMimetype()) {
                    return EPubError.error(4);
                }

                long t_parse_1 = System.currentTimeMillis();

                //解析container.xml
                if (!parser.parseContainer()) {
                    return EPubError.error(5);
                }

                long t_parse_2 = System.currentTimeMillis();
                Logging.d(TAG, "解析Container文件耗时：" + (t_parse_2 - t_parse_1));

                long t_parse_3 = System.currentTimeMillis();

                //解析.opf
                if (!parser.parseOPF()) {
                    return EPubError.error(6);
                }

                long t_parse_4 = System.currentTimeMillis();
                Logging.d(TAG, "解析OPF文件耗时：" + (t_parse_4 - t_parse_3));

                //创建Opf文件管理器
                opfManifest = parser.getManifest();

                // spine
                opfSpine = parser.getSpine();

                // 创建元数据管理器
                metaData = parser.getOpfMetaData();

                // The three fields are already assigned when this check fails; isPrepared stays
                // false either way.
                if (opfManifest == null || opfSpine == null) {
                    return EPubError.error(7);
                }

                bookName = metaData.title;
                bookAuthors = metaData.authorList;
                // Falls back to the second author list when the first one is empty.
                if (ListUtils.isEmpty(bookAuthors)) {
                    bookAuthors = metaData.authorList2;
                }


                // A catalog failure doesn't fail preparation; the result is only logged and code 0
                // is still returned.
                if (parseCatalog) {

                    long t_catalog_3 = System.currentTimeMillis();
                    boolean result = parseCatalogSync();
                    long t_catalog_4 = System.currentTimeMillis();
                    Logging.d(TAG, "解析目录耗时：" + (t_catalog_4 - t_catalog_3));
                    Logging.d(TAG, "解析目录结果：" + result);
                }

                // Set last, so the book only counts as prepared after every step above succeeded.
                isPrepared = true;
            }

            return EPubError.error(0);

        } finally {
            // Logs the total time on every exit, including the early returns.
            long t2 = System.currentTimeMillis();
            Logging.d(TAG, "ePub书籍prepare耗时：" + (t2 - t1));
        }
    }

    /**
     * Cold Observable: preparation runs on the subscribing thread each time it is subscribed, not
     * when this method is called, and emits one result then completes.
     */
    public Observable<EPubError> prepare(final IEPubUnzipTool unzipTool) {
        return Observable.create(new ObservableOnSubscribe<EPubError>() {
            @Override
            public void subscribe(ObservableEmitter<EPubError> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, prepareSync(unzipTool, true));
            }
        });
    }

    /**
     * Null until a catalog parse succeeds; this getter doesn't trigger one.
     */
    public EPubCatalog getCatalog() {
        return catalog;
    }

    /**
     * Double-checked like prepareSync: the V3 catalog is tried first, the NCX second. A failed
     * parse leaves catalog null and returns false, so the next call tries again. Needs opfManifest
     * and opfSpine from preparation.
     */
    public boolean parseCatalogSync() {
        if (catalog != null) {
            Logging.d(TAG, "parseCatalogSync: 无需解析");
            return true;
        } else {
            Logging.d(TAG, "parseCatalogSync: 正在解析目录");
            synchronized (catalogLock) {
                if (catalog == null) {
                    EPubCatalog ret = parseV3Catalog();
                    if (ret == null) {
                        ret = parseV2Catalog();
                    }
                    if (ret == null) {
                        return false;
                    } else {
                        catalog = ret;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Asynchronous twin of parseCatalogSync with the same order and locking; emits error code 8
     * when neither source gives a catalog, and a success result otherwise.
     */
    public Observable<EPubDTO<EPubCatalog>> parseCatalog() {
        return Observable.create(new ObservableOnSubscribe<EPubDTO<EPubCatalog>>() {
            @Override
            public void subscribe(ObservableEmitter<EPubDTO<EPubCatalog>> emitter) throws Exception {


                if (catalog != null) {
                    RxUtils.onNextAndComplete(emitter, EPubDTO.success(catalog));
                } else {
                    synchronized (catalogLock) {

                        if (catalog != null) {
                            RxUtils.onNextAndComplete(emitter, EPubDTO.success(catalog));
                            return;
                        } else {

                            EPubCatalog ret = parseV3Catalog();
                            if (ret == null) {
                                ret = parseV2Catalog();
                            }
                            if (ret == null) {
                                RxUtils.onNextAndComplete(emitter, EPubDTO.<EPubCatalog>error(8));
                            } else {
                                catalog = ret;
                                RxUtils.onNextAndComplete(emitter, EPubDTO.success(catalog));
                            }
                        }

                        return;
                    }
                }
            }
        });
    }

    /**
     * Returns null when the manifest has no V3 catalog item, its file is missing or HtmlTocReader
     * fails, letting the caller fall back to the NCX.
     */
    private EPubCatalog parseV3Catalog() {
        EPubCatalog catalog = null;
        OPFManifestItem catalogItem = opfManifest.getV3CatalogItem();
        if (catalogItem != null) {
            File catalogFile = catalogItem.getFile();
            if (null != catalogFile && catalogFile.exists()) {
                HtmlTocReader reader = new HtmlTocReader(catalogFile);
                if (reader.parse()) {
                    catalog = reader.getCatalog();
                }
            }
        }
        return catalog;
    }

    /**
     * Builds the catalog from the NCX file the spine points to; an NCX with no root nav points
     * counts as a failure and gives null.
     */
    private EPubCatalog parseV2Catalog() {

        EPubCatalog catalog = null;


        File ncxFile = opfSpine.getAbsoluteNcxFile();
        if (null != ncxFile && ncxFile.exists()) {


            NCXReader ncxReader = new NCXReader(ncxFile);
            if (ncxReader.parse()) {
                List<NavPoint> navPoints = ncxReader.getRootNavPoints();
                if (!ListUtils.isEmpty(navPoints)) {
                    catalog = NavPoint.convert(navPoints, false);
                }
            }
        }

        return catalog;
    }


    /**
     * Maps a spine position to its manifest item through the itemref's idref; null for a spine not
     * yet loaded, an index out of range or an idref the manifest doesn't know.
     */
    private OPFManifestItem getSpineFile(int index) {

        OPFManifestItem opfManifestItem = null;
        if (opfSpine != null) {
            //解析OPF中spineGroup
            if (index >= 0 && index < ListUtils.size(opfSpine.itemrefs)) {
                OPFSpine.OPFSpineItemref s = opfSpine.itemrefs.get(index);

                String idref = s.idref;

                opfManifestItem = opfManifest.findById(idref);
            }
        }

        return opfManifestItem;
    }

    /**
     * Zero before preparation, which puts every index out of range for the bounds checks that use
     * it.
     */
    public int getSpineCount(){
       return opfSpine==null ? 0:ListUtils.size(opfSpine.itemrefs);
    }

    /**
     * Returns the parsed paragraphs for one spine item, parsing at most once per cache entry. The
     * cache is read without the lock and again under it, so a thread that waited reuses the
     * other's result. XHTML goes through XHTMLReader; an image becomes one paragraph holding one
     * image element; any other media type is logged and gives null. Only non-empty results are
     * cached, so failures are retried on the next call.
     */
    private List<HMParagraph> doParseContent(OPFManifestItem opfManifestItem, int spineIndex){

        List<HMParagraph> paragraphs = null;

        // Invalid input gives null before the cache or lock is touched.
        if (opfManifestItem != null && spineIndex >= 0 && spineIndex < getSpineCount()) {
            paragraphs = mContentCache.get(String.valueOf(spineIndex));
            // 双重检查
            if (null == paragraphs) {
                synchronized (parseContentLock) {
                    paragraphs = mContentCache.get(String.valueOf(spineIndex));
                    if (null == paragraphs) {

                        File spineFile = opfManifestItem.getFile();
                        if (null != spineFile && spineFile.exists()) {
                            if (opfManifestItem.isXHTML()) {

                                XHTMLReader xhtmlReader = new XHTMLReader(spineFile);
                                if (xhtmlReader.parse()) {
                                    paragraphs = xhtmlReader.getParagraphs();
                                } else {
                                    // Returning from inside the synchronized block releases the
                                    // lock, and the failed parse isn't cached.
                                    return null;
                                }
                            } else if (opfManifestItem.isImage()) {
                                // An image spine is wrapped as one paragraph with one element
                                // carrying the file's absolute path, so callers get the same
                                // paragraph list shape as for XHTML.
                                paragraphs = new ArrayList<>(1);
                                HMParagraph paragraph = new HMParagraph();
                                paragraph.addElement(new HMImageElement(null, spineFile.getAbsolutePath()));
                                paragraphs.add(paragraph);
                            } else {
                                Logging.d(TAG, "不认识的media-Type: " + opfManifestItem.mediaType);
                            }

                            if (ListUtils.isNotEmpty(paragraphs)) {
                                if (spineIndex >= 0) {
                                    mContentCache.put(String.valueOf(spineIndex), paragraphs);
                                }
                            }
                        }
                    }
                }
            }
        }

        return paragraphs;
    }

    /**
     * Emits error code 9 for a bad index, an unparseable or unsupported item, or empty content,
     * since all of these reach this point as a null or empty list.
     */
    public Observable<EPubDTO<List<HMParagraph>>> parseSpineContent(final int spineIndex) {
        return Observable.create(new ObservableOnSubscribe<EPubDTO<List<HMParagraph>>>() {
            @Override
            public void subscribe(ObservableEmitter<EPubDTO<List<HMParagraph>>> emitter) throws Exception {

                OPFManifestItem opfManifestItem = getSpineFile(spineIndex);

                List<HMParagraph> paragraphs = doParseContent(opfManifestItem,spineIndex);
                if(ListUtils.isEmpty(paragraphs)){
                    RxUtils.onNextAndComplete(emitter, EPubDTO.<List<HMParagraph>>error(9));
                }else{
                    RxUtils.onNextAndComplete(emitter, EPubDTO.success(paragraphs));
                }
            }
        });
    }

    /**
     * Same content path as parseSpineContent, then the cutter splits the paragraphs into pages; it
     * also receives this book and the spine index.
     */
    public Observable<EPubDTO<List<EPubPage>>> parsePages(final int spineIndex, final EPubPageCutter cutter) {
        return Observable.create(new ObservableOnSubscribe<EPubDTO<List<EPubPage>>>() {
            @Override
            public void subscribe(ObservableEmitter<EPubDTO<List<EPubPage>>> emitter) throws Exception {

                OPFManifestItem opfManifestItem = getSpineFile(spineIndex);
                List<HMParagraph> paragraphs = doParseContent(opfManifestItem,spineIndex);
                if(ListUtils.isEmpty(paragraphs)){
                    RxUtils.onNextAndComplete(emitter, EPubDTO.<List<EPubPage>>error(9));
                }else{

                    List<EPubPage> pages = cutter.breakPage(EPubBook.this, spineIndex, paragraphs);

                    RxUtils.onNextAndComplete(emitter, EPubDTO.success(pages));
                }
            }
        });
    }


    /**
     * 解析某个目录在所在的文件中的第一段的位置
     *
     * @param navItem 目录项
     * @return 目录项起始位置（以字符为单位）
     */
    public Observable<EPubDTO<IntPair>> parseCatalogContent(final com.iflytek.epub.model.EPubCatalogItem navItem) {

        return Observable.create(new ObservableOnSubscribe<EPubDTO<IntPair>>() {
            @Override
            public void subscribe(ObservableEmitter<EPubDTO<IntPair>> emitter) throws Exception {
                // The result pairs the spine index with a character offset: the sum of
                // getContentLength over every element before the first one containing the catalog
                // item's id. E.g. elements of length 10 and 5 followed by the match give 15.
                int position = 0;

                int spineIndex = catalogItem2SpineIndex(navItem);
                // The catalog item's file matches no spine file, which is emitted as error 9.
                if(spineIndex<0){
                    RxUtils.onNextAndComplete(emitter, EPubDTO.<IntPair>error(9));
                }else{
                    OPFManifestItem opfManifestItem = getSpineFile(spineIndex);
                    List<HMParagraph> paragraphs = doParseContent(opfManifestItem,spineIndex);

                    // Empty content and a blank id both resolve to the start of the spine, offset
                    // 0, as a success rather than an error.
                    if (ListUtils.isEmpty(paragraphs)) {
                        RxUtils.onNextAndComplete(emitter, EPubDTO.success(new IntPair(spineIndex, position)));
                    } else {
                        boolean isFound = false;
                        String id = navItem.id;

                        if(StringUtils.isBlank(id)){
                            RxUtils.onNextAndComplete(emitter, EPubDTO.success(new IntPair(spineIndex, position)));
                        }else {
                            for (HMParagraph paragraph : paragraphs) {

                                // Null or empty paragraphs add nothing to the offset and are
                                // skipped.
                                if (paragraph == null || paragraph.isEmpty()) {
                                    continue;
                                }

                                for (HMParagraphElement e : paragraph.elements) {
                                    if (e == null) {
                                        continue;
                                    }

                                    if (e.containsId(id)) {
                                        isFound = true;
                                        break;
                                    } else {
                                        position += e.getContentLength();
                                    }
                                }
                                // The inner break only leaves the element loop; this one stops the
                                // paragraph loop too.
                                if (isFound) {
                                    break;
                                }
                            }
                            // An id that never appears discards the summed length and falls back
                            // to the spine start.
                            if (!isFound) {
                                position = 0;
                            }

                            RxUtils.onNextAndComplete(emitter, EPubDTO.success(new IntPair(spineIndex, position)));
                        }
                    }
                }
            }
        });
    }

    /**
     * 解析指定spine与可导航的目录之间的序号映射关系。
     *
     * @param spineIndex spine序号
     * @return key: spine中可导航段落的序号（从0或1开始，与传入的spine有关）; value: 对应目录项。目录项不保证按照他们在页面上出现的顺序排序
     */
    public List<Pair<Integer, com.iflytek.epub.model.EPubCatalogItem>> parseCatalogIndex(final int spineIndex) {

        // Doesn't parse the catalog itself: before preparation or with no catalog yet, the result
        // is null.
        if (opfSpine == null || opfManifest == null || spineIndex < 0 || catalog == null) {
            return null;
        }

        if (spineIndex >= ListUtils.size(opfSpine.itemrefs)) {
            return null;
        }

        //获取i_reader_spine的xhtml文件
        final OPFSpine.OPFSpineItemref spineitem = opfSpine.itemrefs.get(spineIndex);

        // 根据id 查找文件
        OPFManifestItem opfManifestItem = opfManifest.findById(spineitem);

        if (opfManifestItem == null) {
            return null;
        }

        List<HMParagraph> paragraphs = doParseContent(opfManifestItem,spineIndex);

        if (ListUtils.isEmpty(paragraphs)) {
            return null;
        }

        final File spineFile = opfManifestItem.getFile();
        // Keeps the flattened catalog entries whose file is the same as this spine's file; entries
        // without a file never match.
        List<EPubCatalogItem> navs = ListUtils.filter(catalog.flat(),
                new ListUtils.Check<com.iflytek.epub.model.EPubCatalogItem>() {

                    @Override
                    public boolean check(com.iflytek.epub.model.EPubCatalogItem item, int index) {
                        // TODO 因为在非iOS机器上文件均区分大小写，最好在解析目录和 i_reader_spine时对文件路径进行大小写规范化
                        boolean isEqual = false;
                        if (item != null) {
                            File catFile = item.getFile();
                            if (catFile != null) {
                                isEqual = FileUtils.isSameFileSimple(spineFile, catFile);
                            }
                        }
                        return isEqual;
                    }
                });

        if (ListUtils.isEmpty(navs)) {
            return null;
        } else if (navs.size() == 1) {
            Pair<Integer, EPubCatalogItem> r = new Pair<Integer, EPubCatalogItem>(0, navs.get(0));
            List<Pair<Integer, EPubCatalogItem>> temp = new ArrayList<Pair<Integer, EPubCatalogItem>>(1);
            temp.add(r);
            return temp;
        } else {
            return EPubUtils.buildNavIndexByParagraphs(paragraphs, navs);
        }
    }

    /**
     * Finds the catalog entry covering a text offset in a spine, with the same preconditions and
     * file filter as parseCatalogIndex. A single matching entry is returned whatever the offset;
     * with several, EPubUtils builds the paragraph index and picks the entry for the offset. Null
     * when no entry points to this spine.
     */
    public EPubCatalogItem offset2CatalogItem(final int spineIndex, int offset) {

        if (opfSpine == null || opfManifest == null || spineIndex < 0 || catalog == null) {
            return null;
        }

        if (spineIndex >= ListUtils.size(opfSpine.itemrefs)) {
            return null;
        }

        //获取i_reader_spine的xhtml文件
        final OPFSpine.OPFSpineItemref spineitem = opfSpine.itemrefs.get(spineIndex);

        // 根据id 查找文件
        OPFManifestItem opfManifestItem = opfManifest.findById(spineitem);

        if (opfManifestItem == null) {
            return null;
        }

        List<HMParagraph> paragraphs = doParseContent(opfManifestItem,spineIndex);
        if (ListUtils.isEmpty(paragraphs)) {
            return null;
        }

        final File spineFile = opfManifestItem.getFile();
        List<EPubCatalogItem> navs = ListUtils.filter(catalog.flat(),
                new ListUtils.Check<com.iflytek.epub.model.EPubCatalogItem>() {

                    @Override
                    public boolean check(com.iflytek.epub.model.EPubCatalogItem item, int index) {
                        // TODO 因为在非iOS机器上文件均区分大小写，最好在解析目录和 i_reader_spine时对文件路径进行大小写规范化
                        boolean isEqual = false;
                        if (item != null) {
                            File catFile = item.getFile();
                            if (catFile != null) {
                                isEqual = FileUtils.isSameFileSimple(spineFile, catFile);
                            }
                        }
                        return isEqual;
                    }
                });

        Logging.d(TAG, "offset2CatalogItem: spineIndex=" + spineIndex + ", textOffset=" + offset + ", navs-size=" + ListUtils.size(navs));
        EPubCatalogItem ret = null;
        if (ListUtils.isEmpty(navs)) {
            ret = null;
        } else if (navs.size() == 1) {
            ret = navs.get(0);
        } else {
            List<Pair<Integer, EPubCatalogItem>> navIndex = EPubUtils.buildNavIndexByParagraphs(paragraphs, navs);
            ret = EPubUtils.findCatalogItemByOffset(navs, navIndex, offset);
        }

        return ret;
    }



    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }


    /**
     * Linear scan of the spine for the first item whose file matches the catalog item's file; -1
     * when none does or the book isn't prepared.
     */
    public int catalogItem2SpineIndex(com.iflytek.epub.model.EPubCatalogItem navItem) {
        int spineIndex = -1;
        if (opfSpine == null || opfManifest == null || navItem == null) {
            return spineIndex;
        }

        Logging.d(TAG, opfSpine.itemrefs.toString());

        if (ListUtils.isEmpty(opfSpine.itemrefs)) {
            return spineIndex;
        }

        File file = navItem.getFile();
        if (file == null) {
            return spineIndex;
        }
        for (int i = 0, size = opfSpine.itemrefs.size(); i < size; i++) {
            OPFManifestItem opfManifestItem = getSpineFile(i);

            if (null != opfManifestItem) {
                File f = opfManifestItem.getFile();
                if (f != null && FileUtils.isSameFileSimple(file, f)) {
                    spineIndex = i;
                    break;
                }
            }
        }
        return spineIndex;
    }

    /**
     * Start offset of the page at index, or -1 when ListUtils.getItem yields no page.
     */
    public static int getElementStartOffset(List<EPubPage> pages, int index) {
        EPubPage page = ListUtils.getItem(pages, index);
        return page == null ? -1 : page.start();
    }

    /**
     * 通过页码-段落索引获取在目录位置
     */
    public EPubCatalogItem spine2CatalogItem(int spineIndex, List<EPubPage> pages, int offset) {
        // Unlike offset2CatalogItem this never parses spine content: the index is built from the
        // pages already cut, and an empty page list gives null.
        if (opfSpine == null || opfManifest == null || spineIndex < 0 || ListUtils.isEmpty(pages) || catalog == null) {
            return null;
        }

        if (spineIndex >= ListUtils.size(opfSpine.itemrefs)) {
            return null;
        }

        //获取i_reader_spine的xhtml文件
        final OPFSpine.OPFSpineItemref spineitem = opfSpine.itemrefs.get(spineIndex);

        // 根据id 查找文件
        OPFManifestItem opfManifestItem = opfManifest.findById(spineitem);

        if (opfManifestItem == null) {
            return null;
        }

        final File spineFile = opfManifestItem.getFile();
        List<EPubCatalogItem> navs = ListUtils.filter(catalog.flat(),
                new ListUtils.Check<com.iflytek.epub.model.EPubCatalogItem>() {

                    @Override
                    public boolean check(com.iflytek.epub.model.EPubCatalogItem item, int index) {
                        // TODO 因为在非iOS机器上文件均区分大小写，最好在解析目录和 i_reader_spine时对文件路径进行大小写规范化
                        boolean isEqual = false;
                        if (item != null) {
                            File catFile = item.getFile();
                            if (catFile != null) {
                                isEqual = FileUtils.isSameFileSimple(spineFile, catFile);
                            }
                        }
                        return isEqual;
                    }
                });

        EPubCatalogItem ret = null;
        if (ListUtils.isEmpty(navs)) {
            ret = null;
        } else if (navs.size() == 1) {
            ret = navs.get(0);
        } else {
            // Page-based index from EPubUtils, then the entry for offset is picked from it.
            List<Pair<Integer, EPubCatalogItem>> navIndex = EPubUtils.buildNavIndexByPage(pages, navs);
            ret = EPubUtils.findCatalogItemByOffset(navs, navIndex, offset);
        }

        return ret;
    }

    /**
     * Resolves a hyperlink to the spine position of its target file with the same file comparison;
     * -1 for a null link, a link without a file or a target outside the spine.
     */
    public int getSpineIndexFromLink(HMHyperlink link) {
        int ret = -1;
        if (null != link) {
            File srcFile = link.getFile();
            if (null != srcFile) {
                int spineCount = getSpineCount();
                for (int i = 0; i < spineCount; ++i) {
                    // 根据id 查找文件
                    OPFManifestItem opfManifestItem = getSpineFile(i);

                    if (opfManifestItem == null) {
                        continue;
                    } else {

                        File spineFile = opfManifestItem.getFile();
                        if (null != spineFile && FileUtils.isSameFileSimple(spineFile, srcFile)) {
                            ret = i;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }
}
