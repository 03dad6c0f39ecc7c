/*
 * Wires a fragment's views and arguments into the standard lifecycle. onCreate registers this
 * object for view-change callbacks and reads the author id from the arguments. onCreateView keeps
 * the parent's root view or inflates one. onViewCreated fires the notifier, so onViewChanged looks
 * up the list and empty views and then loads books. View lookups go through the cached root view,
 * which onDestroyView clears together with the bound views.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.widget.NoScrollListView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorBookListFragment_ extends AuthorBookListFragment
    implements HasViews, OnViewChangedListener {

  private View rootView;

  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only for the length of onCreate, so the registration in
    // setupBinding lands on this fragment's own notifier. The previous one is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
    setupBinding(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Yields null before onCreateView and after onDestroyView, so lookups made in that window bind
    // null views.
    return rootView == null ? null : (T) rootView.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      // Inflates the author book list layout only when the parent supplies no view. attachToRoot
      // is false because the returned view is attached by the fragment host.
      rootView = inflater.inflate(R.layout.fragment_author_book_list, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    // The bound views are cleared together with the root so the destroyed view tree is not kept.
    // The next onViewChanged binds them again.
    bookListView = null;
    emptyView = null;
  }

  private void setupBinding(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    readAuthorId();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewChangedNotifier.notifyViewChanged((HasViews) this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    bookListView = (NoScrollListView) hasViews.internalFindViewById(R.id.book_list);
    emptyView = (TextView) hasViews.internalFindViewById(R.id.no_books);
    loadBooks();
  }

  private void readAuthorId() {
    Bundle args_ = getArguments();
    // A missing bundle or a missing "authorId" key leaves authorId as it was instead of setting it
    // to null.
    if (args_ != null) {
      if (args_.containsKey("authorId")) {
        this.authorId = args_.getString("authorId");
      }
    }
  }

}
