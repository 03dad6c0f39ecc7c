/*
 * A prompt dialog built on a fixed layout. The constructor hides the title, the three buttons,
 * both dividers, the agreement area and the top image. Builder-style setters then reveal what they
 * fill and return the dialog for chaining. Setting the left or right button shows the first
 * divider and hides the center button, so the center button must be set last to keep all three.
 * The left and right buttons call their listener and then dismiss, while the center button can be
 * told to stay open. The context is held weakly, and show and the resource-id setters do nothing
 * once it is gone.
 */
package com.iflytek.lab.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.R;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;

import java.lang.ref.WeakReference;

public class AlertDialog extends VolumeKeyDialog {

    private static final String TAG = AlertDialog.class.getName();
    /**
     * A weak reference keeps the dialog from holding the context alive. Every read goes through
     * context(), which may return null.
     */
    private WeakReference<Context> mContextRef;

    private TextView titleView;
    private TextView messageView;
    private Button leftBtn;
    private Button centerBtn;
    private Button rightBtn;
    private View divider1;
    private View divider2;
    private ImageView mTopImageView;
    private RelativeLayout mContentLayout;

    // 签署协议
    private CheckBox mCheckboxAgreeView;
    private View mAgreementsView;

    public AlertDialog(Context context) {
        super(context);
        mContextRef = new WeakReference<>(context);
        // Android requires requestWindowFeature to be called before setContentView; calling it
        // after content is added throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_alert_dialog);

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        leftBtn = (Button) findViewById(R.id.leftBtn);
        rightBtn = (Button) findViewById(R.id.rightBtn);
        centerBtn = (Button) findViewById(R.id.centerBtn);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);

        mTopImageView = (ImageView)findViewById(R.id.image_top);
        mContentLayout = (RelativeLayout)findViewById(R.id.content_layout);

        // This must run before the line that hides mAgreementsView, because that field is first
        // assigned inside initAgreements.
        initAgreements();
        titleView.setVisibility(View.GONE);
        leftBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
        centerBtn.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        mAgreementsView.setVisibility(View.GONE);

