/*
 * Shows the received-voices tab on top of VoiceListFragment, wiring clicks on the empty-state and
 * login views and reporting events to a VoiceActionListener. The empty state's pick button
 * notifies the listener, opens the anchor store and logs a stat event. The login button runs the
 * user module's login, and only on RESULT_OK does it hide the login view and report onLoggedIn.
 * requestData lets the parent run first, then asks the listener to load the received list.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.biz.ModuleRegistry;

/**
 * 接收的声音
 *
 */

public class VoicePickedFragment extends VoiceListFragment {

    /**
     * The listener is set only here. A fragment the system recreates through the no-argument
     * constructor has none, which is why every callback checks for null.
     */
    public static VoicePickedFragment create(VoiceActionListener listener) {
        VoicePickedFragment f = new VoicePickedFragment();
        f.listener = listener;
        return f;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_voice_picked;
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();

        // The view and its button are both null-checked, so a layout without the button gets no
        // handler. setOnClickListener replaces any earlier handler, so repeated calls don't stack
        // clicks.
        if (emptyView != null) {
            View pickBtn = emptyView.findViewById(R.id.btn_pick);
            if (pickBtn != null) {
                pickBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMakeVoiceClicked(VoicePickedFragment.this);
                        }

                        FragmentActivity context = getActivity();
                        // A host that is not an HMBaseActivity passes a null log bundle to the
                        // store.
                        AnchorStoreActivity.openAnchorStore(context, context instanceof HMBaseActivity ? ((HMBaseActivity) context).getLogBundle() : null);

                        StatHelper.logEvent("FT07045");
                    }
                });
            }
        }
    }

    @Override
    public void showLoginView() {
        super.showLoginView();

        if (loginView != null) {
            View loginBtn = loginView.findViewById(R.id.btn_login);
            if (loginBtn != null) {
                loginBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host activity must be an HMThemeBaseActivity, or this cast throws.
                        ModuleRegistry.getUserModule().login((HMThemeBaseActivity) getActivity(), null, new ResultHandler() {
                            @Override
                            public void handleResult(int resultCode, Intent data) {
                                // Any other result code, such as a cancelled login, leaves the
                                // login view on screen.
                                if (resultCode == Activity.RESULT_OK) {
                                    hideLoginView();
                                    if (listener != null) {
                                        listener.onLoggedIn(VoicePickedFragment.this);
                                    }
                                }
                            }
                        }, false);
                    }
                });
            }
        }
    }

    @Override
    protected void requestData() {
        // The parent's request logic runs before the listener is told, so any state it sets is in
        // place when the listener loads data.
        super.requestData();

        if (listener != null) {
            listener.onReceiveListRequested(this);
        }
    }
}
