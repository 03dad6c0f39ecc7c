/*
 * Builds on the skin-aware base screen with shared views and hooks. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, reruns btnPlay on each
 * "action.state.changed" event, and onPostCreate and onResume run it too, so startPlay keeps the
 * quick-play button's animation in step with the player from HMApp. Two ways of switching views
 * exist: showLoadingErrorView and showEmptyView look their views up lazily on first use, while
 * setStateView works only after initStateView has run. The loading dialog is made once and reused,
 * and onDestroy dismisses it. onResume and onPause bracket the page in the analytics events.
 */
package com.alnedex.hmreader.app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.util.AnalyticsEvents;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the app's screens: loading, error and empty views, the loading dialog, the quick-play
 * button that shows whether the player plays, and page statistics.
 */
public class HMBaseActivity extends HMThemeBaseActivity {

    /**
     * Books whose details were fetched from the server in this process.
     */
    public static final Set<String> QUERIED_BOOKS = Collections.synchronizedSet(new HashSet<String>());

    /**
     * State codes for setStateView; any other value hides the loading, content and error views
     * alike.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_CONTENT = 3;

    /**
     * Found on the first showLoadingErrorView call; it stays null when the layout has no
     * R.id.error, and each later call then searches again.
     */
    private View loadingErrorView;
    private TextView loadingErrorTextView;
    /**
     * Looked up on the first showEmptyView call; if the layout lacks it, each later call searches
     * again.
     */
    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    /**
     * Made on first show and kept, so later calls reuse one dialog and only change its message and
     * cancelable flag; a cancel listener set once stays on it for later shows too.
     */
    private LoadingDialog loadingDialog;
    /**
     * When set, replaces reloadData as the action of a tap on either error view.
     */
    private ReloadListener onClickReloadListener;
    /**
     * The R.id.btn_quick image, found in onPostCreate; it is null on screens without that button,
     * and startPlay then does nothing.
     */
    private ImageView playerAnimImageView;
    /**
     * These four are set only by initStateView; until it runs, setStateView leaves every view as
     * it is.
     */
    private View mStateLoadingView;
    private ImageView mStateLoadingImageView;
    private View mStateErrorView;
    private View mStateContentView;

