/*
 * Holds a book's recommendation data and can be passed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel handle the four fields in one fixed order, which the
 * two sides share.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 书籍推荐信息
 */
@Keep
public class BookRecommendation implements Parcelable {
    public String bookId;

    public int recommendType;

    public String h5Url = "";

    public String recommendIds = "";

    /**
     * The read order must mirror writeToParcel exactly; if either side is reordered, values land
     * in the wrong fields. Values read here replace the empty-string defaults, so h5Url and
     * recommendIds are null after unparceling if null was written.
     */
    protected BookRecommendation(Parcel in) {
        bookId = in.readString();
        recommendType = in.readInt();
        h5Url = in.readString();
        recommendIds = in.readString();
    }

    /**
     * The Android framework uses this creator to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Creator<BookRecommendation> CREATOR = new Creator<BookRecommendation>() {
        @Override
        public BookRecommendation createFromParcel(Parcel in) {
            return new BookRecommendation(in);
        }

        @Override
        public BookRecommendation[] newArray(int size) {
            return new BookRecommendation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeInt(recommendType);
        dest.writeString(h5Url);
        dest.writeString(recommendIds);
    }

    @Override
    public String toString() {
        return "TextBooksRecommendedInfo{" +
                "bookId='" + bookId + '\'' +
                ", recommendType=" + recommendType +
                ", h5Url='" + h5Url + '\'' +
                ", recommendIds='" + recommendIds + '\'' +
                '}';
    }
}
