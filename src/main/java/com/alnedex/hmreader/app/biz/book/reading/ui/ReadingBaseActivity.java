package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.lab.widget.NoScrollListView;
import com.alnedex.hmreader.R;

/**
 * The error report form under the view names that ErrorCorrectionActivity2_ binds; the form's work
 * (error types, ticking, sending) is ErrorCorrectionActivity's, and the launch extras go with the
 * report from the intent.
 */
public class ReadingBaseActivity extends ErrorCorrectionActivity {

    ScrollView contentView;

    NoScrollListView listView;

    Button sendButton;

    TextView textNumView;

    LinearLayout contactTypeLayout;

    String contentId;

    String chapterId;

    String chapterName;

    int errorLocation;

    /**
     * The bound views are copied into the fields ErrorCorrectionActivity works on. This has to
     * happen before initViews, so that it finds them set.
     */
    void afterViews() {
        contentScroll = contentView;
        errorTypeList = listView;
        textCountView = textNumView;
        contactUsView = (TextView) findViewById(R.id.contact_us);
        contactPhoneView = (TextView) findViewById(R.id.contact_phone_information);
        initViews();
    }

    void onListItemClick(int position) {
        toggleErrorType(position);
    }
}
