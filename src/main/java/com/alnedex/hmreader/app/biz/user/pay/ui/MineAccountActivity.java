/*
 * Account screen that shows the balance, an optional vt9 balance and a voucher count, along with
 * contact details and a login prompt. Taps lead on to the record, auto-buy, voucher and recharge
 * screens. setView first fills the views from the cached User once the subclass has bound them.
 * onStart then asks the user module for a fresh balance, and onQueryUserBalanceSuccess redraws the
 * same views from the BalanceInfo. The vt9 balance shows only for vt9 accounts when the package
 * name matches a fixed id (the reply path also requires a login), and the voucher block shows only
 * for a positive count.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.oppact.launch.OppActLauncher;
import com.alnedex.hmreader.app.biz.user.action.PageStats;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

public class MineAccountActivity extends HMBaseActivity {
    RelativeLayout rechargeGiftLayout;
    RelativeLayout giftLayout;
    RelativeLayout autoBuyLayout;
    RelativeLayout consumeLayout;
    TextView couponsText;
    TextView contactUsText;
    TextView contactPhoneText;
    LinearLayout miguCouponsLayout;
    TextView miguCouponsText;
    RelativeLayout noLoginTipLayout;
    View verticalLine;
    RelativeLayout voucherLayout;
    TextView voucherCountText;
    TextView voucherDateText;
    TextView notLoginTipText;

    /**
     * Launches MineAccountActivity_, the subclass that sets the layout and assigns every view
     * field; this class itself never assigns them.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MineAccountActivity_.class);
        context.startActivity(intent);
    }

    /**
     * Runs once after view binding. A logged-out user sees the login tip with the voucher block
     * hidden, but a cached User with a positive voucher balance re-shows that block below. With a
     * null User the balance views keep their layout defaults, and only the contact texts are
     * filled.
     */
    public void setView() {
        boolean isLogin = ModuleRegistry.getUserModule().isLogin();
        boolean isVt9 = ModuleRegistry.getUserModule().isVT9Account();
        if (isLogin) {
            noLoginTipLayout.setVisibility(View.GONE);
        } else {
            noLoginTipLayout.setVisibility(View.VISIBLE);
            notLoginTipText.setText(getString(R.string.no_login_tip, getString(R.string.pay_currency_name)));
            hideVoucher();
        }
        User user = ModuleRegistry.getUserModule().getUser();
        if (null != user) {
            showCoupons(user.getBalance());
            if (isVt9 && isGgReadApp()) {
                showMiguCoupons(user.getVt9Balance());
            } else {
                hideMiguCoupons();
            }
            int vouBalance = user.getVouBalance();
            if (hasVouchers(vouBalance)) {
                showVoucher(vouBalance);
            } else {
                hideVoucher();
            }
        }
        // The contact line joins two string resources with a colon and two spaces, and the phone
        // line is hidden entirely when its resource is blank.
        contactUsText.setText(getString(R.string.contact_qq) + ":  " + getString(R.string.about_contact_information));
        String contactPhone = getString(R.string.about_contact_phone);
        if (StringUtils.isBlank(contactPhone)) {
            contactPhoneText.setVisibility(View.GONE);
        } else {
            contactPhoneText.setVisibility(View.VISIBLE);
            contactPhoneText.setText(getString(R.string.account_contact_phone, contactPhone));
        }
    }

    private void showCoupons(String balance) {
        couponsText.setVisibility(View.VISIBLE);
        couponsText.setText(balance);
    }

    private void showMiguCoupons(String balance) {
        miguCouponsLayout.setVisibility(View.VISIBLE);
        // The balance text is turned into a float before formatting, so the placeholder in
        // migu_coupons_balance must accept a float argument.
        String currencyText = getString(R.string.migu_coupons_balance, NumberUtils.parseFloat(balance, 0));
        miguCouponsText.setText(currencyText);
    }

    private void hideMiguCoupons() {
        miguCouponsLayout.setVisibility(View.GONE);
    }

    /**
     * The vertical divider is shown and hidden together with the voucher block in both methods, so
     * it never appears on its own.
     */
    private void showVoucher(int vouchers) {
        verticalLine.setVisibility(View.VISIBLE);
        voucherLayout.setVisibility(View.VISIBLE);
        voucherDateText.setText(buildVoucherDate());
        voucherCountText.setText(String.valueOf(vouchers));
    }

    private void hideVoucher() {
        verticalLine.setVisibility(View.GONE);
        voucherLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        // The balance is requested on every start, including each return from another screen, so
        // the figures refresh after recharge or purchase without extra wiring.
        ModuleRegistry.getUserModule().queryBalanceInfo(false, createBalanceCallback());
        super.onStart();
    }

    /**
     * Colors the validity text red from index 4 to the end; for a 10-character string, characters
     * 4 to 9 turn red. The resource must be at least 4 characters long or setSpan throws.
     */
    private SpannableString buildVoucherDate() {
        String voucherValidDate = getString(R.string.voucher_valid_date);
        SpannableString spannableString = new SpannableString(voucherValidDate);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(span, 4, voucherValidDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Each record entry opens PayBaseActivity with its own int: 0 from here, 1 from
     * clickGiftRecord and 2 from clickConsumeRecord.
     */
    public void clickRechargeRecord() {
        PayBaseActivity.start(this, 0);
    }

    public void clickAutoBuyChapter() {
        AutoBuyListActivity.start(this);
    }

    public void clickConsumeRecord() {
        PayBaseActivity.start(this, 2);
    }

    public void clickGiftRecord() {
        PayBaseActivity.start(this, 1);
    }

    public void clickLoginTip() {
        // When the handler's first argument equals RESULT_OK, the login tip is hidden and the
        // balance is re-queried, so the figures reflect the new account without waiting for the
        // next onStart.
        ModuleRegistry.getUserModule().login(this, getLogBundle(), new ResultHandler() {
            @Override
            public void handleResult(int requestCode, Intent data) {
                if (requestCode == RESULT_OK) {
                    noLoginTipLayout.setVisibility(View.GONE);
                    Logging.d("MineAccountActivity", "queryBalanceInfo");
                    ModuleRegistry.getUserModule().queryBalanceInfo(false, createBalanceCallback());
                }
            }
        }, true);

    }

    public void clickBtnRecharge() {
        Logging.d("MineAccountActivity", "btn_recharge");
        // Without a network connection only a toast is shown. Otherwise three analytics calls run
        // before RechargeActivity2 opens, and a result equal to RESULT_OK shows OppActLauncher
        // with the fixed code 7, this page's path and the returned data.
        if (!IflyHelper.isConnectNetwork(this)) {
            showToast(getString(R.string.network_not_available));
        } else {
            AnalyticsEvents.rechargeEntry("PAGE_ACCOUNT", "NOACTIVITY");
            AnalyticsEvents.accountRechargeClick();
            PageStats.trackRechargeEntry(this);
            RechargeActivity2.recharge(this, this, new ResultHandler() {
                @Override
                public void handleResult(int requestCode, Intent data) {
                    if (requestCode == RESULT_OK) {
                        OppActLauncher.show(MineAccountActivity.this, 7, getPagePath(), data, null);
                    }
                }
            }, null);
        }
    }

    public void clickVoucherLayout() {
        VoucherActivity.start(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_ACCOUNT";
    }

    @Override
    public String getStatisticsPageName2() {
        return getString(R.string.mine_account);
    }

    /**
     * Redraws the balance views from a fresh query, using the same rules as setView plus a login
     * check for the vt9 balance. balanceInfo must be non-null, because its fields are read for the
     * log line before the try. Any exception while updating is reported under error.mine.account
     * with the user id appended, instead of escaping.
     */
    public void onQueryUserBalanceSuccess(BalanceInfo balanceInfo) {
        Logging.d("MineAccountActivity", "onQueryUserBalanceSuccess BalanceInfo" +
                " balance: " + balanceInfo.balance +
                " vouBalance: " + balanceInfo.vouBalance +
                " vt9Balance: " + balanceInfo.vt9Balance);
        try {
            // Concatenating with an empty string gives the field's String form whatever its
            // numeric type.
            showCoupons("" + balanceInfo.balance);
            boolean isLogin = ModuleRegistry.getUserModule().isLogin();
            boolean isVt9 = ModuleRegistry.getUserModule().isVT9Account();
            if (isLogin && isVt9 && isGgReadApp()) {
                showMiguCoupons("" + balanceInfo.vt9Balance);
            } else {
                hideMiguCoupons();
            }
            int vouBalance = balanceInfo.vouBalance;
            if (hasVouchers(vouBalance)) {
                showVoucher(vouBalance);
            } else {
                hideVoucher();
            }
        } catch (Exception e) {
            String information = getString(R.string.mineaccount_set_balance) + "userID:" + ModuleRegistry.getUserModule().getUserId();
            ExceptionHandler.report("error.mine.account", new Exception(information, e));
        }
    }

    private boolean hasVouchers(int vouBalance) {
        // Zero or a negative count hides the voucher block; 1 or more shows it.
        return vouBalance > 0;
    }

    private boolean isGgReadApp() {
        // Compares the running package name with a fixed id; both balance paths show the vt9
        // balance only when it matches.
        return getPackageName().equals("com.iflytek.ggread");
    }

    /**
     * Creates a new callback for each request. A success redraws the views, while a failure is
     * only logged and leaves the last shown figures in place.
     */
    private BalanceCallback createBalanceCallback() {
        return new BalanceCallback() {
            @Override
            public void onSuccess(String userId, BalanceInfo balanceInfo) {
                onQueryUserBalanceSuccess(balanceInfo);
            }

            @Override
            public void onFailed(String userId, IflyException ex) {
                Logging.d("MineAccountActivity", "onQueryUserBalanceFailed");
            }
        };
    }

}
