/*
 * Named group that refers to anchors by their ids.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class VirtualAnchorGroup {

    public Integer groupId;
    public List<Integer> anchorIds;
    public String groupName;

}
