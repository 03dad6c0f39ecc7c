/*
 * Base dialog fragment that by default sits at the bottom of the screen. onCreateDialog builds the
 * dialog through the overridable createDialog and configureDialog hooks, then sends key-down
 * events to a VolumeKeyHandler created in onCreate. onStart stretches the window to the display
 * width, and onDismiss forwards to an optional DismissListener. Subclasses that call initStateView
 * can switch loading, content and error views with setStateView, using the state constants from
 * HMBaseFragment, and a click on the error view calls reloadData. getLogBundle extracts the
 * analytics keys from the arguments.
 */
package com.alnedex.hmreader.app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.tts.volume.VolumeKeyHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BaseDialogFragment extends DialogFragment {
    private DismissListener dismissListener;
    private VolumeKeyHandler volumeRaiseHelper;

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a theme of 0 the DialogFragment chooses a theme that fits STYLE_NO_FRAME.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        Context context = getContext();
        // getContext can be null here; then no handler exists and the key listener below never
        // consumes a key.
        if (context != null) {
            volumeRaiseHelper = new VolumeKeyHandler(context);
        }
    }

    /**
     * Final, so subclasses change the dialog only through createDialog and configureDialog; the
     * key listener is always installed after configureDialog has run.
     */
    @Override
    public final @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog(savedInstanceState);
        configureDialog(dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN events reach the handler; key-up events and any key the handler
                // declines return false, which leaves the dialog's default key handling in place.
                boolean result = event.getAction() == KeyEvent.ACTION_DOWN && volumeRaiseHelper != null && volumeRaiseHelper.onKeyEvent(keyCode, event);
                return result;
            }
        });
        return dialog;
    }

    protected Dialog createDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Default setup is cancel on outside touch, bottom gravity, the DialogAnimation1 window
     * animation and a 0.3 dim; a subclass that overrides this loses all of it unless it calls
     * super.
     */
    protected void configureDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.DialogAnimation1;// 添加动画
            params.dimAmount = 0.3F;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is forced to the display width in pixels while the height keeps the value
        // already in the window attributes; the dialog window exists by onStart.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dlgWindow = getDialog().getWindow();
        if (dlgWindow != null) {
            WindowManager.LayoutParams params = dlgWindow.getAttributes();
            dlgWindow.setLayout(dm.widthPixels, params.height);
        }
    }

    public void showToast(String message) {
        // isAdded guards getActivity and getString, which need the fragment attached; while
        // detached, the toast is skipped without any error.
        if (isAdded()) {
            HMToast.show(getActivity(), message);
        }
    }

    public void showToastRes(int messageRes) {
        if (isAdded()) {
            HMToast.show(getActivity(), getString(messageRes));
        }
    }

    /**
     * 获取埋点使用的参数
     *
     * @return 携带参数
     */
    public Bundle getLogBundle() {
        Bundle bundle = getArguments();

        if (bundle == null) {
            return null;
        }

        // Works on a copy so removing keys never alters the fragment's own arguments, and the key
        // list is copied because keys are removed during the loop; for example {log.from=shelf,
        // bookId=7} gives {log.from=shelf}.
        bundle = new Bundle(bundle);
        Set<String> keys = bundle.keySet();
        List<String> keyList = new ArrayList<>(keys);

        for (String key : keyList) {
            if (key.startsWith("log.") == false) {
                bundle.remove(key);
            }
        }

        return bundle;
    }

    public interface DismissListener {
        void onDismissed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    private View contentView;
    private View loadingLayout;
    private ImageView loadingImageView;
    private View errorView;

    /**
     * 初始化loadstate View
     */
    protected void initStateView(View rootView, View contentView) {
        this.contentView = contentView;
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        loadingImageView = (ImageView) rootView.findViewById(R.id.loading_imageview);
        errorView = rootView.findViewById(R.id.error);
        setErrorViewListener();
    }

    /**
     * 重新加载数据
     */
    protected void reloadData() {
    }

    /**
     * state is STATE_LOADING, STATE_ERROR or STATE_CONTENT from HMBaseFragment, and any other
     * value hides all three views; for example STATE_ERROR hides loading and content, clears the
     * image animation, inflates the stub on first use and shows the error view.
     */
    protected void setStateView(int state) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(state == HMBaseFragment.STATE_LOADING ? View.VISIBLE : View.GONE);
        }

        if (loadingImageView != null) {
            if (state == HMBaseFragment.STATE_LOADING) {
                ViewUtils.startLoadingPlay(loadingImageView, R.drawable.download_local_book_animation);
            } else {
                loadingImageView.clearAnimation();
            }
        }

        if (contentView != null) {
            contentView.setVisibility(state == HMBaseFragment.STATE_CONTENT ? View.VISIBLE : View.GONE);
        }

        if (state == HMBaseFragment.STATE_ERROR) {
            if (errorView != null) {
                if (errorView instanceof ViewStub) {
                    // A ViewStub inflates only once, so the field is replaced by the inflated view
                    // and the listener is attached to that view; later error states skip this
                    // branch.
                    errorView = ((ViewStub) errorView).inflate();
                    setErrorViewListener();
                }
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (errorView != null) errorView.setVisibility(View.GONE);
        }
    }

    private void setErrorViewListener() {
        if (errorView != null && !(errorView instanceof ViewStub)) {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadData();
                }
            });
        }
    }

    /**
     * Any Throwable thrown by super.show is swallowed; the caller gets no signal and the dialog
     * simply does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Throwable e) {
            //ignore
        }
    }
}
