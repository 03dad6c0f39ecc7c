/*
 * Builds lists of BookChapterScope tiers from a book's chapter counts and the app config. It makes
 * download tiers running from the current chapter to the latest one, and order tiers with discount
 * ratios for chapters not yet purchased. It also checks whether a run of chapters is already on
 * disk. The download builder threads one downloaded flag through ensureChaptersDownloaded tier by
 * tier, so a tier counts as downloaded only if every tier before it did too.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase2;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.pay.order.PurchaseRecordManager;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChapterScopeCalculator {

    public static List<BookChapterScope> getEmptyScopes() {
        return null;
    }

    public static DTO<List<BookChapterScope>> buildDownloadScopes(Book book, List<TextChapterInfo> chapterInfos,
                                                                  int chapterId, int chapterIndex,
                                                                  int latestChapterCount, Boolean3 alignWithFree) {
        //当前章到最新章的章数
        int chargeChapters = latestChapterCount - chapterIndex + 1;
        // Counts the chapters from the current position to the latest, inclusive. For example,
        // latest 100 at position 91 gives 10; a count of zero or less returns error 14.
        if (chargeChapters <= 0) {
            return DTO.error(14);
        }

        boolean isDownloaded = true;
        // Records counts already added, so the final all-remaining tier is not added twice.
        Set<String> chapterCountCache = new HashSet<>();
        List<BookChapterScope> scopes = new ArrayList<>();

        int startChargeChapter = NumberUtils.parseInt(book.startChargeChapter, 0);
        //当前章在收费起始章之前，先添加免费部分的档位
        if (alignWithFree != Boolean3.FALSE && chapterIndex < startChargeChapter && !book.isFree()) {
            // The free tier covers the chapters before the first charged one. It is added only
            // when alignWithFree is not FALSE and the book is not free; for example, charging from
            // 20 at position 5 gives 15.
            int count = startChargeChapter - chapterIndex;
            isDownloaded = ensureChaptersDownloaded(book.getBookId(), chapterInfos, chapterId, count, isDownloaded);
            BookChapterScope scope = new BookChapterScope(1, count, null, false);
            scope.mIsDownloaded = isDownloaded;
            scopes.add(scope);
            chapterCountCache.add(String.valueOf(scope.mChapterCount));
        }

        for (int count : AppConfigHelper.getConfigInfo().batchDownChapterScope) {
            // Only config counts strictly below the remaining chapters are added. TRUE forces fee
            // and FALSE clears it. Otherwise fee is set when the tier reaches the first charged
            // chapter, as in position 5 plus 15 against start 20.
            if (count < chargeChapters) {

                boolean fee;
                if (alignWithFree == Boolean3.TRUE) {
                    fee = true;
                } else if (alignWithFree == Boolean3.FALSE) {
                    fee = false;
                } else {
                    fee = !book.isFree() && chapterIndex + count >= startChargeChapter;
                }
                isDownloaded = ensureChaptersDownloaded(book.getBookId(), chapterInfos, chapterId, count, isDownloaded);
                BookChapterScope scope = new BookChapterScope(2, count, null, fee);
                scope.mIsDownloaded = isDownloaded;//前一档未下载则后面的档都视为未下载
                scopes.add(scope);
                chapterCountCache.add(String.valueOf(scope.mChapterCount));
            }
        }
        // Adds a tier for every remaining chapter unless one of that size exists. For example,
        // config 10, 50, 100 with 30 remaining gives tiers 10 and 30.
        if (!chapterCountCache.contains(String.valueOf(chargeChapters))) {
            isDownloaded = ensureChaptersDownloaded(book.getBookId(), chapterInfos, chapterId, chargeChapters, isDownloaded);
            boolean fee;
            if (alignWithFree == Boolean3.TRUE) {
                fee = true;
            } else if (alignWithFree == Boolean3.FALSE) {
                fee = false;
            } else {
                fee = !book.isFree() && chapterIndex + chargeChapters >= startChargeChapter;
            }
            BookChapterScope scope = new BookChapterScope(2, chargeChapters, null, fee);
            scope.mIsDownloaded = isDownloaded;
            scopes.add(scope);
        }

        return DTO.success(scopes);
    }


    /**
     * 计算批量购买的批次
     *
     * @param book                   待计算的书
     * @param startChapterIndex      开始章索引，包含，即：从此章开始
     * @return 成功，附带计算出的档位
     */
    public static final DTO<List<BookChapterScope>> buildOrderScopes(Book book, int startChapterIndex) {
        List<BookChapterScope> orderScopes = new ArrayList<>();
        //先添加单章档位
        orderScopes.add(new BookChapterScope(11, 1, BigDecimal.valueOf(1.0), true));
        long latestCount = book.latestChapterCount;
        User user = ModuleRegistry.getUserModule().getUser();
        // 剩余章数，包含startChapterIndex
        int remainingChapterCount = (int) (latestCount - startChapterIndex + 1
                - PurchaseRecordManager.getInstance().countPurchasedChapters(user, book, startChapterIndex));

        // remainingChapterCount has already removed chapters bought from the start chapter on.
        // Config tiers no larger than that are added as type 12 with their ratios.
        for (ConfigInfo.ChapterOrderScope scope : AppConfigHelper.getConfigInfo().batchOrderChapterScope) {
            if (scope.count <= remainingChapterCount) {
                orderScopes.add(new BookChapterScope(12, scope.count, BigDecimal.valueOf(scope.ratio), true));
            }
        }

        //计算了完整的批次，又加入没有完全覆盖的档位
        boolean findFullChapters = false;
        //默认不打折
        BigDecimal discount = BigDecimal.valueOf(1.0);
        // An exact match means no extra tier is needed. Otherwise the extra tier takes the ratio
        // of the last tier, in list order, that is smaller than the remainder. For example, tiers
        // 1, 10 at 0.9 and 50 at 0.8 with 30 remaining add 30 at 0.9.
        for (BookChapterScope scope1 : orderScopes) {
            if (remainingChapterCount == scope1.mChapterCount) {
                findFullChapters = true;
                break;
            }
            //如果当前份数更大，则把折扣设置为更大份数的折扣
            if (remainingChapterCount > scope1.mChapterCount) {
                discount = scope1.mDiscount;
            }
        }
        // No extra tier is added when nothing remains to buy.
        if (!findFullChapters && remainingChapterCount > 0) {
            orderScopes.add(new BookChapterScope(12, remainingChapterCount, discount, true));
        }

        return DTO.success(orderScopes);
    }

    /**
     * 检查bookId从chapterId开始的count章是否都已缓存
     *
     * @param bookId         书id
     * @param chapterId      要检查的章id，包含
     * @param count          要检查的章数
     * @param prevIsDlLoaded 上一份的下载状态
     * @return 是否downloaded
     */
    public static boolean ensureChaptersDownloaded(String bookId, List<TextChapterInfo> chapterList,
                                                   int chapterId, int count, boolean prevIsDlLoaded) {
        // A previous tier that was not downloaded decides the result without any catalog or disk
        // check.
        if (!prevIsDlLoaded) {
            return false;
        }
        //没有目录, 需要下载
        if (ListUtils.isEmpty(chapterList)) {
            return false;
        }

        int index = -1;
        int size = chapterList.size();
        // The check starts at chapterId's position in the list; an id that is not listed returns
        // false.
        for (int i = 0; i < size; i++) {
            if (chapterList.get(i).getChapterId() == chapterId) {
                index = i;
                break;
            }
        }
        //没有找到章, 需要下载
        if (index < 0) {
            return false;
        }
        List<File> chapterDirs = new ArrayList<>(1);
        chapterDirs.add(FileManager.getInstance().getChapterDir(bookId, false));
        // Checks the chapters from that position to position plus count against the book's chapter
        // directory.
        boolean allChaptersDownloaded = FileManager.getInstance().isAllChaptersDownloaded(chapterList, index, index + count, chapterDirs);
        return allChaptersDownloaded;
    }


}
