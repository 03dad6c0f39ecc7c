/*
 * Parameterless callback used to request a refresh, passing no data.
 */
package com.alnedex.hmreader.app.base.c;

public interface RefreshListener {
    void onRefresh();
}
