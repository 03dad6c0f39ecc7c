/*
 * Holds one audio chapter of a book: its audio and lyric paths, duration, size and the range of
 * text chapters and offsets it covers. The object can travel between Android components as a
 * Parcelable, and the Parcel constructor and writeToParcel must keep the same field order.
 * absoluteAudioUrl and absoluteLrcUrl turn the stored relative paths into full URLs, choosing the
 * base by storageMedium. The static findByAudioChapterId looks up a chapter's index in a list by
 * chapterId.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.UrlUtils;

import java.util.List;

@Keep
public class AudioChapter implements Parcelable {
    /**
     * Row key; it is not written to or read from the Parcel, so a chapter rebuilt from a Parcel
     * has a null id.
     */
    private Long id;
    private int chapterId;
    private String name;
    private String audioUrl;
    private String lrcUrl;
    private String duration;
    private String size;
    private int startTextChapterId;
    private int endTextChapterId;
    private String startTextChapterOffset;
    private String endTextChapterOffset;
    private String bookId;
    /**
     * Only the value "1" changes behaviour: it makes absoluteAudioUrl and absoluteLrcUrl resolve
     * against baseOOSUrl. The empty default and any other value, including null, use baseUrl.
     */
    private String storageMedium = "";
    private String audioId = "";

    public AudioChapter() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Inserting or reordering a
     * field on one side only would shift every later value, for example putting name into
     * audioUrl.
     */
    protected AudioChapter(Parcel in) {
        chapterId = in.readInt();
        name = in.readString();
        audioUrl = in.readString();
        lrcUrl = in.readString();
        duration = in.readString();
        size = in.readString();
        startTextChapterId = in.readInt();
        endTextChapterId = in.readInt();
        startTextChapterOffset = in.readString();
        endTextChapterOffset = in.readString();
        bookId = in.readString();
        storageMedium = in.readString();
        audioId = in.readString();
    }

    public AudioChapter(Long id, int chapterId, String name, String audioUrl, String lrcUrl, String duration, String size, int startTextChapterId, int endTextChapterId, String startTextChapterOffset, String endTextChapterOffset, String bookId, String storageMedium, String audioId) {
        this.id = id;
        this.chapterId = chapterId;
        this.name = name;
        this.audioUrl = audioUrl;
        this.lrcUrl = lrcUrl;
        this.duration = duration;
        this.size = size;
        this.startTextChapterId = startTextChapterId;
        this.endTextChapterId = endTextChapterId;
        this.startTextChapterOffset = startTextChapterOffset;
        this.endTextChapterOffset = endTextChapterOffset;
        this.bookId = bookId;
        this.storageMedium = storageMedium;
        this.audioId = audioId;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getStorageMedium() {
        return storageMedium;
    }

    public void setStorageMedium(String storageMedium) {
        this.storageMedium = storageMedium;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getLrcUrl() {
        return lrcUrl;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getStartTextChapterId() {
        return startTextChapterId;
    }

    public void setStartTextChapterId(int startTextChapterId) {
        this.startTextChapterId = startTextChapterId;
    }

    public int getEndTextChapterId() {
        return endTextChapterId;
    }

    public void setEndTextChapterId(int endTextChapterId) {
        this.endTextChapterId = endTextChapterId;
    }

    public String getStartTextChapterOffset() {
        return startTextChapterOffset;
    }

    public void setStartTextChapterOffset(String startTextChapterOffset) {
        this.startTextChapterOffset = startTextChapterOffset;
    }

    public String getEndTextChapterOffset() {
        return endTextChapterOffset;
    }

    public void setEndTextChapterOffset(String endTextChapterOffset) {
        this.endTextChapterOffset = endTextChapterOffset;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * With storageMedium "1" the path is joined to baseOOSUrl through
     * UrlUtils.resolveUrlIgnoreCase; otherwise it is joined to baseUrl through
     * UrlUtils.resolveUrl. Callers pass both bases because the choice is made here.
     */
    public String absoluteAudioUrl(String baseOOSUrl, String baseUrl) {
        return "1".equals(storageMedium) ? UrlUtils.resolveUrlIgnoreCase(baseOOSUrl, audioUrl) : UrlUtils.resolveUrl(baseUrl, audioUrl);
    }

    /**
     * Same base selection as absoluteAudioUrl, applied to lrcUrl instead of audioUrl.
     */
    public String absoluteLrcUrl(String baseOOSUrl, String baseUrl) {
        return "1".equals(storageMedium) ? UrlUtils.resolveUrlIgnoreCase(baseOOSUrl, lrcUrl) : UrlUtils.resolveUrl(baseUrl, lrcUrl);
    }

    @Override
    public boolean equals(Object o) {
        // Two chapters are equal when chapterId matches and the other object's bookId is non-null
        // and equal to this bookId. name, urls and id play no part, and a null bookId on the other
        // object always gives false.
        if (o instanceof AudioChapter) {
            AudioChapter that = (AudioChapter) o;
            return that.chapterId == this.chapterId &&
                    that.bookId != null &&
                    that.bookId.equals(this.bookId);
        }
        return false;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Parcelable factory that Android uses to rebuild chapters through the protected Parcel
     * constructor.
     */
    public static final Creator<AudioChapter> CREATOR = new Creator<AudioChapter>() {
        @Override
        public AudioChapter createFromParcel(Parcel in) {
            return new AudioChapter(in);
        }

        @Override
        public AudioChapter[] newArray(int size) {
            return new AudioChapter[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout that the Parcel constructor reads back.
        // id is not part of it.
        dest.writeInt(chapterId);
        dest.writeString(name);
        dest.writeString(audioUrl);
        dest.writeString(lrcUrl);
        dest.writeString(duration);
        dest.writeString(size);
        dest.writeInt(startTextChapterId);
        dest.writeInt(endTextChapterId);
        dest.writeString(startTextChapterOffset);
        dest.writeString(endTextChapterOffset);
        dest.writeString(bookId);
        dest.writeString(storageMedium);
        dest.writeString(audioId);
    }

    /**
     * Returns the index of the first chapter whose chapterId equals audioChapterId, or -1 when
     * ListUtils.isEmpty reports the list empty or no element matches. For chapterIds [3, 7, 7],
     * searching 7 returns 1.
     */
    public static int findByAudioChapterId(List<AudioChapter> audioChapters, int audioChapterId) {
        if (!ListUtils.isEmpty(audioChapters)) {
            int size = audioChapters.size();
            for (int i = 0; i < size; i++) {
                AudioChapter audioChapter = audioChapters.get(i);
                // Null entries in the list are skipped rather than dereferenced.
                if (audioChapter != null && audioChapterId == audioChapter.getChapterId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "AudioChapter{" +
                "id=" + id +
                ", chapterId=" + chapterId +
                ", name='" + name + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", lrcUrl='" + lrcUrl + '\'' +
                ", duration='" + duration + '\'' +
                ", size='" + size + '\'' +
                ", startTextChapterId=" + startTextChapterId +
                ", endTextChapterId=" + endTextChapterId +
                ", startTextChapterOffset='" + startTextChapterOffset + '\'' +
                ", endTextChapterOffset='" + endTextChapterOffset + '\'' +
                ", bookId='" + bookId + '\'' +
                ", storageMedium='" + storageMedium + '\'' +
                ", audioId='" + audioId + '\'' +
                '}';
    }
}
