package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.InputMethodUtils;
import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that follow the app's skin (day and night): the skin is applied to the
 * content each time it is set. Also carries the "log." extras of the intent on to the pages it
 * opens.
 */
public class HMThemeBaseActivity extends BaseActivity {

    /**
     * This screen, for the code that needs a Context.
     */
    protected Context context = this;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The skin is applied over the whole decor view after each call. Views added later are not
        // skinned by this.
        applySkin();
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        applySkin();
    }

    protected void applySkin() {
        SkinManager.getInstance().applySkin(getWindow().getDecorView(), true);
    }

    /**
     * 获取埋点使用的参数：intent 中以 "log." 开头的参数
     */
    public Bundle getLogBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent == null ? null : intent.getExtras();
        // No intent, or no extras, gives null rather than an empty bundle.
        if (bundle == null) {
            return null;
        }
        // The bundle is copied, so removing keys leaves the intent's own extras whole.
        bundle = new Bundle(bundle);
        // The keys are copied first, because removing from a bundle while iterating its keySet
        // would fail.
        List<String> keyList = new ArrayList<>(bundle.keySet());
        for (String key : keyList) {
            if (!key.startsWith("log.")) {
                bundle.remove(key);
            }
        }
        return bundle;
    }

    /**
     * Subclasses name the page for statistics.
     */
    protected String getStatisticsPageName() {
        return null;
    }

    /**
     * The page's name as a reader sees it, for statistics paths; null when it has none.
     */
    public String getStatisticsPageName2() {
        return null;
    }

    public String getPagePath() {
        String name = getStatisticsPageName2();
        if (name == null) {
            name = getStatisticsPageName();
        }
        // Tries the reader-facing name, then the statistics name, then the class name, so the
        // result is never null.
        return name != null ? name : getClass().getSimpleName();
    }

    public void hideSoftKeyboard() {
        InputMethodUtils.hideKeyboard(getWindow());
    }

    public void showSoftKeyboardDelay(final EditText editText, int delayMillis) {
        // Runs on the main thread after delayMillis. editText must not be null.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showKeyboard(editText);
            }
        }, delayMillis);
    }

    private View loadingView;

    public void showLoadingView() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading_layout);
        }
        if (loadingView != null) {
            ImageView loadingImageView = (ImageView) loadingView.findViewById(R.id.loading_imageview);
            ViewUtils.startLoadingPlay(loadingImageView, R.drawable.download_local_book_animation);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingView(String text) {
        showLoadingView();
        if (loadingView != null) {
            // The text goes to the android.R.id.text1 view inside the loading layout, if there is
            // one.
            TextView textView = (TextView) loadingView.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    public void hideLoadingView() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading_layout);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showLoading() {
        // Unlike BaseActivity's version, this also starts the loading animation.
        showLoadingView();
    }

    @Override
    protected void hideLoading() {
        hideLoadingView();
    }
}
