/*
 * Full-text search dialog over a book, driven by TextGrepPresenter. It attaches to the presenter
 * when constructed and detaches on dismiss. startSearch resets the presenter at the current
 * chapter and runs the search; results come back through onEvent or onComplete, and these redraw
 * the list from the presenter's keyword and items. Pulling down loads the previous chapter and
 * scrolling to the end loads the next one, each allowed only while hasPreviousMatch or
 * hasNextMatch holds. Picking a result closes the dialog and reports the chapter and range of its
 * first match.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.epub.bean.IntTriple;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.InputMethodUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshBase;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.report.BookReadStat;
import com.alnedex.hmreader.app.biz.book.reading.bean.TextGrepAbstractItem;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter;
import com.alnedex.hmreader.app.biz.book.reading.presenter.TextGrepPresenter;
import com.alnedex.hmreader.app.text.ChargeSupport;

import java.util.List;

public class TextGrepDialog extends VolumeKeyDialog
        implements View.OnClickListener, AutoLoadMoreListView.OnLoadingMoreListener,
        PullToRefreshBase.OnRefreshListener<AutoLoadMoreListView>, CallbackPresenter.Callback,
        TextGrepAdapter.OnGrepItemClickListener {

    /**
     * onCancelled fires on back navigation; onResultSelected receives the chapter, start and end
     * of the chosen match.
     */
    public interface TextGrepListener {
        void onCancelled();

        void onResultSelected(IntTriple localIndex);
    }

    /**
     * startOffset and chapterIndex are the reading position when the dialog opens; they pick the
     * first result to scroll to and the chapter the search is reset at.
     */
    private int startOffset;
    private int chapterIndex;
    private TextGrepListener listener;
    private EditText searchEdit;

    private View clearButton, submitButton, backButton;
    private View loadingLayout;
    private ImageView loadingImage;
    private View resultLayout;
    private PullToRefreshLoadMoreListView resultList;
    private TextGrepAdapter resultAdapter;
    private TextGrepPresenter searchModel;
    private View tipView;

    public TextGrepDialog(BookReadFragment owner, int chapterIndex, int startOffset,
                          TextGrepPresenter searchModel) {
        super(owner.getContext(), R.style.TextGrepDialog_Style);
        this.searchModel = searchModel;
        this.chapterIndex = chapterIndex;
        this.startOffset = startOffset;
        // Attaching here pairs with the detach in dismiss.
        searchModel.attachTextGrepView(this);
    }

    public void setListener(TextGrepListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the keyboard while the window still exists, then cancels any pending search and
     * detaches, so that no results arrive after the dialog has closed.
     */
    @Override
    public void dismiss() {
        InputMethodUtils.hideKeyboard(getWindow());
        super.dismiss();
        searchModel.cancelPending();
        searchModel.detachTextGrepView(this);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onBackPressed() {
        // When the dialog is cancelable, super cancels it, which runs dismiss above; the listener
        // is told afterwards.
        super.onBackPressed();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        getWindow().setWindowAnimations(R.style.BOTTOM_DIALOG_ANIMATION);
        setContentView(R.layout.dialog_text_grep);
        bindViews();
        // Shows any results the presenter already holds and scrolls to the current reading
        // position.
        refreshResults(false);
        // The keyboard is opened on the UI thread after a 300 ms delay.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

            @Override
            public void run() {
                InputMethodUtils.showKeyboard(searchEdit);
            }
        }, 300);
    }

    private void bindViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        loadingImage = (ImageView) findViewById(R.id.loading_imageview);
        resultLayout = findViewById(R.id.result_layout);


        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setSingleLine(true);
        searchEdit.setHint("搜索全文");
        // Any editor action, Enter included, starts a search; returning true consumes the event.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                startSearch();
                return true;
            }
        });
        // ChargeSupport limits the keyword to 20 characters and shows the given message.
        searchEdit.addTextChangedListener(new ChargeSupport(searchEdit, 20, "最多只能够输入20个字"));

        clearButton = findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(this);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        tipView = findViewById(R.id.text_grep_tip);

        resultList = (PullToRefreshLoadMoreListView) findViewById(R.id.list_view);
        // tipView is the list's empty view; updateEmptyView switches it as well.
        resultList.getRefreshableView().setEmptyView(tipView);
        resultList.setOnRefreshListener(this);

        resultList.getRefreshableView().setOnLoadingMoreListener(this);
    }

    /**
     * Swaps the loading animation and the result area.
     */
    private void showLoading(boolean flag) {
        if (flag) {
            loadingLayout.setVisibility(View.VISIBLE);
            ViewUtils.startLoadingPlay(loadingImage, R.drawable.download_local_book_animation);
            resultLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses a black status bar for a non-default skin and a white one otherwise, with different
     * style flags for each.
     */
    public void applyStatusBarStyle() {
        Window window = getWindow();
        CommonUtils.changeFullScreenState(getWindow(), false);
        if (!SkinManager.getInstance().getResourceManager().isDefault()) {
            ImmersiveStatusBar.setStatusBarStyle(window, null,
                    Color.BLACK, false, false, false, false, false);
        } else {
            ImmersiveStatusBar.setStatusBarStyle(window, null,
                    Color.WHITE, true, true, false, false, false);
        }
    }

    /**
     * Returns the first item, in list order, that is in the opening chapter at or after
     * startOffset, or in a later chapter, and 0 if none is. With chapterIndex 3 and startOffset
     * 500, items in chapters 2, 3 (start 120), 3 (start 640) and 4 give 2.
     */
    private int findStartPosition(List<TextGrepAbstractItem> data) {
        int startPos = 0;
        for (int i = 0, size = data.size(); i < size; i++) {
            TextGrepAbstractItem item = data.get(i);
            if (item.mChapterIndex == chapterIndex) {
                if (item.mRange.start >= startOffset) {
                    startPos = i;
                    break;
                }
            } else if (item.mChapterIndex > chapterIndex) {
                startPos = i;
                break;
            }

        }
        return startPos;
    }

    /**
     * With isPull false the list scrolls to findStartPosition. With true, which comes from
     * onEvent, the position is kept unless the keyword differs from the one shown before, in which
     * case the list returns to the top. With no items, the adapter is removed.
     */
    private void refreshResults(boolean isPull) {
        String keyword = searchModel.getKeyword();
        if (StringUtils.isNotBlank(keyword)) {
            searchEdit.setText(keyword);
            int length = keyword.length();
            searchEdit.setSelection(length);
        }
        List<TextGrepAbstractItem> items = searchModel.getAbstractItems();
        if (ListUtils.isNotEmpty(items)) {
            // Read before updateResults replaces the adapter's keyword.
            String lastKeyword = null;
            if (resultAdapter != null) {
                lastKeyword = resultAdapter.getKeyword();
            }
            updateResults(items, keyword);
            if (!isPull) {
                int startPosition = findStartPosition(items);
                resultList.getRefreshableView().setSelection(startPosition);
            } else {
                // lastKeyword is null when the adapter is created in this call, so a first result
                // set keeps the list's position.
                if (lastKeyword != null && !TextUtils.equals(keyword, lastKeyword)) {
                    resultList.getRefreshableView().setSelection(0);
                }
            }
        } else {
            resultAdapter = null;
            resultList.getRefreshableView().setAdapter(resultAdapter);
            updateEmptyView();
        }
    }

    /**
     * Creates the adapter once and updates it afterwards. It ends both refresh states, allows
     * pull-down only while earlier matches exist and load-more only while later ones do, and marks
     * everything loaded otherwise.
     */
    private void updateResults(List<TextGrepAbstractItem> items, String keyword) {
        if (resultAdapter == null) {
            Context ctx = getContext();
            resultAdapter = new TextGrepAdapter(ctx, items, keyword);
            resultAdapter.setOnItemClickListener(this);
            resultList.getRefreshableView().setAdapter(resultAdapter);
        } else {
            resultAdapter.updateItems(items, keyword);
        }
        resultList.setRefreshing(false);
        resultList.onPullUpRefreshComplete();
        resultList.setPullRefreshEnabled(searchModel.hasPreviousMatch());
        boolean hasNext = searchModel.hasNextMatch();
        resultList.getRefreshableView().setLoadingMoreEnabled(hasNext);
        resultList.getRefreshableView().setIsLoadAll(!hasNext);
        updateEmptyView();
    }

    /**
     * Results are redrawn first. Unless the search timed out: a what of 0 shows a no-match toast
     * with the keyword, 1 shows the no-more toast and disables pull-down, and any other value
     * shows that toast and stops loading more.
     */
    @Override
    public void onEvent(int what, String keyword, boolean isTimeout) {
        showLoading(false);
        refreshResults(true);
        if (!isTimeout) {
            if (what == 0) {
                String msg = "未找到这个“" + keyword + "”相关的内容，修改下搜索词试试？";
                HMToast.show(getContext(), msg);
            } else {
                HMToast.show(getContext(), "没有更多搜索结果了");
                if (what == 1) {
                    resultList.setPullRefreshEnabled(false);
                } else {
                    resultList.getRefreshableView().setLoadingMoreEnabled(false);
                    resultList.getRefreshableView().setIsLoadAll(true);
                }
            }

        }
    }

    /**
     * Stops both refresh indicators and shows a fixed toast, without touching the list contents.
     */
    @Override
    public void onComplete() {
        showLoading(false);
        resultList.setRefreshing(false);
        resultList.onPullUpRefreshComplete();
        HMToast.show(TextGrepDialog.this.getContext(), "搜索失败，请稍后重试");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_btn) {
            // The keyboard stays open after clearing, ready for new input.
            searchEdit.setText("");
            InputMethodUtils.showKeyboard(searchEdit);
        } else if (id == R.id.btn_submit) {
            startSearch();
        } else if (id == R.id.btn_back) {
            // Closes the dialog first, then reports the cancel.
            dismiss();
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

    /**
     * A blank keyword only shows a prompt. Otherwise the keyword is trimmed after the blank check,
     * so "  a " is searched as "a", the presenter is reset at the opening chapter, and the search
     * is reported to BookReadStat.
     */
    private void startSearch() {
        if (searchModel != null) {
            String keyword = searchEdit.getText().toString();
            if (StringUtils.isBlank(keyword)) {
                HMToast.show(getContext(), "请输入关键词");
            } else {
                showLoading(true);
                InputMethodUtils.hideKeyboard(getWindow());
                keyword = keyword.trim();
                searchModel.resetAt(chapterIndex);
                searchModel.search(keyword);
                IBook book = searchModel.getBook();
                if (book != null) {
                    BookReadStat.reportKeywordSearch(book, keyword);
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<AutoLoadMoreListView> refreshView) {
        // Load-more is turned off while the previous chapter loads, so only one direction loads at
        // a time; updateResults turns it back on from hasNextMatch. With nothing earlier, the
        // spinner stops at once.
        if (searchModel != null && searchModel.hasPreviousMatch()) {
            searchModel.loadPreviousChapter();
            refreshView.getRefreshableView().setLoadingMoreEnabled(false);
        } else {
            refreshView.setRefreshing(false);
        }
    }

    /**
     * Loading more at the bottom goes through onLoading instead.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<AutoLoadMoreListView> refreshView) {
    }

    @Override
    public void onLoading() {
        // Pull-down is turned off while the next chapter loads; updateResults turns it back on
        // from hasPreviousMatch.
        if (searchModel != null && searchModel.hasNextMatch()) {
            searchModel.loadNextChapter();
            resultList.setPullRefreshEnabled(false);
        } else {
            resultList.getRefreshableView().setIsLoadAll(true);
        }
    }

    @Override
    public void onItemClick(int position, TextGrepAbstractItem item) {
        // Dismissal comes first, so the presenter is already detached when the listener reacts.
        dismiss();
        if (listener != null) {
            // The chapter comes from the result item, not from the field of the same name.
            int chapterIndex = item.mResultItem.mChapterIndex;
            Range firstMatchItemRange = item.firstMatchItem();
            // Packs the chapter, start and end of the item's first match.
            IntTriple result = new IntTriple(chapterIndex, firstMatchItemRange.start,
                    firstMatchItemRange.end);
            listener.onResultSelected(result);
        }
    }

    /**
     * The list is hidden and the tip shown when there is no adapter or it has no items.
     */
    private void updateEmptyView() {
        int count = resultAdapter != null ? resultAdapter.getCount() : 0;
        if (count <= 0) {
            resultList.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isSkinCover() {
        return true;
    }
}
