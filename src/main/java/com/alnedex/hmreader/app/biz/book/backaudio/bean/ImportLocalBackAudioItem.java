/*
 * Describes one row of the local audio import list, which is either a folder or an audio file,
 * along with its path, size, modification time and name-derived sort data. The constants define
 * the accepted file extensions, the numeric audio type codes, the first-character categories and
 * the sort modes that are stored in the int fields. Two rows count as the same when their paths
 * match regardless of case.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.bean;

import android.support.annotation.Keep;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The annotation keeps this class and its members from being removed or renamed when the app is
 * shrunk.
 */
@Keep
public class ImportLocalBackAudioItem {

    public static final String MP3_END = "mp3";
    public static final String WAV_END = "wav";
    public static final String AAC_END = "aac";
    public static final String M4A_END = "m4a";
    /**
     * The spelling "flac" is what gets matched against file extensions. A ".flac" file
     * matches this entry.
     */
    public static final String FALC_END = "flac";

    /**
     * Audio codes start at 1 because a type of 0 marks a folder, matching DIR.
     */
    public static final int MUSIC_TYPE_MP3 = 1;
    public static final int MUSIC_TYPE_WAV = 2;
    public static final int MUSIC_TYPE_AAC = 3;
    public static final int MUSIC_TYPE_FLAC = 4;
    public static final int MUSIC_TYPE_M4A = 5;

    /**
     * Each index plus one equals the matching MUSIC_TYPE code. For example, flac at index 3 pairs
     * with MUSIC_TYPE_FLAC, which is 4.
     */
    public static final String[] SUPPORT_MUSIC = new String[]{
            MP3_END, WAV_END, AAC_END, FALC_END, M4A_END
    };

    /**
     * Values for fileNameStartType, grouping names by whether they begin with a letter, a digit or
     * something else.
     */
    public static final int START_FROM_LETTER = 0;
    public static final int START_FROM_NUMBER = 1;
    public static final int START_FROM_SYMBOL = 2;

    /**
     * Sort modes: by modification time, by name or by size.
     */
    public static final int SORT_TYPE_TIME = 0;
    public static final int SORT_TYPE_WORD = 1;
    public static final int SORT_TYPE_SIZE = 2;

    public static final int DIR = 0;

    public static final int TYPE_SCAN = 0;
    public static final int TYPE_DIR = 1;

    //如果是 0 代表是文件夹，1及以上代表不同的音频类型
    public int type;

    public String id;
    public long duration;
    public String fileName;
    public String fileNameSpell;
    public boolean alreadyAdded;//是否已添加
    public String filePath;//音频的路径
    public long fileModifyTime;//最后修改时间
    public String fileModifyStr;//文字最后修改时间
    public long fileSizeLong;//文件大小
    public String fileSizeStr;//文字描述的大小
    public boolean isFirst;
    public int fileType;//文件的类型
    public int fileNameStartType;//文件名称的首个字符类型，字母、数字、符号
    public int fileNumber;
    public String fileSize;


    @Override
    public String toString() {
        return "ImportLocalBackAudioItem{" +
                "id='" + id + '\'' +
                ", duration=" + duration +
                ", fileName='" + fileName + '\'' +
                ", alreadyAdded=" + alreadyAdded +
                ", filePath='" + filePath + '\'' +
                ", fileNameSpell='" + fileNameSpell + '\'' +
                ", type=" + type +
                ", fileModifyTime=" + fileModifyTime +
                ", fileModifyStr='" + fileModifyStr + '\'' +
                ", fileSizeLong=" + fileSizeLong +
                ", fileSizeStr='" + fileSizeStr + '\'' +
                ", isFirst=" + isFirst +
                ", fileType=" + fileType +
                ", fileNumber=" + fileNumber +
                ", fileNameStartType=" + fileNameStartType +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ImportLocalBackAudioItem that = (ImportLocalBackAudioItem) obj;
        return filePath.equalsIgnoreCase(that.filePath);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(fileName)
                .toHashCode();
    }
}
