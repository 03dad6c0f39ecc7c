package com.iflytek.drip.filetransfersdk.upload;

/** How the chunks of an upload are sent: the HTTP method and the app's body listener. */
public class UploadRequestParams {

    private final OnPostBodyCustomerListener postBodyCustomerListener;
    private final int requestMethod;

    /**
     * Both values are final and fixed here.
     */
    public UploadRequestParams(OnPostBodyCustomerListener postBodyCustomerListener, int requestMethod) {
        this.postBodyCustomerListener = postBodyCustomerListener;
        this.requestMethod = requestMethod;
    }

    public OnPostBodyCustomerListener getPostBodyCustomerListener() {
        return postBodyCustomerListener;
    }

    public int getRequestMethod() {
        return requestMethod;
    }
}
