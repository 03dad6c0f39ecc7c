/*
 * Runs the listening page as a fragment. onViewCreated reads the book and start position from the
 * arguments, builds the presenter, puts the presenter's view into the cover area, and registers
 * three local broadcast receivers before calling prepare; onDestroyView unregisters them. From
 * then on the presenter drives the page through showChapter, highlightSentence, setTitle and the
 * loading, buy and anchor callbacks. The receivers forward sentence and chapter broadcasts to the
 * presenter or, for a web book, show the player's chapter directly. Taps on the controls go to the
 * presenter, to dialogs or to the host activity, and the lyric/cover choice is kept in shared
 * preferences.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.anchor.action.VoiceSelectListener;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorEffectDialog;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorSelectDialog;
import com.alnedex.hmreader.app.biz.book.backaudio.ui.BackAudioSquareFragment;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.service.IntentExtras;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.purchase.BuyPanelFactory;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.playback.EPubListenPresenter;
import com.alnedex.hmreader.app.biz.converter.playback.ListenPresenter;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.user.action.VipStats;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;

/**
 * 听书页：封面、正在朗读的章节文字（朗读的句子高亮）、播放/暂停、下一章、目录、定时关闭、主播、主播效果、语速和背景音乐。
 * Playback itself runs in PlayerService; ListenPresenter (EPubListenPresenter for an EPUB) starts
 * it and this page follows the chapter and sentence broadcasts that the play items send.
 */
