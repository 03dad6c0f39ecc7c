/*
 * Base fragment with shared UI helpers: loading, error and empty placeholders, a quick-play button
 * whose frame animation follows the player state, status-bar visibility, toolbar and tab
 * passthroughs to MainActivity, and page analytics. A local broadcast receiver is registered in
 * onAttach and unregistered in onDetach. Each action.state.changed broadcast, and each
 * onViewCreated, calls btnPlayFragment to refresh both the activity's play control and the
 * animation. Two separate state-view schemes exist: the show and hide methods look views up on
 * demand, while initStateView and setStateView keep their own references and switch among the
 * STATE_ constants.
 */
package com.alnedex.hmreader.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.BetterLifecycleFragment;
import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Description: fragment基类
 */
public class HMBaseFragment extends BetterLifecycleFragment {

    /**
     * Cached by the first showLoadingView that finds it; hideLoadingView looks it up again
     * whenever a root view exists.
     */
    private View loadingView;
    private View loadingErrorView;
    private TextView loadingErrorTextView;
    protected View emptyView;
    private TextView emptyTextView;
    private ImageView emptyImageView;
    private TextView emptyTopText;//如：暂无书籍
    private TextView emptyTopTextContent;//如：书架空空如也，赶快找本书来看看吧
    /**
     * Created once, by the first showLoadingDialog that has a Context, and reused after that.
     */
    private LoadingDialog loadingDialog;
    /**
     * When set, it replaces reloadData as the action for clicks on either error view.
     */
    private ReloadListener onClickReloadListener;
    private ImageView playerAnimImageView;
    /**
     * Starts with log., so getLogBundle keeps this key.
     */
    public static final String LOG_KEY_ACTIVITY_INFO = "log.activityInfo";
    private View mStatusBar;

    /**
     * Values for setStateView; BaseDialogFragment uses these same constants.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_CONTENT = 3;
    /**
     * Filled only by initStateView and read by setStateView and isErrorViewVisible; they stay
     * separate from loadingView and loadingErrorView even though both sets look up
     * R.id.loading_layout and R.id.error.
     */
    private View mLoadingView;
    private View mErrorView;
    private View mContentView;
    private ImageView mLoadingImageView;

    /**
     * The filter registers only this one action, so the switch has a single case.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action.state.changed":
                    // 播放器状态改变
                    btnPlayFragment();
                    break;
            }
        }
    };
    /**
     * Remembers a hide or show request made before the view exists; onViewCreated applies it to
     * the status_bar view.
     */
    private boolean mStatusBarHide;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The quick-play button is optional: layouts without R.id.btn_quick get no click handler,
        // and startPlay returns early for them.
        playerAnimImageView = (ImageView) view.findViewById(R.id.btn_quick);

