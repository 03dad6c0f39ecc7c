/*
 * Binds an error-correction screen's inherited fields from its intent extras and its layout views.
 * onCreate makes this activity's own notifier current, registers the activity as its listener and
 * reads the extras, runs the base onCreate, puts the earlier notifier back, then sets the layout.
 * Each setContentView overload fires the notifier, which calls onViewChanged to look up the views,
 * attach the list click handler and run afterViews. setIntent re-reads the extras, so the fields
 * follow the newest intent.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.lab.widget.NoScrollListView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ErrorCorrectionActivity2_ extends ReadingBaseActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void injectAnnotations(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, which is why onCreate calls this
        // only while its own notifier is swapped in.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    /**
     * Each field is overwritten only when its key is present, so keys missing from a later intent
     * leave earlier values in place; a null extras bundle changes nothing.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        if (extras.containsKey("type")) {
            this.type = ((int) extras.getInt("type"));
        }
        if (extras.containsKey("contentId")) {
            this.contentId = ((String) extras.getString("contentId"));
        }
        if (extras.containsKey("chapterId")) {
            this.chapterId = ((String) extras.getString("chapterId"));
        }
        if (extras.containsKey("chapterName")) {
            this.chapterName = ((String) extras.getString("chapterName"));
        }
        if (extras.containsKey("errorLocation")) {
            this.errorLocation = ((int) extras.getInt("errorLocation"));
        }
    }

    @Override
    public void onViewChanged(HasViews finder) {
        contentView = (ScrollView) finder.internalFindViewById(R.id.content);
        listView = (NoScrollListView) finder.internalFindViewById(android.R.id.list);
        sendButton = (Button) finder.internalFindViewById(R.id.btn_send);
        contentEdit = (EditText) finder.internalFindViewById(R.id.edt_content);
        contactEdit = (EditText) finder.internalFindViewById(R.id.feedback_edt_contact);
        textNumView = (TextView) finder.internalFindViewById(R.id.tv_input_text_num);
        contactTypeLayout = (LinearLayout) finder.internalFindViewById(R.id.contact_type_layout);
        // The listener is attached only when the layout has a list view; a click forwards just the
        // position to onListItemClick.
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ErrorCorrectionActivity2_.this.onListItemClick(position);
                }

            });
        }
        // Runs after every lookup above, so afterViews sees all view fields assigned, null where
        // an id is absent from the layout.
        afterViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        injectAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier keeps later registrations by other objects from landing
        // on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the base onCreate, so view binding and afterViews happen only once the base
        // setup has run.
        setContentView(R.layout.activity_error_correction);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }
}
