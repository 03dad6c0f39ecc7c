/*
 * Callbacks for loading the browse history: start and end signals around a loaded list, an empty
 * result, or a failure.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.view;

import com.alnedex.hmreader.app.bean.BrowseInfo;

import java.util.List;

public interface BrowseListener {

    void onBrowseStart();

    void onBrowse(List<BrowseInfo> browseInfoList);

    void onBrowseEnd();

    void onBrowseEmpty();

    void onBrowseFailure();

}
