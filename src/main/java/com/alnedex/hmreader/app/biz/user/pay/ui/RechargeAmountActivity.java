/*
 * Loads a recharge amount page in a BrowserFragment with a RechargeJsInterface bridge. For
 * PAY_PROPRIETARY_TYPE the page is the amount URL; for PAY_VT9_TYPE it is a URL that
 * Vt9PayLauncher delivers to onMigupayUrlSuccess. When the page reports an amount, the bridge's
 * order is handed to RechargeActivity2.startForResult. onActivityResult turns a RESULT_OK for
 * request 20 into paySucceeded and the success dialog, whose dismissal leads to the login prompt.
 * finish and onBackPressed pass RESULT_OK on to this screen's own caller.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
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
import com.alnedex.hmreader.app.biz.user.domain.RechargeAmount;
import com.alnedex.hmreader.app.biz.user.domain.RechargeOrder2;
import com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback;
import com.alnedex.hmreader.app.biz.user.pay.callback.MiguPayUrlCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.Vt9PayLauncher;
import com.alnedex.hmreader.common.util.AnalyticsEvents;

/**
 * Amount-selection screen. Picking an amount opens the channel step of RechargeActivity2, and this screen shows
 * the success dialog when that screen returns RESULT_OK.
 */
public class RechargeAmountActivity extends HMBaseActivity implements MiguPayUrlCallback {

	/**
	 * Only these two pay_type values make setupPage load a page; the strings match
	 * RechargeActivity2's constants of the same names.
	 */
	public static final String PAY_PROPRIETARY_TYPE = "pay_proprietary_type";
	public static final String PAY_VT9_TYPE = "pay_vt9_type";
	/**
	 * Also used as the request code, both for launches through TaskJumper and for
	 * RechargeActivity2 results in onActivityResult.
	 */
	public static final int PAY_SUCCESS_RESULT_CODE = 20;

	private OppAct activityInfo;
	private RechargeJsInterface converter;
	/**
	 * Read once in onCreate; setupPage and both statistics page names branch on it.
	 */
	private String paytType;

	/**
	 * putExtras runs after the defaults, so a "title" or "pay_type" key in bundle overrides them.
	 */
	public static void recharge(Context context, TaskJumper taskJumper, ResultHandler resultHandler, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtra("title", context.getString(R.string.mine_recharge));
		intent.putExtra("pay_type", PAY_PROPRIETARY_TYPE);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setClass(context, RechargeAmountActivity.class);
		taskJumper.jumpForTask(PAY_SUCCESS_RESULT_CODE, intent, resultHandler);
	}

	public static void rechargeFromActivityInfoDialog(Context context, TaskJumper taskJumper, ResultHandler resultHandler, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtra("title", context.getString(R.string.mine_recharge));
		intent.putExtra("pay_type", PAY_PROPRIETARY_TYPE);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setClass(context, RechargeAmountActivity.class);
		taskJumper.jumpForTask(PAY_SUCCESS_RESULT_CODE, intent, resultHandler);
	}

	public static void rechargeVT9(Context context, TaskJumper taskJumper, ResultHandler resultHandler, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtra("title", context.getString(R.string.mine_recharge));
		intent.putExtra("pay_type", PAY_VT9_TYPE);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setClass(context, RechargeAmountActivity.class);
		taskJumper.jumpForTask(PAY_SUCCESS_RESULT_CODE, intent, resultHandler);
	}

