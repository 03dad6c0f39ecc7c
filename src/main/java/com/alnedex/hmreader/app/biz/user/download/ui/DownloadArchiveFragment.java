/*
 * Shows the visible audio download records as a list, with one row per outer item (a book or an
 * author). Each row shows its file count and summed size, read from the downloaded-content
 * provider, and the fragment broadcasts the total size of all shown records. onResume fetches the
 * records from AudioDownloadRecordStore, broadcasts the total and builds the adapter. reload
 * refills the same list in place, so an adapter built over it sees the change. The view fields are
 * set by DownloadArchiveFragmentImpl, which newInstance returns, and are null before the view is
 * created and after it is destroyed.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.user.download.localdata.AudioDownloadRecordCleaner;
import com.alnedex.hmreader.app.biz.user.download.localdata.AudioDownloadRecordStore;
import com.alnedex.hmreader.common.download.DownloadedContract;

import java.util.List;

/**
 * 下载
 */
public class DownloadArchiveFragment extends HMBaseFragment {

    /**
     * Assigned by the subclass once the view exists; setupAdapter uses it without a null check, so
     * it has to run after view creation.
     */
    ListView listView;
    View clearEditBar;
    View deleteBar;

    /**
     * The adapter is built over this exact list, so reload clears and refills it rather than
     * replacing it.
     */
    private List<AudioDownloadRecord> records;
    private HolderAdapter<AudioDownloadRecord> adapter;

    /**
     * Returns the subclass because that class wires the view fields and the broadcast receiver; a
     * plain instance would leave listView null.
     */
    public static Fragment newInstance() {
        return new DownloadArchiveFragmentImpl();
    }

    void hideBars() {
        if (clearEditBar != null)
            clearEditBar.setVisibility(View.GONE);
        if (deleteBar != null)
            deleteBar.setVisibility(View.GONE);
    }

    void openRecord(AudioDownloadRecord record) {
        DownloadedActivity.start(getActivity(), record);
    }

    /**
     * Needs records to be non-null, which onResume ensures. If no adapter exists yet because the
     * list was empty, setupAdapter either builds one or shows the empty view. The notify then
     * refreshes an adapter that already existed. The total is rebroadcast either way.
     */
    void reload() {
        records.clear();
        records.addAll(AudioDownloadRecordStore.getInstance().listByVisibility(true));
        if (adapter == null)
            setupAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        broadcastTotalBytes();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replaces the list, so setupAdapter builds a fresh adapter over the new list
        // and the broadcast matches current data.
        records = AudioDownloadRecordStore.getInstance().listByVisibility(true);
        broadcastTotalBytes();
        setupAdapter();
    }

    private void setupAdapter() {
        // With no records, the empty view is shown and adapter keeps whatever value it already
        // had.
        if (ListUtils.isEmpty(records)) {
            showEmptyView(R.drawable.empty_download, R.string.empty_download);
        } else {
            hideEmptyView();
            adapter = new HolderAdapter<AudioDownloadRecord>(getActivity(), records, R.layout.item_list_downloaded_archive) {
                @Override
                public void bindView(ViewHolder holder, final AudioDownloadRecord record, int index) {
                    SimpleDraweeView iv = (SimpleDraweeView) holder.findView(R.id.thumbnail);
                    // Author thumbnails are drawn as circles; other outer types keep the
                    // hierarchy's existing rounding.
                    if ("author".equals(record.getOuterType())) {
                        com.facebook.drawee.generic.RoundingParams hierarchy = new com.facebook.drawee.generic.RoundingParams();
                        hierarchy.setRoundAsCircle(true);
                        iv.getHierarchy().setRoundingParams(hierarchy);
                    }
                    // The thumbnail URL is built from the record together with the two configured
                    // base URLs.
                    iv.setImageURI(record.absoluteOuterThumb(AppConfigHelper.getFastdfsUrl(), AppConfigHelper.getOssUrl()));
                    holder.setText(R.id.title, record.getOuterTitle());
                    if (StringUtils.isBlank(record.getOuterSubtitle()))
                        holder.findView(R.id.subtitle).setVisibility(View.GONE);
                    else {
                        holder.findView(R.id.subtitle).setVisibility(View.VISIBLE);
                        holder.setText(R.id.subtitle, record.getOuterSubtitle());
                    }
                    // count is the number of provider rows matching this record's outer id and
                    // type, and bytes is the sum of their total_bytes values. For example, two
                    // rows of 1000 and 2500 bytes give count 2 and 3500 bytes. The query runs on
                    // the binding thread each time a row is bound.
                    int count = 0;
                    int bytes = 0;
                    Cursor c = HMApp.getApp().getContentResolver().query(DownloadedContract.contentUri,
                            null, "outer_id=? AND outer_type=?",
                            new String[]{record.getOuterId(), record.getOuterType()}, null);
                    if (c != null) {
                        count = c.getCount();
                        while (c.moveToNext()) {
                            bytes += c.getLong(c.getColumnIndex("total_bytes"));
                        }
                        c.close();
                    }
                    holder.setText(R.id.count, getString(R.string.audio_count, count));
                    String size = Formatter.formatFileSize(getActivity(), bytes);
                    holder.setText(R.id.size, getString(R.string.audio_sum_size, size));
                    holder.findView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Book records get the book message; every other outer type gets the
                            // author message. Only the left button deletes.
                            AlertDialog dialog = new AlertDialog(getActivity());
                            String message;
                            if ("book".equals(record.getOuterType()))
                                message = getString(R.string.delete_book_audios);
                            else
                                message = getString(R.string.delete_author_audios);
                            dialog.setMessage(message);
                            dialog.setLeftButton(R.string.delete_book, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The cleaner removes the record, then reload rereads the
                                    // store so the row disappears and the new total is broadcast.
                                    AudioDownloadRecordCleaner.getInstance().removeRecord(record);
                                    reload();
                                }
                            });
                            dialog.setRightButton(R.string.cancel);
                            dialog.show();
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * Runs one provider query per record on the calling thread and sums total_bytes over every row
     * matching that record's outer id and type. The sum is sent as a local broadcast in the int
     * extra "audio_length"; with no records it sends 0. getContext is used, so the fragment must
     * be attached.
     */
    public void broadcastTotalBytes() {
        int totalBytes = 0;
        for (AudioDownloadRecord record : records) {
            int bytes = 0;
            Cursor c = HMApp.getApp().getContentResolver().query(DownloadedContract.contentUri,
                    null, "outer_id=? AND outer_type=?",
                    new String[]{record.getOuterId(), record.getOuterType()}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    bytes += c.getLong(c.getColumnIndex("total_bytes"));
                }
                c.close();
            }
            totalBytes += bytes;
        }
        Intent intent = new Intent("com.alnedex.hmread.ACTION_DOWNLOAD_AUDIO_LENGTH");
        intent.putExtra("audio_length", totalBytes);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
