/*
 * Subclass that reads the record argument and binds DownloadedAudioFragment's view fields and
 * click handlers through the AndroidAnnotations notifier. onCreate registers this object as a
 * view-change listener and reads the record before the parent's onCreate runs. onViewCreated fires
 * onViewChanged, which looks up the bars and buttons, connects the clear button to
 * showClearListDialog and the delete button to showDeleteAllDialog, and hides the bars.
 * onDestroyView sets the view fields to null so they are not held beyond the view.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadedAudioFragmentImpl extends DownloadedAudioFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    public DownloadedAudioFragmentImpl() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap scopes the listener registration in setupInjection to injectionHelper;
        // the previous notifier is restored afterwards.
        OnViewChangedNotifier previousContextAwareOnCreate = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        // Reads the record before the parent's onCreate, so it is set before any view or query
        // code runs.
        this.setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContextAwareOnCreate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, so onViewChanged null-checks what it finds.
        if (rootView == null)
            return null;
        return (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base fragment's view if it returns one; otherwise fragment_download is
        // inflated.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_download, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        this.clearEditBar = null;
        this.deleteBar2 = null;
        this.deleteButton = null;
        this.selectAllButton = null;
    }

    private void setupInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        this.readRecordArgument();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated has registered the content observer, then fills
        // the view fields.
        this.injectionHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.clearEditBar = hasViews.internalFindViewById(R.id.bar_clear_edit);
        this.deleteBar2 = hasViews.internalFindViewById(R.id.bar_delete);
        this.deleteButton = (TextView) hasViews.internalFindViewById(R.id.btn_delete);
        this.selectAllButton = (TextView) hasViews.internalFindViewById(R.id.btn_select_all);
        // The clear button is not kept as a field; it only receives its click listener.
        View view = hasViews.internalFindViewById(R.id.btn_clear);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadedAudioFragmentImpl.this.showClearListDialog();
                }
            });
        }
        if (this.deleteButton != null) {
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadedAudioFragmentImpl.this.showDeleteAllDialog();
                }
            });
        }
        // The bars start hidden on every view creation.
        this.hideBars();
    }

    private void readRecordArgument() {
        Bundle args = this.getArguments();
        // If the argument is missing, record stays null.
        if (args != null && args.containsKey("record")) {
            this.record = (AudioDownloadRecord) args.getParcelable("record");
        }
    }
}
