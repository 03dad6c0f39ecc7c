/*
 * Opens an EPUB file through an item reader and exposes its spine, catalog and page content.
 * prepareSync parses the container and OPF once under a lock and fills the manifest, spine and
 * metadata fields. It then builds the catalog, trying the EPUB 3 navigation document first and the
 * NCX second. Most other methods read those fields, so prepareSync or prepare must succeed before
 * they are called. Spine items are parsed into paragraph lists and kept in a small LRU cache.
 * loadPages cuts a spine item into pages and gives each page its catalog item and reading
 * progress. Each Observable method runs its synchronous counterpart inside Observable.create and
 * emits one result.
 */
package com.iflytek.epub.model;

import android.util.LruCache;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.NavPoint;
import com.iflytek.epub.bean.OPFManifest;
import com.iflytek.epub.bean.OPFManifestItem;
import com.iflytek.epub.bean.OPFMetaData;
import com.iflytek.epub.bean.OPFSpine;
import com.iflytek.epub.bean.Pair;
import com.iflytek.epub.reader.xhtml.model.HMHyperlink;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.epub.stream.StreamEPubParser;
import com.iflytek.epub.stream.StreamHtmlTocReader;
import com.iflytek.epub.stream.StreamNCXReader;
import com.iflytek.epub.stream.StreamXHTMLReader;
import com.iflytek.epub.utils.EPubUtils;
import com.iflytek.epub.utils.StreamEPubPageCutter;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The manifest, spine, metadata and catalog fields are filled by prepareSync and read by every
 * spine and catalog method, so those methods return empty results or fail until preparation has
 * succeeded.
 */
public class StreamEPubBook {

    private static final String TAG = "EPubBook";

    /**
     * The path is used only for the existence checks and for building the parser; item bytes are
     * always read through mReader.
     */
    private String filePath;
    private IEPubItemReader mReader;

    /**
     * Separate locks let preparation, catalog parsing and content parsing run without blocking one
     * another; prepareLock also guards the read in isPrepared().
     */
    private Object prepareLock = new Object();
    private Object catalogLock = new Object();
    private Object parseContentLock = new Object();
    /**
     * Set to true only at the end of a successful prepareSync, so any failed attempt leaves it
     * false and the next call parses again.
     */
    private boolean isPrepared = false;

    private String bookId;
    private String bookName;
    private String bookSubName;
    private List<String> bookAuthors;
    private OPFManifest opfManifest;
    private OPFSpine opfSpine;
    private OPFMetaData metaData;
    private EPubCatalog catalog;

    /**
     * Android's LruCache counts each entry as size 1 by default, so at most five spine items'
     * paragraph lists are kept, keyed by the spine index as a string.
     */
    private LruCache<String, List<HMParagraph>> mContentCache = new LruCache<>(5);
    /**
     * Opaque status value kept for callers; nothing in this class reads it.
     */
    private int mBookStatus;

    public StreamEPubBook(String filePath, IEPubItemReader mItemReader) {
        this.filePath = filePath;
        this.mReader = mItemReader;
    }

    public IEPubItemReader getReader() {
        return mReader;
    }

    public boolean isPrepared() {
        synchronized (prepareLock) {
            return isPrepared;
        }
    }

    public int getBookStatus() {
        return mBookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.mBookStatus = bookStatus;
    }

    /**
     * 电子书文件是否存在
     */
    public boolean fileExists() {
        return new File(filePath).exists();
    }

    public boolean isSpineFileExists(int spineIndex) {
        // The range check runs first, so only valid indices reach getSpineFile; a null reader also
        // yields false.
        if (spineIndex < 0 || spineIndex >= getSpineCount()) {
            return false;
        }
        OPFManifestItem spineFile = getSpineFile(spineIndex);
        if (spineFile == null) {
            return false;
        }
        String ePubFileName = spineFile.getEPubFileName();
        return mReader != null && mReader.isFileExists(ePubFileName);
    }

