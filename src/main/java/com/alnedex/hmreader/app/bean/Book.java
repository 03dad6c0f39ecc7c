/*
 * Holds one catalog entry for a book together with the user's reading and listening progress. It
 * is a mutable bean exposed through IBook and Serializable, built from a Parcel, a long positional
 * constructor or the no-argument constructor. Several getters do more than read a field: resource
 * type, book source and lyric status are worked out on first read while still negative, then
 * stored back, so later reads and copies see the resolved value. Book source drives isThirdNovel,
 * which overrides charge mode, free status, chapter charging and audio availability. Static
 * helpers merge one Book into another, copying catalog details, selected progress or user data.
 * Identity for equals and hashCode is bookId alone.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.db.DefaultValue;

import java.io.Serializable;

/**
 * 书目信息
 */
@Keep
public class Book implements IBook, Serializable {

    /**
     * Kept at a fixed value so Book objects serialized earlier stay readable; changing it makes
     * Java deserialization of those objects fail with an InvalidClassException.
     */
    public static final long serialVersionUID = 0L;
    /**
     * Row key that may be null; the Parcel constructor marks a null id with a leading zero byte
     * instead of reading a long.
     */
    public Long id;
    public String bookId;
    public String name;
    public String description;
    public String words;
    public String authorId;
    public String author;
    public boolean isHomePage;
    public String anchorId;
    public String anchor;
    public String coverUrl;
    public String serialStatus;
    public String firstCategoryId;
    public String firstCategory;
    public String secondCategoryId;
    public String secondCategory;
    public String thirdCategoryId;
    public String thirdCategory;
    public int latestChapterId;
    public String latestChapterName;
    public String updateTime;
    public String chapterUpdateTime;
    /**
     * A value of -1 makes getUpdateStatus report no update, whatever updateStatus holds.
     */
    public int latestChapterCount;
    /**
     * Raw audio flag. It feeds the lazy resourceType and lyricStatus derivations, while
     * getHasAudio hides it for third-party novels.
     */
    public boolean hasAudio;
    public String audioUpdateTime;
    public int audioLatestChapterCount;

    /**
     * 书籍价格
     */
    public String price = "";

    /**
     * 书籍活动价格
     */
    public String promotionPrice = "";

    /**
     * 书籍收费模式：0(免费);1(分章模式);2(按本模式)
     */
    public String chargeMode = "";

    public String startChargeChapter = "";

    public String contentId = "";

    /**
     * 图书来源类型
     * 0:OSS；
     * 1:FASTDFS；
     * 2:第三方小说；
     */
    public String storageMedium = STORAGE_MEDIUM_OSS;

    /**
     * 书籍收费系统
     * 0专有
     * 1 vt9
     */
    public String chargeSys = CHARGE_SYS_PROPRIETARY;

    /**
     * 内容类型
     * 1:文本
     * 0:P格式
     */
    public String contentType = CONTENT_TYPE_P;

    /**
     * Values for chargeSys. getChargeSys falls back to CHARGE_SYS_PROPRIETARY when the field is
     * blank, and isVt9Book compares against the literal "1" that CHARGE_SYS_VT9 holds.
     */
    public static final String CHARGE_SYS_PROPRIETARY = "0";

    public static final String CHARGE_SYS_VT9 = "1";

    /**
     * Values for storageMedium. When no source has been set, getBookSource maps these three to
     * book sources 0, 1 and 2; isGenuineBook tests for FASTDFS.
     */
    public static final String STORAGE_MEDIUM_OSS = "0";

    public static final String STORAGE_MEDIUM_FASTDFS = "1";

    public static final String STORAGE_MEDIUM_THIRD_NOVEL = "2";

    /**
     * Values for contentType. The field defaults to CONTENT_TYPE_P and is otherwise only stored,
     * parcelled and copied in this class.
     */
    public static final String CONTENT_TYPE_P = "0";

    public static final String CONTENT_TYPE_TEXT = "1";

    /**
     * Values for bookSource. Source 2 has no constant here, but getBookSource derives it for
     * STORAGE_MEDIUM_THIRD_NOVEL and isThirdNovel tests for it.
     */
    public static final int BOOK_SOURCE_MIGU = 0;//咪咕书籍
    public static final int BOOK_SOURCE_GENUINE = 1;//正版书籍
    public static final int BOOK_SOURCE_YW = 3;

    /**
     * Starts at BOOK_READ_TYPE_READ, which is 1. Static fields are set when the class loads,
     * before any instance field, so the later declaration still yields 1 here.
     */
    public int readType = BOOK_READ_TYPE_READ;//阅读时已读和听读的类型

    /**
     * Values for bookType. This class only tests for EPUB_BOOK, in isEpubBook and therefore in
     * getType.
     */
    public static final int PDF_BOOK = 3;
    public static final int EPUB_BOOK = 1;
    public static final int HTML_BOOK = 2;
    public static final int TXT_BOOK = 0;
    public static final int WORD_BOOK = 4;

