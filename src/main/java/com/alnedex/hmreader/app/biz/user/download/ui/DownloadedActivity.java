/*
 * Shows one downloaded audio record: the record arrives as a parcelable extra, a
 * DownloadedAudioFragment for it is placed in the fragment container, and the title is taken from
 * the record's outer title.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;

public class DownloadedActivity extends HMBaseActivity {

    AudioDownloadRecord record;

    public static void start(Context context, AudioDownloadRecord record) {
        Intent intent = new Intent(context, DownloadedActivity_.class);
        intent.putExtra("record", record);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // record is already set here because DownloadedActivity_ reads the extra before calling
        // super.onCreate.
        Fragment downloadedChapterFragment = DownloadedAudioFragment.newInstance(record);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, downloadedChapterFragment).commit();
    }

    void setTitleFromRecord() {
        setTitle(record.getOuterTitle());
    }

}
