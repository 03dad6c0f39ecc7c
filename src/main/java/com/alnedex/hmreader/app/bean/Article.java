/*
 * Search result carried between screens as a Parcelable with four string fields. writeToParcel and
 * the Parcel constructor must keep the same order (id, title, coverUrl, content), because a Parcel
 * is read back by position; a new field has to be added at the same place in both. CREATOR is what
 * the platform calls to rebuild single Articles and arrays of them.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * An article found by a search, handed between the article screens as a Parcelable.
 */
@Keep
public class Article implements Parcelable {

    private String id;
    private String title;
    private String coverUrl;
    private String content;

    public Article() {
    }

    protected Article(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        content = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
