/*
 * Started through buyChapter or buyBook, each of which puts one of two serializable extras.
 * onCreate picks chapter mode when the chapter extra is present and book mode otherwise. getPrice
 * and getBalance feed both showPrice and onClickBuy. Too little balance sends the user to recharge
 * and re-queries the balance on return; enough balance places the order through
 * OrderChapterPresenter. Its View2 callbacks close the loading dialog. On success the activity
 * saves a changed auto-buy switch, refreshes the balance and finishes with RESULT_OK.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.bean.BuyBookInfo;
import com.alnedex.hmreader.app.biz.user.bean.BuyChapterInfo;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.download.manager.OrderChapterPresenter;
import com.alnedex.hmreader.app.biz.user.pay.order.AutoBuyInfoManager;

import io.reactivex.Observable;

/**
 * 购买页：按章购买时选择章节范围，按本购买时买整本。余额不足时先去充值，够了再下单；
 * 下单成功以 RESULT_OK 返回。按章购买时带自动购买开关，下单成功时保存改动的开关。
 */
public class BuyActivity extends HMBaseActivity implements OrderChapterPresenter.View2 {

    /**
     * Request code that both starters pass to jumpForTask.
     */
    private static final int REQUEST_BUY = 1030;

    private Book book;
    /**
     * Chapter where the order starts. In chapter mode it is 0 when the chapter info holds no text
     * chapter.
     */
    private int startChapterId;
    private BuyChapterInfo chapterInfo;
    private BuyBookInfo bookInfo;
    /**
     * Set only in chapter mode when scopes exist. While it is null in chapter mode, getPrice gives
     * -1.
     */
    private BookChapterScope selectedScope;
    private BalanceInfo balanceInfo;
    private TextView priceText;
    private TextView balanceText;
    private Button buyButton;
    private CheckBox autoBuyBox;
    private OrderChapterPresenter orderPresenter;

