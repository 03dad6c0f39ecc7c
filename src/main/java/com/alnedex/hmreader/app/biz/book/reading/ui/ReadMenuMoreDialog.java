/*
 * Binds the reader menu fragment's view fields and click handlers into the fragment lifecycle.
 * onCreate registers this object on its own notifier. onCreateView keeps the parent's view or
 * inflates the more-menu layout. onViewCreated fires the notifier, so onViewChanged looks up each
 * view by id, attaches a handler that forwards to the matching menu action, and last calls
 * setErrorViewListener. onDestroyView drops the root and every bound field.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadMenuMoreDialog extends ReadMenuDialog
    implements HasViews, OnViewChangedListener {

  private View menuView;

  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The instance notifier is swapped in so the registration in setupBinding reaches it. The
    // previous global notifier is put back after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
    setupBinding(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Yields null outside the span from onCreateView to onDestroyView.
    return menuView == null ? null : (T) menuView.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    menuView = super.onCreateView(inflater, container, savedInstanceState);
    if (menuView == null) {
      // attachToRoot is false because the dialog fragment attaches the returned view itself.
      menuView = inflater.inflate(R.layout.layout_read_menu_more, container, false);
    }
    return menuView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // These fields are assigned again by the next onViewChanged. Every view field the parent uses
    // is cleared here so the destroyed views are not held.
    menuView = null;
    shareLayout = null;
    shareDivider = null;
    mainLayout = null;
    shareHorizontalLayout = null;
    dividerView = null;
    bookDetailLayout = null;
    feedbackLayout = null;
    bookmarkView = null;
  }

  private void setupBinding(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated. onViewChanged then receives this instance, whose lookups go
    // through menuView.
    viewChangedNotifier.notifyViewChanged((HasViews) this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // An id with no matching view yields null. Click handlers below are attached only to views
    // that exist, while setErrorViewListener uses several of these fields without checking them.
    shareLayout = (LinearLayout) hasViews.internalFindViewById(R.id.layout_share);
    shareDivider = hasViews.internalFindViewById(R.id.share_divider);
    mainLayout = hasViews.internalFindViewById(R.id.busi_main_layout);
    shareHorizontalLayout = hasViews.internalFindViewById(R.id.layout_share_horizontal);
    dividerView = hasViews.internalFindViewById(R.id.divider);
    bookDetailLayout = hasViews.internalFindViewById(R.id.book_detail_layout);
    feedbackLayout = hasViews.internalFindViewById(R.id.feedback_layout);
    bookmarkView = (TextView) hasViews.internalFindViewById(R.id.bookmark_layout);
    View view_close = hasViews.internalFindViewById(R.id.btn_close);
    View view_text_grep = hasViews.internalFindViewById(R.id.btn_text_grep);
    View view_share_moment = hasViews.internalFindViewById(R.id.btn_share_moment );
    View view_share_wechat = hasViews.internalFindViewById(R.id.btn_share_wechat );
    View view_share_qq = hasViews.internalFindViewById(R.id.btn_share_qq );
    View view_share_qzone = hasViews.internalFindViewById(R.id.btn_share_qzone );
    View view_share_sina = hasViews.internalFindViewById(R.id.btn_share_sina );
    View view_share_link = hasViews.internalFindViewById(R.id.btn_copy_link );
    // The handlers call through ReadMenuMoreDialog.this because inside the anonymous listener,
    // plain this is the listener.
    if (view_close != null) {
      view_close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.closeMenu();
        }
      });
    }
    if (view_text_grep != null) {
      view_text_grep.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The text-grep button is wired to removeFromShelf.
          ReadMenuMoreDialog.this.removeFromShelf();
        }
      });
    }
    if (bookmarkView != null) {
      bookmarkView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.toggleBookmark();
        }
      });
    }
    if (bookDetailLayout != null) {
      bookDetailLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.openBookDetail();
        }
      });
    }
    if (feedbackLayout != null) {
      feedbackLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.openFeedback();
        }
      });
    }
    if (view_share_moment != null) {
      view_share_moment.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.shareToMoment();
        }
      });
    }
    if (view_share_wechat != null) {
      view_share_wechat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.shareToWechat();
        }
      });
    }
    if (view_share_qq != null) {
      view_share_qq.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.shareToQq();
        }
      });
    }
    if (view_share_qzone != null) {
      view_share_qzone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.shareToQzone();
        }
      });
    }
    if (view_share_sina != null) {
      view_share_sina.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.shareToSina();
        }
      });
    }
    if (view_share_link != null) {
      view_share_link.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReadMenuMoreDialog.this.copyLink();
        }
      });
    }
    // Must stay last, since it reads the view fields assigned above.
    setErrorViewListener();
  }

}