        // The top image is made INVISIBLE rather than GONE, so it keeps its space, and the content
        // padding is reset to zero.
        hideTopImageView();
    }

    private void initAgreements() {
        mAgreementsView = findViewById(R.id.agreements);
        // The checkbox state is read only when the right button is clicked, in the handler that
        // setRightButton installs.
        mCheckboxAgreeView = (CheckBox)findViewById(R.id.checkbox_agree_contract);
        mCheckboxAgreeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    /**
     * The button callback receives the clicked button's view. Whether the dialog dismisses before
     * or after it depends on which setter installed it.
     */
    public interface OnClickListener {
        void onClick(View v);
    }

    /**
     * setCancelable governs the back key and setCanceledOnTouchOutside governs outside taps; both
     * get the same value here.
     */
    public AlertDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }


    /**
     * Both dividers are turned on only when all three buttons are visible, and this method never
     * turns them off. For example, calling left, then right, then center leaves all three visible
     * and shows both dividers. Without a visible title, the message gets the dark grey #333333.
     */
    private void handleButtonStyles() {
        if (ViewUtils.isVisible(leftBtn) && ViewUtils.isVisible(rightBtn) && ViewUtils.isVisible(centerBtn)) {
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        }
        if (!ViewUtils.isVisible(titleView)) {
            messageView.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Runs handleButtonStyles and sets the window background, animation and width just before
     * displaying.
     */
    @Override
    public void show() {
        Context context = context();
        // If the weakly held context was collected, the dialog is not shown at all.
        if (context == null) {
            return;
        }
        handleButtonStyles();
        Window window = getWindow();
        if (window != null) {
            // A transparent window background means only what the layout itself draws is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (layoutParams != null) {
                layoutParams.windowAnimations = R.style.AlertDialog;
                //宽度充满屏幕
                layoutParams.width = CommonUtils.getScreenWidth(context);
                // The changed attributes take effect only once they are written back with
                // setAttributes.
                window.setAttributes(layoutParams);
            }
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * A null title leaves the title view as it was, which is hidden unless shown earlier.
     */
    public AlertDialog setTitle(String title) {
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    /**
     * 设置不带标题的消息
     *
     * @param message 消息内容
     */
    public AlertDialog setMessageNoTitle(String message) {
        if (message != null) {
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        return this;
    }

    public AlertDialog setLeftButton(CharSequence text, final AlertDialog.OnClickListener listener) {
        return setLeftButton(text, 0, listener);
    }

    /**
     * A color of 0 keeps the layout's text color, so fully transparent black cannot be set through
     * this parameter. Hiding the center button and the second divider here removes any center
     * button set earlier.
     */
    public AlertDialog setLeftButton(CharSequence text, int color, final AlertDialog.OnClickListener listener) {
        leftBtn.setText(text);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs first and the dialog dismisses afterwards, even when the
                // listener is null.
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
        divider1.setVisibility(View.VISIBLE);
        centerBtn.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);

        if (color != 0) {
            leftBtn.setTextColor(color);
        }

        return this;
    }

    /**
     * The id is resolved through the weak context. If the context is gone, nothing is set, yet the
     * dialog is still returned.
     */
    public AlertDialog setLeftButton(int textId, final AlertDialog.OnClickListener listener) {
        Context context = context();
        if (context != null) {
            setLeftButton(context.getString(textId), listener);
        }
        return this;
    }

    public AlertDialog setLeftButton(int textId) {
        Context context = context();
        if (context != null) {
            setLeftButton(context.getString(textId), null);
        }
        return this;
    }

    public AlertDialog setLeftButton(CharSequence text) {
        setLeftButton(text, null);
        return this;
    }


    public AlertDialog setCenterButton(CharSequence text, final AlertDialog.OnClickListener listener) {
        return setCenterButton(text, false, listener);
    }

    /**
     * With block true the dialog stays open after the click. Otherwise it dismisses before the
     * listener runs, which is the reverse of the left and right order.
     */
    public AlertDialog setCenterButton(CharSequence text, final boolean block, final AlertDialog.OnClickListener listener) {
        centerBtn.setText(text);
        centerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!block) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        // The center setters touch neither the dividers nor the other buttons, so a later left or
        // right setter hides this button again.
        centerBtn.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Same as the overload above, with the extra rule that a color of 0 keeps the layout's text
     * color.
     */
    public AlertDialog setCenterButton(CharSequence text, int color, final boolean block, final AlertDialog.OnClickListener listener) {
        centerBtn.setText(text);
        centerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!block) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        if (color != 0) {
            centerBtn.setTextColor(color);
        }
        centerBtn.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setCenterButton(int textId, final AlertDialog.OnClickListener listener) {
        Context context = context();
        if (context != null) {
            setCenterButton(context.getString(textId), listener);
        }
        return this;
    }

    public AlertDialog setCenterButton(int textId) {
        Context context = context();
        if (context != null) {
            setCenterButton(context.getString(textId), null);
        }
        return this;
    }

    public AlertDialog setCenterButton(CharSequence text) {
        setCenterButton(text, null);
        return this;
    }

    public AlertDialog setRightButton(CharSequence text, final AlertDialog.OnClickListener listener) {
        return setRightButton(text, 0, listener);
    }

    public AlertDialog setRightButton(CharSequence text, int color, final AlertDialog.OnClickListener listener) {
        return setRightButton(text, color, listener, null);
    }

    /**
     * On click, the plain listener runs, then the agreement listener, then the dialog dismisses.
     * Either listener may be null.
     */
    public AlertDialog setRightButton(CharSequence text, int color, final AlertDialog.OnClickListener listener,
                                      OnAgreementClickListener onAgreementClickListener) {
        rightBtn.setText(text);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                if (onAgreementClickListener != null) {
                    //协议区域可见且CheckBox已勾选时视为同意
                    boolean agree = mAgreementsView.getVisibility() != View.GONE && mCheckboxAgreeView.isChecked();
                    // Only GONE counts as hidden here, so an INVISIBLE agreement area with a
                    // checked box still reports true.
                    onAgreementClickListener.onClick(view, agree);
                }
                dismiss();
            }
        });
        rightBtn.setVisibility(View.VISIBLE);

        divider1.setVisibility(View.VISIBLE);
        centerBtn.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);

        if (color != 0) {
            rightBtn.setTextColor(color);
        }

        return this;
    }

    /**
     * The plain listener is null here, so a click reports only to the agreement callback.
     */
    public AlertDialog setRightButton(int textId, OnAgreementClickListener listener) {
        Context context = context();
        if (context != null) {
            setRightButton(context.getString(textId), 0, null, listener);
        }

        return this;
    }

    public AlertDialog setRightButton(int textId, final AlertDialog.OnClickListener listener) {
        Context context = context();
        if (context != null) {
            setRightButton(context.getString(textId), listener);
        }
        return this;
    }

    public AlertDialog setRightButton(int textId) {
        Context context = context();
        if (context != null) {
            setRightButton(context.getString(textId), null);
        }
        return this;
    }

    public AlertDialog setRightButton(CharSequence text) {
        setRightButton(text, null);
        return this;
    }

    /**
     * Unlike setTitle, this always shows the title view, even for null or empty text.
     */
    public AlertDialog setDialogitle(int textId) {
        Context context = context();
        if (context != null) {
            setDialogitle(context.getString(textId));
        }
        return this;
    }

    public AlertDialog setDialogitle(CharSequence text) {

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
        return this;
    }

    public AlertDialog setMessage(int textId) {
        Context context = context();
        if (context != null) {
            setMessage(context.getString(textId));
        }

        return this;
    }

    /**
     * Null or empty text is ignored, and any earlier message stays.
     */
    public AlertDialog setMessage(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(text);
        }

        return this;
    }

    /**
     * The gravity is applied whether or not the message view is visible.
     */
    public AlertDialog setMessageGravity(int gravity) {
        messageView.setGravity(gravity);

        return this;
    }

    /**
     * The long-click listener is attached only when the text is non-empty, together with the text
     * itself.
     */
    public AlertDialog setMessage(CharSequence text, View.OnLongClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(text);
            messageView.setOnLongClickListener(listener);
        }

        return this;
    }

    /**
     * Only BTN_LEFT and BTN_RIGHT do anything. BTN_CENTER or any other value leaves tp null, and
     * the call has no effect.
     */
    public AlertDialog setHighlight(int mode) {
        TextPaint tp = null;
        switch (mode) {
            case BTN_LEFT:
                tp = leftBtn.getPaint();
                break;
            case BTN_RIGHT:
                tp = rightBtn.getPaint();
                break;
        }
        if (tp != null) {
            tp.setFakeBoldText(true);
        }
        return this;
    }

    public static final int BTN_LEFT = 0;
    public static final int BTN_RIGHT = 1;
    public static final int BTN_CENTER = 2;

    /**
     * Returns null when the reference is missing or the context has been collected.
     */
    private Context context() {
        return mContextRef == null ? null : mContextRef.get();
    }

    public void showTopImageView() {
        if (mTopImageView != null) {
            // A top padding of 40 dp, converted to pixels through CommonUtils, pushes the content
            // down below the image.
            mContentLayout.setPadding(0, CommonUtils.dp2px(context(), 40), 0, 0);
            mTopImageView.setVisibility(View.VISIBLE);
        }
    }

    public void showTopImageView(int res) {
        if (mTopImageView != null) {
            // Same as the overload above, and also sets the image from the given drawable
            // resource.
            mContentLayout.setPadding(0, CommonUtils.dp2px(context(), 40), 0, 0);
            mTopImageView.setVisibility(View.VISIBLE);
            mTopImageView.setBackgroundResource(res);
        }
    }

    public void hideTopImageView() {
        if (mTopImageView != null) {
            // Resets the padding that the show methods added.
            mContentLayout.setPadding(0, 0, 0, 0);
            mTopImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void showAgreementView() {
        // While this area is not GONE, the right button's agreement flag follows the checkbox.
        mAgreementsView.setVisibility(View.VISIBLE);
    }

    public void hideAgreementView() {
        // GONE makes the agreement flag false whatever the checkbox state.
        mAgreementsView.setVisibility(View.GONE);
    }

    /**
     * 同意协议需要有回调，和普通回调相比多一个boolean参数
     */
    public interface OnAgreementClickListener {
        /**
         *
         * @param v 被点击的View
         * @param agreementAgree true表示同意协议，false表示不同意协议
         */
        void onClick(View v, boolean agreementAgree);
    }
}
