/*
 * Holds the block layout of one download, its URL, total length and list of byte ranges, and
 * converts it to and from a JSON string through one shared MultiThreadInfoCodec;
 * DownloadRequestImpl saves that string in DownloadInfo and decodes it on resume.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import java.util.ArrayList;
import java.util.List;

/**
 * 多线程下载信息
 *
 */

public class MultiThreadInfo {

    private String downloadUrl;

    private long totalLength;

    /**
     * Starts empty, so a decoded text without blocks still yields a non-null list.
     */
    private List<DownloadBlock> blocks = new ArrayList();

    public MultiThreadInfo() {
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getTotalLength() {
        return this.totalLength;
    }

    public void setTotalLength(long length) {
        this.totalLength = length;
    }

    public List<DownloadBlock> getBlocks() {
        return this.blocks;
    }

    public void setBlocks(List<DownloadBlock> blocks) {
        this.blocks = blocks;
    }

    private static final Converter<MultiThreadInfo, String> codec = new MultiThreadInfoCodec();


    public static MultiThreadInfo decode(String text) {
        return codec.convertTo(text);
    }

    public static String encode(MultiThreadInfo threadInfo) {
        return codec.convertFrom(threadInfo);
    }
}
