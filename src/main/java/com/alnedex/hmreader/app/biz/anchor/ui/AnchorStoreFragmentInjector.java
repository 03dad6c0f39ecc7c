/*
 * Binds the views for AnchorStoreFragment through the AndroidAnnotations notifier. onCreate
 * briefly installs this fragment's notifier so that registering itself as a listener lands on it.
 * onViewCreated then fires the notifier, and onViewChanged looks up viewPager, btnQuick and the
 * float window container before calling setupListeners. onDestroyView clears these references, so
 * later callbacks find viewPager null.
 */
package com.alnedex.hmreader.app.biz.anchor.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnchorStoreFragmentInjector extends AnchorStoreFragment implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps the notifier in and restores the previous one afterwards, so registration applies only
    // to this fragment's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    registerAaCallbacks(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lookups go through contentView_ and return null before onCreateView or after onDestroyView.
    return (contentView_ == null)?null:(T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates fragment_anchorstore when the superclass provides no view.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_anchorstore, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    viewPager = null;
    btnQuick = null;
      floatWindowContainer = null;
  }

  private void registerAaCallbacks(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The base onViewCreated runs first, so backImage is set up before the views are bound and
    // channels are requested.
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    viewPager = (ViewPager) hasViews.internalFindViewById(R.id.viewPager);
    btnQuick = hasViews.internalFindViewById(R.id.btn_quick);
    floatWindowContainer = (ViewGroup) hasViews.internalFindViewById(R.id.float_window_bookstore);
    setupListeners();
  }

}
