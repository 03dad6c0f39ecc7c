/*
 * Binds the audio catalog screen to its layout and intent extras. onCreate swaps in its own
 * view-change notifier, reads the book and site id extras before the superclass runs, then sets
 * the catalog layout. Every setContentView overload fires the notifier. That calls onViewChanged,
 * which looks up the background image and the list, wires chapter clicks and finally calls
 * initViews. A replacement intent re-reads the extras.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.Chapter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookAudioCatalogActivity_ extends BookAudioCatalogActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The notifier is swapped in only around init_ and super.onCreate, so the listener
     * registration lands on this instance's notifier; the previous notifier is restored
     * afterwards. The layout is set last, so initViews runs with book and siteId already filled
     * in.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier oldNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldNotifier);
        setContentView(R.layout.activity_book_audio_catalog);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.viewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        // A missing key leaves that field untouched, so a new intent without "book" keeps the
        // previous book.
        final Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("book")) {
                this.book = ((Book) extras_.getParcelable("book"));
            }
            if (extras_.containsKey("siteid")) {
                this.siteId = extras_.getString("siteid");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        this.background = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.background));
        // Uses the platform list id, so the layout must give its ListView android.R.id.list; if it
        // is absent, no click listener is attached.
        this.listView = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        if (this.listView!= null) {
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item at the clicked position is cast to Chapter, so the list
                    // adapter must hold Chapter objects.
                    BookAudioCatalogActivity_.this.onChapterClick(((Chapter) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        initViews();
    }
}
