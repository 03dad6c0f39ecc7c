/*
 * Shows one operation activity as a cover-image dialog and reports show, click and close
 * statistics through OppTracker. Tapping the image dismisses the dialog and passes the content to
 * the handler chosen by OppActHandlerFactory. The close button dismisses it directly. closedByUser
 * links the close button and the dismiss listener, so each dismissal delivers onClosed to the
 * optional listener once.
 */
package com.alnedex.hmreader.app.biz.oppact.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.oppact.OppActHandlerFactory;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;

import java.lang.ref.WeakReference;

public class OppActDialog extends VolumeKeyDialog {

    /**
     * Held weakly so the dialog does not keep the launching context alive. If that context has
     * been collected, the image click skips the handler.
     */
    private WeakReference<Context> contextRef;
    private OppContent content;
    private boolean statFlag;
    private String from;
    private OppActDialogListener listener;
    /**
     * True from a close-button tap until the next show. The dismiss listener reads it to avoid a
     * second onClosed.
     */
    private boolean closedByUser;

    public OppActDialog(Context context, OppContent content, String from) {
        super(context, R.style.CommonDialog);
        this.contextRef = new WeakReference<>(context);
        this.content = content;
        this.from = from;
        this.closedByUser = false;
        initViews();
    }

    /**
     * Static and holding only a weak reference, so the show listener keeps no strong link back to
     * the dialog. If the dialog has been collected, onShow does nothing.
     */
    private static class WeakShowListener implements OnShowListener{

        private WeakReference<OppActDialog> dialogRef;

        public WeakShowListener(OppActDialog dialog){
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            OppActDialog oppActDialog = dialogRef.get();
            if(oppActDialog != null){
                oppActDialog.handleShown();
            }
        }
    }

    private void handleShown() {
        OppTracker.reportActShow(content.activity, statFlag, from);
        // Reset on each show, so later dismissals of a dialog shown again after a close-button tap
        // still report onClosed.
        closedByUser = false;
        if (listener != null) {
            listener.onShown();
        }
    }

    /**
     * Called from the constructor after content, from and contextRef are set, because it reads
     * content.activity.
     */
    public void initViews() {
        setContentView(R.layout.dialog_activityinfo);
        setCanceledOnTouchOutside(false);
        setOnShowListener(new WeakShowListener(this));
        //活动图片
        ImageView image = (ImageView) findViewById(R.id.image);
        String coverUrl = content.activity.absoluteCoverUrl();
        if (!StringUtils.isEmpty(coverUrl)) {
            // Without a cover URL the image keeps the layout's default look but stays clickable.
            Glide.with(getContext()).load(coverUrl).into(image);
        }
        //参与活动
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OppTracker.reportActClick(content.activity, statFlag, from);
                // Dismissed before the handler runs. Because closedByUser is still false, the
                // dismiss listener reports onClosed for this path.
                dismiss();
                Context context = contextRef.get();
                if (context != null) {
                    OppActHandlerFactory.getHandler(content.activity).onShow(context, content);
                }
            }
        });
        //关闭按钮
        ImageView closeImage = (ImageView) findViewById(R.id.btn_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OppTracker.reportActEnter(content.activity, from);
                // Set before dismiss so the dismiss listener skips its own onClosed, leaving the
                // call below as the only one.
                closedByUser = true;
                dismiss();
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
        //设置dialogInterface监听
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!closedByUser && listener != null) {
                    listener.onClosed();
                }
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimation);
            // An empty ColorDrawable is transparent, so only the layout is drawn, over a
            // background dimmed to half.
            window.setBackgroundDrawable(new ColorDrawable());
            WindowManager.LayoutParams lp = window.getAttributes();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 边框暗淡程度0.0-1.0
            lp.dimAmount = 0.5f;
            getWindow().setAttributes(lp);
        }
    }

    public void setListener(OppActDialogListener listener) {
        this.listener = listener;
    }

    public interface OppActDialogListener {
        void onShown();

        void onClosed();
    }
}
