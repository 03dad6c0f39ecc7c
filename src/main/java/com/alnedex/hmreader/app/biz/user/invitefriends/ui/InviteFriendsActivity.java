/*
 * Shows the invite-friends web page in a BrowserFragment wired to a JavaScript bridge, and asks
 * the user to confirm before leaving. The page URL is built from the current user id on create and
 * rebuilt after the bridge reports a login. The bridge callback and finish share the
 * shouldConfirmExit flag. A share started from the page turns the prompt off. The prompt also
 * turns itself off when first shown, so its leave button can call finish again to close.
 */
package com.alnedex.hmreader.app.biz.user.invitefriends.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxAlertDialog;
import com.iflytek.lab.util.rx.RxAlertDialogObserver;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.TaskJumper;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.converter.jsbridge.JsInviteShareInterface;

import java.util.Random;

public class InviteFriendsActivity extends HMBaseActivity {

    private JsInviteShareInterface jsBridge;

    private BrowserFragment browserFragment;

    /**
     * Cleared once the exit prompt has been shown or a share has started; after that, finish
     * closes the activity directly.
     */
    private boolean shouldConfirmExit = true;

    private String baseUrl;

    public static void startForTask(Activity activity, TaskJumper taskJumper, ResultHandler resultHandler, Bundle bundle) {
        Intent intent = new Intent(activity, InviteFriendsActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started with request code 1024 through the caller's TaskJumper, which hands the result
        // to resultHandler.
        taskJumper.jumpForTask(1024, intent, resultHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_vip);

        baseUrl = AppConfigHelper.buildInviteFriendsUrl(this, ModuleRegistry.getUserModule().getUserId());

        jsBridge = new JsInviteShareInterface(this, jsCallback);

        // After recreation the fragment manager may already hold the fragment, so it is reused and
        // the new bridge is attached instead of adding a second fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof BrowserFragment) {
            browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            browserFragment.setJsBridge(jsBridge);
        } else {
            browserFragment = BrowserFragment.newInstance("邀请好友", baseUrl, getLogBundle());
            browserFragment.setJsBridge(jsBridge);
            // commitAllowingStateLoss lets the add go through even after state has been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        // Ask once before leaving; the second finish() closes the page
        if (shouldConfirmExit) {
            shouldConfirmExit = false;
            int rightColor = getResources().getColor(R.color.dialog_right_btn_color);
            int leftColor = getResources().getColor(R.color.dialog_left_btn_color);

            Logging.d("InviteFriendsActivity", "xiaoming 随机数是多少 = " + getRandomNum());

            // The right button only closes the dialog. Because the flag is already cleared, a
            // later finish closes without asking.
            RxAlertDialog.showDialog(InviteFriendsActivity.this, null, "95%邀请好友的人，已领取会员特权，你也试试？", "狠心离开", leftColor,
                    "去邀请", rightColor)
                    .subscribe(new RxAlertDialogObserver() {
                        @Override
                        public void onLeft() {
                            InviteFriendsActivity.this.finish();
                        }

                        @Override
                        public void onRight() {
                        }
                    });
        } else {
            super.finish();
        }
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_INVITE_FRIENDS";
    }

    @Override
    public String getStatisticsPageName2() {
        return "邀请好友";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public int getRandomNum() {
        // nextInt(99) yields 0 to 98 and % 20 maps that to 0 to 19, so the result is 80 to 99. For
        // example, 57 gives 80 + 17 = 97. Here it is only logged.
        return 80 + (new Random().nextInt(99) % 20);
    }

    /**
     * Field initializers run before onCreate, so jsCallback is already set when the bridge is
     * built there.
     */
    JsInviteShareInterface.InviteShareListener jsCallback = new JsInviteShareInterface.InviteShareListener() {
        @Override
        public void onLoginSuccess() {
            String userId = ModuleRegistry.getUserModule().getUserId();
            // Rebuilt with the id of the user now logged in, then loaded into the existing
            // fragment.
            baseUrl = AppConfigHelper.buildInviteFriendsUrl(InviteFriendsActivity.this, userId);
            Logging.d("xiaoming", "xiaoming baseParams = " + baseUrl);

            if(browserFragment != null) {
                browserFragment.setUrl(baseUrl);
            }
        }

        @Override
        public void onShareStart() {
            // Once a share starts, leaving no longer shows the confirm prompt.
            shouldConfirmExit = false;
        }
    };

}
