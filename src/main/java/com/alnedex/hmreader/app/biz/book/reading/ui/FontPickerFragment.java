/*
 * Shows a bottom-anchored dialog that lists fonts and lets the reader pick one. Once the views are
 * bound, setErrorViewListener creates a FontLoader with this fragment as its view and asks it for
 * fonts. The loader answers through onLoadFontsStart, onLoadFontsSuccess or onLoadFontsFailed, and
 * onLoadFontsEnd, and these switch between the list, loading and error views. On success,
 * populateFonts resumes stalled downloads, puts a system-font entry first, finds the row for the
 * saved font name and gives the list to a FontListAdapter, whose callback records the new name and
 * passes it on to the caller's listener. On dismiss, it removes the download listener from every
 * task before it notifies the dismiss listener.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.download2.DownloadState;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.reading.support.FontLoader;
import com.alnedex.hmreader.app.biz.book.reading.view.FontListView;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;

import java.util.List;

public class FontPickerFragment extends BaseDialogFragment implements FontListView {

    /**
     * Row index of the system-font entry that populateFonts inserts at the front of the list, and
     * also the default selection.
     */
    private static final int FONT_SETTING_SYSTEM_FONT_POSITION = 0;
    /**
     * fontList, loadingView and errorView are assigned by the subclass once the layout is
     * inflated, and cleared when its view is destroyed, so they are null outside the view's
     * lifetime.
     */
    ListView fontList;

    View loadingView;

    View errorView;

    FontListAdapter adapter;
    /**
     * Name of the font in use, where empty means the system-font row; read from ReadSettings in
     * onCreate and updated when a font is picked.
     */
    String selectedFontName = "";

    private OnFontSelectedListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    private FontLoader presenter;
    private int minHeight;
    /**
     * Adapter row that starts out checked; populateFonts recomputes it.
     */
    int selectedIndex = FONT_SETTING_SYSTEM_FONT_POSITION;

    /**
     * Returns the FontPickerFragment_ subclass because that class binds fontList and the other
     * views; minHeight is later applied to the loading and error views.
     */
    public static FontPickerFragment newInstance(OnFontSelectedListener listener, int minHeight) {
        FontPickerFragment fragment = new FontPickerFragment_();
        fragment.setOnFontSelectedListener(listener);
        fragment.setMinHeight(minHeight);
        return fragment;
    }

    public void setDismissListener(DialogInterface.OnDismissListener l) {
        this.dismissListener = l;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        selectedFontName = ReadSettings.getSystemFontName();
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    private void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen metrics of the default display, used to size the dialog window.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // The window takes full width and half height, so a 1080x1920 display gives a 1080x960
            // window.
            int h = (int) (metrics.heightPixels * 0.5f);
            window.setLayout(metrics.widthPixels, h);
        }
    }

    @NonNull
    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = super.createDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the window to the bottom edge with its own animation and dims what lies
            // behind it.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.windowAnimations = R.style.DialogAnimation1;
            layoutParams.dimAmount = 0.3f;
            // dimAmount only takes effect while FLAG_DIM_BEHIND is set, so the flag is added as
            // well.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }

        return dialog;
    }

    /**
     * Starts the first load: hides the list and has a new FontLoader fetch fonts. It runs on every
     * view binding, and the presenter it stores is reused by the error view's retry click.
     */
    void setErrorViewListener() {
        hideFontList();
        presenter = new FontLoader(this);
        presenter.loadFonts(getContext());
    }

    /**
     * Changes the list it is given by inserting at index 0, so that list must be modifiable.
     */
    public void populateFonts(List<Font> fonts) {
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance(HMApp.getApp());
        for (Font font : fonts) {
            if (StringUtils.isBlank(font.absoluteDownloadUrl())) {
                continue;
            }
            DownloadTask task = downloadTaskManager.getDownloadingTask(font.absoluteDownloadUrl());
            if (task == null) {
                continue;
            }
            // A task whose state is DOWNLOADING but that has no running task in the manager is
            // resumed, so that downloads cut off earlier carry on.
            if (task.getDownloadState() == DownloadState.DOWNLOADING
                    && !downloadTaskManager.existRunningTask(task)) {
                downloadTaskManager.continueDownload(task);
            }
        }

        // The system entry carries only a name, with no download URL.
        Font systemFont = new Font();
        systemFont.setName(getString(R.string.font_system));
        fonts.add(0, systemFont);
        // 如果字体集合中没有当前用户使用字体，则默认使用系统字体
        if (!"".equals(selectedFontName)) {
            // Indices count the inserted system row: if the saved name matches the third loaded
            // font, selectedIndex becomes 3. If no row matches, selectedIndex keeps its earlier
            // value.
            for (int i = 0; i < fonts.size(); i++) {
                if (selectedFontName.equals(fonts.get(i).getName())) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            selectedIndex = FONT_SETTING_SYSTEM_FONT_POSITION;
        }
        // The callback updates selectedFontName only when an outer listener is set; without one, a
        // pick is not remembered here.
        adapter = new FontListAdapter(getActivity(), fonts, R.layout.item_list_font, selectedIndex, new OnFontSelectedListener() {
            @Override
            public void onFontSelected(String absoluteFilePath, Font updateFont) {
                if (listener != null) {
                    selectedFontName = updateFont.getName();
                    listener.onFontSelected(absoluteFilePath, updateFont);
                }
            }
        });
        fontList.setAdapter(adapter);

    }

    @Override
    public void onLoadFontsSuccess(List<Font> fonts) {
        // The loader can answer after the fragment has been detached, and populateFonts calls
        // getString, which needs an attached fragment.
        if (!isAdded()) {
            return;
        }
        populateFonts(fonts);
        hideErrorView();
        hideLoadingView();
        showFontList();
    }

    @Override
    public void onLoadFontsFailed(IflyException e) {
        // The toast needs an attached activity and a non-null exception, but the error view is
        // shown in every case.
        if (isAdded() && e != null) {
            HMToast.show(getActivity(), e.getMessage());
        }
        showError();
        hideLoadingView();
    }

    /**
     * Sets the error view to the minimum height and makes a click on it retry through the same
     * presenter.
     */
    private void showError() {
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loadFonts(getContext());
                }
            });
        }

        if (errorView != null) {
            errorView.setMinimumHeight(minHeight);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFontsStart() {
        hideFontList();
        showLoadingText(getString(R.string.loading_common_text));
        hideErrorView();
    }

    /**
     * The label and the animated image are looked up inside loadingView, so that layout must
     * contain loading_text and loading_imageview.
     */
    private void showLoadingText(String text) {
        if (loadingView != null) {
            loadingView.setMinimumHeight(minHeight);
            loadingView.setVisibility(View.VISIBLE);
            ((TextView) loadingView.findViewById(R.id.loading_text)).setText(text);
            ViewUtils.startLoadingPlay((ImageView) loadingView.findViewById(R.id.loading_imageview), R.drawable.download_local_book_animation);
        }
    }

    private void hideLoadingView() {
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        if (loadingView != null)
            loadingView.setVisibility(View.INVISIBLE);
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideFontList() {
        fontList.setVisibility(View.INVISIBLE);
    }

    private void showFontList() {
        fontList.setVisibility(View.VISIBLE);
    }

    /**
     * Only the loading view is hidden here; the list and error view are switched by the success
     * and failure callbacks.
     */
    @Override
    public void onLoadFontsEnd() {
        hideLoadingView();
    }

    /**
     * Row clicks are ignored here.
     */
    void onItemClicked(int position) {
        // Font selection is reported through the adapter's listener.
    }

    /**
     * Detaches the manager's listener from every task it knows about. Any exception is dropped, so
     * that dismissal still goes ahead.
     */
    private void unregisterDownloadListeners() {
        try {
            DownloadTaskManager manager = DownloadTaskManager.getInstance(HMApp.getApp());
            List<DownloadTask> tasks = manager.getAllDownloadTask();
            for (DownloadTask task : tasks) {
                DownloadTaskManager.getInstance(HMApp.getApp()).removeListener(task);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Listeners are cleared first, then the caller's dismiss listener runs, and the framework
        // handling in super runs last.
        unregisterDownloadListeners();

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

        super.onDismiss(dialog);
    }

    public interface OnFontSelectedListener {
        void onFontSelected(String absoluteFilePath, Font font);
    }

}
