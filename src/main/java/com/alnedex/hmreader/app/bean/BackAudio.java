/*
 * Describes one background audio track by its id, name, code, tags, package size, status and
 * duration. The track's relative baUrl is turned into a full URL through
 * AppConfigHelper.resolveOssUrl. getPlayId, getPlayName and getPlayUrl expose the track through
 * IBackAudio. StringConverter is a greenDAO PropertyConverter that stores the tag list as one
 * comma-joined string.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.db.DefaultValue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 后台音频实体
 *
 */
@Keep
public class BackAudio implements IBackAudio {
    /**
     * Status values 1, 2 and 3 for the status field. Nothing in this class checks them.
     */
    public static final int BACK_AUDIO_STATUS_ONLINE = 1;
    public static final int BACK_AUDIO_STATUS_OFFLINE = 2;
    public static final int BACK_AUDIO_STATUS_DELETE = 3;
    public Long id;
    public long baId;
    public String baName;
    public String baCode;
    public List<String> tagList;
    public String baUrl;
    public String packetSize;
    public int status;
    @DefaultValue(value = "")
    public String duration;

    public BackAudio(Long id, long baId, String baName, String baCode, List<String> tagList, String baUrl, String packetSize, int status, String duration) {
        this.id = id;
        this.baId = baId;
        this.baName = baName;
        this.baCode = baCode;
        this.tagList = tagList;
        this.baUrl = baUrl;
        this.packetSize = packetSize;
        this.status = status;
        this.duration = duration;
    }

    public BackAudio() {
    }

    /**
     * Alias of getBaId with a different capitalisation; both read the same baId field, as setBaid
     * and setBaId both write it.
     */
    public long getBaid() {
        return this.baId;
    }

    public void setBaid(long baid) {
        this.baId = baid;
    }

    public String getBaName() {
        return this.baName;
    }

    public void setBaName(String baName) {
        this.baName = baName;
    }

    public String getBaCode() {
        return this.baCode;
    }

    public void setBaCode(String baCode) {
        this.baCode = baCode;
    }

    public String getBaUrl() {
        return this.baUrl;
    }

    public void setBaUrl(String baUrl) {
        this.baUrl = baUrl;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The full URL is computed on each call from the current baUrl, so changing baUrl changes what
     * getPlayUrl returns.
     */
    public String absoluteBaUrl() {
        return AppConfigHelper.resolveOssUrl(this.baUrl);
    }

    public String getPacketSize() {
        return this.packetSize;
    }

    public void setPacketSize(String packetSize) {
        this.packetSize = packetSize;
    }

    @Override
    public String getPlayId() {
        // Turns the numeric baId into text, so baId 42 plays as id "42".
        return String.valueOf(this.getBaId());
    }

    @Override
    public String getPlayName() {
        return this.baName;
    }

    @Override
    public String getPlayUrl() {
        return this.absoluteBaUrl();
    }

    @Override
    public String toString() {
        // duration is not included in this text.
        return "BackAudio{id=" + this.id + ", baId=" + this.baId + ", baName=\'" + this.baName + '\'' + ", baCode=\'" + this.baCode + '\'' + ", tagList=" + this.tagList + ", baUrl=\'" + this.baUrl + '\'' + ", packetSize=\'" + this.packetSize + '\'' + ", status=" + this.status + '}';
    }

    public List<String> getTagList() {
        return this.tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public long getBaId() {
        return this.baId;
    }

    public void setBaId(long baId) {
        this.baId = baId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Converts tagList to and from a single database string by joining and splitting on commas, so
     * a tag that itself contains a comma is split into two tags when read back.
     */
    public static class StringConverter implements PropertyConverter<List<String>, String> {
        public StringConverter() {
        }

        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            // A null column gives a null list. String.split drops trailing empty strings, so the
            // stored "a,b," reads back as [a, b]. An empty string reads as a list holding one
            // empty string. Arrays.asList returns a fixed-size list, so adding to or removing from
            // it throws.
            return databaseValue == null ? null : Arrays.asList(databaseValue.split(","));
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            // A null list is stored as null.
            String result = null;
            if (entityProperty != null) {
                StringBuilder sb = new StringBuilder();
                Iterator<String> iterator = entityProperty.iterator();

                while (iterator.hasNext()) {
                    String link = iterator.next();
                    // Each tag is followed by a comma, including the last, so [a, b] is stored as
                    // "a,b," and an empty list as "".
                    sb.append(link).append(",");
                }

                result = sb.toString();
            }

            return result;
        }
    }
}
