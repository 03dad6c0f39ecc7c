/*
 * Callback that decodes the response body to a String using the platform default charset.
 */
package com.iflytek.drip.driphttpsdk.callback;

import com.iflytek.drip.driphttpsdk.Exception.SDKException;

public abstract class StringCallback extends AbstractCallback<String> {

    @Override
    protected String bindData(byte[] data) throws SDKException {
        return new String(data);
    }
}
