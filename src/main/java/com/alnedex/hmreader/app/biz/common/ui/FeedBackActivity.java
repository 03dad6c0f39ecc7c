/*
 * Collects a feedback message and an optional contact, then hands them to a FeedbackPresenter,
 * which reads the text, contact and device details back through the FeedbackView getters and
 * reports progress through the onFeedback callbacks. FeedBackActivity_ fills the view fields and
 * the hintContent and fromSource extras before calling setView, so setView depends on all of them
 * being set. Two text watchers cap the input at 1000 characters. The success and failure callbacks
 * post messages to a Handler created in initListeners; success finishes the screen, and finish
 * turns the stored resultCode into the result the caller receives.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.SimUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.NoDoubleClickListener;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.TaskJumper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.feedback.FeedbackView;
import com.alnedex.hmreader.app.biz.common.presenter2.FeedbackPresenter;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

public class FeedBackActivity extends HMBaseActivity implements FeedbackView {

    EditText editContent;
    EditText contactEdit;
    /**
     * Holds the "content" extra, which setView shows only as the input's hint, never as editable
     * text.
     */
    String hintContent;
    /**
     * Holds the "from" extra; the value "from_bookshelf" changes both how start launches the
     * screen and what the success message does.
     */
    String fromSource;
    TextView textNumView;
    TextView wechatView;
    TextView qqView;
    TextView phoneView;
    /**
     * BACK_TO_BOOK_SHELF is both the request code used by start and the initial resultCode;
     * FEED_BACK_FAILED is returned by finish after a failed submission.
     */
    public static final int FEED_BACK_FAILED = 2;
    public static final int BACK_TO_BOOK_SHELF = 1;
    private FeedbackPresenter presenter;
    private Handler handler;
    /**
     * Starts as BACK_TO_BOOK_SHELF, which matches neither branch in finish, so leaving before any
     * submission outcome returns RESULT_CANCELED.
     */
    private int resultCode = BACK_TO_BOOK_SHELF;

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_HELP";
    }

    /**
     * 打开反馈页,并传递默认的初始反馈内容
     *
     * @param context          context
     * @param content          反馈内容
     * @param clazzNameLogFrom 跳转日志
     */
    public static void start(Context context, String content, String clazzNameLogFrom) {
        // Targets the subclass because only it binds the views and extras; the fields here would
        // otherwise stay null.
        Intent intent = new Intent(context, FeedBackActivity_.class);
        intent.putExtra("content", content);
        intent.putExtra("from", clazzNameLogFrom);
        // Only the bookshelf source is launched for a result; in that case a non-Activity context
        // starts nothing at all.
        if ("from_bookshelf".equals(clazzNameLogFrom)) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, BACK_TO_BOOK_SHELF);
            }
        } else {
            context.startActivity(intent);
        }
    }

    public static void startActivityForTask(Context context, TaskJumper taskJumper, final ResultHandler resultHandler, String content, String clazzNameLogFrom, Bundle bundle) {
        Intent intent = new Intent(context, FeedBackActivity_.class);
        intent.putExtra("content", content);
        intent.putExtra("from", clazzNameLogFrom);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // putExtras runs after the two putExtra calls, so a bundle holding "content" or "from"
        // overrides the arguments; the launch goes through taskJumper with request code 1024.
        taskJumper.jumpForTask(1024, intent, resultHandler);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedBackActivity_.class);
        // An empty content makes the hint check in setView skip, so the layout's own hint stays.
        intent.putExtra("content", "");
        context.startActivity(intent);
    }

    /**
     * Runs from FeedBackActivity_.onViewChanged once every view field is bound; it creates the
     * presenter before wiring the send button that calls it.
     */
    public void setView() {
        presenter = new FeedbackPresenter(this);
        //设置hint
        if (!TextUtils.isEmpty(hintContent)) {
            editContent.setHint(hintContent);
        }
        editContent.addTextChangedListener(contentWatcher);

        initListeners();

        findViewById(R.id.btn_send).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Trimming means whitespace-only input counts as empty and shows the toast instead
                // of submitting.
                if ("".equals(editContent.getText().toString().trim())) {
                    showToast(getString(R.string.read_feed_content_no_null));
                } else {
                    presenter.submitFeedback();
                }
            }
        });

        //contact qq
        final String qqGroup = AppConfigHelper.getQqGroup(this);
        // The group row appears only when a group is configured; the click reads a separate group
        // key at click time rather than reusing qqGroup.
        if (StringUtils.isEmpty(qqGroup)) {
            qqView.setVisibility(View.GONE);
        } else {
            qqView.setVisibility(View.VISIBLE);
            qqView.setText(Html.fromHtml(getString(R.string.contact_qq1, qqGroup)));
            qqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IflyHelper.joinQQGroup(FeedBackActivity.this, AppConfigHelper.getQqGroupKey(FeedBackActivity.this));
                }
            });
        }

        //contact phone
        String phone = AppConfigHelper.getContactPhone(this);
        // The phone row is hidden for a blank value and otherwise shows the number formatted into
        // the string resource.
        if (StringUtils.isBlank(phone)) {
            phoneView.setVisibility(View.GONE);
        } else {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(getString(R.string.account_contact_phone, phone));
        }

        final String appName = getString(R.string.app_name);
        wechatView.setText(Html.fromHtml(getString(R.string.contact_wechat, appName)));
        // The click shows a toast, copies the app name with IflyHelper.copyText, and opens the
        // other app's launcher screen only when isInstalled reports that package present.
        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast(getString(R.string.show_toast_contact_wechat));
                IflyHelper.copyText(FeedBackActivity.this, getString(R.string.app_name));
                if (IflyHelper.isInstalled(FeedBackActivity.this, "com.tencent.mm")) {
                    IflyHelper.openOtherApp(FeedBackActivity.this, "com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                }
            }
        });
    }

    /**
     * Keeps the counter as "n/1000". Pasting 1005 characters shows the toast and cuts the text to
     * 1000; that setText fires this watcher again with length 1000, which then writes "1000/1000".
     */
    TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editContent.getText().length();
            if (editContent.getText().length() > 1000) {
                showToast(getString(R.string.text_init_nax_num));
                String newStr = editContent.getText().toString().substring(0, 1000);
                editContent.setText(newStr);
            } else {
                textNumView.setText(length + "/1000");
            }
        }

    };

    /**
     * 给输入框增加输入规则
     */
    private void initListeners() {
        // A second guard on the same field: after the truncating setText it moves the selection to
        // the end of the remaining 1000 characters, so the cursor is not left at the start.
        editContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editContent.getText().toString().length() > 1000) {
                    showToast(getString(R.string.text_init_nax_num));
                    editContent.setText(editContent.getText().toString().substring(0, 1000));
                    Editable newable = editContent.getText();
                    Selection.setSelection(newable, newable.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Created here, before any submission can happen, so presenter callbacks reach the UI
        // thread through sendEmptyMessage; until then handler is null and the callbacks post
        // nothing. What 0 and 3 both lead to is the failure toast, and 1 closes the screen.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        showToast(R.string.feed_faild);
                        break;
                    case 1:
                        // finish then calls setResult again with RESULT_OK, because
                        // onFeedbackSuccess already stored it, so that later value is what the
                        // caller receives.
                        if ("from_bookshelf".equals(fromSource)) {
                            setResult(BACK_TO_BOOK_SHELF);
                            FeedBackActivity.this.finish();
                        } else {
                            FeedBackActivity.this.finish();
                        }
                        break;
                    case 3:
                        showToast(R.string.feed_faild);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public String getTypeId() {
        return "1";
    }

    @Override
    public String getImei() {
        return IflyHelper.getIMEI(HMApp.getApp());
    }

    @Override
    public String getImsi() {
        return SimUtils.getImsi(this);
    }

    @Override
    public String getContent() {
        // The device id is appended after trimming, so "hello" with device id abc is sent as
        // "hello [deviceid = abc]", and the sent text can exceed 1000 characters.
        String content = editContent.getText().toString().trim();
        String deviceId = IflyHelper.getDeviceId(this);
        if (deviceId != null && deviceId.length() != 0) {
            content += " [deviceid = " + deviceId + "]";
        }
        return content;
    }

    @Override
    public String getContact() {
        return contactEdit.getText().toString().trim();
    }

    @Override
    public String getOsVersion() {
        // Stays empty if any lookup throws; otherwise the pieces join as manufacturer, model and
        // "Android" directly followed by the version name, with no space before the version.
        String os = "";
        try {
            os = IflyHelper.getOSManufacturer() + " " + IflyHelper.getDeviceModel() +
                    " Android" + IflyHelper.getOSVersionName();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return os;
    }

    @Override
    public void onFeedbackStart() {
        showLoadingDialog(false);
    }

    @Override
    public void onFeedbackSuccess() {
        // Stored before posting so that finish, reached through message 1, sees RESULT_OK.
        resultCode = RESULT_OK;
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFeedbackFailed() {
        // The screen stays open after a failure; the stored code makes a later back press return
        // FEED_BACK_FAILED unless a retry succeeds.
        resultCode = FEED_BACK_FAILED;
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onFeedbackEnd() {
        hideLoadingDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back presses and the success message both end here, mapping RESULT_OK to RESULT_OK,
     * FEED_BACK_FAILED to 2 and anything else to RESULT_CANCELED.
     */
    @Override
    public void finish() {
        if (resultCode == FEED_BACK_FAILED) {
            setResult(FEED_BACK_FAILED);
        } else if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }
}
