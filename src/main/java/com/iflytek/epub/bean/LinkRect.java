/*
 * A float rectangle paired with the hyperlink it covers, filled by EPubPage.initLinkRects.
 */
package com.iflytek.epub.bean;

import android.graphics.RectF;

import com.iflytek.epub.reader.xhtml.model.HMLink;

public class LinkRect extends RectF {

    public HMLink mLink;

    public LinkRect(HMLink link) {
        mLink = link;
    }

}
