/*
 * Callback whose result is the response body bytes, returned exactly as read.
 */
package com.iflytek.drip.driphttpsdk.callback;

import com.iflytek.drip.driphttpsdk.Exception.SDKException;

public abstract class ByteArrayCallback extends AbstractCallback<byte[]> {


    @Override
    protected byte[] bindData(byte[] data) throws SDKException {
        return data;
    }

}