        if (playerAnimImageView != null) {
            playerAnimImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HMBaseActivity) getActivity()).quickPlay();
                }
            });
        }

        mStatusBar = view.findViewById(R.id.status_bar);
        if (mStatusBar != null) {
            mStatusBar.setVisibility(mStatusBarHide ? View.GONE : View.VISIBLE);
        }

        // Syncs with the player as soon as the button exists; broadcasts received between onAttach
        // and this point found no button to animate.
        btnPlayFragment();

        handleStatusBar();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerReceiver();
    }


    @Override
    public void onDetach() {
        // Pairs with registerReceiver in onAttach so the receiver does not stay registered after
        // the fragment detaches.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDetach();
    }


    /**
     * 注册广播接收者
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.state.changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }


    /**
     * The host must be an HMBaseActivity for this cast; the local animation refresh runs even when
     * there is no activity.
     */
    public void btnPlayFragment() {
        if (getActivity() != null) {
            // 调用activity的播放
            ((HMBaseActivity) getActivity()).btnPlay();
        }
        startPlay(R.drawable.audio_animation);
    }

    /**
     * 启动播放动画
     */
    protected void startPlay(int playerAnimRes) {
        if (playerAnimImageView == null)
            return;

        PlayerService playService = HMApp.getPlayer();
        boolean isPlaying = (playService != null && playService.isInPlayingState());
        if (isPlaying) {
            Drawable drawable = playerAnimImageView.getDrawable();
            if (drawable != null) {
                if (drawable instanceof AnimationDrawable == false) {
                    playerAnimImageView.setImageResource(playerAnimRes);
                    drawable = playerAnimImageView.getDrawable();
                }
            } else {
                playerAnimImageView.setImageResource(playerAnimRes);
                drawable = playerAnimImageView.getDrawable();
            }
            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        } else {
            Drawable drawable = playerAnimImageView.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
            }
        }
    }

    protected void showLoadingView() {
        // The lookup is cached, so a loading view found once is reused on later calls.
        if (loadingView == null && getView() != null) {
            loadingView = getView().findViewById(R.id.loading_layout);
        }

        if (loadingView != null) {
            ImageView loadingImageView = (ImageView) loadingView.findViewById(R.id.loading_imageview);
            ViewUtils.startLoadingPlay(loadingImageView, R.drawable.download_local_book_animation);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadingView(String text) {
        if (loadingView == null && getView() != null) {
            loadingView = getView().findViewById(R.id.loading_layout);
        }

        if (loadingView != null) {
            // Assumes the loading layout contains android.R.id.text1; the text is set before the
            // layout is made visible.
            TextView textView = (TextView) loadingView.findViewById(android.R.id.text1);
            ImageView loadingImageView = (ImageView) loadingView.findViewById(R.id.loading_imageview);
            textView.setText(text);
            ViewUtils.startLoadingPlay(loadingImageView, R.drawable.download_local_book_animation);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingView() {
        // Unlike the show methods, this looks the view up again each time a root view exists.
        if (getView() != null) {
            loadingView = getView().findViewById(R.id.loading_layout);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showLoadingDialog(boolean cancelable) {
        // Nothing is shown when IflyHelper.isConnectNetwork reports no connection.
        if (IflyHelper.isConnectNetwork(getContext())) {
            showLoadingDialog(getString(R.string.loading_common_text), cancelable);
        }
    }

    protected void showLoadingDialog(String msg, boolean cancelable) {
        // cancelable takes effect only when the dialog is first created; later calls reuse the
        // dialog with the earlier setting and only change the message.
        if (loadingDialog == null) {
            if (getContext() == null)
                return;
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setCancelable(cancelable);
        }

        loadingDialog.showMessage(msg);
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    protected void showLoadingErrorView(final IflyException e) {
        // Views and the click handler are set up on every call that finds a view.
        if (getView() != null) {
            loadingErrorView = getView().findViewById(R.id.error);
            loadingErrorTextView = (TextView) getView().findViewById(R.id.error_text);
            if (loadingErrorView != null) {
                // A click hides the error view, then calls the ReloadListener if one is set,
                // otherwise reloadData.
                loadingErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLoadingErrorView();

                        if (onClickReloadListener != null) {
                            onClickReloadListener.onClickReload();
                        } else {
                            reloadData();
                        }
                    }
                });
            }
        }
        // When getView is null, the error view found by an earlier call, if any, is shown again.
        if (loadingErrorView != null) {
            loadingErrorView.setVisibility(View.VISIBLE);
        }

        if (loadingErrorTextView != null) {
            // A null exception or a blank message keeps the text already in the view.
            if (e != null && StringUtils.isNotBlank(e.getMessage())) {
                loadingErrorTextView.setText(e.getMessage());
            }
        }
    }

    protected void showLoadingErrorView(String text) {
        if (getView() != null) {
            loadingErrorView = getView().findViewById(R.id.error);
            loadingErrorTextView = (TextView) getView().findViewById(R.id.error_text);
            if (loadingErrorView != null) {
                loadingErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLoadingErrorView();

                        if (onClickReloadListener != null) {
                            onClickReloadListener.onClickReload();
                        } else {
                            reloadData();
                        }
                    }
                });
            }
        }
        if (loadingErrorView != null) {
            loadingErrorView.setVisibility(View.VISIBLE);
        }

        // Blank text leaves the current error message unchanged.
        if (loadingErrorTextView != null && StringUtils.isNotBlank(text)) {
            loadingErrorTextView.setText(text);
        }
    }

    protected void hideLoadingErrorView() {
        if (loadingErrorView != null) {
            loadingErrorView.setVisibility(View.GONE);
        }
    }

    protected void showEmptyView(int emptyImageRes, int emptyTextRes) {
        if (getView() != null) {
            emptyView = getView().findViewById(R.id.empty);
            emptyImageView = (ImageView) getView().findViewById(R.id.empty_image);
            emptyTextView = (TextView) getView().findViewById(R.id.empty_text);
        }
        // Assumes the layout holding R.id.empty also holds empty_image and empty_text; the image
        // is set directly and also registered with SkinManager as its src attribute.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImageView.setImageResource(emptyImageRes);
            SkinManager.with(emptyImageView).setViewAttrs("src", emptyImageRes).applySkin(false);
            emptyTextView.setText(emptyTextRes);
        }
    }


    protected void showEmptyView(int emptyImageRes, int emptyTopText, int emptyTopTextContent) {
        if (getView() != null) {
            // Looks the views up again on each call, so they always belong to the current layout.
            emptyView = getView().findViewById(R.id.empty);
            emptyImageView = (ImageView) getView().findViewById(R.id.empty_image);
            emptyTextView = (TextView) getView().findViewById(R.id.empty_text);//不显示，display:none
            this.emptyTopTextContent = (TextView) getView().findViewById(R.id.empty_top_content);//topText的内容
            this.emptyTopText = (TextView) getView().findViewById(R.id.empty_top_text);//topText
        }
        // This variant hides empty_text and fills the top title and content views instead; the
        // image is registered with SkinManager for both src and drawShadow.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImageView.setImageResource(emptyImageRes);
            SkinManager.with(emptyImageView)
                    .addViewAttrs("src",emptyImageRes)
                    .addViewAttrs("drawShadow",R.color.color_night_shadow)
                    .applySkin(false);
            emptyTextView.setVisibility(View.GONE);
            this.emptyTopTextContent.setText(emptyTopTextContent);
            this.emptyTopText.setText(emptyTopText);
        }
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        FragmentActivity activity = getActivity();
        // Only an HMBaseActivity that has a support action bar gets the title; in every other case
        // the call does nothing.
        if (activity instanceof HMBaseActivity) {
            ActionBar actionBar = ((HMBaseActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public void hideToolBar() {
        // If the host is not a MainActivity, or there is no activity, the exception goes to
        // ExceptionHandler instead of propagating.
        try {
            ((MainActivity) getActivity()).hideToolBar();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void showToolBar() {
        try {
            ((MainActivity) getActivity()).showToolBar();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void hideTabLayout() {
        try {
            ((MainActivity) getActivity()).hideTabLayout();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void showTabLayout() {
        try {
            ((MainActivity) getActivity()).showTabLayout();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    protected void setOnClickReloadListener(ReloadListener onClickReloadListener) {
        this.onClickReloadListener = onClickReloadListener;
    }

    public void showToast(String msg){
        if(getActivity()!=null){
            HMToast.show(getActivity(),msg);
        }
    }

    public void showToast(int msgRes){
        if(getActivity()!=null){
            HMToast.show(getActivity(),getString(msgRes));
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding ends the analytics page and showing starts it again; showing also reapplies the
        // immersive status bar.
        if (hidden) {
            AnalyticsEvents.recordPageEnd(getStatisticsPageName());
        } else {
            AnalyticsEvents.recordPageStart(getStatisticsPageName());
            handleStatusBar();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // isVisible excludes hidden fragments, so resume and pause do not record a page that
        // onHiddenChanged has already ended.
        if (isVisible()) {
            AnalyticsEvents.recordPageStart(getStatisticsPageName());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (isVisible()) {
            AnalyticsEvents.recordPageEnd(getStatisticsPageName());
        }
    }

    /**
     * The default analytics page name is null; subclasses override this to supply one.
     */
    protected String getStatisticsPageName() {
        return null;
    }

    public String getStatisticsPageName2() {
        return null;
    }


    /**
     * 获取埋点使用的参数
     *
     * @return 携带参数
     */
    public Bundle getLogBundle() {
        // Returns null without arguments; otherwise it works on a copy that keeps only keys
        // starting with log., and the keys are copied to a list because entries are removed inside
        // the loop.
        Bundle bundle = getArguments();

        if (bundle == null) {
            return null;
        }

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


    private void handleStatusBar() {
        // Only a MainActivity host gets the immersive status bar switch, and it receives this
        // fragment.
        if (getActivity() instanceof MainActivity) {
            Logging.d("HMBaseFragment", "handleStatusBar");
            ((MainActivity) getActivity()).switchImmersiveStatusBar(this);
        }
    }

    public String getPagePath() {
        FragmentActivity activity = getActivity();
        // Returns null when there is no activity or when the host is not an HMBaseActivity.
        if (activity == null || !(activity instanceof HMBaseActivity)) {
            return null;
        }
        return ((HMBaseActivity) activity).getPagePath();
    }

    /**
     * 处理回退事件
     *
     * @return true代表已处理；false表示调用方自行处理
     */
    public boolean handleBackEvent() {
        // By default Back is left to the caller; subclasses return true once they have handled it.
        return false;
    }

    /**
     * 处理加载中。。动画
     */
    public void startImageAnimation(ImageView imageView, int loadingPlayRes) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                if (drawable instanceof AnimationDrawable == false) {
                    imageView.setImageResource(loadingPlayRes);
                    drawable = imageView.getDrawable();
                }
            } else {
                imageView.setImageResource(loadingPlayRes);
                drawable = imageView.getDrawable();
            }

            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        }
    }

    /**
     * 初始化loadstate View
     */
    protected void initStateView(View rootView, View contentView) {
        mContentView = contentView;
        mLoadingView = rootView.findViewById(R.id.loading_layout);
        mLoadingImageView = (ImageView) rootView.findViewById(R.id.loading_imageview);
        mErrorView = rootView.findViewById(R.id.error);
        setErrorViewListener();
    }

    /**
     * 重新加载数据
     */
    protected void reloadData() {

    }

    /**
     * Any state other than the three constants hides loading, content and error alike; leaving
     * STATE_LOADING stops the loading animation and clears the image drawable. Example:
     * STATE_CONTENT hides loading and error and shows mContentView.
     */
    public void setStateView(int state) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }

        if (mLoadingImageView != null) {
            if (state == STATE_LOADING) {
                ViewUtils.startLoadingPlay(mLoadingImageView, R.drawable.download_local_book_animation);
            } else {
                ViewUtils.stopLoadingPlay(mLoadingImageView);
                mLoadingImageView.setImageDrawable(null);
            }
        }

        if (mContentView != null) {
            mContentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }

        if (state == STATE_ERROR) {
            if (mErrorView != null) {
                if(mErrorView instanceof ViewStub){
                    // A ViewStub can inflate only once, so the field is swapped for the inflated
                    // view and given its click listener; later error states only toggle
                    // visibility.
                    mErrorView = ((ViewStub)mErrorView).inflate();
                    setErrorViewListener();
                }
                mErrorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mErrorView != null) mErrorView.setVisibility(View.GONE);
        }
    }

    private void setErrorViewListener() {
        // Skipped while mErrorView is still a ViewStub, because setStateView calls this again
        // after inflating; unlike the handler in showLoadingErrorView, this click does not hide
        // the error view.
        if (mErrorView != null && !(mErrorView instanceof ViewStub)) {
            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickReloadListener != null) {
                        onClickReloadListener.onClickReload();
                    } else {
                        reloadData();
                    }
                }
            });
        }
    }

    /**
     * Also records the choice in mStatusBarHide, so a view created later starts in the same state.
     */
    public void showStatusBar() {
        mStatusBarHide = false;
        if (mStatusBar != null) {
            mStatusBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideStatusBar() {
        mStatusBarHide = true;
        if (mStatusBar != null) {
            mStatusBar.setVisibility(View.GONE);
        }
    }

    protected boolean isErrorViewVisible() {
        // Reflects only the view set up by initStateView, not the one used by
        // showLoadingErrorView.
        return mErrorView != null && ViewUtils.isVisible(mErrorView);
    }
}
