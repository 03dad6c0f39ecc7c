/*
 * Binds each row of a font picker list and tracks which row is selected. Rows whose font has an
 * empty id show their name and a checkbox. Other rows show an icon and a download button until
 * their FontDownloadTask reports the file as downloaded or downloading. Checkbox visibility
 * doubles as the mark of a usable font: tapping such a row selects it and reports a file path,
 * while tapping any other row starts a download. selectedPosition is shared by all rows, so a
 * selection change rebinds the whole list through notifyDataSetChanged.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.RoundProgressBar;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.common.download2.DownloadListener2;
import com.alnedex.hmreader.common.download2.font.FontDownloadTask;
import com.alnedex.hmreader.common.storage.FileManager;

import java.util.List;

public class FontListAdapter extends HolderAdapter<Font> {

    /**
     * Index of the checked row. It starts at the caller's default index and changes only in the
     * click handler.
     */
    private int selectedPosition;
    private FontPickerFragment.OnFontSelectedListener selectionListener;


    FontListAdapter(Context context, List<Font> list, int layoutResId, int defaultIndex, FontPickerFragment.OnFontSelectedListener selectionListener) {
        super(context, list, layoutResId);
        this.selectedPosition = defaultIndex;
        this.selectionListener = selectionListener;
    }

    @Override
    public void bindView(ViewHolder holder, final Font font, final int position) {
        final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
        final RelativeLayout fontLayout = (RelativeLayout) holder.findView(R.id.font_layout);
        final RoundProgressBar progressBar = (RoundProgressBar) holder.findView(R.id.progress_bar);
        final ImageView icon = (ImageView) holder.findView(R.id.icon);
        final ImageView download = (ImageView) holder.findView(R.id.btn_download);

        if (selectedPosition == position) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // Fonts without an id are shown by name and start out selectable. Fonts with an id start
        // hidden behind the download button, though the download check below can still make them
        // selectable.
        if (TextUtils.isEmpty(font.getId())) {
            checkBox.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            holder.findView(R.id.name).setVisibility(View.VISIBLE);
            holder.setText(R.id.name, font.getName());
        } else {
            checkBox.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            download.setVisibility(View.VISIBLE);
            holder.findView(R.id.name).setVisibility(View.GONE);
            // Icon load errors are swallowed, so a bad icon URL does not stop the row from
            // binding.
            try {
                Glide.with(icon).load(font.absoluteIconUrl()).into(icon);
            } catch (Throwable e) {

            }

        }

        // Captures this row's views. It is attached only when a download is already running, or
        // when a download is started from this row.
        final DownloadListener2<Font> downloadListener = new DownloadListener2<Font>() {
            @Override
            public void onProgress(Font font, int downloadStatus, float progress) {
                // status 1: downloading; progress bar status 2: downloading
                if (downloadStatus == 1) {
                    progressBar.setStatus(2);
                    progressBar.setProgress((int) progress);
                }
            }

            @Override
            public void onComplete(Font font) {
                // Showing the checkbox on completion makes the row selectable on its next tap.
                progressBar.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Font font, String errorType, String friendlyMessage) {

            }
        };

        // A finished download makes the row selectable. A running download shows the progress bar
        // and reattaches the listener, so a rebound row keeps updating. Otherwise the visibility
        // set above stays as it is.
        if (StringUtils.isNotBlank(font.getDownloadableUrl())) {
            FontDownloadTask downloadTask = new FontDownloadTask(font);
            if (downloadTask.isDownloaded()) {
                checkBox.setVisibility(View.VISIBLE);
                download.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (downloadTask.isRunning()) {
                download.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                downloadTask.addListener(downloadListener);
            }
        }

        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = "";
                // A visible checkbox means the font is ready to use, so the tap selects it.
                // Otherwise the tap downloads it.
                if (checkBox.getVisibility() == View.VISIBLE) {
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        if (selectionListener != null) {
                            // Position 0 is reported with an empty path. Any other font maps to a
                            // file in the font directory named by the last segment of its download
                            // URL. For example, a URL ending in /fonts/kai.ttf gives the font
                            // directory plus /kai.ttf.
                            if (selectedPosition == 0) {
                                path = "";
                            } else {
                                path = FileManager.getFontDir() + "/" + extractFileName(font.absoluteDownloadUrl());
                            }
                            selectionListener.onFontSelected(path, font);
                        }
                    } else {
                        // Tapping the row that is already selected does nothing: no callback and
                        // no rebind.
                        return;
                    }
                    // Runs even without a listener, so the checkmark moves to the newly chosen
                    // row.
                    notifyDataSetChanged();
                } else {
                    // Swaps the download button for the progress bar at once, before the task
                    // reports any progress.
                    download.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    FontDownloadTask downloadTask = new FontDownloadTask(font);
                    downloadTask.addListener(downloadListener);
                    downloadTask.start();
                }
            }
        });
    }

    /**
     * Returns the last path segment of the URL. Uri.getLastPathSegment gives null when the URL has
     * no path.
     */
    public static String extractFileName(String url) {
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }
}