    /**
     * The caller's bundle is copied into the extras first, then the info extra is added.
     */
    public static void buyChapter(HMBaseActivity activity, BuyChapterInfo info, Bundle bundle, ResultHandler handler) {
        Intent intent = new Intent(activity, BuyActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("buy.chapter.info", info);
        activity.jumpForTask(REQUEST_BUY, intent, handler);
    }

    public static void buyBook(HMBaseActivity activity, BuyBookInfo info, Bundle bundle, ResultHandler handler) {
        Intent intent = new Intent(activity, BuyActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("buy.book.info", info);
        activity.jumpForTask(REQUEST_BUY, intent, handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        setTitle(getString(R.string.buy));
        chapterInfo = (BuyChapterInfo) getIntent().getSerializableExtra("buy.chapter.info");
        bookInfo = (BuyBookInfo) getIntent().getSerializableExtra("buy.book.info");
        priceText = (TextView) findViewById(R.id.price_text);
        balanceText = (TextView) findViewById(R.id.balance_text);
        buyButton = (Button) findViewById(R.id.btn_buy);
        autoBuyBox = (CheckBox) findViewById(R.id.auto_buy);
        RecyclerView scopeList = (RecyclerView) findViewById(R.id.scope_list);
        if (chapterInfo != null) {
            book = chapterInfo.mBook;
            startChapterId = chapterInfo.mTextChapter == null ? 0 : chapterInfo.mTextChapter.chapterId;
            balanceInfo = chapterInfo.mBalance;
            autoBuyBox.setChecked(chapterInfo.mIsAutoBuy);
            if (chapterInfo.mScopes != null && !chapterInfo.mScopes.isEmpty()) {
                // Clamps the stored index into range. For example, with 3 scopes, mSelIndex 5
                // selects index 2 and -1 selects index 0.
                int sel = Math.max(0, Math.min(chapterInfo.mSelIndex, chapterInfo.mScopes.size() - 1));
                selectedScope = chapterInfo.mScopes.get(sel);
                final ChapterBuyAdapter adapter = new ChapterBuyAdapter(this, book, chapterInfo.mScopes, sel, chapterInfo.mVipDiscount);
                adapter.setOnChapterClickListener(new ChapterBuyAdapter.OnChapterClickListener() {
                    @Override
                    public void onChapterClick(int pos, BookChapterScope chapterRange) {
                        // A tap updates the chosen scope, the highlight and the price together.
                        selectedScope = chapterRange;
                        adapter.setSelectedIndex(pos);
                        showPrice();
                    }
                });
                scopeList.setLayoutManager(new GridLayoutManager(this, 2));
                scopeList.setAdapter(adapter);
            }
        } else {
            // Book mode needs bookInfo to be non-null; an intent with neither extra fails here.
            book = bookInfo.mBook;
            startChapterId = bookInfo.mStartChapterId;
            balanceInfo = bookInfo.mBalance;
            scopeList.setVisibility(View.GONE);
            autoBuyBox.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.book_name)).setText(book.getName());
        orderPresenter = new OrderChapterPresenter();
        orderPresenter.attachView(this);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBuy();
            }
        });
        // First display, after the book, balance and scope are known.
        showPrice();
    }

    /**
     * The price of the chosen scope, or of the whole book; a promotion price below the list price
     * wins. -1 when no price is known.
     */
    float getPrice() {
        if (chapterInfo != null) {
            return selectedScope == null ? -1f : payablePrice(selectedScope.mPriceInfo);
        }
        // EPUB charge info takes precedence over mBookChargeInfo, and selectPrice decides that
        // price.
        if (bookInfo.mEPubChargeInfo != null && bookInfo.mEPubChargeInfo.book != null) {
            return bookInfo.mEPubChargeInfo.book.selectPrice();
        }
        return payablePrice(bookInfo.mBookChargeInfo);
    }

    /**
     * Parses the price strings. A missing or bad total counts as 0, and a missing or bad promotion
     * as -1, meaning none. For example, total "10" with promotion "8" gives 8, with "12" gives 10,
     * and with none gives 10.
     */
    private static float payablePrice(ChaptersChargeInfo info) {
        if (info == null) {
            return -1f;
        }
        float price = NumberUtils.parseFloat(info.totalPrice, 0f);
        float promotion = NumberUtils.parseFloat(info.totalPromotionPrice, -1f);
        return promotion < 0 || promotion >= price ? price : promotion;
    }

    private int getBalance() {
        // Cash plus voucher balance, or 0 without balance info.
        return balanceInfo == null ? 0 : balanceInfo.balance + balanceInfo.vouBalance;
    }

    private void showPrice() {
        float price = getPrice();
        priceText.setText(price < 0 ? "-" : getString(R.string.pay_price_value, price));
        balanceText.setText(getString(R.string.pay_now_balance, (float) getBalance()));
        // Equal balance counts as enough: a price of 10 with a balance of 10 shows "buy", not
        // "recharge and buy".
        buyButton.setText(price > getBalance() ? R.string.recharge_and_buy : R.string.buy);
    }

    void onClickBuy() {
        float price = getPrice();
        if (price < 0) {
            showToast(getString(R.string.buy_price_unknown));
        } else if (price > getBalance()) {
            // After a successful recharge the balance is re-queried and shown. No order is placed
            // until the user taps again.
            RechargeActivity2.recharge(this, this, new ResultHandler() {
                @Override
                public void handleResult(int resultCode, Intent data) {
                    if (resultCode == RESULT_OK) {
                        refreshBalance();
                    }
                }
            }, getLogBundle());
        } else {
            // Hidden again in onOrderSuccess or onOrderFailed.
            showLoadingDialog(false);
            if (chapterInfo != null) {
                // selectedScope is non-null here, because in chapter mode a null scope gives a
                // price of -1, which was handled above.
                orderPresenter.orderChapter(book, startChapterId, selectedScope.mChapterCount);
            } else {
                orderPresenter.orderChapter(book, startChapterId);
            }
        }
    }

    private void refreshBalance() {
        // On failure the displayed balance and button label stay as they were.
        ModuleRegistry.getUserModule().queryBalanceInfo(true, new com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback() {
            @Override
            public void onSuccess(String userId, BalanceInfo info) {
                balanceInfo = info;
                showPrice();
            }

            @Override
            public void onFailed(String userId, com.iflytek.lab.exception.IflyException e) {
            }
        });
    }

    @Override
    public void onOrderSuccess() {
        hideLoadingDialog();
        // Saves only when the switch differs from the value passed in. The returned Observable is
        // subscribed without handlers and skipped when null.
        if (chapterInfo != null && autoBuyBox.isChecked() != chapterInfo.mIsAutoBuy) {
            AutoBuyInfo info = new AutoBuyInfo();
            info.setBookId(book.getBookId());
            info.setBookName(book.getName());
            info.setSwitchValue(autoBuyBox.isChecked() ? AutoBuyInfo.AUTO_BUY_TRUE : AutoBuyInfo.AUTO_BUY_FALSE);
            Observable<RxVoid> save = AutoBuyInfoManager.getInstance().saveAutoBuyInfo(info);
            if (save != null) {
                save.subscribe();
            }
        }
        // Re-queries the balance after spending, with no callback.
        ModuleRegistry.getUserModule().queryBalanceInfo(true, null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onOrderFailed() {
        hideLoadingDialog();
        showToast(getString(R.string.buy_failed));
    }

    @Override
    protected void onDestroy() {
        // Detaches first so order callbacks no longer reach this finishing activity.
        orderPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_BUY";
    }
}
