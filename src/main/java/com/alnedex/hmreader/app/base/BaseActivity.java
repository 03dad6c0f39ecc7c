package com.alnedex.hmreader.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;

import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;

/**
 * Base of the app's screens: results of the screens it starts go to the handler given with the
 * request, and a screen answers its caller through deliverResult, also when it was started in a
 * new task (where the answer goes back as a local broadcast).
 */
public class BaseActivity extends com.iflytek.lab.framework.BaseActivity implements ActivityResultLauncher, TaskJumper {

    /**
     * These are handlers still waiting for a result, keyed by request code. They live only in
     * memory, so a result that arrives after this activity is recreated finds none.
     */
    private final SparseArray<ResultHandler> resultHandlers = new SparseArray<>();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String title = getPageTitle();
        if (title != null) {
            setTitle(title);
        }
    }

    /**
     * The title shown in the action bar; null keeps the manifest's label.
     */
    protected String getPageTitle() {
        return null;
    }

    /**
     * The name of this page in statistics.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void startForResult(int requestCode, Intent intent, ActivityResultCallback callback) {
        jumpForTask(requestCode, intent, callback);
    }

    @Override
    public void jumpForTask(int requestCode, Intent intent, ResultHandler handler) {
        if (handler != null) {
            // A second start with the same code replaces the handler that is still waiting under
            // it.
            resultHandlers.put(requestCode, handler);
        }
        // The screen starts even without a handler. Its result then reaches only
        // super.onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is removed before it runs, so a handler that starts another screen with the
        // same code keeps the new handler.
        ResultHandler handler = resultHandlers.get(requestCode);
        if (handler != null) {
            resultHandlers.remove(requestCode);
            handler.handleResult(resultCode, data);
        }
    }

    /**
     * Answers the screen that started this one: as the activity result, and as a local broadcast
     * when the caller asked for one (a start in a new task gets no activity result).
     */
    protected void deliverResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        // The caller asks for a broadcast by putting the action into this screen's intent under
        // KEY_BROADCAST_ACTION.
        String action = getIntent() == null ? null : getIntent().getStringExtra(KEY_BROADCAST_ACTION);
        if (action != null) {
            // The data is copied so that setting the action does not change the intent already
            // passed to setResult.
            Intent broadcast = data == null ? new Intent() : new Intent(data);
            broadcast.setAction(action);
            // A broadcast has no result code of its own, so the code travels as an extra.
            broadcast.putExtra(ACTIVITY_RESULT_CODE, resultCode);
            // Local broadcasts reach only receivers in this process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        }
    }

    protected void showLoading() {
        View loadingView = findViewById(R.id.loading_layout);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        View loadingView = findViewById(R.id.loading_layout);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showToast(String msg) {
        HMToast.show(this, msg);
    }

    public void showToast(int msgRes) {
        HMToast.show(this, getString(msgRes));
    }
}
