/*
 * Adds image and link tap callbacks to PageTapListener; the image and link event nodes call them
 * only when their listener is an instance of this type.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.iflytek.epub.reader.xhtml.model.HMLink;
import com.iflytek.lab.widget.bookview.PageRenderer;

public interface ContentTapListener extends PageTapListener {
    void onImageTap(PageRenderer renderer, Bitmap image, String imageName, RectF rect);
    void onLinkTap(PageRenderer renderer, HMLink link);
}
