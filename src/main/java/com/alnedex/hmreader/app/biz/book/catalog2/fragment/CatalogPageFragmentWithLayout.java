/*
 * Wires the catalog page fragment's views through the AndroidAnnotations view-change notifier, in
 * the same order as the list variant but also binding the header and the status bar. onCreate
 * registers this object and reads the book from the arguments. onCreateView inflates the page
 * layout if the parent returns no view. onViewCreated fires the notifier, whose onViewChanged
 * looks up all the views, hooks list clicks and calls initViews. onDestroyView clears every bound
 * view so none outlives its view hierarchy.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CatalogPageFragmentWithLayout
  extends CatalogPageFragment
  implements HasViews, OnViewChangedListener
{
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The registration in init_ must go to this fragment's notifier, so that notifier is installed
    // around init_ and super.onCreate and the previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public <T extends View> T internalFindViewById(int id)
  {
    if (this.contentView_ == null) {
      return null;
    }
    return (T)this.contentView_.findViewById(id);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null) {
      // This page layout, unlike the list variant's, holds the header and status bar views.
      this.contentView_ = inflater.inflate(R.layout.fragment_text_catalog2, container, false);
    }
    return this.contentView_;
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    this.contentView_ = null;
    // Only view references are cleared; the adapter and presenters are kept.
    this.listView = null;
    this.statusBar = null;
    this.bookInfoLayout = null;
    this.coverLayout = null;
    this.bookNameView = null;
    this.authorView = null;
  }
  
  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadBookFromArguments();
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    this.listView = ((ListView)hasViews.internalFindViewById(android.R.id.list));
    // Any id missing from the layout leaves its field null, and initViews dereferences most of
    // these fields without checks.
    this.statusBar = hasViews.internalFindViewById(R.id.status_bar);
    this.bookInfoLayout = ((ViewGroup)hasViews.internalFindViewById(R.id.layout_book_info));
    this.coverLayout = ((ViewGroup)hasViews.internalFindViewById(R.id.cover_layout));
    this.bookNameView = ((TextView)hasViews.internalFindViewById(R.id.book_name));
    this.authorView = ((TextView)hasViews.internalFindViewById(R.id.author));
    if (this.listView != null) {
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          CatalogPageFragmentWithLayout.this.onItemSelected(position);
        }
      });
    }
    // Runs once per view creation, so each new view creates new presenters and starts a fresh
    // catalog load.
    initViews();
  }
  
  private void loadBookFromArguments()
  {
    Object args = getArguments();
    // The book comes only from the "book" argument set by newInstance. Without it the field stays
    // null and initViews skips the header.
    if ((args != null) && (((Bundle)args).containsKey("book"))) {
      this.book = ((IBook)((Bundle)args).getSerializable("book"));
    }
  }
}