    /**
     * 书目上下架状态，0（下架），1（上架）
     */
    public String offShelf = ON_THE_SHELF;

    /**
     * 关联的TP版权信息
     */
    public String tpCopyright = "";

    /**
     * A negative value means not yet resolved; getResourceType replaces it on first read, based on
     * hasAudio.
     */
    @DefaultValue(value = "-1")
    public int resourceType = -1;

    /**
     * A negative value means not yet resolved; getBookSource derives it on first read from
     * storageMedium.
     */
    @DefaultValue(value = "-1")
    public int bookSource = -1;

    /**
     * The default 0 makes isThirdAudio return true.
     */
    @DefaultValue(value = "0")
    public int audioSource = 0;

    /**
     * Per the PUBLISH_STATUS constants, 1 is published (isPublished, sharable), 2 is blocked and
     * -1 is off the shelf.
     */
    @DefaultValue(value = "1")
    public int publishStatus = 1;

    /**
     * A negative value means not yet resolved; getLyricStatus and hasLyric derive it from
     * hasAudio.
     */
    @DefaultValue(value = "-1")
    public int lyricStatus = -1;

    //tts 状态，1：有声书可听
    @DefaultValue(value = "1")
    public int ttsStatus = 1;

    /**
     * 0:已下架
     * 1:已上架
     */
    public static String OFF_THE_SHELF = "0";
    /**
     * Default for the offShelf string, which is independent of publishStatus; the publication
     * checks read publishStatus instead.
     */
    private static String ON_THE_SHELF = "1";
    private static final int PUBLISH_STATUS_DELETED = -1;
    private static final int PUBLISH_STATUS_ON_THE_SHELF = 1;
    private static final int PUBLISH_STATUS_OFF_THE_SHELF = 2;

    /**
     * 授权结束提示msg
     */
    public String grantEndMsg = "";

    /**
     * Compared with firstCategoryId by isPublisherBook.
     */
    private static final String PUBLISHER_FIRST_CATEGORY_ID = "30";

    /**
     * 已读类型：
     * 1:阅读   BOOK_READ_TYPE_READ
     * 2:听读   BOOK_READ_TYPE_AUDIO
     */
    public static int BOOK_READ_TYPE_READ = 1;
    public static int BOOK_READ_TYPE_AUDIO = 2;
    public static int BOOK_READ_TYPE_TTS = 3;//tts

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getStorageMedium() {
        return storageMedium;
    }

    public void setStorageMedium(String storageMedium) {
        this.storageMedium = storageMedium;
    }

    /**
     * True only when bookType equals EPUB_BOOK (1), so the default bookType 0 gives false.
     */
    public boolean isEpubBook() {
        return bookType == EPUB_BOOK;
    }

    @Override
    public boolean canPlay() {
        return ttsStatus == 1;
    }

    /**
     * Always false for this class, whatever bookType holds.
     */
    public boolean isDownLoadEpubBook() {
        return false;
    }

    /**
     * When StringUtils.isBlank reports the stored value blank, this falls back to
     * CHARGE_SYS_PROPRIETARY, so callers get "0" rather than an empty system.
     */
    public String getChargeSys() {
        return StringUtils.isBlank(chargeSys) ? Book.CHARGE_SYS_PROPRIETARY : chargeSys;
    }

