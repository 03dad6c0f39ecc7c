/*
 * Shows the phone number bound to the user and offers a button that opens the phone-binding flow.
 * bindPhoneNo starts this screen through jumpForTask with request code 1025 and the caller's
 * ResultHandler. When binding succeeds, this screen passes RESULT_OK and the returned data back to
 * that caller and closes.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;

/**
 * 绑定账号：显示已绑定的手机号，点按钮进入绑定手机号页面；绑定成功后把结果交回调用者。
 */
public class BindAccountActivity extends HMBaseActivity {

    public static void bindPhoneNo(HMThemeBaseActivity activity, ResultHandler resultHandler) {
        activity.jumpForTask(1025, new Intent(activity, BindAccountActivity.class), resultHandler);
    }

    /**
     * Set in onCreate and read by showPhone, so showPhone must run after the lookup.
     */
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        setTitle(getString(R.string.bind_account));
        phoneText = (TextView) findViewById(R.id.phone_text);
        findViewById(R.id.btn_bind_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts binding through the user module, titled with the bind_phone string. The
                // handler below receives that flow's result.
                ModuleRegistry.getUserModule().bindPhoneNoDirect(BindAccountActivity.this,
                        getString(R.string.bind_phone), null, new ResultHandler() {
                            @Override
                            public void handleResult(int resultCode, Intent data) {
                                // Any result other than RESULT_OK keeps this screen open, so the
                                // user can try again.
                                if (resultCode == RESULT_OK) {
                                    // Forwards the binding flow's data intent to this screen's own
                                    // caller unchanged.
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            }
                        });
            }
        });
        // Runs once at creation, and a successful bind closes the screen instead of redrawing it.
        showPhone();
    }

    private void showPhone() {
        User user = ModuleRegistry.getUserModule().getUser();
        String phone = user == null ? null : user.getPhoneNum();
        // A blank number and the literal text "null" both count as not bound.
        phoneText.setText(StringUtils.isBlank(phone) || "null".equals(phone) ? getString(R.string.phone_not_bound) : phone);
    }
}
