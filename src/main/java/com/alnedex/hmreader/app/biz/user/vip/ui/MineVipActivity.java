/*
 * Hosts the my-VIP web page in a BrowserFragment and carries out the payments that page starts
 * through the JsVipInterface bridge. The bridge reports each stage to the VipPayListener set in
 * onCreate: order ready, pay order created, payment outcome, then order-status sync. Native
 * payment runs per channel, hwpay_iap through PayUtils and wxpay_wap through DripPay, and each
 * successful payment asks the bridge to sync the order. pendingSync and errorShown carry state
 * between these callbacks and onResume. Outcomes reach the caller as RESULT_OK, RESULT_CANCELED or
 * BUY_VIP_RESULT_FAILED.
 */
package com.alnedex.hmreader.app.biz.user.vip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.drip.DripPay;
import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.exception.DripPayException;
import com.iflytek.drip.listener.IPayListener;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.exception.IflyException;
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
import com.alnedex.hmreader.app.biz.converter.jsbridge.JsVipInterface;
import com.alnedex.hmreader.app.biz.oppact.launch.OppActLauncher;
import com.alnedex.hmreader.app.biz.user.PayUtils;
import com.alnedex.hmreader.app.biz.user.action.VipStats;
import com.alnedex.hmreader.app.biz.user.domain.OpenVIPOrder;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.app.event.IndexEvent;
import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * Description: 我的VIP页面
 */

public class MineVipActivity extends HMBaseActivity {
    /**
     * Result code set when a WeChat wap payment reports an error.
     */
    public static final int BUY_VIP_RESULT_FAILED = 2;
    /**
     * Intent extra naming the entry point; it is read in onCreate and passed to the bridge and to
     * page-view tracking.
     */
    public static final String KEY_VIP_FROM = "key.vip.from";

    private JsVipInterface jsVipInterface;
    private BrowserFragment browserFragment;
    /**
     * Set when a wxpay_wap pay order is created, and cleared in onResume after the page reload.
     */
    private boolean pendingSync;
    private String from;
    private String vipUrl;
    /**
     * Limits the retry dialog to the first sync failure after each pay order; later failures only
     * show a toast.
     */
    private boolean errorShown;

