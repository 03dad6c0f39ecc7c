/*
 * Serializable download range entry.
 */
package com.alnedex.hmreader.app.biz.user.bean;

import java.io.Serializable;

public class DownloadScopeItem implements Serializable {
    public boolean isDownload;
    public int scope;
    public int size;

    /**
     * The single size argument sets both scope and size, so the two fields start out equal.
     */
    public DownloadScopeItem(int size, boolean isDownload) {
        this.scope = size;
        this.size = size;
        this.isDownload = isDownload;
    }
}
