/*
 * Picks the strike-through charge label for a book by comparing the user's per-book snapshot flags
 * with the book's own free-promotion and VIP-free flags. Subclasses decide where the book's VIP
 * type comes from. Callers fill the public fields before asking for the state.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.charge;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.user.bean.UserBookInfoSnapshot;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;

public abstract class BookChargeState {

    public VipStatus vipStatus;
    public boolean vipChecked;
    public Book book;
    public UserBookInfoSnapshot bookInfo;

    /**
     * @return 获取电子书所有符合条件的划线计费类型
     *         0: 不计费
     *         1: 限时免费电子书
     *         2: vip用户免费 (免费ＶＩＰ图书)
     *         3: 开通ＶＩＰ享受相关优惠（开通ＶＩＰ后该图书可以免费读）
     */
    public final int getChargeState() {
        // A missing snapshot gives 0 without reading book or vipStatus. Otherwise book must be
        // set, and vipStatus too for the branches that read it.
        return bookInfo == null ? 0 : computeChargeState();
    }

    private int computeChargeState() {
        // The order of the checks matters: both flags first, then promotion alone, then VIP-free
        // alone. Example: the snapshot has both flags, the book has neither, and the user is VIP,
        // so the result is 2; a non-VIP user gets 1.
        if (bookInfo.isBookFreePromotion() && bookInfo.isBookVipFree()){
            if (!book.isFreePromotion() && !Book.isFreeForVIP(book)){
                return vipStatus.isVip() ? 2 : 1;
            } else {
                return !book.isFreePromotion() ? 1 : 0;
            }
        } else if (bookInfo.isBookFreePromotion()){
            return !book.isFreePromotion() ? 1 : 0;
        } else if (bookInfo.isBookVipFree()){
            if (!Book.isFreeForVIP(book)){
                return bookInfo.isVipUser() ? 2 : 0;
            } else if (!vipStatus.isVip() && bookInfo.isVipUser()){
                return 3;
            }
        } else {
            return 0;
        }
        return 0;
    }

    public abstract void applyVipBookType();
}