    /**
     * The log extras are copied first, so the explicit vipFrom wins if the bundle also holds
     * KEY_VIP_FROM.
     */
    public static void startForTask(Activity activity, TaskJumper taskJumper, ResultHandler resultHandler, String vipFrom, Bundle logBundle) {
        Intent intent = new Intent(activity, MineVipActivity.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra(KEY_VIP_FROM, vipFrom);
        taskJumper.jumpForTask(1024, intent, resultHandler);
    }

    public static void startFromNotification(Context context) {
        Intent intent = new Intent(context, MineVipActivity.class);
        // NEW_TASK is required because the given context need not be an Activity. The entry point
        // is recorded as "12".
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_VIP_FROM, "12");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_vip);
        Bundle bundleExtra = getIntent().getExtras();
        if (bundleExtra != null) {
            // from stays null when the intent has no extras, and the bridge and tracking receive
            // that null.
            from = bundleExtra.getString(KEY_VIP_FROM);
            Logging.d("vipdebug", "vipdebug vipfrom=" + from);
        }
        this.vipUrl = UrlConfig.getMyVipPageUrl();
        this.browserFragment = BrowserFragment.newInstance(getString(R.string.mine_vip), vipUrl, getLogBundle());
        this.jsVipInterface = new JsVipInterface(getPagePath(), getLogBundle(), from);
        jsVipInterface.setPayListener(new JsVipInterface.VipPayListener() {
            @Override
            public void onPayStart() {
                showToast("正在同步订单状态...");
            }

            @Override
            public void onOrderSuccess(OpenVIPOrder vipOrder, String url) {
                // Loads the url handed back with the successful order before showing the success
                // dialog.
                browserFragment.getWebView().loadUrl(url);
                final OpenVipSuccessDialog openVipSuccessDialog = new OpenVipSuccessDialog(MineVipActivity.this, vipOrder);
                openVipSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismissing the success dialog hands off to OppActLauncher.show with this
                        // page path and intent.
                        OppActLauncher.show(MineVipActivity.this, 8, getPagePath(), getIntent(), null);
                    }
                });
                openVipSuccessDialog.show();
                EventBusManager.post(EventType.USER, new IndexEvent(0));
                setResult(RESULT_OK);
            }

            @Override
            public void onVipOrderReady(OpenVIPOrder order) {
                // Only WeChat channels are checked at this stage. Without WeChat pay support a
                // toast is shown instead of the loading dialog, which onPayFinished hides later.
                if (order != null && order.channel != null) {
                    String payChannel = order.channel.channel;
                    if ("wxpay".equalsIgnoreCase(payChannel)
                            || "wxpay_wap".equalsIgnoreCase(payChannel)) {
                        if (!isAppInstalled()) {
                            HMToast.show(MineVipActivity.this, getString(R.string.not_installed_wechat));
                        } else {
                            showLoadingDialog(false);
                        }
                    }
                }
            }

            @Override
            public void onPayOrderCreated(final OpenVIPOrder order, PayOrderInfo orderInfo) {
                // A new pay order resets errorShown, so the first sync failure for this order can
                // show the retry dialog again.
                errorShown = false;
                if ("wxpay_wap".equalsIgnoreCase(order.channel.channel)) {
                    // onResume uses this flag to reload the page and sync the order once the user
                    // returns.
                    pendingSync = true;
                }
                // Without PayOrderInfo nothing is started; otherwise the channel picks the native
                // payment route.
                if (null != orderInfo) {
                    try {
                        if ("hwpay_iap".equalsIgnoreCase(order.channel.channel)) {
                            PayUtils.startPay(orderInfo, new PayUtils.PayCallback() {
                                @Override
                                public void onPaySuccess() {
                                    jsVipInterface.syncOrderStatus();
                                }

                                @Override
                                public void onPayFailed(int resultCode) {
                                }
                            });
                        } else if ("wxpay_wap".equalsIgnoreCase(order.channel.channel)) {
                            // The charge is built from the order's paySign. Success triggers an
                            // order sync, while cancel and error show a toast, record stats and
                            // set RESULT_CANCELED or BUY_VIP_RESULT_FAILED.
                            DripPay.createPayment(MineVipActivity.this, Charge.from(orderInfo.paySign), new IPayListener() {
                                @Override
                                public void onSuccess(Charge charge) {
                                    jsVipInterface.syncOrderStatus();
                                }

                                @Override
                                public void onCancel(Charge charge) {
                                    HMToast.show(MineVipActivity.this, getString(R.string.pay_cancel));
                                    VipStats.trackVipPayCancel(getPagePath(), getLogBundle(), order);
                                    setResult(RESULT_CANCELED);
                                }

                                @Override
                                public void onError(Charge charge, String errorCode, String errorMsg) {
                                    HMToast.show(MineVipActivity.this, getString(R.string.recharge_fail_tips), 2);
                                    VipStats.trackVipPayFailure(getPagePath(), getLogBundle(), order, errorCode);
                                    setResult(BUY_VIP_RESULT_FAILED);
                                }
                            });
                        } else if ("mzpay_iap".equalsIgnoreCase(order.channel.channel)) {
                            // 魅族支付暂不处理
                        }
                    } catch (DripPayException e) {
                        // A DripPayException from starting the payment goes to ExceptionHandler,
                        // and the screen stays open.
                        ExceptionHandler.handle(e);
                    }
                }
            }

            @Override
            public void onPayFailed(IflyException err) {
                // Falls back to the order_create_failed text when no exception is given.
                String msg = (null != err) ? err.getMessage() : getString(R.string.order_create_failed);
                HMToast.show(MineVipActivity.this, msg);
            }

            @Override
            public void onPayFinished() {
                hideLoadingDialog();
            }

            @Override
            public boolean isAppInstalled() {
                return DripPay.isSupportWXPay(MineVipActivity.this);
            }

            @Override
            public void onSyncFailed(IflyException err) {
                if (!errorShown) {
                    // Only code 8105 gets the retry dialog, whose right button calls
                    // syncOrderStatus again. Other codes on a first failure show nothing but still
                    // set errorShown.
                    if (err != null && "8105".equalsIgnoreCase(err.getCode())) {
                        AlertDialog dialog = new AlertDialog(MineVipActivity.this);
                        dialog.setMessage("未查询到充值结果，是否继续查询？");
                        dialog.setLeftButton(R.string.cancel);
                        dialog.setRightButton("查询充值结果", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jsVipInterface.syncOrderStatus();
                            }
                        });
                        dialog.show();
                    }
                    errorShown = true;
                } else {
                    // Any later failure for the same pay order shows this toast instead.
                    showToast("充值失败，如有疑问请联系客服");
                }
            }

            @Override
            public void onSyncEnd() {
            }
        });
        browserFragment.setJsBridge(jsVipInterface);
        // State loss is allowed so the fragment can still attach if onCreate runs after state
        // saving. Replace drops a fragment restored after recreation, so no second web view is added.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, browserFragment)
                .commitAllowingStateLoss();

        VipStats.trackVipPageView(this, from);

        // A non-VIP user gets a StopServerDialog, and dismissing it closes this screen.
        if (!ModuleRegistry.getUserModule().isVIP()) {
            StopServerDialog ssd = new StopServerDialog(this, 1);
            ssd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    finish();
                }
            });
            ssd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 微信充值返回的时候，页面需要刷新
        if (pendingSync) {
            if (browserFragment != null) {
                // Reloads the original VIP page URL, not the url loaded after a successful order.
                browserFragment.getWebView().loadUrl(vipUrl);
            }
            if (jsVipInterface != null && jsVipInterface.getVipOrder() != null) {
                // Syncs only when the bridge still holds an order. The flag is cleared either way,
                // so this runs once per pending payment.
                jsVipInterface.syncOrderStatus();
            }
            pendingSync = false;
        }
    }

    @Override
    protected String getStatisticsPageName() {
        // Fixed statistics page name; getStatisticsPageName2 returns the localized title instead.
        return "PAGE_VIP";
    }

    @Override
    public String getStatisticsPageName2() {
        return getString(R.string.mine_vip);
    }

}
