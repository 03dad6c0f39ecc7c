/*
 * Queues background loading of up to six catalog chapters, starting at the current index, when the
 * device is online. It reports purchase statistics as each chapter becomes ready. A passed-in
 * loader is reused; otherwise a chapter-content cache is created for the book. The loader is
 * returned either way, so callers can pass it back on the next call.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.guide;

import android.os.Bundle;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.support.ReadingCacheFactory;
import com.alnedex.hmreader.app.biz.book.reading.catalog.CatalogListener;
import com.alnedex.hmreader.app.biz.user.action.PurchaseStatApi;

import java.util.ArrayList;
import java.util.List;

public class ChapterPrefetcher {

    /**
     * 如果有网络、预加载后面几个章节
     */
    public static CatalogListener prefetchChapters(
        final HMBaseFragment fragment,
        CatalogListener catalogListener,
        IBook book,
        ICatalog catalog,
        final int chapterIndex) {

        // The cache is created even when offline, so the caller always gets a loader back.
        CatalogListener loader = catalogListener != null ? catalogListener
            : ReadingCacheFactory.createChapterContentCache(book);

        // catalog must be non-null. With no network or an empty catalog nothing is queued, but the
        // loader is still returned.
        if (IflyHelper.isConnectNetwork(fragment.getContext()) && !ListUtils.isEmpty(catalog.getCatalog())) {
            int size = catalog.size();
            // A negative index loads nothing.
            if (chapterIndex >= 0) {
                List<ICatalogItem> toLoadItems = new ArrayList<>();
                // Example: index 8 in a 10-chapter catalog loads chapters 8 and 9; index 2 in a
                // 20-chapter catalog loads 2 through 7.
                int end = Math.min(chapterIndex + 6, size);
                for (int i = chapterIndex; i < end; ++i) {
                    toLoadItems.add(catalog.get(i));
                }
                // The list is empty when chapterIndex is at or past the catalog size, since the
                // loop never runs.
                if (!ListUtils.isEmpty(toLoadItems)) {
                    // Page path and log arguments are captured now, so the statistics carry the
                    // fragment's values at prefetch time, not at callback time.
                    final String mPagePath = fragment.getPagePath();
                    final Bundle mLogArgs = fragment.getLogBundle();
                    loader.loadCatalog(toLoadItems, new CatalogListener.ChapterListener() {

                        @Override
                        public void onChapterReadyWithKey(
                            IBook book, TextChapter chapter, String loadKey) {

                            // Default 0 is passed for the deduction and the original price.
                            float vouDeduct = NumberUtils.parseFloat(chapter.vouDeduct, 0f);
                            float originalPrice = NumberUtils
                                .parseFloat(chapter.price, 0f);
                            float promotionPrice = NumberUtils
                                .parseFloat(chapter.promotionPrice, -1f);
                            // The -1 default marks a missing promotion, so the original price is
                            // reported twice; price 3.0 with no promotion reports 3.0 and 3.0.
                            if (promotionPrice == -1) {
                                promotionPrice = originalPrice;
                            }

                            PurchaseStatApi
                                .statBuyResultFloat(mPagePath, book, chapter, mLogArgs, loadKey,
                                    originalPrice, promotionPrice, vouDeduct);
                        }

                        @Override
                        public void onChapterReady(IBook book, TextChapter chapter) {
                            PurchaseStatApi.statBuyChapter(book, chapter, mPagePath, mLogArgs);
                        }
                    });
                }
            }
        }

        return loader;
    }


}