	/**
	 * Reflects only the latest RechargeActivity2 result. A success followed by a backed-out second
	 * attempt resets it to false, and finish then sets no result.
	 */
	private boolean paySucceeded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_amount);
		readPayType();
		setupPage();
	}

	private void readPayType() {
		paytType = getIntent().getStringExtra("pay_type");
	}

	private void setupPage() {
		Bundle log = getLogBundle();
		if (log != null) {
			activityInfo = (OppAct) log.getSerializable("log.activityInfo");
		}
		setTitle(getString(R.string.mine_recharge));
		// A missing or different pay_type loads no page.
		if (PAY_PROPRIETARY_TYPE.equals(paytType)) {
			String url = UrlConfig.getRechargeAmountUrl();
			loadBrowser(url);
		} else if (PAY_VT9_TYPE.equals(paytType)) {
			new Vt9PayLauncher(this).requestMiguPayUrl();
		}
	}

	private void loadBrowser(String url) {
		// The fragment is kept only as a local. converter holds the bridge for the amount callback
		// and for showLoginPrompt.
		BrowserFragment browserFragment = BrowserFragment.newInstance(getString(R.string.mine_recharge), url, getLogBundle());
		converter = new RechargeJsInterface(getPagePath(), getLogBundle());
		converter.setAmountListener(new RechargeJsInterface.AmountSelectListener() {
			@Override
			public void onAmountSelected(RechargeJsInterface jsInterface, RechargeAmount amount) {
				// Passes the order the bridge holds at selection time, not the amount argument;
				// RechargeActivity2 reads it back under its KEY_ORDER.
				RechargeActivity2.startForResult(RechargeAmountActivity.this, jsInterface.getOrder());
			}
		});
		browserFragment.setJsBridge(converter);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commitAllowingStateLoss();
	}

	@Override
	public void onMigupayUrlStart() {

	}

	@Override
	public void onMigupayUrlSuccess(MiguPayUrlInfo info) {
		String url = info.getPayUrl();
		// A null or empty URL loads nothing, and the other URL callbacks do nothing.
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
		return PAY_VT9_TYPE.equals(paytType) ? "PAGE_MIGURECHARGE" : "PAGE_RECHARGE";
	}

	@Override
	public String getStatisticsPageName2(){
		return PAY_PROPRIETARY_TYPE.equals(paytType) ? getString(R.string.proprietary_recharge) : null;
	}

	@Override
	public void finish() {
		if (paySucceeded){
			// This RESULT_OK carries no Intent data, unlike RechargeActivity2, which returns the
			// order.
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		if (paySucceeded){
			setResult(Activity.RESULT_OK);
		}
		super.onBackPressed();
	}

	private void showLoginPrompt() {
		if (!ModuleRegistry.getUserModule().isLogin()) {
			// Each analytics event needs an order with an amount. In this copy the click is logged
			// before login starts.
			if (converter != null && converter.getOrder() != null && converter.getOrder().amount != null) {
				AnalyticsEvents.rechargeDialogLogin("PAGE_RECHARGE", converter.getOrder().amount.money);
			}
			new AlertDialog(context).setMessage(getString(R.string.recharge_done_no_login_tips)).setCenterButton(getString(R.string.go_login),
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (converter != null && converter.getOrder() != null && converter.getOrder().amount != null) {
								AnalyticsEvents.rechargeLogDialogLogin("PAGE_RECHARGE", converter.getOrder().amount.money);
							}
							ModuleRegistry.getUserModule().login(RechargeAmountActivity.this, getLogBundle(), null, true);
						}
					}).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page is tracked once the balance query answers, on success and on failure alike.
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
	}

	/**
	 * Returns null when there was no log bundle or it had no "log.activityInfo" entry.
	 */
	public OppAct getOppAct() {
		return activityInfo;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// RechargeActivity2 sets RESULT_OK only in finish and onBackPressed, each time with an
			// Intent holding the order under "order", its KEY_ORDER, and that order is passed to
			// the dialog.
			case PAY_SUCCESS_RESULT_CODE://充值操作
				if (resultCode == Activity.RESULT_OK) { //充值成功
					paySucceeded = true;
					showResultDialog((RechargeOrder2)data.getSerializableExtra("order"));
				}else{
					paySucceeded = false;
				}
				break;
			default:
				break;
		}
	}

	private void showResultDialog(RechargeOrder2 order) {
		// Dismissing this dialog leads to showLoginPrompt.
		RechargeSuccessDialog dialog = new RechargeSuccessDialog((Activity) context, order);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showLoginPrompt();
			}
		});
		dialog.show();
	}
}
