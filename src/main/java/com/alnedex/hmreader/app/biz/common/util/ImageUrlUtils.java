/*
 * Builds full cover-image URLs for books, recommendations, browse records and OppAct items. The
 * View overloads read the view's layout-param width and height, or pass 0 and 0 for a null view,
 * then delegate to the int overloads. Those unpack the cover path and storage medium and call
 * getCoverUrlInternal. A cover beginning with "http" is a template whose {w} and {h} placeholders
 * get the requested size, with a 90x120 dp fallback. Any other cover is a relative path, resolved
 * against one of two AppConfigHelper bases chosen by storage medium.
 */
package com.alnedex.hmreader.app.biz.common.util;

import android.text.TextUtils;
import android.view.View;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.synthesize.polyphony.FastReplaceUtils;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommend;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageUrlUtils {

    private static final String TAG = "ImageUrlUtils";

    private static final String STORAGE_MEDIUM_XFS = "1";
    private static final String STORAGE_MEDIUM_GXFS = "2";

    private static final String FASTREPLACE_SYMBOL_H = "{h}";
    private static final String FASTREPLACE_SYMBOL_W = "{w}";

    /**
     * Fallback size, converted from dp once at class load through the application instance, so the
     * application must exist before this class is first used.
     */
    private static final int defaultCoverWidth = CommonUtils.dp2px(IflyApplication.getApp(), 90);
    private static final int defaultCoverHeight = CommonUtils.dp2px(IflyApplication.getApp(), 120);

    public static String getCoverUrl(View parent, IBook book) {
        // Layout-param sizes can be MATCH_PARENT (-1) or WRAP_CONTENT (-2); both are non-positive,
        // so a template URL then gets the default cover size.
        return parent == null ? getCoverUrl(0, 0, book) : getCoverUrl(parent.getLayoutParams().width, parent.getLayoutParams().height, book);
    }

    public static String getCoverUrl(int parentWidth, int parentHeight, IBook book) {
        if (book == null) return null;
        // Only a Book supplies a template path and storage medium; any other IBook gets its
        // getCover() value back unchanged and the size is ignored.
        if (book instanceof Book) {
            Book aBook = (Book) book;
            return ImageUrlUtils.getCoverUrlInternal(aBook.getCoverUrl(), aBook.getStorageMedium(), parentWidth, parentHeight);
        } else {
            return book.getCover();
        }
    }

    public static String getCoverUrl(int width, int heigth, OppAct oppAct) {
        // Storage medium "0" matches neither "1" nor "2", so a relative icon path always resolves
        // through the OSS base.
        return oppAct == null ? null : getCoverUrlInternal(oppAct.iconUrl, "0", width, heigth);
    }

    public static String getCoverUrl(View view, OppAct oppAct) {
        return view == null ? getCoverUrl(0, 0, oppAct) : getCoverUrl(view.getLayoutParams().width, view.getLayoutParams().height, oppAct);
    }

    public static String getCoverUrl(int width, int height, BookRecommend recommend) {
        return recommend == null ? null : ImageUrlUtils.getCoverUrlInternal(recommend.getCoverUrl(), recommend.getStorageMedium(), width, height);
    }

    public static String getCoverUrl(View view, BookRecommend recommend) {
        return view == null ? getCoverUrl(0, 0, recommend) : getCoverUrl(view.getLayoutParams().width, view.getLayoutParams().height, recommend);
    }

    public static String getCoverUrl(View parent, BrowseInfo info) {
        return parent == null ? getCoverUrl(0, 0, info) : getCoverUrl(parent.getLayoutParams().width, parent.getLayoutParams().height, info);
    }


    public static String getCoverUrl(int parentWidth, int parentHeight, BrowseInfo info) {
        return info == null ? null : getCoverUrlInternal(info.getCover(), info.getStorageMedium(), parentWidth, parentHeight);
    }

    public static String getCoverUrlInternal(String coverUrl, String storageMedium, int width, int height) {
        Logging.d(TAG, "getCoverUrlInternal() coverUrl = " + coverUrl + ", storageMedium = " + storageMedium + ", width = " + width + ", height = " + height);
        String coverFullPath = null;
        // A null or empty cover returns null before the storage medium is consulted.
        if (TextUtils.isEmpty(coverUrl)) {
            Logging.d(TAG, "getCoverUrlInternal() coverUrl is empty, return null");
            return null;
        } else if (coverUrl.startsWith("http")) {
            //封面地址是动态地址
            if (width <= 0 || height <= 0) {
                //取默认宽高
                width = defaultCoverWidth;
                height = defaultCoverHeight;
            }
            Map<String, String> keywordMap = new HashMap<>();
            keywordMap.put(FASTREPLACE_SYMBOL_H, String.valueOf(height));
            keywordMap.put(FASTREPLACE_SYMBOL_W, String.valueOf(width));

            // A template such as ".../c_{w}x{h}.jpg" requested at 300x400 should come back as
            // ".../c_300x400.jpg"; a fresh empty info list is passed on every call.
            coverFullPath = FastReplaceUtils.simpleFastReplace(coverUrl, keywordMap, new ArrayList<FastReplaceUtils.ReplaceInfo>());
            Logging.d(TAG, "getCoverUrlInternal() new url is legal, return it, new url = " + coverFullPath);
        } else {
            //封面地址是静态地址
            if (STORAGE_MEDIUM_XFS.equals(storageMedium) || STORAGE_MEDIUM_GXFS.equals(storageMedium)) {
                coverFullPath = AppConfigHelper.resolveFastdfsUrl(coverUrl);
            } else {
                coverFullPath = AppConfigHelper.resolveOssUrl(coverUrl);
            }
            Logging.d(TAG, "getCoverUrlInternal() full url = " + coverFullPath);
        }
        return coverFullPath;
    }

}
