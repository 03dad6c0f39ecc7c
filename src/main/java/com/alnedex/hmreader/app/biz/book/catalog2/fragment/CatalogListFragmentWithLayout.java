/*
 * Wires the list catalog fragment's views through the AndroidAnnotations view-change notifier.
 * onCreate registers this object with its own notifier and loads the book from the arguments.
 * onCreateView inflates the layout if the parent returns no view. onViewCreated fires the
 * notifier, which calls onViewChanged to find the ListView, hook item clicks and start the
 * presenters. onDestroyView drops the view references, so the next view is looked up fresh.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CatalogListFragmentWithLayout
  extends CatalogListFragment2
  implements HasViews, OnViewChangedListener
{
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState)
  {
    // This fragment's notifier is installed only around init_ and super.onCreate, so the
    // registration in init_ goes to it; the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public <T extends View> T internalFindViewById(int id)
  {
    // Returns null before onCreateView and after onDestroyView.
    if (this.contentView_ == null) {
      return null;
    }
    return (T)this.contentView_.findViewById(id);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null) {
      this.contentView_ = inflater.inflate(R.layout.fragment_text_catalog, container, false);
    }
    return this.contentView_;
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    this.contentView_ = null;
    this.listView = null;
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
    // If the layout lacks the list id, listView stays null and clicks are not hooked. The
    // presenters still start, but onChaptersLoaded drops their results.
    this.listView = ((ListView)hasViews.internalFindViewById(android.R.id.list));
    if (this.listView != null) {
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          CatalogListFragmentWithLayout.this.onItemSelected(position);
        }
      });
    }
    // Runs on each view creation, so a recreated view builds new presenters and reloads the
    // catalog.
    initPresenters();
  }
  
  private void loadBookFromArguments()
  {
    Object args = getArguments();
    // Without a "book" argument the field keeps its current value, which is null on a new
    // instance.
    if ((args != null) && (((Bundle)args).containsKey("book"))) {
      this.book = ((IBook)((Bundle)args).getSerializable("book"));
    }
  }
}