    /**
     * Registered for the whole life of the screen, from onCreate to onDestroy, so it also fires
     * while the screen is hidden.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.state.changed".equals(intent.getAction())) {
                btnPlay();
            }
        }
    };

    /**
     * True for a live activity; isDestroyed exists only from API 17, so on older devices the
     * short-circuit skips it and isFinishing alone decides.
     */
    public static boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /**
     * Takes what the server says of the book now into the book held here; reading and listening
     * progress stay.
     */
    public static void updateBookInfo(Book book, Book newBook) {
        // Either book null leaves everything unchanged.
        if (book == null || newBook == null) {
            return;
        }
        // Each listed field is copied as newBook has it; a field left off this list keeps the held
        // book's value.
        book.setName(newBook.getName());
        book.setDescription(newBook.getDescription());
        book.setAuthor(newBook.getAuthor());
        book.setAuthorId(newBook.getAuthorId());
        book.setCoverUrl(newBook.getCoverUrl());
        book.setWords(newBook.getWords());
        book.setSerialStatus(newBook.getSerialStatus());
        book.setChargeMode(newBook.getChargeMode());
        book.setPrice(newBook.getPrice());
        book.setPromotionPrice(newBook.getPromotionPrice());
        book.setStartChargeChapter(newBook.getStartChargeChapter());
        book.setLatestChapterId(newBook.getLatestChapterId());
        book.setLatestChapterName(newBook.getLatestChapterName());
        book.setLatestChapterCount(newBook.getLatestChapterCount());
        book.setAudioLatestChapterCount(newBook.getAudioLatestChapterCount());
        book.setHasAudio(newBook.hasAudio());
        book.setStorageMedium(newBook.getStorageMedium());
        book.setResourceType(newBook.getResourceType());
        book.setBookSource(newBook.getBookSource());
        book.setAudioSource(newBook.getAudioSource());
        book.setPublishStatus(newBook.getPublishStatus());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any content is shown, so state changes reach btnPlay from the start.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("action.state.changed"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Looked up here, after the subclass onCreate has run, so a layout set there is already in
        // place.
        playerAnimImageView = (ImageView) findViewById(R.id.btn_quick);
        if (playerAnimImageView != null) {
            playerAnimImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickPlay();
                }
            });
        }
        // Runs after the content exists; btnPlay then sets the button to the player's current
        // state.
        setImmersiveStatusBar();
        btnPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause under the same name, which is null unless a
        // subclass overrides getStatisticsPageName.
        AnalyticsEvents.recordPageStart(getStatisticsPageName());
        // Resyncs the button each time the screen returns, alongside the broadcast updates.
        btnPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsEvents.recordPageEnd(getStatisticsPageName());
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, and dismissing the dialog keeps it from staying
        // attached to the window being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        hideLoadingDialog();
        super.onDestroy();
    }

    /**
     * Screens with a status bar placeholder make it fit here.
     */
    protected void setImmersiveStatusBar() {
    }

    /**
     * The quick-play button opens the book that the player plays.
     */
    public void quickPlay() {
        // A missing player, play item or book makes the tap do nothing.
        PlayerService player = HMApp.getPlayer();
        PlayItem item = player == null ? null : player.getPlayItem();
        if (item != null && item.getBook() != null) {
            // The "quick" string and this screen's "log." extras go along with the book to the
            // listening screen.
            BookReadListenActivity.listenBook(this, item.getBook(), "quick", getLogBundle());
        }
    }

    /**
     * Screens whose quick-play button has other art start it here with that art.
     */
    public void btnPlay() {
        // Default art for the button; a subclass override passes its own image view and animation
        // resource to startPlay.
        startPlay(playerAnimImageView, R.drawable.audio_animation);
    }

    /**
     * While playing, the resource is set only if the current image is not already an
     * AnimationDrawable, and it is started only if not running, so repeated calls do not restart
     * it; when not playing, an animation is stopped and a static image stays untouched.
     */
    protected void startPlay(ImageView imageView, int playerAnimRes) {
        if (imageView == null) {
            return;
        }
        PlayerService playService = HMApp.getPlayer();
        boolean isPlaying = playService != null && playService.isInPlayingState();
        Drawable drawable = imageView.getDrawable();
        if (isPlaying) {
            if (!(drawable instanceof AnimationDrawable)) {
                imageView.setImageResource(playerAnimRes);
                drawable = imageView.getDrawable();
            }
            // Checked again because the resource set above may not be an animation list, in which
            // case nothing starts.
            if (drawable instanceof AnimationDrawable && !((AnimationDrawable) drawable).isRunning()) {
                ((AnimationDrawable) drawable).start();
            }
        } else if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    public void showLoadingDialog(boolean cancelable) {
        // Without network nothing loads, so no dialog is shown.
        if (IflyHelper.isConnectNetwork(this)) {
            // Uses the shared loading text.
            showLoadingDialog(getString(R.string.loading_common_text), cancelable);
        }
    }

    public void showLoadingDialog(String msg, boolean cancelable) {
        // A finishing or destroyed screen gets no dialog, since showing a dialog on a dead window
        // throws.
        if (!checkActivity(this)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.showMessage(msg);
    }

    /**
     * A loading dialog that the user may cancel, telling the listener.
     */
    public void showLoadingDialog(String msg, DialogInterface.OnCancelListener cancelListener) {
        // The null check covers a first call on a finishing screen, where no dialog was made.
        showLoadingDialog(msg, true);
        if (loadingDialog != null) {
            loadingDialog.setOnCancelListener(cancelListener);
        }
    }

    public void showLoadingDialog(int msgRes, DialogInterface.OnCancelListener cancelListener) {
        showLoadingDialog(getString(msgRes), cancelListener);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showLoadingErrorView(IflyException e) {
        // A null exception passes null text, which keeps whatever message the error view already
        // shows.
        showLoadingErrorView(e == null ? null : e.getMessage());
    }

    protected void showLoadingErrorView(String text) {
        // Found and wired once; a tap hides the view and then reloads.
        if (loadingErrorView == null) {
            loadingErrorView = findViewById(R.id.error);
            loadingErrorTextView = (TextView) findViewById(R.id.error_text);
            if (loadingErrorView != null) {
                loadingErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hidden before reloading so a reload that fails again can bring it back.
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
        // Blank text keeps the previous message, or the layout's own text on the first show.
        if (loadingErrorTextView != null && StringUtils.isNotBlank(text)) {
            loadingErrorTextView.setText(text);
        }
    }

    protected void hideLoadingErrorView() {
        if (loadingErrorView != null) {
            loadingErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Image and text are set only while the empty container itself exists; a missing image or text
     * child is skipped.
     */
    protected void showEmptyView(int emptyImageRes, int emptyTextRes) {
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty);
            emptyImageView = (ImageView) findViewById(R.id.empty_image);
            emptyTextView = (TextView) findViewById(R.id.empty_text);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            if (emptyImageView != null) {
                emptyImageView.setImageResource(emptyImageRes);
            }
            if (emptyTextView != null) {
                emptyTextView.setText(emptyTextRes);
            }
        }
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Passing null goes back to reloadData.
     */
    protected void setOnClickReloadListener(ReloadListener onClickReloadListener) {
        this.onClickReloadListener = onClickReloadListener;
    }

    /**
     * 重新加载数据
     */
    protected void reloadData() {
    }

    /**
     * With an action bar present the title goes there; otherwise it becomes the window title.
     */
    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    /**
     * Tells the screens that show the user (the "mine" page) to show it again.
     */
    protected void updateUser() {
        // LocalBroadcastManager reaches receivers in this process only.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.iflytek.ggread.action_UPDATA_USER"));
    }

    /**
     * Finds this screen's loading and error views for setStateView; contentView is the one they
     * take turns with.
     */
    protected void initStateView(View contentView) {
        // R.id.error is the same view showLoadingErrorView wires, so whichever of the two ran last
        // owns the click, and only the showLoadingErrorView listener hides the view before
        // reloading.
        mStateContentView = contentView;
        // The same R.id.loading_layout that showLoadingView and hideLoadingView in the parent
        // class toggle, so both approaches act on one view.
        mStateLoadingView = findViewById(R.id.loading_layout);
        mStateLoadingImageView = (ImageView) findViewById(R.id.loading_imageview);
        mStateErrorView = findViewById(R.id.error);
        if (mStateErrorView != null) {
            mStateErrorView.setOnClickListener(new View.OnClickListener() {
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
     * Shows exactly one of loading, content and error for STATE_LOADING, STATE_CONTENT or
     * STATE_ERROR.
     */
    public void setStateView(int state) {
        // Each view is checked separately, so a layout lacking one of them still switches the
        // others.
        if (mStateLoadingView != null) {
            mStateLoadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (mStateLoadingImageView != null) {
            if (state == STATE_LOADING) {
                // Leaving the loading state stops the animation and clears the image so nothing
                // keeps running behind a hidden view.
                ViewUtils.startLoadingPlay(mStateLoadingImageView, R.drawable.download_local_book_animation);
            } else {
                ViewUtils.stopLoadingPlay(mStateLoadingImageView);
                mStateLoadingImageView.setImageDrawable(null);
            }
        }
        if (mStateContentView != null) {
            mStateContentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (mStateErrorView != null) {
            mStateErrorView.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The icon of the action bar's back button.
     */
    public void setNavigationIcon(int iconRes) {
        // Turns the up button on as well, so this call alone shows the icon.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(iconRes);
        }
    }

    public void hideToolBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public void showToolBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }
}
