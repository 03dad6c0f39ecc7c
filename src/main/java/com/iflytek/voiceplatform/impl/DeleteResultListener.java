/*
 * Adapts a Boolean listener to the untyped request callback used for deletes. Cancel and error
 * pass straight through. A null listener turns every callback into a no-op.
 */
package com.iflytek.voiceplatform.impl;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

/**
 * 删除结果监听
 */
class DeleteResultListener implements IActionResultListener<Object> {

    private IActionResultListener<Boolean> listener;

    DeleteResultListener(IActionResultListener<Boolean> listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        if (null != listener) {
            listener.onCancel();
        }
    }

    @Override
    public void onError(String errorID, String errorDesc) {
        if (null != listener) {
            listener.onError(errorID, errorDesc);
        }
    }

    @Override
    public void onResult(Object result) {
        if (null != listener) {
            // The payload is ignored: any result, even null, is reported as true.
            listener.onResult(true);
        }
    }

}
