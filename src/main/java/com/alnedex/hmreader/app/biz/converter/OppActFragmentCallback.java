/*
 * Attaches a popup operations-activity position to the bookshelf, book store and reading pages as
 * they appear, and unregisters it when the page detaches. Positions are cached in a map keyed by a
 * string derived from the page type, so each page type holds at most one PopupOppPosition, and
 * every bind re-adds that cached position to the opp module. A bind happens one second after a
 * non-store page's view is created, at once when a filtered page becomes visible, and one second
 * after an OppEvent reaches the page. Detaching removes the position from both the module and the
 * cache.
 */
package com.alnedex.hmreader.app.biz.converter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.iflytek.lab.framework.BaseFragment;
import com.iflytek.lab.framework.IEvent;
import com.iflytek.lab.framework.SimpleFragmentLifecycleCallback;
import com.iflytek.lab.handler.Dispatch;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadingView;
import com.alnedex.hmreader.app.biz.book.store.ui.BookStoreFragment;
import com.alnedex.hmreader.app.biz.oppact.OppPosition;
import com.alnedex.hmreader.app.biz.oppact.PopupOppPosition;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.OppEvent;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 为书架、书城和阅读页面绑定运营活动弹窗位置
 */
public class OppActFragmentCallback extends SimpleFragmentLifecycleCallback {

    /**
     * Cache of positions keyed by fragmentKey. The key depends only on the fragment's class, so
     * two live fragments of the same type share one entry, along with the listener that captured
     * the first of them.
     */
    private Map<String, PopupOppPosition> oppActMap = new HashMap<>();

    /**
     * Holds fragments whose view was created and that have not yet detached. The delayed bind
     * checks membership here so that a page detached within the one-second delay is not bound
     * afterwards.
     */
    private Set<BaseFragment> viewCreatedFragments = new HashSet<>();

    /**
     * Returns true only for the four page types handled by this callback.
     */
    @Override
    public boolean filterFragment(BaseFragment baseFragment) {
        return baseFragment instanceof BookShelfView
                || baseFragment instanceof BookStoreFragment
                || baseFragment instanceof BookReadFragment
                || baseFragment instanceof ReadingView;
    }

    @Override
    public void fragmentOnViewCreated(final BaseFragment fragment, View view, @Nullable Bundle savedInstanceState) {
        super.fragmentOnViewCreated(fragment, view, savedInstanceState);
        // The book store is skipped here. It is bound only when it becomes visible through
        // fragmentOnHiddenChanged, or after an OppEvent.
        if (!(fragment instanceof BookStoreFragment)) {
            viewCreatedFragments.add(fragment);
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (viewCreatedFragments.contains(fragment)) {
                        bindOppAct(fragment);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void fragmentOnHiddenChanged(BaseFragment fragment, boolean hidden) {
        super.fragmentOnHiddenChanged(fragment, hidden);
        if (!hidden) {
            bindOppAct(fragment);
        }
    }

    /**
     * Looks up the position for the fragment's page key, or creates it and attaches a listener the
     * first time. It then registers the position with the opp module on every call, including
     * repeat calls for a position that is already cached.
     */
    private void bindOppAct(final BaseFragment fragment) {
        String fragKey = fragmentKey(fragment);
        PopupOppPosition oppPosition = oppActMap.get(fragKey);
        if (oppPosition == null) {
            oppPosition = new PopupOppPosition(fragKey, fragment);
            oppPosition.setListener(new OppPosition.Listener() {
                @Override
                public void onShown(OppPosition oppPosition, OppContent oppContent) {

                }

                @Override
                public void onClicked(OppPosition oppPosition, OppContent oppContent) {
                    // A click reacts only on the bookshelf, and only for an activity whose type is
                    // 2, where it asks the shelf to show its opp entry. Every other click, and the
                    // shown and dismissed events, do nothing here.
                    if (oppContent != null && oppContent.activity != null) {
                        if (fragment instanceof BookShelfView) {
                            BookShelfView bookShelfView = (BookShelfView) fragment;
                            if (oppContent.activity.type == 2) {
                                bookShelfView.showOppEntry();
                            }
                        }
                    }
                }

                @Override
                public void onDismissed(OppPosition oppPosition, OppContent oppContent) {

                }
            });
            oppActMap.put(fragKey, oppPosition);
        }
        ModuleRegistry.getOppModule().addPosition(oppPosition);
    }

    @Override
    public void fragmentOnDetach(BaseFragment fragment) {
        super.fragmentOnDetach(fragment);
        viewCreatedFragments.remove(fragment);
        // Removal uses the same class-derived key. Detaching one fragment therefore drops the
        // cached position for its page type, even if another fragment of that type is still
        // attached.
        String key = fragmentKey(fragment);
        PopupOppPosition oppPosition = oppActMap.get(key);
        ModuleRegistry.getOppModule().removePosition(oppPosition);
        oppActMap.remove(key);
    }

    // 各页面对应的运营位标识
    private String fragmentKey(BaseFragment fragment) {
        // Checks run in order, so a fragment matching several types takes the first matching key.
        // For example, a BookReadFragment maps to "4", and a fragment matching none of the four
        // types falls back to "0".
        String key = "0";
        if (fragment instanceof BookShelfView) {
            key = "1";
        } else if (fragment instanceof BookStoreFragment) {
            key = "2";
        } else if (fragment instanceof BookReadFragment) {
            key = "4";
        } else if (fragment instanceof ReadingView) {
            key = "3";
        }
        return key;
    }

    @Override
    public void fragmentOnEvent(final BaseFragment fragment, IEvent event) {
        super.fragmentOnEvent(fragment, event);
        // The rebind runs one second later on the UI thread and applies to any filtered page, the
        // book store included.
        if (event instanceof OppEvent) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    bindOppAct(fragment);
                }
            }, 1000);
        }
    }

}