    /**
     * Prefers the manifest's cover image item, then falls back to treating the metadata cover
     * value as a manifest id; returns null when neither resolves.
     */
    public String getCoverImageFileName() {
        String coverImageFileName = null;
        OPFManifestItem imageCoverItem = opfManifest.getImageCoverItem();
        if (imageCoverItem != null) {
            coverImageFileName = imageCoverItem.getEPubFileName();
        }
        if (coverImageFileName == null && metaData != null) {
            String coverMateContent = metaData.getCoverMateContent();
            if (coverMateContent != null) {
                OPFManifestItem item = opfManifest.getItem(coverMateContent);
                if (item != null) {
                    coverImageFileName = item.getEPubFileName();
                }
            }
        }
        return coverImageFileName;
    }

    /**
     * 取封面
     * @param coverFile 封面保存的路径
     */
    public boolean parseCoverImageSync(String coverFile) {
        // Preparing first makes sure the manifest is loaded. The method returns true only when the
        // copy finishes without an exception, and both streams are closed on every path.
        EPubError error = prepareSync();
        if (error.success()) {
            String coverImageFileName = getCoverImageFileName();
            if (coverImageFileName != null) {
                InputStream source = mReader.getEPubItem(coverImageFileName);
                if (source != null) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(coverFile);
                        FileUtils.copy(source, fileOutputStream);
                        return true;
                    } catch (Exception e) {
                        // 保存失败，返回 false
                    } finally {
                        FileUtils.closeObj(source);
                        FileUtils.closeObj(fileOutputStream);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 解析电子书
     */
    public EPubError prepareSync() {
        // The finally block logs the elapsed time on every return, including the early error
        // returns.
        long epubParseStart = System.currentTimeMillis();
        try {
            // Fast path without the lock; the same check is repeated inside the lock so two racing
            // callers do not both parse.
            if (isPrepared) {
                return EPubError.error(EPubError.ERROR_NONE);
            }
            synchronized (prepareLock) {
                if (isPrepared) {
                    return EPubError.error(EPubError.ERROR_NONE);
                }
                if (filePath == null) {
                    return EPubError.error(EPubError.ERROR_INVALID_ARGUMENT);
                }
                File file = new File(filePath);
                // A missing path, a directory or an unreadable file all give the same
                // file-not-found error.
                if (!file.exists() || !file.isFile() || !file.canRead()) {
                    return EPubError.error(EPubError.ERROR_FILE_NOT_FOULD);
                }

                long unzipStart = System.currentTimeMillis();

                // Steps run in a fixed order: init, mimetype check, container, then OPF. Each
                // failure returns its own error code before any book field is set.
                StreamEPubParser parser = new StreamEPubParser(filePath, mReader);
                if (parser.init()) {
                    Logging.d(TAG, "解压耗时：" + (System.currentTimeMillis() - unzipStart));
                } else {
                    return EPubError.error(EPubError.ERROR_UNZIP);
                }

                if (!parser.checkMimetype()) {
                    return EPubError.error(EPubError.ERROR_CHECK_MIMETYPE);
                }

                long containerParseStart = System.currentTimeMillis();
                if (!parser.parseContainer()) {
                    return EPubError.error(EPubError.ERROR_PARSE_CONTAINER);
                } else {
                    Logging.d(TAG, "解析Container文件耗时：" + (System.currentTimeMillis() - containerParseStart));
                }

                long opfParseStart = System.currentTimeMillis();
                if (!parser.parseOPF()) {
                    return EPubError.error(EPubError.ERROR_PARSE_OPF);
                } else {
                    Logging.d(TAG, "解析OPF文件耗时：" + (System.currentTimeMillis() - opfParseStart));
                }

                opfManifest = parser.getManifest();
                opfSpine = parser.getSpine();
                metaData = parser.getOpfMetaData();

                // Both the manifest and the spine are required; metadata alone is not enough to
                // continue.
                if (opfManifest == null || opfSpine == null) {
                    return EPubError.error(7);
                }

                // When the first author list is empty, the second list is used instead.
                bookName = metaData.title;
                bookAuthors = metaData.authorList;
                if (ListUtils.isEmpty(bookAuthors)) {
                    bookAuthors = metaData.authorList2;
                }

                // 解析目录
                long catalogParseStart = System.currentTimeMillis();
                // A catalog failure is only logged. The book is still marked prepared, and
                // getCatalog then returns null.
                boolean catalogParse = parseCatalogSync();
                Logging.d(TAG, "解析目录耗时：" + (System.currentTimeMillis() - catalogParseStart));
                Logging.d(TAG, "解析目录结果：" + catalogParse);

                isPrepared = true;

                return EPubError.error(EPubError.ERROR_NONE);
            }
        } finally {
            Logging.d(TAG, "ePub书籍prepare耗时：" + (System.currentTimeMillis() - epubParseStart));
        }
    }

    /**
     * 解析电子书
     */
    public Observable<EPubError> prepare() {
        // The parse runs on whatever scheduler the subscriber uses; the single EPubError result is
        // passed to the emitter and the stream completes.
        return Observable.create(new ObservableOnSubscribe<EPubError>() {
            @Override
            public void subscribe(ObservableEmitter<EPubError> subscriber) throws Exception {
                EPubError error = prepareSync();
                RxUtils.onNextAndComplete(subscriber, error);
            }
        });
    }

    /**
     * 取电子书目录
     */
    public EPubCatalog getCatalog() {
        return catalog;
    }

    /**
     * 解析电子书目录，同步
     */
    public boolean parseCatalogSync() {
        // The same double-checked pattern as prepareSync is used under catalogLock. The field is
        // assigned only when parsing finds a catalog, so a failed attempt is retried on the next
        // call.
        if (catalog != null) {
            Logging.d(TAG, "parseCatalogSync: 无需解析");
            return true;
        }

        Logging.d(TAG, "parseCatalogSync: 正在解析目录");

        synchronized (catalogLock) {
            if (catalog != null) {
                return true;
            }
            // 先解析 v3 版本的目录
            EPubCatalog catalog = parseV3Catalog();
            if (catalog == null) {
                // 解析 v2 版本的目录
                catalog = parseV2Catalog();
            }
            // 找不到目录，返回错误
            if (catalog == null) {
                return false;
            } else {
                this.catalog = catalog;
            }
            return true;
        }
    }

    /**
     * 解析电子书目录，异步
     */
    public Observable<EPubDTO<EPubCatalog>> parseCatalog() {
        // Mirrors parseCatalogSync, but reports failure as an ERROR_PARSE_CATALOG DTO instead of
        // false, and success carries the catalog itself.
        return Observable.create(new ObservableOnSubscribe<EPubDTO<EPubCatalog>>() {
            @Override
            public void subscribe(ObservableEmitter<EPubDTO<EPubCatalog>> subscriber) throws Exception {
                if (catalog != null) {
                    RxUtils.onNextAndComplete(subscriber, EPubDTO.success(catalog));
                    return;
                }

                synchronized (catalogLock) {
                    if (catalog != null) {
                        RxUtils.onNextAndComplete(subscriber, EPubDTO.success(catalog));
                        return;
                    }
                    // 先解析 v3 版本的目录
                    EPubCatalog catalog = parseV3Catalog();
                    if (catalog == null) {
                        // 解析 v2 版本的目录
                        catalog = parseV2Catalog();
                    }
                    // 找不到目录，返回错误
                    if (catalog == null) {
                        RxUtils.onNextAndComplete(subscriber, EPubDTO.error(EPubError.ERROR_PARSE_CATALOG));
                    } else {
                        StreamEPubBook.this.catalog = catalog;
                        RxUtils.onNextAndComplete(subscriber, EPubDTO.success(catalog));
                    }
                }
            }
        });
    }

    /**
     * Returns null when the manifest has no EPUB 3 catalog item, its file name is blank, or the
     * navigation document fails to parse.
     */
    private EPubCatalog parseV3Catalog() {
        OPFManifestItem tocItem = opfManifest.getV3CatalogItem();
        if (tocItem == null) {
            return null;
        }
        String ePubFileName = tocItem.getEPubFileName();
        if (StringUtils.isBlank(ePubFileName)) {
            return null;
        }
        StreamHtmlTocReader tocReader = new StreamHtmlTocReader(mReader, ePubFileName);
        if (tocReader.parse()) {
            return tocReader.getCatalog();
        } else {
            return null;
        }
    }

    /**
     * The NCX file name comes from the spine. A failed parse and an empty root list both return
     * null, so the caller treats them alike.
     */
    private EPubCatalog parseV2Catalog() {
        String ncxFileName = opfSpine.getNcxEPubFileName();
        if (StringUtils.isBlank(ncxFileName)) {
            return null;
        }

        StreamNCXReader reader = new StreamNCXReader(mReader, ncxFileName);
        if (reader.parse()) {
            List<NavPoint> points = reader.getRootNavPoints();
            if (ListUtils.isEmpty(points)) {
                return null;
            }
            return NavPoint.convert(points, true);
        } else {
            return null;
        }
    }

    /**
     * Resolves spine index to itemref, then the itemref's idref to a manifest item. The result is
     * null for an index out of range, a missing spine or an id with no match.
     */
    private OPFManifestItem getSpineFile(int spineIndex) {
        OPFManifestItem result = null;
        if (opfSpine != null && spineIndex >= 0 && spineIndex < ListUtils.size(opfSpine.itemrefs)) {
            String idRef = opfSpine.itemrefs.get(spineIndex).idref;
            result = opfManifest.findById(idRef);
        }
        return result;
    }

    public int getSpineCount() {
        return opfSpine == null ? 0 : ListUtils.size(opfSpine.itemrefs);
    }

    /**
     * Checks the cache, then takes the lock and checks again, so one spine item is parsed once
     * even under concurrent calls. XHTML items become parsed paragraphs. Image items become one
     * paragraph holding one image element. Any other media type gives null.
     */
    private List<HMParagraph> doParseContent(OPFManifestItem manifestItem, int spineIndex) {
        if (manifestItem != null && spineIndex >= 0 && spineIndex < getSpineCount()) {
            List<HMParagraph> contentElements = mContentCache.get(String.valueOf(spineIndex));

            if (contentElements == null) {
                synchronized (parseContentLock) {
                    contentElements = mContentCache.get(String.valueOf(spineIndex));
                    if (contentElements == null) {
                        String ePubFileName = manifestItem.getEPubFileName();
                        if (StringUtils.isBlank(ePubFileName)) {
                            return null;
                        } else {
                            if (manifestItem.isXHTML()) {
                                StreamXHTMLReader reader = new StreamXHTMLReader(mReader, ePubFileName);
                                if (reader.parse()) {
                                    contentElements = reader.getParagraphs();
                                } else {
                                    return null;
                                }
                            } else if (manifestItem.isImage()) {
                                contentElements = new ArrayList<>(1);
                                HMParagraph p = new HMParagraph();
                                contentElements.add(p);
                                p.addElement(new HMImageElement(null, ePubFileName));
                            } else {
                                Logging.d(TAG, "不认识的media-Type: " + manifestItem.mediaType);
                                return null;
                            }
                            // Only non-empty lists are cached, so a spine item that parses to
                            // nothing is parsed again on every call.
                            if (ListUtils.isNotEmpty(contentElements) && spineIndex >= 0) {
                                mContentCache.put(String.valueOf(spineIndex), contentElements);
                            }
                        }
                    }
                }
            }
            return contentElements;
        }
        return null;
    }

    /**
     * 获取电子书Spine项中的内容
     * @param spineIndex Spine项的索引，从0开始
     * @return 内容列表；解析失败返回错误
     */
    public Observable<EPubDTO<List<HMParagraph>>> parseSpineContent(final int spineIndex) {
        return Observable.create(new ObservableOnSubscribe<EPubDTO<List<HMParagraph>>>() {
            @Override
            public void subscribe(ObservableEmitter<EPubDTO<List<HMParagraph>>> subscriber) throws Exception {
                // A null manifest item makes doParseContent return null, which is reported as
                // ERROR_PARSE_CONTENT just like empty content.
                OPFManifestItem manifestItem = getSpineFile(spineIndex);

                List<HMParagraph> contentElements = doParseContent(manifestItem, spineIndex);

                if (ListUtils.isEmpty(contentElements)) {
                    RxUtils.onNextAndComplete(subscriber, EPubDTO.error(EPubError.ERROR_PARSE_CONTENT));
                } else {
                    RxUtils.onNextAndComplete(subscriber, EPubDTO.success(contentElements));
                }
            }
        });
    }


    /**
     * Empty or unparsable content still yields pages, built by EPubPage.emptyContent at the
     * cutter's size. Otherwise the cut pages each get their catalog item and progress.
     */
    public List<EPubPage> loadPages(int spineIndex, StreamEPubPageCutter cutter) {
        // 取当前Spine项目
        OPFManifestItem manifestItem = getSpineFile(spineIndex);
        // 尝试取段落列表
        List<HMParagraph> contentElements = doParseContent(manifestItem, spineIndex);
        // 将段落列表分页
        List<EPubPage> pageList;
        if (ListUtils.isEmpty(contentElements)) {
            pageList = EPubPage.emptyContent(cutter.width, cutter.height);
        } else {
            pageList = cutter.breakPage(this, spineIndex, contentElements);
            // 构建目录以便给每页添加目录项
            if (ListUtils.isNotEmpty(pageList)) {
                // 构建目录（根据Spine项过滤）
                List<EPubCatalogItem> spineCatalogItemList = buildNavs(spineIndex, pageList);
                // 构建目录Index（是基于整个Spine项的位置）
                List<Pair<Integer, EPubCatalogItem>> spineCatalogIndex = buildNavIndexByPage(spineIndex, pageList,
                        spineCatalogItemList);
                // 重新给每页添加目录
                int size = pageList.size();
                int spineSize = getSpineCount();
                for (int i = 0; i < size; i++) {
                    // The page's start offset in the spine text is what the nearest catalog entry
                    // is looked up by.
                    int pageStartOffset = getElementStartOffset(pageList, i);
                    EPubCatalogItem pageCatalogItem = spine2CatalogItem(spineIndex, pageList, pageStartOffset,
                                    spineCatalogItemList, spineCatalogIndex);
                    EPubPage page = pageList.get(i);
                    page.mCatalogItem = pageCatalogItem;
                    // 设置进度
                    // 保留2位小数
                    float progressF = calcProgressF(spineIndex, spineSize, pageList, i);
                    page.mProgress = String.format("%.2f", progressF) + "%";
                    // The cast truncates, so 25.9 becomes 25.
                    page.mProgressInt = (int) progressF;
                }
            }
        }
        return pageList;
    }

    public Observable<EPubDTO<List<EPubPage>>> parsePages(
            final int spineIndex, final StreamEPubPageCutter cutter) {
        return Observable.create(new ObservableOnSubscribe<EPubDTO<List<EPubPage>>>() {
            @Override
            public void subscribe(ObservableEmitter<EPubDTO<List<EPubPage>>> subscriber) throws Exception {
                // Always wraps the pages as a success, because loadPages substitutes empty-content
                // pages instead of failing.
                RxUtils.onNextAndComplete(subscriber,
                        EPubDTO.success(loadPages(spineIndex, cutter)));
            }
        });
    }

    /**
     * Formats the same value loadPages stores, for example 25.0 becomes "25.00%".
     */
    private static String formatProgress(int spineIndex, int spineCount,
                                         List<EPubPage> pageList, int pageIndex) {
        // 2位小数
        float progressF = calcProgressF(spineIndex, spineCount, pageList, pageIndex);
        return String.format("%.2f", progressF) + "%";
    }

    /**
     * The very first page of the first spine item is fixed at 0. Every other page counts itself as
     * read, so the last page of a spine item reaches the start of the next one. Example: 4 spine
     * items, spineIndex 0, 2 pages, pageIndex 1 gives 0 + 2 × 25 / 2 = 25. With spineCount 0 the
     * result is 0, and an empty page list gives just the spine's start percentage.
     */
    private static float calcProgressF(int spineIndex, int spineCount,
                                       List<EPubPage> pageList, int pageIndex) {
        float progressF = 0;
        if (spineCount > 0 && (spineIndex != 0 || pageIndex != 0)) {
            float spinePercent = spineIndex * 100f / spineCount;
            float spinePercentNext = (spineIndex + 1) * 100f / spineCount;
            float percentDelta = spinePercentNext - spinePercent;
            if (ListUtils.isNotEmpty(pageList)) {
                progressF = (pageIndex + 1) * percentDelta / pageList.size();
            }
            progressF = spinePercent + progressF;
        }
        return progressF;
    }

    public Observable<EPubDTO<IntPair>> parseCatalogContent(
            final EPubCatalogItem catalogItem) {
        return Observable.create(new ObservableOnSubscribe<EPubDTO<IntPair>>() {
            @Override
            public void subscribe(ObservableEmitter<EPubDTO<IntPair>> subscriber) throws Exception {
                // A catalog entry whose file matches no spine item gives -1, which is reported as
                // a content error.
                int spineIndex = catalogItem2SpineIndex(catalogItem);

                if (spineIndex < 0) {
                    RxUtils.onNextAndComplete(subscriber, EPubDTO.error(EPubError.ERROR_PARSE_CONTENT));
                    return;
                }

                // 取当前Spine项目
                OPFManifestItem manifestItem = getSpineFile(spineIndex);
                // 尝试取段落列表
                List<HMParagraph> contentElements = doParseContent(manifestItem, spineIndex);

                // Empty content or a blank anchor id gives offset 0 as a success, so the caller
                // opens the spine item at its start.
                if (ListUtils.isEmpty(contentElements)) {
                    // 直接返回0
                    RxUtils.onNextAndComplete(subscriber,
                            EPubDTO.success(new IntPair(spineIndex, 0)));
                } else {
                    // 需要获得目录的 id
                    String id = catalogItem.id;
                    if (StringUtils.isBlank(id)) {
                        // 直接返回0
                        RxUtils.onNextAndComplete(subscriber,
                                EPubDTO.success(new IntPair(spineIndex, 0)));
                    } else {
                        // Sums the content lengths of the elements before the first element that
                        // contains the id, skipping null or empty paragraphs and null elements.
                        // Example: element lengths 10 and 5, with the id in the third element,
                        // gives 15. If the id is never found, the offset falls back to 0.
                        int elementStartOffset = 0;
                        boolean findId = false;
                        for (HMParagraph paragraph : contentElements) {
                            if (paragraph == null || paragraph.isEmpty()) {
                                continue;
                            }
                            for (HMParagraphElement element : paragraph.elements) {
                                if (element == null) {
                                    continue;
                                }
                                if (element.containsId(id)) {
                                    findId = true;
                                    break;
                                }
                                elementStartOffset += element.getContentLength();
                            }
                            if (findId) {
                                break;
                            }
                        }
                        elementStartOffset = findId ? elementStartOffset : 0;
                        RxUtils.onNextAndComplete(subscriber, EPubDTO.success(new IntPair(spineIndex, elementStartOffset)));
                    }
                }
            }
        });
    }

    /**
     * 取电子书Spine项对应的目录项及其在段落内容中的位置
     */
    public List<Pair<Integer, EPubCatalogItem>> parseCatalogIndex(int spineIndex) {
        // Returns null when the book is unprepared, has no catalog, the index is out of range, the
        // item is missing from the manifest, the content is empty, or no catalog entry points at
        // this file.
        if (opfSpine == null || opfManifest == null || spineIndex < 0) {
            return null;
        }
        if (catalog == null) {
            return null;
        }
        if (spineIndex >= ListUtils.size(opfSpine.itemrefs)) {
            return null;
        }

        OPFSpine.OPFSpineItemref itemref = opfSpine.itemrefs.get(spineIndex);
        // Looks the manifest item up by the itemref object rather than by its idref string as
        // getSpineFile does.
        OPFManifestItem manifestItem = opfManifest.findById(itemref);
        if (manifestItem == null) {
            return null;
        }

        // 段落列表
        List<HMParagraph> contentElements = doParseContent(manifestItem, spineIndex);
        if (ListUtils.isEmpty(contentElements)) {
            return null;
        }

        // 需要过滤的项
        final String fileName = manifestItem.getEPubFileName();
        List<EPubCatalogItem> catalogItems = ListUtils.filter(catalog.flat(),
                new ListUtils.Check<EPubCatalogItem>() {
                    @Override
                    public boolean check(EPubCatalogItem item, int index) {
                        return item != null && item.absolutePath != null
                                && FileUtils.isSameFileSimple(item.absolutePath, fileName);
                    }
                });

        if (ListUtils.isEmpty(catalogItems)) {
            return null;
        } else if (catalogItems.size() == 1) {
            // A single matching entry is paired with offset 0 without scanning the paragraphs.
            Pair<Integer, EPubCatalogItem> pair =
                    new Pair<>(0, catalogItems.get(0));
            List<Pair<Integer, EPubCatalogItem>> result = new ArrayList<>(1);
            result.add(pair);
            return result;
        } else {
            // 把段落列表和目录项绑定起来，以便能查阅页数
            return EPubUtils.buildNavIndexByParagraphs(contentElements, catalogItems);
        }
    }

    /**
     * 得到 textOffset 最近的那个目录项
     */
    public EPubCatalogItem offset2CatalogItem(int spineIndex, int offset) {
        // Uses the same guards and file filter as parseCatalogIndex, then picks the entry for the
        // offset from the paragraph-based index.
        if (opfSpine == null || opfManifest == null || spineIndex < 0) {
            return null;
        }
        if (catalog == null) {
            return null;
        }
        if (spineIndex >= ListUtils.size(opfSpine.itemrefs)) {
            return null;
        }

        OPFSpine.OPFSpineItemref itemref = opfSpine.itemrefs.get(spineIndex);
        OPFManifestItem manifestItem = opfManifest.findById(itemref);
        if (manifestItem == null) {
            return null;
        }

        // 段落列表
        List<HMParagraph> contentElements = doParseContent(manifestItem, spineIndex);
        if (ListUtils.isEmpty(contentElements)) {
            return null;
        }

        // 需要过滤的项
        final String fileName = manifestItem.getEPubFileName();
        List<EPubCatalogItem> catalogItems = ListUtils.filter(catalog.flat(),
                new ListUtils.Check<EPubCatalogItem>() {
                    @Override
                    public boolean check(EPubCatalogItem item, int index) {
                        return item != null && !StringUtils.isBlank(item.absolutePath)
                                && FileUtils.isSameFileSimple(item.absolutePath, fileName);
                    }
                });

        Logging.d(TAG, "offset2CatalogItem: spineIndex=" + spineIndex + ", textOffset=" + offset + ", navs-size=" + ListUtils.size(catalogItems));

        if (ListUtils.isEmpty(catalogItems)) {
            return null;
        } else if (catalogItems.size() == 1) {
            // With one candidate, the offset does not matter and that entry is returned.
            return catalogItems.get(0);
        } else {
            // 把段落列表和目录项绑定起来，以便能查阅页
            List<Pair<Integer, EPubCatalogItem>> map =
                    EPubUtils.buildNavIndexByParagraphs(contentElements, catalogItems);

            return EPubUtils.findCatalogItemByOffset(catalogItems, map, offset);
        }
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * 把目录项转为Spine项的索引
     */
    public int catalogItem2SpineIndex(EPubCatalogItem item) {
        // Linear scan in spine order: the first spine item whose file matches the entry's
        // absolutePath wins, and -1 means no match or missing data.
        if (opfSpine == null || opfManifest == null || item == null) {
            return -1;
        }
        Logging.d(TAG, opfSpine.itemrefs.toString());
        if (ListUtils.isEmpty(opfSpine.itemrefs)) {
            return -1;
        }
        String absolutePath = item.absolutePath;
        if (StringUtils.isBlank(absolutePath)) {
            return -1;
        }

        int spineCount = opfSpine.itemrefs.size();
        for (int spineIndex = 0; spineIndex < spineCount; spineIndex++) {
            OPFManifestItem spineFile = getSpineFile(spineIndex);
            if (spineFile != null) {
                String ePubFileName = spineFile.getEPubFileName();
                if (StringUtils.isNotBlank(ePubFileName)) {
                    if (FileUtils.isSameFileSimple(absolutePath, ePubFileName)) {
                        return spineIndex;
                    }
                }
            }
        }

        return -1;
    }

    public static int getElementStartOffset(List<EPubPage> pages, int pageIndex) {
        // Gives -1 when getItem yields no page for the index; otherwise it gives the page's start
        // offset within its spine item's text.
        EPubPage page = ListUtils.getItem(pages, pageIndex);
        // 返回页的起始偏移量
        return page == null ? -1 : page.start();
    }

    private List<EPubCatalogItem> buildNavs(int spineIndex, List<EPubPage> pageList) {
        // Returns null when a guard fails; otherwise it returns the filtered list, which may be
        // empty when no catalog entry points at this spine file.
        if (opfSpine == null || opfManifest == null || spineIndex < 0) {
            return null;
        }
        if (ListUtils.isEmpty(pageList)) {
            return null;
        }
        if (catalog == null) {
            return null;
        }
        if (spineIndex >= ListUtils.size(opfSpine.itemrefs)) {
            return null;
        }

        OPFSpine.OPFSpineItemref itemref = opfSpine.itemrefs.get(spineIndex);
        OPFManifestItem manifestItem = opfManifest.findById(itemref);
        if (manifestItem == null) {
            return null;
        }
        final String fileName = manifestItem.getEPubFileName();
        List<EPubCatalogItem> spineNavs = ListUtils.filter(catalog.flat(),
                new ListUtils.Check<EPubCatalogItem>() {
                    @Override
                    public boolean check(EPubCatalogItem item, int index) {
                        return item != null && !StringUtils.isBlank(item.absolutePath)
                                && FileUtils.isSameFileSimple(fileName, item.absolutePath);
                    }
                });
        return spineNavs;
    }

    private List<Pair<Integer, EPubCatalogItem>> buildNavIndexByPage(int spineIndex,
                                                                     List<EPubPage> pageList,
                                                                     List<EPubCatalogItem> spineNavs) {
        // Returns null for zero or one matching entries, because spine2CatalogItem handles those
        // cases without a page index.
        if (opfSpine == null || opfManifest == null || spineIndex < 0) {
            return null;
        }
        if (ListUtils.isEmpty(pageList)) {
            return null;
        }
        if (catalog == null) {
            return null;
        }
        if (ListUtils.isEmpty(spineNavs)) {
            return null;
        }
        if (spineNavs.size() == 1) {
            return null;
        }
        return EPubUtils.buildNavIndexByPage(pageList, spineNavs);
    }

    private EPubCatalogItem spine2CatalogItem(int spineIndex, List<EPubPage> pageList, int pageOffset,
                                              List<EPubCatalogItem> spineNavs,
                                              List<Pair<Integer, EPubCatalogItem>> spineNavIndex) {
        // pageOffset is a page start offset from getElementStartOffset. One matching entry is
        // returned directly; with several, the page-based index picks the entry for that offset.
        if (opfSpine == null || opfManifest == null || spineIndex < 0) {
            return null;
        }
        if (ListUtils.isEmpty(pageList)) {
            return null;
        }
        if (catalog == null) {
            return null;
        }
        EPubPage page = pageList.get(0);
        if (ListUtils.isEmpty(spineNavs)) {
            return null;
        } else if (spineNavs.size() == 1) {
            return spineNavs.get(0);
        } else {
            return EPubUtils.findCatalogItemByOffset(spineNavs, spineNavIndex, pageOffset);
        }
    }

    /**
     * 取某链接的 spine 索引
     * @param link 链接
     * @return -1 表示未找到
     */
    public int getSpineIndexFromLink(HMHyperlink link) {
        // Returns the first spine item whose file name matches the link's target file; the anchor
        // part of the link plays no role here.
        if (link == null) {
            return -1;
        }
        String fileName = link.getFileNameInEPub();
        if (StringUtils.isBlank(fileName)) {
            return -1;
        }
        int spineCount = getSpineCount();
        for (int spineIndex = 0; spineIndex < spineCount; spineIndex++) {
            OPFManifestItem spineFile = getSpineFile(spineIndex);
            if (spineFile == null) {
                continue;
            }
            String ePubFileName = spineFile.getEPubFileName();
            if (StringUtils.isBlank(ePubFileName)) {
                continue;
            }
            if (FileUtils.isSameFileSimple(ePubFileName, fileName)) {
                return spineIndex;
            }
        }
        return -1;
    }
}
