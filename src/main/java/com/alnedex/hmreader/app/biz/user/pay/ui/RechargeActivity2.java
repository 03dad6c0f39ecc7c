/*
 * Hosts a recharge web page in a BrowserFragment and pays for orders that the page creates through
 * a RechargeJsInterface bridge. The pay_type extra picks the page: the recharge list URL, or for
 * PAY_VT9_TYPE a URL that Vt9PayLauncher delivers to onMigupayUrlSuccess. In the bridge callback,
 * onOrderCreated starts a payment for the order's channel, and a payment success asks the bridge
 * to sync the order. A synced success reaches handleRechargeResult, which sets paySucceeded and
 * shows the success dialog followed by a login prompt. finish and onBackPressed then return the
 * bridge's order to the caller under KEY_ORDER.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.iflytek.drip.DripPay;
import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.exception.DripPayException;
import com.iflytek.drip.listener.IPayListener;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.dialog.StopServerDialog;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.TaskJumper;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.jsbridge.RechargeJsInterface;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.user.action.RechargeStats;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.MiguPayUrlInfo;
import com.alnedex.hmreader.app.biz.user.domain.PayChannel;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.app.biz.user.domain.RechargeOrder2;
import com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback;
import com.alnedex.hmreader.app.biz.user.pay.callback.MiguPayUrlCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.Vt9PayLauncher;
import com.alnedex.hmreader.app.event.LogoutEvent;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.app.biz.user.PayUtils;

public class RechargeActivity2 extends HMBaseActivity implements MiguPayUrlCallback {

    /**
     * These are the values of the pay_type extra, and setupPage loads a page only for these two,
     * so a missing or different value leaves the screen without a browser or bridge.
     */
    public static final String PAY_PROPRIETARY_TYPE = "pay_proprietary_type";
    public static final String PAY_VT9_TYPE = "pay_vt9_type";
    public static final String KEY_ORDER = "order";
    /**
     * This and REQUEST_RECHARGE are both 20. startForResult launches with this code and the
     * TaskJumper launchers use REQUEST_RECHARGE. handleRechargeResult acts only on
     * REQUEST_RECHARGE, which is the code onRechargeSuccess passes.
     */
    public static final int PAY_SUCCESS_RESULT_CODE = 20;
    public static final int REQUEST_RECHARGE = 20;

    private OppAct activityInfo;
    private BrowserFragment browserFragment;
    private RechargeJsInterface converter;
    private String payType;
    /**
     * Set when an order is created on the "wxpay_wap" channel, so the next onResume reloads the
     * page and syncs that order once, then clears it.
     */
    private boolean wapPayPending;
    /**
     * Holds the recharge list URL from setupPage in both branches, also for PAY_VT9_TYPE, where
     * the page actually loaded comes from onMigupayUrlSuccess; handleRechargeResult and onResume
     * reload this URL.
     */
    private String payUrl;
    /**
     * Becomes true only in handleRechargeResult, which runs from the bridge callback, so converter
     * is non-null whenever finish or onBackPressed reads its order.
     */
    private boolean paySucceeded = false;
    /**
     * Reset for each new order in onOrderCreated, so onSyncFailed shows its retry dialog at most
     * once per order and shows a toast on later failures.
     */
    private boolean queryPromptShown;

    public static void recharge(Context context, TaskJumper taskJumper, ResultHandler resultHandler, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("title", context.getString(R.string.mine_recharge));
        intent.putExtra("pay_type", PAY_PROPRIETARY_TYPE);
        // putExtras runs after the defaults, so a "title" or "pay_type" key in bundle replaces
        // them.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(context, RechargeActivity2.class);
        taskJumper.jumpForTask(REQUEST_RECHARGE, intent, resultHandler);
    }

    /**
     * No pay_type is set here, so unless bundle carries one setupPage loads no page, and
     * startActivity means no result goes back to the caller.
     */
    public static void rechargeFromNotification(Context context, Bundle bundle) {
        Intent intent = new Intent(context, RechargeActivity2.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * The channel step of RechargeAmountActivity: the recharge page for the order whose amount was
     * picked there, which comes back under KEY_ORDER when it is paid.
     */
    public static void startForResult(Activity activity, RechargeOrder2 order) {
        Intent intent = new Intent(activity, RechargeActivity2.class);
        intent.putExtra("pay_type", PAY_PROPRIETARY_TYPE);
        intent.putExtra(KEY_ORDER, order);
        // Request code 20 is the code that RechargeAmountActivity.onActivityResult switches on to
        // show its success dialog.
        activity.startActivityForResult(intent, PAY_SUCCESS_RESULT_CODE);
    }

    public static void rechargeFromActivityInfoDialog(Context context, TaskJumper taskJumper, ResultHandler resultHandler, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("title", context.getString(R.string.mine_recharge));
        intent.putExtra("pay_type", PAY_PROPRIETARY_TYPE);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(context, RechargeActivity2.class);
        taskJumper.jumpForTask(REQUEST_RECHARGE, intent, resultHandler);
    }

    /**
     * Same as recharge except for PAY_VT9_TYPE, which makes setupPage ask Vt9PayLauncher for the
     * page URL instead of loading the list URL.
     */
    public static void rechargeVT9(Context context, TaskJumper taskJumper, ResultHandler resultHandler, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("title", context.getString(R.string.mine_recharge));
        intent.putExtra("pay_type", PAY_VT9_TYPE);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(context, RechargeActivity2.class);
        taskJumper.jumpForTask(REQUEST_RECHARGE, intent, resultHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_amount);
        // payType must be read first, because setupPage and both statistics page names branch on
        // it.
        readPayType();
        setupPage();
        Logging.d("devuser", "is debuggable: " + IflyHelper.isDebug());
        Logging.d("devuser", "is debuggable: false");
        new StopServerDialog(this, 2).show();

    }


    private void readPayType() {
        payType = getIntent().getStringExtra("pay_type");
    }

    private void setupPage() {
        Bundle log = getLogBundle();
        if (log != null) {
            activityInfo = (OppAct) log.getSerializable("log.activityInfo");
        }
        setTitle(getString(R.string.mine_recharge));
        payUrl = UrlConfig.getRechargeListUrl();
        if (PAY_PROPRIETARY_TYPE.equals(payType)) {
            payUrl = UrlConfig.getRechargeListUrl();
            loadBrowser(payUrl);
        } else if (PAY_VT9_TYPE.equals(payType)) {
            // Vt9PayLauncher answers through this activity's MiguPayUrlCallback methods, and only
            // onMigupayUrlSuccess with a non-empty URL goes on to load a page.
            new Vt9PayLauncher(this).requestMiguPayUrl();
        }
    }

    /**
     * Each call creates a new fragment and bridge and adds the fragment to R.id.fragment. Because
     * converter is replaced, later callbacks, finish and onResume use the newest bridge's order.
     */
    private void loadBrowser(String url) {
        browserFragment = BrowserFragment.newInstance(getString(R.string.mine_recharge), url, getLogBundle());
        converter = new RechargeJsInterface(getPagePath(), getLogBundle());
        // This is the order that RechargeAmountActivity passes through startForResult; it is null
        // for launches whose extras carry no KEY_ORDER.
        RechargeOrder2 order = (RechargeOrder2) getIntent().getSerializableExtra(KEY_ORDER);//待支付的订单
        converter.setOrder(order);
        converter.setCallback(new RechargeJsInterface.RechargeViewCallback() {
            @Override
            public void onChannelSelected(PayChannel channel) {
                // The toast only warns the user; the channel selection goes ahead, and the check
                // uses isWechatInstalled below, which asks DripPay.
                if ("wxpay".equalsIgnoreCase(channel.channel) || "wxpay_wap".equalsIgnoreCase(channel.channel)) {
                    if (!isWechatInstalled()) {
                        HMToast.show(RechargeActivity2.this, getString(R.string.not_installed_wechat));
                    }
                }
            }

            @Override
            public void onPayStarted() {
                showLoadingDialog(false);
            }

            @Override
            public void onOrderCreated(final RechargeOrder2 order, PayOrderInfo payInfo) {
                queryPromptShown = false;
                // The flag is set before the payment is launched, so onResume still syncs this
                // order even if no payment listener reports back.
                if ("wxpay_wap".equalsIgnoreCase(order.payChannel.channel)) {
                    wapPayPending = true;
                }
                // Without payInfo no payment is launched for any channel. Channels other than the
                // three named below are also left alone here.
                if (payInfo != null) {
                    Logging.d("payuser", "payuser payInfo received");
                    try {
                        if ("hwpay_iap".equalsIgnoreCase(order.payChannel.channel)) { //华为SDK支付
                            // On success the bridge re-queries the order status. A failure code is
                            // not handled here, so no toast or stats follow.
                            PayUtils.startPay(payInfo, new PayUtils.PayCallback() {
                                @Override
                                public void onPaySuccess() {
                                    converter.syncOrderStatus();
                                }

                                @Override
                                public void onPayFailed(int errorCode) {

                                }
                            });
                        } else if ("wxpay_wap".equalsIgnoreCase(order.payChannel.channel)) {
                            // payInfo.paySign is turned into a DripPay Charge. Success syncs the
                            // order, while cancel and error each show a toast and record stats
                            // against the bridge's current order.
                            DripPay.createPayment(RechargeActivity2.this, Charge.from(payInfo.paySign), new IPayListener() {
                                @Override
                                public void onSuccess(Charge charge) {
                                    converter.syncOrderStatus();
                                }

                                @Override
                                public void onCancel(Charge charge) {
                                    HMToast.show(RechargeActivity2.this, getString(R.string.pay_cancel));
                                    RechargeStats.trackRechargeCancel(RechargeActivity2.this, converter.getOrder());
                                }

                                @Override
                                public void onError(Charge charge, String errorCode, String errorMsg) {
                                    HMToast.show(RechargeActivity2.this, getString(R.string.recharge_fail_tips), 2);
                                    RechargeStats.trackRechargeFailed(getPagePath(), getLogBundle(), converter.getOrder());
                                }
                            });
                        } else if ("mzpay_iap".equalsIgnoreCase(order.payChannel.channel)) {
                            // nothing is done for this channel
                        }

                    } catch (DripPayException e) {
                        // A DripPayException from the try block is only printed. For "wxpay_wap"
                        // orders wapPayPending stays set, so onResume still syncs the order.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPayFailed(IflyException exception) {
                // Falls back to the generic order-creation message when the bridge passes no
                // exception.
                String text = exception != null ? exception.getMessage() : getString(R.string.order_create_failed);
                HMToast.show(RechargeActivity2.this, text);
            }

            @Override
            public void onPayDone() {
                hideLoadingDialog();
            }

            @Override
            public void onSyncStart() {
                showToast("正在同步订单状态...");
            }

            @Override
            public void onSyncEnd() {

            }

            @Override
            public void onRechargeSuccess(RechargeOrder2 order2) {
                Logging.d("devuser", "RechargeActivity2 onSyncOrderSuccess");
                // Always passes REQUEST_RECHARGE with RESULT_OK, so handleRechargeResult takes its
                // success branch for every synced success.
                handleRechargeResult(REQUEST_RECHARGE, Activity.RESULT_OK, order2);
            }

            @Override
            public void onSyncFailed(IflyException e) {
                // For example, a first failure with code "8105" shows the dialog and sets the
                // flag; if the re-query started from its button fails again, only the toast
                // appears. A first failure with any other code shows nothing but still sets the
                // flag.
                if (!queryPromptShown) {
                    if (e != null && "8105".equalsIgnoreCase(e.getCode())) {
                        AlertDialog dialog = new AlertDialog(RechargeActivity2.this);
                        dialog.setMessage("未查询到充值结果，是否继续查询？");
                        dialog.setLeftButton(R.string.cancel);
                        dialog.setRightButton("查询充值结果", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                converter.syncOrderStatus();
                            }
                        });
                        dialog.show();
                    }
                    queryPromptShown = true;
                } else {
                    showToast("充值失败，如有疑问请联系客服");
                }
            }

            @Override
            public boolean isWechatInstalled() {
                return DripPay.isSupportWXPay(RechargeActivity2.this);
            }
        });
        browserFragment.setJsBridge(converter);
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved, for example when the URL callback arrives late.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commitAllowingStateLoss();
    }

    @Override
    public void onMigupayUrlStart() {

    }

    @Override
    public void onMigupayUrlSuccess(MiguPayUrlInfo info) {
        String url = info.getPayUrl();
        // A null or empty URL leaves the screen without a page, and the start, failure and end
        // callbacks do nothing.
        if (!TextUtils.isEmpty(url)) {
            loadBrowser(url);
        }
    }

    @Override
    public void onMigupayUrlFailed(IflyException exception) {

    }

    @Override
    public void onMigupayUrlEnd() {

    }

    @Override
    public String getStatisticsPageName() {
        // A missing payType counts as "PAGE_RECHARGE", the same as PAY_PROPRIETARY_TYPE.
        return PAY_VT9_TYPE.equals(payType) ? "PAGE_MIGURECHARGE" : "PAGE_RECHARGE";
    }

    @Override
    public String getStatisticsPageName2() {
        return PAY_PROPRIETARY_TYPE.equals(payType) ? getString(R.string.proprietary_recharge) : null;
    }

    @Override
    public void finish() {
        // Without a success no result is set, so the caller gets Activity's default
        // RESULT_CANCELED. On success it reads the order under KEY_ORDER.
        if (paySucceeded) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_ORDER, converter.getOrder()));
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (paySucceeded) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_ORDER, converter.getOrder()));
        }
        super.onBackPressed();
    }

    private void handleRechargeResult(int requestCode, final int resultCode, final RechargeOrder2 order) {
        // An "alipay_wap" order reloads payUrl in the page before the result is handled; if the
        // WebView is null, the reload is skipped.
        if ("alipay_wap".equalsIgnoreCase(order.payChannel.channel) && browserFragment != null) {
            WebView webView = browserFragment.getWebView();
            if (webView != null) {
                webView.loadUrl(payUrl);//刷新网页
            }
        }
        switch (requestCode) {
            case REQUEST_RECHARGE://充值操作
                if (resultCode == Activity.RESULT_OK) { //充值成功
                    paySucceeded = true;
                    showResultDialog(order);
                    // A LogoutEvent is posted on the USER bus after each successful recharge,
                    // right after the dialog is shown.
                    EventBusManager.post(EventType.USER, new LogoutEvent());
                } else {
                    paySucceeded = false;
                }
                break;
            default:
                break;
        }
    }

    private void showResultDialog(RechargeOrder2 order) {
        // Casts the inherited context field to Activity. Dismissing the dialog leads to
        // showLoginPrompt, so the login prompt always comes after the success dialog.
        RechargeSuccessDialog dialog = new RechargeSuccessDialog((Activity) context, order);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showLoginPrompt();
            }
        });
        dialog.show();
    }

    private void showLoginPrompt() {
        // Shown only to a user who is not logged in. Each analytics event needs an order with an
        // amount and is skipped otherwise.
        if (!ModuleRegistry.getUserModule().isLogin()) {
            if (converter != null && converter.getOrder() != null && converter.getOrder().amount != null) {
                AnalyticsEvents.rechargeDialogLogin("PAGE_RECHARGE", converter.getOrder().amount.money);
            }
            new AlertDialog(context).setMessage(getString(R.string.recharge_done_no_login_tips)).setCenterButton(getString(R.string.go_login),
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ModuleRegistry.getUserModule().login(RechargeActivity2.this, getLogBundle(), null, true);
                            if (converter != null && converter.getOrder() != null && converter.getOrder().amount != null) {
                                AnalyticsEvents.rechargeLogDialogLogin("PAGE_RECHARGE", converter.getOrder().amount.money);
                            }
                        }
                    }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is tracked only once the balance query answers, whether it succeeds or fails.
        ModuleRegistry.getUserModule().queryBalanceInfo(true, new BalanceCallback() {
            @Override
            public void onSuccess(String result, BalanceInfo balanceInfo) {
                RechargeStats.trackRechargePage(getPagePath(), getLogBundle());
            }

            @Override
            public void onFailed(String message, IflyException exception) {
                RechargeStats.trackRechargePage(getPagePath(), getLogBundle());
            }
        });
        // Runs once for each "wxpay_wap" order: it reloads the list page, re-queries the order if
        // the bridge holds one, and then clears the flag so the next resume does nothing.
        if (wapPayPending) {
            if (browserFragment != null) {
                WebView webView = browserFragment.getWebView();
                webView.loadUrl(payUrl);//刷新网页
            }
            if (converter != null && converter.getOrder() != null) {
                converter.syncOrderStatus();
            }
            wapPayPending = false;
        }
    }

}
