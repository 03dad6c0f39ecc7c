/*
 * Supplies shared reading-view behavior on top of BookReadModel, leaving page offsets, page layout
 * size and highlighted ranges to subclasses. Font and size changes trigger relayout, page up and
 * down flip the read view, and a single tap toggles the fragment's menu. A double tap goes to the
 * view controller. Playback starts through the fragment and is paused through the app-wide player.
 * initView registers this object as the read view's data model.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import android.content.Intent;
import android.util.Size;
import android.view.View;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.BookViewController;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageTapListener;

import java.util.List;

/**
 * 基础书状态处理，处理双击
 */
public abstract class BookViewBase extends BookReadModel implements PageTapListener, BookReadFragment.Navigator {
    String title;
    /**
     * Only exposed through rangeAt, and only for type -1.
     */
    Range range;
    int pageIndex;

    protected BookViewBase(BookReadFragment readFragment, IBook book, BookViewController viewCallback) {
        super(readFragment, book, viewCallback);
    }

    /**
     * Only type -1 yields the stored range; every other type, for example rangeAt(0), returns
     * null.
     */
    public Range rangeAt(int type) {
        if (type != -1) {
            return null;
        }
        return range;
    }

    public abstract int pageOffsetFor(int type);

    /**
     * Size of the page area that the renderers lay out in.
     */
    public abstract Size getPageLayout();

    /**
     * Highlighted ranges of a chapter, or null when there are none.
     */
    public abstract List<Range> rangesAt(int chapterIndex);

    /**
     * The argument is not used; any size change simply triggers relayout.
     */
    @Override
    public void setFontSize(float volume) {
        relayout();
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void handleEvent(HMBaseFragment fragment) {
    }

    @Override
    public void changeFont(String fontId, Font font) {
        relayout();
    }

    @Override
    public boolean isPageInRange(int start, int end) {
        // Half-open check [start, end): with start 10 and end 20, offset 10 counts as in range and
        // offset 20 does not.
        int offset = getCurrentOffset();
        return offset >= start && offset < end;
    }

    @Override
    public void onPageDown() {
        readView.flipToNextPage();
    }

    @Override
    public void onPageUp() {
        readView.flipToPrevPage();
    }

    /**
     * The more dialog's feedback item: the error report form, as the reading menu's submit_error opens it.
     */
    @Override
    public void onAttachActivity(HMBaseActivity activity) {
        fragment.onMenuSubmitError();
    }

    @Override
    public void onViewClick(View view) {
    }

    @Override
    public void onViewLongClick(View view) {
    }

    @Override
    public void setProgress(int progress) {
        // Forwards the progress value to jumpTo with 0 as the second argument.
        jumpTo(progress, 0);
    }

    @Override
    public void initView() {
        readView.setDataModel(this);
    }

    @Override
    public void onDoubleTap(PageRenderer view) {
        // The controller may be null, in which case a double tap does nothing.
        if(viewCallback!=null)
            viewCallback.onContentDoubleTap();
    }

    @Override
    public void startPlayback() {
        // With no fragment attached, starting playback is a no-op.
        if (fragment != null) {
            fragment.startListening();
        }
    }

    @Override
    public void stopPlayback() {
        // Routes to stopPlayer, so stopping only has an effect while the app player is actually
        // playing.
        stopPlayer();
    }

    @Override
    public void onSingleTap(PageRenderer renderer) {
        if (fragment != null) {
            fragment.toggleMenu();
        }
    }

    @Override
    public void onLongPress(PageRenderer renderer) {
    }

    /**
     * 暂停正在进行的播放
     */
    protected void stopPlayer() {
        PlayerService runtimeAudioPlayModel = HMApp.getPlayer();
        // Pauses only when the app player exists and is in the playing state, then sets its play
        // position to 1; otherwise nothing is touched.
        if (runtimeAudioPlayModel != null && runtimeAudioPlayModel.isInPlayingState()) {
            runtimeAudioPlayModel.pause();
            runtimeAudioPlayModel.setPlayPosition(1);
        }
    }
}
