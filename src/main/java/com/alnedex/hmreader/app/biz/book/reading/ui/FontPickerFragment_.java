/*
 * Subclass of FontPickerFragment that inflates fragment_font and binds its views into the parent's
 * fields. onCreate swaps in this instance's notifier while registering itself as a listener, then
 * restores the previous notifier. After onViewCreated the notifier calls onViewChanged, which
 * looks up the list, loading and error views, hooks up row clicks and calls setErrorViewListener
 * to start loading fonts. onDestroyView clears the view fields again.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FontPickerFragment_
		extends FontPickerFragment
		implements HasViews, OnViewChangedListener
{

	private View contentView;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ registers with whichever notifier is current, so the swap must happen before init_
		// and be undone after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

    @Override
    @SuppressWarnings({"unchecked"})
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView.
		return ((contentView == null)?null:((T)(contentView.findViewById(id))));
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			// Inflates fragment_font only when the parent supplied no view.
			contentView = inflater.inflate(R.layout.fragment_font, container, false);
		}
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the fields keeps no references to the destroyed view tree after the fragment's
		// view is gone.
		contentView = null;
		fontList = null;
		loadingView = null;
		errorView = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The list must use the android.R.id.list id for it to be found.
		fontList = ((ListView) hasViews.internalFindViewById(android.R.id.list));
		loadingView = hasViews.internalFindViewById(R.id.loading_layout);
		errorView = hasViews.internalFindViewById(R.id.error);
		if (fontList!= null) {
			fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FontPickerFragment_.this.onItemClicked(position);
				}
			});
		}
		// Starts a new font load each time the view is rebuilt.
		setErrorViewListener();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

}
