/*
 * Describes one anchor as a bean that AnchorDao stores and that Android components pass around as
 * a Parcelable. The two paths carry different amounts of data. The database round-trip keeps all
 * twelve fields. The parcel keeps only anchorId, name, avatar, labels, identifier and summary, so
 * id, effect, both flags, offLineUrl and packetSize come back as null, zero or false after
 * parceling. Equality is decided by identifier, and isOffLine(boolean) can treat a non-blank
 * offline URL as meaning offline.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.UrlUtils;

/**
 * 被推荐主播的实体类
 */

@Keep
@Deprecated
public class Anchor implements Parcelable {

    public static final int ANCHOR_TYPE_OLD = 0;        // 老主播
    public static final int ANCHOR_TYPE_NEW = 1;        // 新主播

    /* 数据库 */
    private Long id;
    private String anchorId;
    private String name;
    private String avatar;
    private String labels;
    private String identifier;
    private String summary;
    private int effect;
    private boolean isOffLine;
    private boolean isNew;
    private String offLineUrl;
    private String packetSize;

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; reordering either side
     * shifts values into the wrong fields. Fields not carried keep their Java defaults.
     */
    protected Anchor(Parcel in) {
        this.anchorId = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.labels = in.readString();
        this.identifier = in.readString();
        this.summary = in.readString();
    }

    public Anchor() {
        super();
    }

    /**
     * Argument order matches the column order AnchorDao.readEntity reads from the cursor, so
     * adding a field means changing both in step.
     */
    public Anchor(Long id, String anchorId, String name, String avatar, String labels, String identifier, String summary, int effect, boolean isOffLine, boolean isNew, String offLineUrl, String packetSize) {
        super();
        this.id = id;
        this.anchorId = anchorId;
        this.name = name;
        this.avatar = avatar;
        this.labels = labels;
        this.identifier = identifier;
        this.summary = summary;
        this.effect = effect;
        this.isOffLine = isOffLine;
        this.isNew = isNew;
        this.offLineUrl = offLineUrl;
        this.packetSize = packetSize;
    }

    /**
     * 拼接出avatar的绝对地址
     * @param domain 域名
     */
    public String absoluteAvatar(String domain) {
        // Joins avatar to the domain with UrlUtils.resolveUrl on each call; the stored avatar
        // stays as it was.
        return UrlUtils.resolveUrl(domain, getAvatar());
    }

    /**
     * 拼接出offLineUrl的绝对地址
     * @param domain 域名
     */
    public String absoluteOffLineUrl(String domain) {
        return UrlUtils.resolveUrl(domain, getOffLineUrl());
    }

    public String getAnchorId() {
        return anchorId;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getEffect() {
        return effect;
    }

    public Long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public boolean getIsOffLine() {
        return isOffLine;
    }

    public String getLabels() {
        return labels;
    }

    public String getName() {
        return name;
    }

    public String getOffLineUrl() {
        return offLineUrl;
    }

    public String getPacketSize() {
        return packetSize;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isOffLine(boolean adaptive) {
        // With adaptive false, only the flag counts; with adaptive true, a non-blank offLineUrl
        // also counts. Example: flag false and offLineUrl set to a path gives true when adaptive
        // and false otherwise, while flag true gives true either way.
        return adaptive ? (isOffLine || !StringUtils.isBlank(offLineUrl)) : isOffLine;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setIsOffLine(boolean isOffLine) {
        this.isOffLine = isOffLine;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the same field as setIsOffLine, so either setter changes what getIsOffLine and
     * isOffLine return.
     */
    public void setOffLine(boolean offLine) {
        isOffLine = offLine;
    }

    public void setOffLineUrl(String offLineUrl) {
        this.offLineUrl = offLineUrl;
    }

    public void setPacketSize(String packetSize) {
        this.packetSize = packetSize;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public String toString() {
        // Prints anchorId under the label id and leaves out the database id.
        return "Anchor{" +
                "id='" + anchorId + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", labels='" + labels + '\'' +
                ", identifier='" + identifier + '\'' +
                ", summary='" + summary + '\'' +
                ", effect=" + effect +
                ", isOffLine=" + isOffLine +
                ", isNew=" + isNew +
                ", offLineUrl='" + offLineUrl + '\'' +
                ", packetSize='" + packetSize + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild Anchor objects and arrays from a parcel, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator<Anchor> CREATOR = new Creator<Anchor>() {
        @Override
        public Anchor createFromParcel(Parcel source) {
            return new Anchor(source);
        }

        @Override
        public Anchor[] newArray(int size) {
            return new Anchor[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are ignored; only six strings are written, in the order the Parcel constructor
        // reads them back.
        dest.writeString(this.anchorId);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.labels);
        dest.writeString(this.identifier);
        dest.writeString(this.summary);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares identifiers only. If the argument's identifier is null, the call throws a
        // NullPointerException, which is caught, printed and turned into false, so two anchors
        // with null identifiers never compare equal. A null identifier on this side alone also
        // gives false.
        try {
            if (obj instanceof Anchor) {
                Anchor toBeCompared = (Anchor) obj;
                return toBeCompared.identifier.equals(this.identifier);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
