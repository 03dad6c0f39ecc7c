/*
 * Shows price and VIP hints on a chapter download screen and builds a debug summary of the
 * purchase state. updatePriceTips sorts the book into non-VIP, VIP-free or VIP-discount and hands
 * off to showVipRemind, updateVipPriceView or updateDiscountPriceView. These pick their text from
 * the book's price state and the user's VIP status, and buildPriceText supplies the wording of the
 * price line. showDebugInfo builds a text report in a CommonExecutor task from the append helpers,
 * each of which writes into and returns the same StringBuilder, and then shows the report in a
 * popup. isUserChanged compares a saved login snapshot against the current user module.
 */
package com.alnedex.hmreader.app.biz.user.download.chapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.debug.DebugInfoPopupWindow;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.vip.VipBookHelper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class PriceTipHelper {

    /**
     * 判断用户状态是否发生变化了
     * @param loginType 登录类型
     * @param isLogin 是否已经登录
     * @param uid 当前的UID
     */
    public static boolean isUserChanged(int loginType, boolean isLogin, String uid) {
        // A loginType of -1 counts as changed without asking the user module. Otherwise any
        // difference in the login flag or the user id counts as a change, and TextUtils.equals
        // treats two null ids as equal.
        if(loginType != -1) {
            IUserModule userModule = ModuleRegistry.getUserModule();
            boolean currLogin = userModule.isLogin();
            String currUid = userModule.getUserId();
            if(currLogin == isLogin && TextUtils.equals(currUid, uid)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 根据VIP状态，显示书籍的折扣信息和VIP提醒
     * @param context 上下文
     * @param book 书籍
     * @param priceContainer 书籍折扣信息容器
     * @param vipRemindView VIP提醒
     * @param bookPriceView VIP价格提示
     * @param vipStatus VIP状态
     */
    public static void updatePriceTips(Context context, Book book, LinearLayout priceContainer,
                                       TextView vipRemindView,  TextView bookPriceView,
                                       VipStatus vipStatus) {

        // Nothing is touched when charging is disabled, so the views keep whatever state the
        // caller gave them.
        if(!AppConfigHelper.isChargeSupported()) {
            return;
        }

        // The discount comes from the DiscountManager singleton, not from the caller, and may be
        // null. From the defaults passed to parseBigDecimal, the price falls back to zero and the
        // promotion price falls back to null.
        DiscountInfo discountInfo = DiscountManager.getInstance().getDiscountInfo();
        BigDecimal bookPrice = NumberUtils.parseBigDecimal(book.price, BigDecimal.ZERO);
        BigDecimal promotionPrice = NumberUtils.parseBigDecimal(book.promotionPrice, null);
        BigDecimal vipDiscount = VipBookHelper.parseDiscount(discountInfo);

        // 不参与VIP的书籍
        if (!Book.isFreeForVIP(book) && !Book.isDiscountForVIP(book)) {
            // Books in neither VIP group get only the VIP reminder, and only in price state 3.
            showVipRemind(context, bookPrice, promotionPrice, vipRemindView);
        } else if(Book.isFreeForVIP(book)) {
            // VIP免费书籍显示
            if(vipDiscount != null) {
                // A VIP-free book gets no tips at all when no VIP discount is available.
                updateVipPriceView(context, book, bookPrice, promotionPrice, vipDiscount,
                        priceContainer, vipRemindView, bookPriceView, vipStatus);
            }
        } else {
            // VIP折扣价显示
            if(Book.isDiscountForVIP(book) && discountInfo != null) {
                // A discount of 0 or less, or of 1 or more, is handled like an ordinary book and
                // gets only the reminder.
                if(vipDiscount.compareTo(BigDecimal.ZERO) > 0 && vipDiscount.compareTo(BigDecimal.ONE) < 0) {
                    updateDiscountPriceView(context, book, bookPrice, promotionPrice, vipDiscount,
                            priceContainer, vipRemindView, bookPriceView, vipStatus);
                } else {
                    // 折扣不在合理范围内，当成普通书籍处理
                    showVipRemind(context, bookPrice, promotionPrice, vipRemindView);
                }
            }
        }
    }

    /**
     * Only price state 3 shows anything; in every other state vipRemindView is left untouched.
     */
    private static void showVipRemind(Context context, BigDecimal bookPrice,
                                      BigDecimal promoPrice, TextView vipRemindView) {
        int priceState = VipBookHelper.getPriceState(bookPrice, promoPrice);
        if(priceState == 3) {
            setVipTag(context, true, vipRemindView);
            vipRemindView.setVisibility(View.VISIBLE);
            vipRemindView.setText(context.getString(R.string.download_vip_book_remind2));
        }
    }

    private static void setVipTag(Context context, boolean isShow,  TextView contentView) {
        if(isShow) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.vip_remind_tag);
            // setCompoundDrawables draws nothing for a drawable that has no bounds, so the bounds
            // are set to its minimum size first. Hiding the tag clears all four compound
            // drawables.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            contentView.setCompoundDrawables(drawable, null, null, null);
        } else {
            contentView.setCompoundDrawables(null, null, null, null);
        }
    }

    private static void updateVipPriceView(Context context, Book book, BigDecimal bookPrice,
                                           BigDecimal promoPrice, BigDecimal vipDiscount,
                                           LinearLayout priceContainer, TextView vipRemindView,
                                           TextView bookPriceView, VipStatus vipStatus) {
        // The pattern keeps at most one fraction digit: a discount of 0.85 times ten prints 8.5,
        // and 0.8 times ten prints 8.
        DecimalFormat priceFormat = new DecimalFormat("#.#");
        int freeState = VipBookHelper.getVipFreeState(book);
        int priceState = VipBookHelper.getPriceState(bookPrice, promoPrice);
        // 免费VIP书籍，VIP状态：
        boolean isVip = vipStatus != null && vipStatus.isVip();
        boolean isExpired = vipStatus != null && vipStatus.isVipExpired();
        boolean isFastExpired = vipStatus != null && vipStatus.isVipFastExpired();
        // Non-VIP users and VIPs about to expire see the price line. An active VIP who is not
        // about to expire sees only the reminder, and priceContainer is left as it was.
        if (!isVip || isFastExpired) {
            // VIP没有购买, 或者即将过期
            String bookPriceText = buildPriceText(context, book, vipDiscount, priceFormat,
                                                  isExpired, isFastExpired);
            // In state 3 the reminder depends only on freeState 1, while the price line also needs
            // the discount to lie strictly between 0 and 1.
            if(priceState == 3) {
                if(freeState == 1) {
                    setVipTag(context, true, vipRemindView);
                    vipRemindView.setVisibility(View.VISIBLE);
                    vipRemindView.setText(context.getString(R.string.download_vip_book_remind2));
                }
                // 折扣在合理范围内时显示VIP折扣价
                if(vipDiscount.compareTo(BigDecimal.ZERO) > 0 && vipDiscount.compareTo(BigDecimal.ONE) < 0) {
                    priceContainer.setVisibility(View.VISIBLE);
                    bookPriceView.setText(bookPriceText);
                }
            } else if(priceState == 1) {
                // 显示VIP折扣价
                priceContainer.setVisibility(View.VISIBLE);
                // State 1 always shows the price line, and state 2 shows it only when
                // isBelowThreshold passes; any other state shows nothing.
                bookPriceView.setText(bookPriceText);
            } else if(priceState == 2
                    && VipBookHelper.isBelowThreshold(bookPrice, vipDiscount, promoPrice)) {
                // 显示VIP折扣价
                priceContainer.setVisibility(View.VISIBLE);
                bookPriceView.setText(bookPriceText);
            }
        } else {
            // VIP尚未过期。
            // 展示VIP提醒
            if(priceState == 2) {
                // For an active VIP, state 2 shows the tagged reminder only when isBelowThreshold
                // passes, and every other state shows it without conditions. Its HTML text carries
                // the discount times ten.
                if(VipBookHelper.isBelowThreshold(bookPrice, vipDiscount, promoPrice)) {
                    setVipTag(context, true, vipRemindView);
                    vipRemindView.setVisibility(View.VISIBLE);
                    vipRemindView.setText(Html.fromHtml(context.getString(R.string.download_vip_book_remind,
                            priceFormat.format(vipDiscount.multiply(BigDecimal.TEN)))));
                }
            } else {
                setVipTag(context, true, vipRemindView);
                vipRemindView.setVisibility(View.VISIBLE);
                vipRemindView.setText(Html.fromHtml(context.getString(R.string.download_vip_book_remind,
                        priceFormat.format(vipDiscount.multiply(BigDecimal.TEN)))));
            }
        }
    }

    /**
     * VIP折扣，VIP免费的书籍，VIP状态不同，所需要显示的提示信息
     */
    private static void updateDiscountPriceView(Context context, Book book, BigDecimal bookPrice,
                                                BigDecimal promoPrice,  BigDecimal vipDiscount,
                                                LinearLayout priceContainer, TextView vipRemindView,
                                                TextView bookPriceView, VipStatus vipStatus) {
        DecimalFormat priceFormat = new DecimalFormat("#.#");
        int freeState = VipBookHelper.getVipFreeState(book);
        int priceState = VipBookHelper.getPriceState(bookPrice, promoPrice);
        // 免费VIP书籍，VIP状态：
        boolean isVip = vipStatus != null && vipStatus.isVip();
        boolean isExpired = vipStatus != null && vipStatus.isVipExpired();
        boolean isFastExpired = vipStatus != null && vipStatus.isVipFastExpired();
        // Follows the same split as updateVipPriceView, with two differences. The reminder is
        // hidden first, so only state 3 with freeState 1 brings it back. State 3 shows the price
        // line with no range check, because updatePriceTips calls this method only with a discount
        // strictly between 0 and 1.
        if (!isVip || isFastExpired) {
            // VIP没有购买, 或者即将过期
            // 获得VIP折扣价字符串
            String bookPriceText = buildPriceText(context, book, vipDiscount, priceFormat,
                                                  isExpired, isFastExpired);
            // 先隐藏VIP提醒
            vipRemindView.setVisibility(View.GONE);
            if(priceState == 3) {
                if(freeState == 1) {
                    setVipTag(context, true, vipRemindView);
                    vipRemindView.setVisibility(View.VISIBLE);
                    vipRemindView.setText(context.getString(R.string.download_vip_book_remind2));
                }
                // 显示VIP折扣价格
                priceContainer.setVisibility(View.VISIBLE);
                bookPriceView.setText(bookPriceText);
            } else if(priceState == 1) {
                // 显示VIP折扣价格
                priceContainer.setVisibility(View.VISIBLE);
                bookPriceView.setText(bookPriceText);
            } else if(priceState == 2
                    && VipBookHelper.isBelowThreshold(bookPrice, vipDiscount, promoPrice)) {
                // 显示VIP折扣价
                priceContainer.setVisibility(View.VISIBLE);
                bookPriceView.setText(bookPriceText);
            }
        } else {
            // VIP未过期
            priceContainer.setVisibility(View.GONE);
            // For an active VIP the price line is hidden. States 1 and 2 use the remind3 text
            // without the tag drawable, with state 2 only when below the threshold. State 3 uses
            // the tagged reminder, and any other state leaves the reminder as it was.
            if(priceState == 2) {
                if(VipBookHelper.isBelowThreshold(bookPrice, vipDiscount, promoPrice)) {
                    setVipTag(context, false, vipRemindView);
                    vipRemindView.setVisibility(View.VISIBLE);
                    vipRemindView.setText(Html.fromHtml(context.getString(R.string.download_vip_book_remind3,
                            priceFormat.format(vipDiscount.multiply(BigDecimal.TEN)))));
                }
            } else if(priceState == 1) {
                setVipTag(context, false, vipRemindView);
                vipRemindView.setVisibility(View.VISIBLE);
                vipRemindView.setText(Html.fromHtml(context.getString(R.string.download_vip_book_remind3,
                        priceFormat.format(vipDiscount.multiply(BigDecimal.TEN)))));
            } else if(priceState == 3) {
                // 显示VIP提醒
                setVipTag(context, true, vipRemindView);
                vipRemindView.setVisibility(View.VISIBLE);
                vipRemindView.setText(Html.fromHtml(context.getString(R.string.download_vip_book_remind,
                        priceFormat.format(vipDiscount.multiply(BigDecimal.TEN)))));
            }
        }
    }

    /**
     * 根据VIP状态，构建书籍价格展示
     */
    @NonNull
    private static String buildPriceText(Context context, Book book, BigDecimal vipDiscount, DecimalFormat priceFormat, boolean isExpired, boolean isFastExpired) {
        // Expired is checked before fast-expired, so a status reporting both gets the expired
        // wording. VIP-free books get fixed text, except in the fast-expired case, where both
        // kinds of book get the discount text.
        String bookPriceText;
        if(isExpired) {
            // VIP已过期的状态
            if(Book.isFreeForVIP(book)) {
                // VIP免费
                bookPriceText = context.getString(R.string.download_vip_expired_free_book);
            } else {
                // VIP折扣价
                bookPriceText = context.getString(R.string.download_vip_expired,
                        priceFormat.format(vipDiscount.multiply(BigDecimal.TEN)));
            }
        } else if(isFastExpired){
            // 快要过期
            bookPriceText = context.getString(R.string.download_vip_fast_expired,
                    priceFormat.format(vipDiscount.multiply(BigDecimal.TEN)));
        } else {
            if(Book.isFreeForVIP(book)) {
                // VIP免费书籍
                bookPriceText = context.getString(R.string.download_vip_free_bok);
            } else {
                bookPriceText = context.getString(R.string.download_vip_discount,
                        priceFormat.format(vipDiscount.multiply(BigDecimal.TEN)));
            }
        }
        return bookPriceText;
    }

    /**
     * Returns at once: the report is built inside a CommonExecutor task and shown from its
     * completion listener. Only the context is held weakly, so the popup is skipped once it has
     * been cleared. The anchor and the data objects are captured strongly by the anonymous
     * classes.
     */
    public static void showDebugInfo(final Context context, final View anchor, final Book book, final ChaptersChargeInfo chapterInfo, final VipStatus vipStatus,
                                     final BalanceInfo balance, final EpubChargeInfo chargeInfo, final DiscountInfo discountInfo,
                                     final List<BookChapterScope> scopes, final BookChapterScope scope) {
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        CommonExecutor.execute(new CommonExecutor.ReturnTask<String>() {
            @Override
            public String run() throws Exception {
                // The sections go in a fixed order: book, user, VIP discount, then charge. Each
                // helper returns the same builder, so the blank lines land after its own section.
                StringBuilder builder = new StringBuilder("当前界面情况汇总：\n");
                // 当前书籍情况：
                StringBuilder bookBuilder = appendBookInfo(builder, book);
                bookBuilder.append("\n\n");

                // 当前用户情况：
                StringBuilder userBuilder = appendUserInfo(builder, vipStatus, balance);
                userBuilder.append("\n\n");

                // VIP折扣
                StringBuilder vipDisBuilder = appendDiscountInfo(builder, discountInfo);
                vipDisBuilder.append("\n\n");
                // 书籍价格
                appendChargeInfo(builder, book, chargeInfo, chapterInfo, scopes, scope);

                return builder.toString();
            }

            @Override
            public String getTaskName() {
                return "打印购买DEBUG信息";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2<String>() {
            @Override
            public void onExecuteComplete(boolean success, String value, Throwable error) {
                // The report is logged before the context check, so it reaches the log even when
                // no popup can be shown.
                Logging.d("zhangsan", value);
                Context curContext = contextRef.get();
                if(curContext == null) {
                    Logging.d("lisi", "界面已经被销毁");
                    return;
                }
                // The popup hangs as a dropdown below the anchor view passed in.
                new DebugInfoPopupWindow(curContext, value).showAsDropDown(anchor);
            }
        });
    }

    /**
     * Epub is checked first, then whole-book charging, then per-chapter charging; a book that
     * matches none adds nothing. Only the info object that matches is read, so the other arguments
     * are never touched.
     */
    private static StringBuilder appendChargeInfo(StringBuilder builder, Book book,
                                                  EpubChargeInfo chargeInfo, ChaptersChargeInfo chapterInfo, List<BookChapterScope> scopes, BookChapterScope scope) {
        if(book.isEpubBook()) {
            builder = appendEpubChargeInfo(builder, chargeInfo);
        } else if(book.isChargeByBook()){
            builder = appendChapterChargeInfo(builder, chapterInfo);
        } else if(book.isChargeByChapter()){
            // 按章购买信息
            builder = appendScopeInfo(builder, scopes, scope);
        }
        return builder;
    }

    /**
     * The current scope's price fields are printed only when the list is non-empty and both the
     * scope and its mPriceInfo exist. The whole list is serialized to JSON separately.
     */
    private static StringBuilder appendScopeInfo(StringBuilder builder, List<BookChapterScope> chapterScopes, BookChapterScope curScope) {
        if(ListUtils.isEmpty(chapterScopes)
                || curScope == null
                || curScope.mPriceInfo == null) {
            builder.append("当前scope信息：BUG ->没有请求到价格信息");
        } else {
            BookChapterScope scope = curScope;
            builder.append("书籍价格信息：")
                    .append("bookId" + "=").append(scope.mPriceInfo.bookId).append(", ")
                    .append("totalPrice" + "=").append(scope.mPriceInfo.totalPrice).append(", ")
                    .append("totalPromotionPrice" + "=").append(scope.mPriceInfo.totalPromotionPrice).append(", ")
                    .append("vouDeduct" + "=").append(scope.mPriceInfo.vouDeduct).append(", ")
                    .append("chargeMode" + "=").append(scope.mPriceInfo.chargeMode).append(", ")
                    .append("chargeChapters" + "=").append(scope.mPriceInfo.chargeChapters).append(", ")
                    .append("downChapters" + "=").append(scope.mPriceInfo.downChapters);
        }

        // The default text stands whenever ListUtils reports the list as empty.
        String jsonString = "scope列表为空";
        if(ListUtils.isNotEmpty(chapterScopes)) {
            // Any Throwable from Gson becomes a fixed message, so one bad scope cannot stop the
            // rest of the report.
            try {
                Gson gson = new Gson();
                jsonString = gson.toJson(chapterScopes);
            } catch (Throwable e) {
                jsonString = "获取整体价格信息异常";
            }
        }
        builder.append("\n").append("所有scope信息:").append(jsonString);
        return builder;
    }

    /**
     * Null chapter info yields a marker line in place of the fields.
     */
    private static StringBuilder appendChapterChargeInfo(StringBuilder builder, ChaptersChargeInfo chapterInfo) {
        if(chapterInfo == null) {
            builder.append("书籍价格信息：BUG ->没有请求到价格信息");
        } else {
            builder.append("书籍价格信息：")
                    .append("bookId" + "=").append(chapterInfo.bookId).append(", ")
                    .append("totalPrice" + "=").append(chapterInfo.totalPrice).append(", ")
                    .append("totalPromotionPrice" + "=").append(chapterInfo.totalPromotionPrice).append(", ")
                    .append("vouDeduct" + "=").append(chapterInfo.vouDeduct).append(", ")
                    .append("chargeMode" + "=").append(chapterInfo.chargeMode).append(", ")
                    .append("chargeChapters" + "=").append(chapterInfo.chargeChapters).append(", ")
                    .append("downChapters" + "=").append(chapterInfo.downChapters);
        }
        return builder;
    }

    /**
     * Once chargeInfo is non-null, chargeInfo.user and chargeInfo.book are read without checks.
     * The user and book sections are appended back to back with no separator between them.
     */
    private static StringBuilder appendEpubChargeInfo(StringBuilder builder, EpubChargeInfo chargeInfo) {
        if(chargeInfo != null) {
            builder.append("ePub价格信息中用户信息：")
                    .append("balance" + "=").append(chargeInfo.user.balance).append(", ")
                    .append("vouBalance" + "=").append(chargeInfo.user.vouBalance).append(", ")
                    .append("vipStatus" + "=").append(chargeInfo.user.vipStatus).append(", ")
                    .append("vouDeduct" + "=").append(chargeInfo.user.vouDeduct);
            builder.append("ePub价格信息中的book信息：")
                    .append("price" + "=").append(chargeInfo.book.price).append(", ")
                    .append("promotionPrice" + "=").append(chargeInfo.book.promotionPrice).append(", ")
                    .append("vipBookType" + "=").append(chargeInfo.book.vipBookType);
        } else {
            builder.append("EPUB价格：BUG：未查询到EPUB的价格信息");
        }
        return builder;
    }

    /**
     * A null discount is printed as a placeholder rather than skipped, so this section always
     * appears.
     */
    private static StringBuilder appendDiscountInfo(StringBuilder builder, DiscountInfo discountInfo) {
        if(discountInfo != null) {
            builder.append("VIP折扣：").append(discountInfo.discount);
        } else {
            builder.append("VIP折扣：未查询 -> BUG OR 不需要");
        }
        return builder;
    }

    /**
     * The user id and login state are read live from the user module when the report is built, not
     * taken from the arguments. VIP and balance come from the passed objects and print a
     * placeholder when null.
     */
    private static StringBuilder appendUserInfo(StringBuilder builder, VipStatus vipStatus, BalanceInfo balance) {
        final IUserModule userModule = ModuleRegistry.getUserModule();
        String uid = userModule.getUserId();
        builder.append("当前界面的用户信息：\n");
        builder.append("用户ID：").append(uid).append("\n");
        builder.append("登录状态：").append(userModule.isLogin() ? "已登录" : "未登录").append("\n");
        if (vipStatus != null) {
            builder.append("VIP状态：").append(vipStatus.isVip() ? "用户是VIP" : "用户不是VIP");
            builder.append("\n");
        } else {
            builder.append("VIP状态：").append("未查询 -> BUG OR 不需要");
        }
        if (balance != null) {
            builder.append("余额信息：")
                    .append("balance").append("=").append(balance.balance).append(", ")
                    .append("vouBalance").append("=").append(balance.vouBalance);
        } else {
            builder.append("余额状态：").append("未查询 -> BUG OR 不需要");
        }
        return builder;
    }

    /**
     * Exactly one type label is written, with an unknown-type label as the fallback.
     */
    private static StringBuilder appendBookInfo(StringBuilder builder, Book book) {
        builder.append("书籍信息：\n").append("书籍ID：").append(book.getBookId()).append("\n");
        builder.append("书籍名称：").append(book.name).append("\n");
        if(book.isEpubBook()) {
            builder.append("书籍类型：").append("ePub").append("\n");
        } else if(book.isChargeByChapter()) {
            builder.append("书籍类型：").append("按章购买").append("\n");
        } else if(book.isChargeByBook()){
            builder.append("书籍类型：").append("按本购买").append("\n");
        } else {
            builder.append("书籍类型：").append("不知道的类型").append("\n");
        }
        // The raw vipBookType is printed first, followed by its reading as VIP-free, VIP-discount
        // or non-VIP.
        builder.append("书籍VIP状态：").append(book.vipBookType).append(" -> ");
        if (Book.isFreeForVIP(book)) {
            builder.append("VIP免费书籍").append("\n");
        } else if (Book.isDiscountForVIP(book)) {
            builder.append("VIP折扣书籍").append("\n");
        } else {
            builder.append("不参与VIP").append("\n");
        }
        builder.append("书籍价格：").append("price：").append(book.price)
                .append(", ").append("promotionPrice：")
                .append(book.promotionPrice);
        return builder;
    }

}
