/*
 * Mutable progress record for one byte range of a download; the next byte to fetch and write sits
 * at startPos plus currentPos, e.g. startPos 1000 with currentPos 200 resumes at 1200.
 */
package com.iflytek.drip.filetransfersdk.http.download;

class DownloadBlock {
    // 分块的下载顺序
    private int blockIndex;
    // 分块下载的开始位置
    private long startPos;
    // 分块下载的结束位置
    private long endPos;
    // 分块下载当前位置
    private long currentPos;

    public int getBlockIndex() {
        return blockIndex;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    /**
     * Inclusive last byte of the block, used as the end of the Range header.
     */
    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    /**
     * 相对startPos的偏移
     */
    public long getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }

}