public class ReadingView extends HMBaseFragment implements View.OnClickListener, VoiceSelectListener,
        AnchorEffectDialog.OnEffectSelectedListener {

    /**
     * Private preferences file that holds one int, read by getLyricShowState and written by the
     * lyric switch in onClick.
     */
    private static final String PREFS = "reading_view";
    private static final String KEY_LYRIC = "lyric_show_state";

    private IBook book;
    private ListenPresenter presenter;
    private TextView titleView;
    private TextView chapterText;
    private View loadingView;
    private View lyricView;
    private View coverLayout;
    /**
     * Last text given to showChapter; highlightSentence rebuilds its span from this string, so a
     * highlight never outlives a new chapter text.
     */
    private String text;

    private final BroadcastReceiver sentenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The presenter is built in onViewCreated before this receiver is registered, so the
            // check only matters if a broadcast arrives outside that window.
            if (presenter != null) {
                presenter.onNewIntent(intent);
            }
        }
    };

    /**
     * A web book has no catalog to load the chapter from: the chapter the broadcast names is the
     * one the player holds, and its title and text are shown from there. Until the player takes
     * up this page's book, the chapters it goes on to are another book's, and are not shown.
     */
    private final BroadcastReceiver chapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerService player = HMApp.getPlayer();
            // Any missing piece (no player, no current book, or another book's id) drops the
            // broadcast, so a chapter change of another book never repaints this page.
            if (player == null || player.getCurrentBook() == null || !book.getBookId().equals(player.getCurrentBook().getBookId())) {
                return;
            }
            // Non-web books hand the intent to the presenter; a web book is painted here with the
            // name line, a newline and the content, starting at chapter index 0.
            if (presenter != null && !(book instanceof WebBook)) {
                presenter.handleIntent(intent);
            } else if (presenter != null && player.getPlayingChapter() != null) {
                IChapter chapter = player.getPlayingChapter();
                setTitle(chapter.getChapterInfo().getName());
                showChapter(chapter.getChapterInfo().getName() + "\n" + chapter.getContent(), 0);
            }
        }
    };

    /**
     * The player stops at a charged chapter and asks for it to be bought: the buy panel opens, and
     * the bought chapter is listened to.
     */
    private final BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The buy broadcast carries the book under "book.info" plus the chapter and charge
            // info that IntentExtras reads back out of the same intent.
            final HMBaseActivity activity = (HMBaseActivity) getActivity();
            final Book buyBook = (Book) intent.getSerializableExtra("book.info");
            BuyPanelFactory.purchase(activity, buyBook, IntentExtras.getTextChapter(intent), IntentExtras.getEpubChargeInfo(intent),
                    new ChapterOrderCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(TextChapter textChapter, OrderChapterInfo info) {
                            // After a purchase, listening restarts from the bought chapter's index
                            // at offset 0, tagged "from_buy" with the activity's log bundle.
                            BookReadListenActivity.listenBook(activity, buyBook, IntentExtras.getChapterIndex(intent), 0,
                                    "from_buy", activity.getLogBundle());
                        }

                        @Override
                        public void onFailed(IflyException ex) {
                            // onStart and onEnd are left empty; only success and failure change
                            // the page.
                            onBuyFailed();
                        }

                        @Override
                        public void onEnd() {
                        }
                    }, VipStats.buildVipLogBundle(activity, "8"));
        }
    };

    /**
     * Copies logBundle into a new Bundle, so the caller's bundle gains no keys; a null logBundle
     * gives an empty one. The keys are BookReadListenActivity's, read back in onViewCreated.
     */
    public static ReadingView newInstance(IBook book, int chapterIndex, int offset, String url, Bundle logBundle) {
        Bundle args = logBundle == null ? new Bundle() : new Bundle(logBundle);
        args.putSerializable(BookReadListenActivity.EXTRA_BOOK, book);
        args.putInt(BookReadListenActivity.EXTRA_CHAPTER_INDEX, chapterIndex);
        args.putInt(BookReadListenActivity.EXTRA_CHAPTER_OFFSET, offset);
        args.putString(BookReadListenActivity.EXTRA_URL, url);
        ReadingView fragment = new ReadingView();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 1 while the chapter text (lyric) is shown on the listening page, 0 while the cover is.
     */
    public static int getLyricShowState(Context context) {
        // Defaults to 1 when the switch was never used, so the chapter text is shown first and the
        // cover is hidden.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_LYRIC, 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reading_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        book = (IBook) args.getSerializable(BookReadListenActivity.EXTRA_BOOK);
        titleView = (TextView) view.findViewById(R.id.listen_title);
        chapterText = (TextView) view.findViewById(R.id.listen_chapter_text);
        loadingView = view.findViewById(R.id.listen_loading);
        lyricView = view.findViewById(R.id.listen_lyric_layout);
        coverLayout = view.findViewById(R.id.listen_cover_layout);
        // The ten controls share this fragment as listener, and onClick dispatches on the view id.
        for (int id : new int[]{R.id.listen_play, R.id.listen_next, R.id.listen_catalog, R.id.listen_timer,
                R.id.listen_read, R.id.listen_lyric_switch, R.id.listen_anchor, R.id.listen_anchor_effect, R.id.listen_speed,
                R.id.listen_back_audio}) {
            view.findViewById(id).setOnClickListener(this);
        }
        titleView.setText(book.getName());
        String url = args.getString(BookReadListenActivity.EXTRA_URL);
        if (book instanceof WebBook && url != null) {
            // A web book is played from the chapter page that its progress keeps.
            BookProgress progress = new BookProgress(book.getBookId(), 1, 0, Book.BOOK_READ_TYPE_TTS, System.currentTimeMillis());
            progress.setUrl(url);
            book.setProgress(progress);
        }
        // -1 means no chapter was passed, so the saved progress is used; for example, with no
        // extra and progress at chapter 5 offset 120, the presenter gets 5 and 120. For a web book
        // with a url, that progress is the chapter 1, offset 0 record set just above.
        int chapterIndex = args.getInt(BookReadListenActivity.EXTRA_CHAPTER_INDEX, -1);
        int offset = args.getInt(BookReadListenActivity.EXTRA_CHAPTER_OFFSET, 0);
        if (chapterIndex < 0 && book.getProgress() != null) {
            chapterIndex = book.getProgress().getLastReadChapterIndex();
            offset = book.getProgress().getLastReadChapterOffset();
        }
        // Book types 3 and 4 get EPubListenPresenter, and all others get ListenPresenter.
        // Math.max(1, …) lifts -1 (no extra and no progress) or 0 to chapter 1.
        presenter = book.getType() == 3 || book.getType() == 4 ? new EPubListenPresenter(this, book, Math.max(1, chapterIndex), offset)
                : new ListenPresenter(this, book, Math.max(1, chapterIndex), offset);
        ((FrameLayout) coverLayout).addView(presenter.createView());
        // Must run after the presenter's view is added, because showLyric toggles that view's
        // container against the lyric layout.
        showLyric(getLyricShowState(getContext()) == 1);
        // The receivers are registered before prepare, so broadcasts sent once playback starts
        // reach this page.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(sentenceReceiver,
                new IntentFilter("action.progress.sentence"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(chapterReceiver,
                new IntentFilter("action.play.chapter"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(buyReceiver, new IntentFilter("action.buy.book"));
        // Auto-play comes from the hosting activity's intent, not from the fragment arguments, and
        // defaults to true.
        presenter.prepare(getActivity().getIntent().getBooleanExtra(BookReadListenActivity.EXTRA_AUTO_PLAY, true));
    }

    @Override
    public void onDestroyView() {
        // Mirrors the three registrations in onViewCreated; once the views are gone, no receiver
        // should touch them.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sentenceReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chapterReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(buyReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.listen_play) {
            presenter.onPlayStarted();
        } else if (id == R.id.listen_next) {
            presenter.onPause();
        } else if (id == R.id.listen_catalog) {
            presenter.onStop();
        } else if (id == R.id.listen_timer) {
            new TimerDialog(getContext()).show();
        } else if (id == R.id.listen_read) {
            // Switching to reading only happens inside BookReadListenActivity; it passes the
            // progress chapter index and offset, or -1 and 0 when there is no progress.
            if (getActivity() instanceof BookReadListenActivity) {
                ((BookReadListenActivity) getActivity()).switchMode(BookReadListenActivity.MODE_READ,
                        book.getProgress() == null ? -1 : book.getProgress().getLastReadChapterIndex(),
                        book.getProgress() == null ? 0 : book.getProgress().getLastReadChapterOffset());
            }
        } else if (id == R.id.listen_lyric_switch) {
            // Flips the stored state. For example, stored 1 gives show = false, which writes 0 and
            // brings the cover back.
            boolean show = getLyricShowState(getContext()) != 1;
            getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_LYRIC, show ? 1 : 0).apply();
            showLyric(show);
        } else if (id == R.id.listen_anchor) {
            AnchorSelectDialog.showDialog((HMBaseActivity) getActivity(), this, book);
        } else if (id == R.id.listen_anchor_effect) {
            PlayerService player = HMApp.getPlayer();
            // Without a running player or a chosen anchor, the effect button does nothing.
            if (player != null && player.getAnchor() != null) {
                AnchorEffectDialog dialog = AnchorEffectDialog.newInstance(player.getAnchor().virtualAnchor);
                dialog.setListener(this);
                dialog.show(getFragmentManager(), "anchor_effect");
            }
        } else if (id == R.id.listen_speed) {
            PlayerService player = HMApp.getPlayer();
            // The speed panel is opened even without a player, and then gets a null anchor.
            SpeedSettingFragment.newInstance(player == null ? null : player.getAnchor()).show(getFragmentManager(), "speed");
        } else if (id == R.id.listen_back_audio) {
            BackAudioSquareFragment.newInstance(book.getDefaultBackAudioId(), book).show(getFragmentManager(), "back_audio");
        }
    }

    @Override
    public void onVirtualResultSelected(VirtualResult anchor) {
        // Anchor, kept-voice and effect selections all end in applyAnchorResult; a kept voice is
        // converted to a VirtualResult first.
        presenter.applyAnchorResult(anchor);
    }

    @Override
    public void onUserVoiceSelected(HMUserVoice keepVoice) {
        presenter.applyAnchorResult(AnchorVoiceManager.convertToVirtualResult(keepVoice));
    }

    @Override
    public void onEffectSelected(VirtualResult effect) {
        presenter.applyAnchorResult(effect);
    }

    /**
     * The lyric layout and the cover are exclusive, so exactly one of the two is visible.
     */
    private void showLyric(boolean show) {
        lyricView.setVisibility(show ? View.VISIBLE : View.GONE);
        coverLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public String getPagePath() {
        return getStatisticsPageName2();
    }

    public void showChapter(String text, int chapterIndex) {
        // Kept even when null; highlightSentence then does nothing until a non-null text arrives.
        this.text = text;
        chapterText.setText(text == null ? "" : text);
    }

    /**
     * The range counts in the played text (the name line, then the chapter content), which is the
     * shown text.
     */
    public void highlightSentence(int chapterIndex, Range range) {
        if (text == null || range == null) {
            return;
        }
        // The range is clamped into the text. For a 100-char text, 90..120 becomes 90..100, and
        // 120..130 becomes an empty 100..100 span.
        int start = Math.max(0, Math.min(text.length(), range.start));
        int end = Math.max(start, Math.min(text.length(), range.end));
        // A fresh SpannableString on each call drops the previous highlight, so only one sentence
        // is marked.
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#5533AA66")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chapterText.setText(spannable);
        // Before the first layout pass there is no Layout, and the highlight is set without
        // scrolling; otherwise the parent scrolls to the top of the line holding the sentence
        // start.
        if (chapterText.getLayout() != null) {
            int line = chapterText.getLayout().getLineForOffset(start);
            ((View) chapterText.getParent()).scrollTo(0, chapterText.getLayout().getLineTop(line));
        }
    }

    /**
     * Hidden again by hideLoading and by onChapterReady, onPlayCanceled and onAnchorLoaded.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void onChapterReady() {
        hideLoading();
    }

    @Override
    public void setTitle(String title) {
        // titleView is only set in onViewCreated, so titles that arrive earlier are dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void onBuyFailed() {
        // Reached when a purchase started by the buy broadcast fails.
        showToast(R.string.read_chapter_need_buy);
    }

    public void onPlayCanceled() {
        hideLoading();
    }

    public void onAnchorLoaded(VirtualResult result) {
        hideLoading();
    }

    public void onAnchorChanged(VirtualResult result) {
    }
}
