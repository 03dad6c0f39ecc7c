/*
 * Dialog with three choices that cannot be closed by touching outside it. The first choice opens
 * the given url in RightDeclareActivity under a fixed title, and passes the activity's log bundle
 * when the activity is an HMThemeBaseActivity. The second runs the supplied action. The third just
 * closes the dialog. Each choice dismisses the dialog after doing its work.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;
import android.view.View;

import com.iflytek.lab.framework.BaseActivity;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;

public class KeepAliveDialog extends VolumeKeyDialog {

    private View selectionRead;
    private View selectionIHaveSet;
    private View selectionCancel;
    private BaseActivity activity;
    private String url;
    private Runnable action;

    /**
     * url goes unchanged to RightDeclareActivity; action may be null.
     */
    public KeepAliveDialog(BaseActivity activity, String url, Runnable action) {
        super(activity, R.style.ActDialogStyle);
        this.activity = activity;
        this.url = url;
        this.action = action;
        // Touches outside the dialog are ignored, so it closes only through one of the three
        // choices or through back handling in the base class.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_keep_alive);
        selectionRead = findViewById(R.id.selection_read);
        selectionIHaveSet = findViewById(R.id.selection_i_have_set);
        selectionCancel = findViewById(R.id.selection_cancel);

        selectionRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = null;
                // For any other activity type the bundle stays null.
                if (activity instanceof HMThemeBaseActivity) {
                    bundle = ((HMThemeBaseActivity) activity).getLogBundle();
                }

                RightDeclareActivity.startByUrl(
                        "【重要】听书用户务必进行设置",
                        url,
                        activity, bundle
                );
                // Dismissed after the activity has been started.
                dismiss();
            }
        });

        selectionIHaveSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null action simply closes the dialog.
                if (action != null) {
                    action.run();
                }
                dismiss();
            }
        });

        selectionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
