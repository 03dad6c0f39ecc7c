/*
 * Holds one text chapter's catalog entry: its ids, the ids of neighbouring chapters, source URL,
 * site, word counts, owning book, fee type and a VT9 flag stored as "0" or "1". Several fields are
 * stored as strings, with helpers to interpret them: getChapterIndex falls back to chapterId, the
 * getInt*ChapterId methods parse the neighbour ids, and isUnpaid reads feeType. Parcelable carries
 * only some of the fields, and equality depends on chapterId alone. Static helpers search a list
 * of ICatalogItem by chapter id.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.List;

@Keep
public class TextChapterInfo extends BaseCatalogItem implements Parcelable{

    /**
     * Values for feeType; isUnpaid tests only for FEE_TYPE_NOT_ORDER ("1").
     */
    public static final String FEE_TYPE_FREE = "0";
    public static final String FEE_TYPE_NOT_ORDER = "1";
    public static final String FEE_TYPE_ON_ORDER = "2";
    private Long id;

    private int chapterId;
    private String preChapterId;
    private String nextChapterId;
    private String url;
    /**
     * siteId, chapterIndex and feeType start as "" rather than null, and isVT9 starts as "0".
     * These defaults also come out of a Parcel round trip, because those fields are not parcelled.
     */
    private String siteId = "";
    private String chapterIndex = "";
    private String name;
    private int preChaptersSumWords;
    private int words;
    private String bookId;

    private String feeType = "";//请求目录时，区分是否要授权或已付款

    /**
     * 判断是否为Vt9录音（0，不是，1是）
     */
    private String isVT9 = "0";

    public TextChapterInfo() {
    }

    /**
     * Only the exact string "1" counts; any other value, including null, gives false.
     */
    public boolean isVT9(){
        return "1".equals(isVT9);
    }

    public void setVT9(boolean v){
        setIsVT9(v?"1":"0");
    }


    /**
     * Assigns every value directly, so unlike setSiteId it stores a blank or null siteId as given.
     */
    public TextChapterInfo(Long id, int chapterId, String preChapterId, String nextChapterId, String url, String siteId, String chapterIndex, String name, int preChaptersSumWords, int words, String bookId,
                           String feeType, String isVT9) {
        this.id = id;
        this.chapterId = chapterId;
        this.preChapterId = preChapterId;
        this.nextChapterId = nextChapterId;
        this.url = url;
        this.siteId = siteId;
        this.chapterIndex = chapterIndex;
        this.name = name;
        this.preChaptersSumWords = preChaptersSumWords;
        this.words = words;
        this.bookId = bookId;
        this.feeType = feeType;
        this.isVT9 = isVT9;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Blank input, including null, is normalised to "", so getSiteId does not return null after
     * this setter.
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
        if (StringUtils.isBlank(this.siteId)) {
            this.siteId = "";
        }
    }

    public String getSiteId() {
        return siteId;
    }

    @Override
    public String toString() {
        return "TextChapterInfo{" +
                "id=" + id +
                ", chapterId=" + chapterId +
                ", preChapterId='" + preChapterId + '\'' +
                ", nextChapterId='" + nextChapterId + '\'' +
                ", chapterIndex='" + chapterIndex + '\'' +
                ", name='" + name + '\'' +
                ", preChaptersSumWords=" + preChaptersSumWords +
                ", words=" + words +
                ", bookId='" + bookId + '\'' +
                ", feeType='" + feeType + '\'' +
                ", isVT9='" + isVT9 + '\'' +
                '}';
    }

    @Override
    public String getChapterIndex() {
        // A blank chapterIndex falls back to the numeric chapterId; for example, chapterIndex ""
        // with chapterId 42 returns "42".
        return StringUtils.isBlank(chapterIndex) ? String.valueOf(chapterId) : chapterIndex;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getPreChapterId() {
        return preChapterId;
    }

    /**
     * A blank preChapterId maps to 0 and an unparsable one to -1; for example, "17" gives 17 and
     * "abc" gives -1.
     */
    public int getIntPreChapterId() {
        int id = -1;
        try {
            id = StringUtils.isBlank(getPreChapterId()) ? 0 : Integer.parseInt(getPreChapterId());
        } catch (Exception e) {
            //ignore
        }
        return id;
    }

    public void setPreChapterId(String preChapterId) {
        this.preChapterId = preChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    /**
     * Uses the same mapping for nextChapterId: blank gives 0, unparsable gives -1, and anything
     * else gives the parsed number.
     */
    public int getIntNextChapterId() {
        int id = -1;
        try {
            id = StringUtils.isBlank(getNextChapterId()) ? 0 : Integer.parseInt(getNextChapterId());
        } catch (Exception e) {
            //ignore
        }
        return id;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    @Override
    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPreChaptersSumWords() {
        return preChaptersSumWords;
    }

    public void setPreChaptersSumWords(int preChaptersSumWords) {
        this.preChaptersSumWords = preChaptersSumWords;
    }

    public int getWords() {
        return words;
    }

    public void setWords(int words) {
        this.words = words;
    }

    /**
     * Reads in exactly the order that writeToParcel writes, so a field added to one side must be
     * added to the other at the same position. Fields that are not parcelled keep their declared
     * defaults.
     */
    protected TextChapterInfo(Parcel in) {
        // readValue pairs with writeValue, so a null id survives the round trip.
        id = (Long) in.readValue(Long.class.getClassLoader());
        chapterId = in.readInt();
        name = in.readString();
        preChaptersSumWords = in.readInt();
        words = in.readInt();
        bookId = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(chapterId);
        dest.writeString(name);
        dest.writeInt(preChaptersSumWords);
        dest.writeInt(words);
        dest.writeString(bookId);
        dest.writeString(url);
    }

    /**
     * Required by Parcelable; it rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<TextChapterInfo> CREATOR = new Creator<TextChapterInfo>() {
        @Override
        public TextChapterInfo createFromParcel(Parcel in) {
            return new TextChapterInfo(in);
        }

        @Override
        public TextChapterInfo[] newArray(int size) {
            return new TextChapterInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two entries are equal whenever their chapterId values match, whatever their other fields
        // hold.
        return o != null && o instanceof TextChapterInfo && ((TextChapterInfo) o).chapterId == this.chapterId;
    }

    public String getIsVT9() {
        return isVT9;
    }

    public void setIsVT9(String isVT9) {
        this.isVT9 = isVT9;
    }

    /**
     * Only feeType "1" counts as unpaid; "", "0" and "2" do not.
     */
    @Override
    public boolean isUnpaid() {
        return "1".equals(feeType);
    }

    /**
     * Scans the list in order and returns the first position whose chapterId matches, skipping
     * null items. Returns -1 when nothing matches.
     */
    public static int findIndexById(List<ICatalogItem> catalogItems, int chapterId) {
        int size = ListUtils.size(catalogItems);
        for(int i = 0; i < size; i++) {
            ICatalogItem item = catalogItems.get(i);
            if(item == null) {
                continue;
            }

            if(chapterId == item.getChapterId()) {
                return i;
            }
        }
        return -1;
    }

    public static ICatalogItem findById(List<ICatalogItem> catalogItems, int chapterId) {
        int index = findIndexById(catalogItems, chapterId);
        return ListUtils.getItem(catalogItems, index);
    }

    /**
     * Returns the item after the matching chapter, or null when the chapter is not found; fetching
     * index + 1 is left to ListUtils.getItem.
     */
    public static ICatalogItem findNextById(List<ICatalogItem> catalogItems, int chapterId) {
        int index = findIndexById(catalogItems, chapterId);
        if(index < 0) {
            return null;
        } else {
            return ListUtils.getItem(catalogItems, index + 1);
        }
    }

    /**
     * Builds a one-line text summary from the chapter index, book id, site id and URL; null input
     * gives "".
     */
    public static String getSimpleInfo(TextChapterInfo box) {
        if(box == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("chapterId:").append(box.getChapterIndex()).append(", ");
        sb.append("chapterIndex:").append(box.getChapterIndex()).append(", ");
        sb.append("bookId:").append(box.getBookId()).append(", ");
        sb.append("siteID:").append(box.getSiteId()).append(", ");
        sb.append("url:").append(box.getUrl());

        return sb.toString();
    }

}