    public void setChargeSys(String chargeSys) {
        this.chargeSys = chargeSys;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Deprecated
    public boolean isVt9Book() {
        return isThirdNovel() ? false : ("1".equals(getChargeSys()));
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    @Override
    public String getChargeMode() {
        return isThirdNovel() ? "0" : chargeMode;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    public String getOffShelf() {
        return offShelf;
    }

    public void setOffShelf(String offShelf) {
        this.offShelf = offShelf;
    }

    public Book() {
    }

    /**
     * Parcel reads are positional, so this sequence fixes the layout the parcel must hold: an
     * id-presence byte, then each field in the order below. Each boolean takes one byte, and any
     * nonzero byte reads as true. Inserting, removing or reordering a read shifts every later
     * field and corrupts the rest of the object, not just one value.
     */
    protected Book(Parcel parcel) {
        // A zero flag byte means the id was null and no long follows; any other value means the id
        // long comes next.
        if (parcel.readByte() == 0) {
            id = null;
        } else {
            id = parcel.readLong();
        }
        bookId = parcel.readString();
        name = parcel.readString();
        description = parcel.readString();
        words = parcel.readString();
        authorId = parcel.readString();
        author = parcel.readString();
        isHomePage = parcel.readByte() != 0;
        anchorId = parcel.readString();
        anchor = parcel.readString();
        coverUrl = parcel.readString();
        serialStatus = parcel.readString();
        firstCategoryId = parcel.readString();
        firstCategory = parcel.readString();
        secondCategoryId = parcel.readString();
        secondCategory = parcel.readString();
        thirdCategoryId = parcel.readString();
        thirdCategory = parcel.readString();
        latestChapterId = parcel.readInt();
        latestChapterName = parcel.readString();
        updateTime = parcel.readString();
        chapterUpdateTime = parcel.readString();
        latestChapterCount = parcel.readInt();
        hasAudio = parcel.readByte() != 0;
        audioUpdateTime = parcel.readString();
        audioLatestChapterCount = parcel.readInt();
        price = parcel.readString();
        promotionPrice = parcel.readString();
        chargeMode = parcel.readString();
        startChargeChapter = parcel.readString();
        contentId = parcel.readString();
        storageMedium = parcel.readString();
        chargeSys = parcel.readString();
        contentType = parcel.readString();
        // From here the reads mix fields declared near the end of the class with the pricing
        // fields above. The order differs from the declaration order, so check it against this
        // list, not the field list.
        scores = parcel.readString();
        lastReadTime = parcel.readLong();
        readType = parcel.readInt();
        updateStatus = parcel.readByte() != 0;
        readTextChapterId = parcel.readInt();
        readTextChapterOffset = parcel.readInt();
        listenAudioChapterId = parcel.readInt();
        listenTime = parcel.readLong();
        visibility = parcel.readByte() != 0;
        offShelf = parcel.readString();
        siteId = parcel.readString();
        siteName = parcel.readString();
        vipBookType = parcel.readString();
        endTime = parcel.readString();
        sourceSite = parcel.readString();
        audioSourceSite = parcel.readString();
        audioLatestChapterName = parcel.readString();
        resourceType = parcel.readInt();
        bookSource = parcel.readInt();
        audioSource = parcel.readInt();
        publishStatus = parcel.readInt();
        lyricStatus = parcel.readInt();
        audioSeriaStatus = parcel.readString();
        baId = parcel.readLong();
        virtualAnchorId = parcel.readString();
        tpCopyright = parcel.readString();
        bookType = parcel.readInt();
        ttsStatus = parcel.readInt();
        grantEndMsg = parcel.readString();
    }

    /**
     * Assigns every persisted field by position. Many neighbouring parameters are Strings, so
     * swapping two arguments still compiles. The parameter order also differs from the Parcel
     * order; for example, baId and virtualAnchorId come before siteId here. No derivation runs, so
     * passing -1 for resourceType, bookSource or lyricStatus leaves them for the lazy getters.
     */
    public Book(
            Long id,
            String bookId,
            String name,
            String description,
            String words,
            String authorId,
            String author,
            boolean isHomePage,
            String anchorId,
            String anchor,
            String coverUrl,
            String serialStatus,
            String firstCategoryId,
            String firstCategory,
            String secondCategoryId,
            String secondCategory,
            String thirdCategoryId,
            String thirdCategory,
            int latestChapterId,
            String latestChapterName,
            String updateTime,
            String chapterUpdateTime,
            int latestChapterCount,
            boolean hasAudio,
            String audioUpdateTime,
            int audioLatestChapterCount,
            String price,
            String promotionPrice,
            String chargeMode,
            String startChargeChapter,
            String contentId,
            String storageMedium,
            String chargeSys,
            String contentType,
            String scores,
            long lastReadTime,
            int readType,
            boolean updateStatus,
            int readTextChapterId,
            int readTextChapterOffset,
            int listenAudioChapterId,
            long listenTime,
            boolean visibility,
            String offShelf,
            long baId,
            String virtualAnchorId,

            String siteId,
            String siteName,
            String vipBookType,
            String endTime,
            String sourceSite,
            String tpCopyright,

            String audioSourceSite,
            String audioLatestChapterName,

            int resourceType,
            int bookSource,
            int audioSource,
            int publishStatus,
            int lyricStatus,
            String audioSeriaStatus,
            int bookType,

            //tts
            int ttsStatus,
            String grantEndMsg
    ) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.description = description;
        this.words = words;
        this.authorId = authorId;
        this.author = author;
        this.isHomePage = isHomePage;
        this.anchorId = anchorId;
        this.anchor = anchor;
        this.coverUrl = coverUrl;
        this.serialStatus = serialStatus;
        this.firstCategoryId = firstCategoryId;
        this.firstCategory = firstCategory;
        this.secondCategoryId = secondCategoryId;
        this.secondCategory = secondCategory;
        this.thirdCategoryId = thirdCategoryId;
        this.thirdCategory = thirdCategory;
        this.latestChapterId = latestChapterId;
        this.latestChapterName = latestChapterName;
        this.updateTime = updateTime;
        this.chapterUpdateTime = chapterUpdateTime;
        this.latestChapterCount = latestChapterCount;
        this.hasAudio = hasAudio;
        this.audioUpdateTime = audioUpdateTime;
        this.audioLatestChapterCount = audioLatestChapterCount;

        this.price = price;
        this.promotionPrice = promotionPrice;
        this.chargeMode = chargeMode;
        this.startChargeChapter = startChargeChapter;
        this.contentId = contentId;
        this.storageMedium = storageMedium;
        this.chargeSys = chargeSys;
        this.contentType = contentType;
        this.scores = scores;
        this.lastReadTime = lastReadTime;
        this.readType = readType;
        this.updateStatus = updateStatus;
        this.readTextChapterId = readTextChapterId;
        this.readTextChapterOffset = readTextChapterOffset;
        this.listenAudioChapterId = listenAudioChapterId;
        this.listenTime = listenTime;
        this.visibility = visibility;
        this.offShelf = offShelf;
        this.baId = baId;
        this.virtualAnchorId = virtualAnchorId;

        this.siteId = siteId;
        this.siteName = siteName;
        this.vipBookType = vipBookType;
        this.endTime = endTime;
        this.sourceSite = sourceSite;
        this.tpCopyright = tpCopyright;

        this.audioSourceSite = audioSourceSite;
        this.audioLatestChapterName = audioLatestChapterName;

        this.resourceType = resourceType;
        this.bookSource = bookSource;
        this.audioSource = audioSource;
        this.publishStatus = publishStatus;
        this.lyricStatus = lyricStatus;
        this.audioSeriaStatus = audioSeriaStatus;
        //epub
        this.bookType = bookType;

        //tts
        this.ttsStatus = ttsStatus;
        this.grantEndMsg = grantEndMsg;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public int getAudioLatestChapterCount() {
        return audioLatestChapterCount;
    }

    public void setAudioLatestChapterCount(int audioLatestChapterCount) {
        this.audioLatestChapterCount = audioLatestChapterCount;
    }

    public String getAudioUpdateTime() {
        return audioUpdateTime;
    }

    public void setAudioUpdateTime(String audioUpdateTime) {
        this.audioUpdateTime = audioUpdateTime;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getCover() {
        return getCoverUrl();
    }

    @Override
    public int getType() {
        // Only epub books map to BOOK_TYPE_EPUB; every other bookType, including the PDF, HTML and
        // Word values, is reported as a novel.
        return isEpubBook() ? BookType.BOOK_TYPE_EPUB : BookType.BOOK_TYPE_NOVEL;
    }

    @Override
    public IBookProgress getProgress() {
        // Builds a new BookProgress from the text-reading fields on every call. It receives copies
        // of primitive values, so changes to it reach this Book only through setProgress.
        // Listening fields are not included.
        return new BookProgress(bookId, readTextChapterId, readTextChapterOffset, readType, lastReadTime);
    }

    @Override
    public void setProgress(IBookProgress progress) {
        this.readTextChapterId = progress.getLastReadChapterIndex();
        this.readTextChapterOffset = progress.getLastReadChapterOffset();
        this.readType = progress.getReadType();
        this.lastReadTime = progress.getLastReadTime();
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public String getChapterUpdateTime() {
        return chapterUpdateTime;
    }

    public void setChapterUpdateTime(String chapterUpdateTime) {
        this.chapterUpdateTime = chapterUpdateTime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFirstCategory() {
        return firstCategory;
    }

    public void setFirstCategory(String firstCategory) {
        this.firstCategory = firstCategory;
    }

    public String getFirstCategoryId() {
        return firstCategoryId;
    }

    public void setFirstCategoryId(String firstCategoryId) {
        this.firstCategoryId = firstCategoryId;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean isHomePage() {
        return isHomePage;
    }

    public void setHomePage(boolean homePage) {
        isHomePage = homePage;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getLatestChapterCount() {
        return latestChapterCount;
    }

    public void setLatestChapterCount(int latestChapterCount) {
        this.latestChapterCount = latestChapterCount;
    }

    public int getLatestChapterId() {
        return latestChapterId;
    }

    public void setLatestChapterId(int latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public String getLatestChapterName() {
        return latestChapterName;
    }

    public void setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
    }

    public int getListenAudioChapterId() {
        return listenAudioChapterId;
    }

    public void setListenAudioChapterId(int listenAudioChapterId) {
        this.listenAudioChapterId = listenAudioChapterId;
    }

    public long getListenTime() {
        return listenTime;
    }

    public void setListenTime(long listenTime) {
        this.listenTime = listenTime;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReadTextChapterId() {
        return readTextChapterId;
    }

    public void setReadTextChapterId(int readTextChapterId) {
        // Ignores 0 and negative ids and keeps the previous chapter; for example, with 12 stored,
        // a call with 0 leaves 12. The copy helpers use this setter, so they cannot clear a
        // chapter, while the offset is always copied.
        if (readTextChapterId > 0)
            this.readTextChapterId = readTextChapterId;
    }

    public int getReadTextChapterOffset() {
        return readTextChapterOffset;
    }

    public void setReadTextChapterOffset(int readTextChapterOffset) {
        this.readTextChapterOffset = readTextChapterOffset;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public String getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(String secondCategory) {
        this.secondCategory = secondCategory;
    }

    public String getSecondCategoryId() {
        return secondCategoryId;
    }

    public void setSecondCategoryId(String secondCategoryId) {
        this.secondCategoryId = secondCategoryId;
    }

    public String getSerialStatus() {
        return serialStatus;
    }

    public void setSerialStatus(String serialStatus) {
        this.serialStatus = serialStatus;
    }

    public String getThirdCategory() {
        return thirdCategory;
    }

    public void setThirdCategory(String thirdCategory) {
        this.thirdCategory = thirdCategory;
    }

    public String getThirdCategoryId() {
        return thirdCategoryId;
    }

    public void setThirdCategoryId(String thirdCategoryId) {
        this.thirdCategoryId = thirdCategoryId;
    }

    public boolean isUpdateStatus() {

        return updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public boolean getIsHomePage() {
        return this.isHomePage;
    }

    public void setIsHomePage(boolean isHomePage) {
        this.isHomePage = isHomePage;
    }

    @Override
    @Deprecated
    public boolean hasAudio() {
        // Always false. The hasAudio field is read through getHasAudio and drives the
        // resource-type and lyric derivations.
        return false;
    }

    @Deprecated
    public boolean hasText() {
        // Checks the derived resource type against 1 and 3. An unset type resolves to 3 with audio
        // or 1 without, so a book whose type was never set always counts as having text. Calling
        // this also stores that resolved type.
        final int[] temp = {1, 3};
        return NumberUtils.isIn(getResourceType(), temp);
    }

    public boolean getUpdateStatus() {
        // Reports no update when latestChapterCount is -1, whatever the flag says. For example,
        // count -1 with flag true gives false, while count 0 with flag true gives true.
        return latestChapterCount == -1 ? false : updateStatus;
    }

    public boolean getHasAudio() {
        // Third-party novels report no audio even if the field is true. The isThirdNovel call may
        // resolve and store bookSource as a side effect.
        return isThirdNovel() ? false : hasAudio;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {

        // Identity is bookId alone, matching hashCode. Two Books with the same id but different
        // details or progress are therefore equal and collapse into one in sets and map keys; an
        // instance of a subclass also compares equal.
        if (o instanceof Book)
            return ((Book) o).bookId.equals(this.bookId);
        return false;
    }

    @Override
    public int hashCode() {
        // A null bookId hashes to 0.
        return bookId == null ? 0 : bookId.hashCode();
    }

    /**
     * 是否全本付费
     */
    @Override
    public boolean isChargeByBook() {
        // Reads the raw chargeMode, so unlike getChargeMode and isFree it is not overridden for
        // third-party novels.
        return "2".equals(chargeMode);
    }

    public boolean getVisibility() {
        return visibility;
    }

    public boolean isThirdAudio() {
        // True for the default audioSource of 0.
        return audioSource == 0;
    }

    public String getStartChargeChapter() {
        return startChargeChapter;
    }

    public void setStartChargeChapter(String startChargeChapter) {
        this.startChargeChapter = startChargeChapter;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and serialises every field to JSON; desc and
        // getBookSimpleInfo give short forms instead.
        return new Gson().toJson(this);
    }

    public static boolean isEnd(Book book) {
        // Null-safe. serialStatus must equal the literal 完本 exactly, so null or any other text
        // gives false.
        return book != null && "完本".equals(book.getSerialStatus());
    }

    public static boolean isSerialize(Book book) {
        // Null-safe. serialStatus must equal the literal 连载 exactly.
        return book != null && "连载".equals(book.getSerialStatus());
    }

    public static boolean checkBook(IBook book) {
        // Accepts any IBook and requires only a non-null object and a non-blank id.
        return book != null && !StringUtils.isBlank(book.getBookId());
    }

    @Override
    public boolean isFree() {
        // Third-party novels are always free; for other books only chargeMode "0" counts. The
        // default "" is therefore neither free nor charged by book or by chapter.
        return isThirdNovel() ? true : ("0".equals(chargeMode));
    }

    public boolean isFreePromotion() {
        // promotionPrice is parsed by NumberUtils.parseInt with 1 as the second argument. The
        // result is true only for a book that is not free and whose parsed value is zero or below.
        // For example, chargeMode "1" with promotionPrice "0" gives true, while the same price on
        // a chargeMode "0" book gives false.
        int pricePro = NumberUtils.parseInt(promotionPrice, 1);
        return !isFree() && pricePro <= 0;
    }

    @Override
    public String getDefaultAnchorId() {
        return virtualAnchorId;
    }

    @Override
    public long getDefaultBackAudioId() {
        return baId;
    }

    public boolean isChargeByChapter() {
        // Third-party novels never charge by chapter; otherwise chargeMode must be "1".
        return isThirdNovel() ? false : ("1".equals(chargeMode));
    }

    /**
     * 判断书目能否分享
     */
    @Override
    public boolean sharable() {
        // Sharable exactly when published, i.e. when publishStatus is 1.
        return isPublished();
    }

    @Deprecated
    public boolean isThirdNovel() {
        // Goes through getBookSource, so the first call may derive and store bookSource from
        // storageMedium. Source 2 comes from storage medium "2" or from an explicit
        // setBookSource(2).
        return getBookSource() == 2;
    }

    public boolean isGenuineBook() {
        // Tests storageMedium directly rather than bookSource, so an explicitly set bookSource
        // does not change the answer.
        return STORAGE_MEDIUM_FASTDFS.equals(storageMedium);
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public static boolean isFreeForVIP(IBook book) {
        // Returns false for null and for any IBook that is not a Book, since vipBookType exists
        // only on Book. Free books also return false; otherwise vipBookType must be "1".
        if (book == null || (!(book instanceof Book)))
            return false;
        Book tempBook = (Book) book;
        return tempBook.isFree() ? false : "1".equals(tempBook.vipBookType);
    }

    public static boolean isDiscountForVIP(Book book) {
        // The ternary binds more loosely than ||, so the condition reads as (book == null ||
        // book.isFree()). Either case gives false; only otherwise is vipBookType compared with
        // "2".
        return book == null || book.isFree() ? false : "2".equals(book.vipBookType);
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSourceSite() {
        return sourceSite;
    }

    public void setSourceSite(String sourceSite) {
        this.sourceSite = sourceSite;
    }

    public String getVipBookType() {
        return vipBookType;
    }

    public void setVipBookType(String vipBookType) {
        this.vipBookType = vipBookType;
    }

    public String getAudioSourceSite() {
        return audioSourceSite;
    }

    public void setAudioSourceSite(String audioSourceSite) {
        this.audioSourceSite = audioSourceSite;
    }

    public String getAudioLatestChapterName() {
        return audioLatestChapterName;
    }

    public void setAudioLatestChapterName(String audioLatestChapterName) {
        this.audioLatestChapterName = audioLatestChapterName;
    }

    public int getResourceType() {
        // Resolves a negative type and stores it: 3 when hasAudio is true, 1 when it is false.
        // Once stored, later changes to hasAudio have no effect. For example, a type resolved to 1
        // while hasAudio was false stays 1 after setHasAudio(true).
        if (resourceType < 0) {
            if (hasAudio) {
                resourceType = 3;
            } else {
                resourceType = 1;
            }
        }
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getBookSource() {
        // Resolves a negative source from storageMedium and stores it: "0" gives 0, "1" gives 1
        // and "2" gives 2. Any other or null medium leaves the value negative, so every call
        // retries the mapping and isThirdNovel stays false.
        if (bookSource < 0) {
            if (STORAGE_MEDIUM_OSS.equals(storageMedium)) {
                bookSource = BOOK_SOURCE_MIGU;
            } else if (STORAGE_MEDIUM_FASTDFS.equals(storageMedium)) {
                bookSource = BOOK_SOURCE_GENUINE;
            } else if (STORAGE_MEDIUM_THIRD_NOVEL.equals(storageMedium)) {
                bookSource = 2;
            }
        }
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public int getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(int publishStatus) {
        this.publishStatus = publishStatus;
    }

    public int getLyricStatus() {
        // Follows the same lazy rule as hasLyric: a negative status becomes 1 with audio or 0
        // without, and is stored.
        if (lyricStatus < 0) {
            if (hasAudio) {
                lyricStatus = 1;
            } else {
                lyricStatus = 0;
            }
        }
        return lyricStatus;
    }

    public void setLyricStatus(int lyricStatus) {
        this.lyricStatus = lyricStatus;
    }

    public boolean hasLyric() {
        // Resolves the status exactly as getLyricStatus does, then counts only 1 as having lyrics.
        // For example, an unresolved status with hasAudio true gives true.
        if (lyricStatus < 0) {
            if (hasAudio) {
                lyricStatus = 1;
            } else {
                lyricStatus = 0;
            }
        }
        return lyricStatus == 1;
    }

    public String getAudioSeriaStatus() {
        return audioSeriaStatus;
    }

    public void setAudioSeriaStatus(String audioSeriaStatus) {
        this.audioSeriaStatus = audioSeriaStatus;
    }

    public boolean hasAudioAndNoText() {
        // The lazy derivation only yields 1 or 3, never 2, so this is true only when resourceType
        // was set or loaded as 2. Calling it may store a derived type.
        return getResourceType() == 2;
    }

    @Override
    public boolean isPublished() {
        // The three publication checks each test publishStatus for one value, so at most one is
        // true; any other value, such as 0, makes all three false.
        return PUBLISH_STATUS_ON_THE_SHELF == publishStatus;
    }

    public boolean isBlocked() {
        return PUBLISH_STATUS_OFF_THE_SHELF == publishStatus;
    }

    @Override
    public boolean isOffTheShelf() {
        return PUBLISH_STATUS_DELETED == publishStatus;
    }

    /**
     * 判断书目是否合法，即bookId与name均不为空
     */
    @Override
    public boolean isValid() {
        // Requires both bookId and name to be non-empty according to StringUtils.isEmpty;
        // checkBook checks only the id.
        return !StringUtils.isEmpty(bookId) && !StringUtils.isEmpty(name);
    }

    /**
     * Book instance simple info.
     *
     * @param book book object.
     * @return String
     */
    public static String getBookSimpleInfo(IBook book) {
        // Gives "" for null; otherwise concatenates the labelled id and name, so a null part shows
        // as "null".
        return book == null ? "" : "书籍Id: " + book.getBookId() + ", 书籍名称: " + book.getName();
    }

    /**
     * 拷贝书目详细信息
     *
     * @param bookSrc  源书目
     * @param bookDest 目标书目
     */
    public static void copyDetailInfo(Book bookSrc, Book bookDest) {
        // Overwrites bookDest's catalog, pricing, source and format fields from bookSrc; both
        // books must be non-null. It leaves alone the id, bookId, reading and listening progress,
        // lastReadTime, readType, updateStatus, visibility, offShelf, siteId, siteName and baId.
        // The lazy fields are copied raw, so a still-negative resourceType, bookSource or
        // lyricStatus is later derived from the copied hasAudio and storageMedium.
        bookDest.name = bookSrc.name;
        bookDest.description = bookSrc.description;
        bookDest.words = bookSrc.words;
        bookDest.authorId = bookSrc.authorId;
        bookDest.author = bookSrc.author;
        bookDest.isHomePage = bookSrc.isHomePage;
        bookDest.anchorId = bookSrc.anchorId;
        bookDest.anchor = bookSrc.anchor;
        bookDest.coverUrl = bookSrc.coverUrl;
        bookDest.serialStatus = bookSrc.serialStatus;
        bookDest.firstCategoryId = bookSrc.firstCategoryId;
        bookDest.firstCategory = bookSrc.firstCategory;
        bookDest.secondCategoryId = bookSrc.secondCategoryId;
        bookDest.secondCategory = bookSrc.secondCategory;
        bookDest.thirdCategoryId = bookSrc.thirdCategoryId;
        bookDest.thirdCategory = bookSrc.thirdCategory;
        bookDest.latestChapterId = bookSrc.latestChapterId;
        bookDest.latestChapterName = bookSrc.latestChapterName;
        bookDest.updateTime = bookSrc.updateTime;
        bookDest.chapterUpdateTime = bookSrc.chapterUpdateTime;
        bookDest.latestChapterCount = bookSrc.latestChapterCount;
        bookDest.hasAudio = bookSrc.hasAudio;
        bookDest.audioUpdateTime = bookSrc.audioUpdateTime;
        bookDest.audioLatestChapterCount = bookSrc.audioLatestChapterCount;
        bookDest.price = bookSrc.price;
        bookDest.promotionPrice = bookSrc.promotionPrice;
        bookDest.chargeMode = bookSrc.chargeMode;
        bookDest.startChargeChapter = bookSrc.startChargeChapter;
        bookDest.contentId = bookSrc.contentId;
        bookDest.storageMedium = bookSrc.storageMedium;
        bookDest.chargeSys = bookSrc.chargeSys;
        bookDest.contentType = bookSrc.contentType;
        bookDest.scores = bookSrc.scores;
        bookDest.vipBookType = bookSrc.vipBookType;
        bookDest.endTime = bookSrc.endTime;
        bookDest.sourceSite = bookSrc.sourceSite;

        bookDest.audioSourceSite = bookSrc.audioSourceSite;
        bookDest.audioLatestChapterName = bookSrc.audioLatestChapterName;

        bookDest.resourceType = bookSrc.resourceType;
        bookDest.bookSource = bookSrc.bookSource;
        bookDest.audioSource = bookSrc.audioSource;
        bookDest.publishStatus = bookSrc.publishStatus;
        bookDest.lyricStatus = bookSrc.lyricStatus;
        bookDest.audioSeriaStatus = bookSrc.audioSeriaStatus;
        bookDest.virtualAnchorId = bookSrc.virtualAnchorId;
        bookDest.tpCopyright = bookSrc.tpCopyright;

        //epub
        bookDest.bookType = bookSrc.bookType;
        //tts
        bookDest.ttsStatus = bookSrc.ttsStatus;
        bookDest.grantEndMsg = bookSrc.grantEndMsg;
    }

    /**
     * 拷贝阅读与收听进度
     *
     * @param bookSrc        源书目
     * @param bookDest       目标书目
     * @param copyTxtProcess 是否拷贝已读进度
     * @param copyAudProcess 是否拷贝听读进度
     * @param copyReadType   是否拷贝已读类型
     */
    public static void copyProgress(Book bookSrc, Book bookDest, boolean copyTxtProcess, boolean copyAudProcess, boolean copyReadType) {
        // Each flag copies one group on its own. The text chapter passes through the positive-only
        // setter, so a source chapter of 0 leaves the destination's chapter unchanged while the
        // offset is still copied. lastReadTime is never copied here.
        if (copyTxtProcess) {
            bookDest.setReadTextChapterId(bookSrc.getReadTextChapterId());
            bookDest.setReadTextChapterOffset(bookSrc.getReadTextChapterOffset());
        }
        if (copyAudProcess) {
            bookDest.setListenAudioChapterId(bookSrc.getListenAudioChapterId());
            bookDest.setListenTime(bookSrc.getListenTime());
        }
        if (copyReadType) {
            bookDest.setReadType(bookSrc.getReadType());
        }
    }

    /**
     * 拷贝用户数据（阅读、收听进度等）
     */
    public static void copyUserData(Book localBook, Book updateBook) {
        // A null updateBook leaves localBook unchanged; localBook itself must be non-null.
        if (updateBook != null) {
            int offset = updateBook.getReadTextChapterOffset();
            localBook.setReadType(updateBook.getReadType());
            // Passes through the positive-only setter, so an update whose chapter is 0 keeps the
            // local chapter but still takes the update's offset on the next line.
            localBook.setReadTextChapterId(updateBook.getReadTextChapterId());
            localBook.setReadTextChapterOffset(offset);
            localBook.setListenAudioChapterId(updateBook.getListenAudioChapterId());
            localBook.setLastReadTime(updateBook.getLastReadTime());
            localBook.setReadType(updateBook.getReadType());
            // Copies updateBook's getUpdateStatus result, not its raw flag, so a source with
            // latestChapterCount -1 clears the local flag even when its raw flag is true.
            localBook.setUpdateStatus(updateBook.getUpdateStatus());
            localBook.setListenTime(updateBook.getListenTime());
            localBook.setVisibility(updateBook.getVisibility());
        }
    }

    /**
     * 是否为VIP免费
     */
    public boolean isVIPFree() {
        // Compares vipBookType only; unlike isFreeForVIP, it does not exclude books that are
        // already free.
        return VIP_BK_TYPE_FREE_FOR_VIP.equals(vipBookType);
    }

    public long getBaId() {
        return baId;
    }

    public void setBaId(long baId) {
        this.baId = baId;
    }

    public String getVirtualAnchorId() {
        return virtualAnchorId;
    }

    public void setVirtualAnchorId(String virtualAnchorId) {
        this.virtualAnchorId = virtualAnchorId;
    }

    public String getTpCopyright() {
        return tpCopyright;
    }

    public void setTpCopyright(String tpCopyright) {
        this.tpCopyright = tpCopyright;
    }

    @Override
    public String desc() {
        // Short form; for example, bookId "42" and name "A" give (bookId:42, name:A).
        return "(bookId:" + bookId + ", " + "name:" + name + ")";
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public boolean isPublisherBook() {
        // Compares firstCategoryId only; the second and third categories are ignored, and a null
        // id gives false.
        return PUBLISHER_FIRST_CATEGORY_ID.equals(firstCategoryId);
    }

    public int getTtsStatus() {
        return ttsStatus;
    }

    public void setTtsStatus(int ttsStatus) {
        this.ttsStatus = ttsStatus;
    }

    public String getScores() {
        return scores;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public String getGrantEndMsg() {
        return grantEndMsg;
    }

    public void setGrantEndMsg(String grantEndMsg) {
        this.grantEndMsg = grantEndMsg;
    }

    /**
     * copyDetailInfo copies scores, but none of the progress fields declared after it; those move
     * only through getProgress, setProgress, copyProgress and copyUserData.
     */
    public String scores;               //评分
    public long lastReadTime;           //最后一次已读时间
    public boolean updateStatus;        //更新状态
    /*阅读进度*/
    public int readTextChapterId;       //已读或听读的章节Id
    /**
     * Offset inside the chapter given by readTextChapterId. The copy helpers copy it even when the
     * chapter setter rejects the new chapter id.
     */
    public int readTextChapterOffset;   //当前章节的偏移量
    public int listenAudioChapterId;    //听读时听读到的章节id
    public long listenTime;             //听读时听读的音频时间
    /**
     * Carried across by copyUserData but left untouched by copyDetailInfo.
     */
    public boolean visibility;          //可见性

    public String siteId;

    /**
     * 站点名
     */
    public String siteName;

    /**
     * VIP书籍优惠类型：0(原价)，1(免费)，2(付费文字专享优惠)
     */
    public String vipBookType;

    /**
     * Values for vipBookType. isFreeForVIP and isDiscountForVIP compare against the literals "1"
     * and "2" rather than these constants, while isVIPFree uses VIP_BK_TYPE_FREE_FOR_VIP.
     */
    public static final String VIP_BK_TYPE_NOT_VIP = "0";
    public static final String VIP_BK_TYPE_FREE_FOR_VIP = "1";
    public static final String VIP_BK_TYPE_DISCOUNT_FOR_VIP = "2";

    /**
     * 结束时间
     */
    public String endTime;

    /**
     * 来源站点
     */
    public String sourceSite;

    /**
     * 第三方（听书）站点
     */
    @DefaultValue(value = "")
    public String audioSourceSite;

    @DefaultValue(value = "")
    public String audioLatestChapterName;

    @DefaultValue(value = "")
    public String audioSeriaStatus;

    /**
     * 默认背景音频id
     */
    public long baId;

    /**
     * 默认虚拟主播id
     */
    public String virtualAnchorId;

    /**
     * The default 0 equals TXT_BOOK; only EPUB_BOOK (1) changes what getType reports.
     */
    @DefaultValue(value = "0")
    public int bookType;//区分格式(0,1,2,3,4)普通,epub,html,pdf,word

}
