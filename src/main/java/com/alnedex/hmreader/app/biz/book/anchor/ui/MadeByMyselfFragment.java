/*
 * Voice list tab for the user's own voices. It adds actions to the empty and login panels that the
 * base class inflates, and it forwards data requests to the VoiceActionListener. Both panel
 * buttons cast the host activity to HMThemeBaseActivity, so the fragment must be placed in such an
 * activity.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.biz.ModuleRegistry;

public class MadeByMyselfFragment extends VoiceListFragment {

    public static MadeByMyselfFragment newInstance(VoiceActionListener listener) {
        MadeByMyselfFragment madeByMyselfFragment = new MadeByMyselfFragment();
        madeByMyselfFragment.listener = listener;
        return madeByMyselfFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_voice_made_by_myself;
    }

    /**
     * The click listener is set again on each call, replacing the previous one. A tap notifies the
     * listener first, then starts voice training even when there is no listener.
     */
    @Override
    public void showEmptyState() {
        super.showEmptyState();
        if (emptyView != null) {
            View makeButton = emptyView.findViewById(R.id.btn_make);
            if (makeButton != null) {
                makeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onMakeVoiceClicked(MadeByMyselfFragment.this);
                        }
                        ModuleRegistry.getKeepVoiceModule().startTrain((HMThemeBaseActivity) getActivity(), null, null);
                        StatHelper.logEvent("FT07044");
                    }
                });
            }
        }
    }

    @Override
    public void showLoginView() {
        super.showLoginView();
        if (loginView != null) {
            View loginButton = loginView.findViewById(R.id.btn_login);
            if (loginButton != null) {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a RESULT_OK login hides the panel and tells the listener; any other
                        // result leaves the login panel shown.
                        ModuleRegistry.getUserModule().login((HMThemeBaseActivity) getActivity(), null, new ResultHandler() {
                            @Override
                            public void handleResult(int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    hideLoginView();
                                    if (listener != null) {
                                        listener.onLoggedIn(MadeByMyselfFragment.this);
                                    }
                                }
                            }
                        },false);
                    }
                });
            }
        }
    }

    /**
     * super.requestData is empty in the base class, so the fetch is left entirely to the listener,
     * which receives this fragment.
     */
    @Override
    protected void requestData() {
        super.requestData();
        if (listener != null){
            listener.onReceiveListRequested(MadeByMyselfFragment.this);
        }
    }
}
