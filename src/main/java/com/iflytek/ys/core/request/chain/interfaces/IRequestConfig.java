/*
 * Setters that configure one request before it starts: tag, command name, headers or a header
 * handler, a URL handler typed by REQUEST, a base parameter of type BASE, the body encrypter, a
 * RESULT listener, the protocol version, whether results go to the main thread, and whether
 * encryption applies. Nothing here starts a request; IChainSimpleRequest adds that step.
 */
package com.iflytek.ys.core.request.chain.interfaces;

import com.iflytek.ys.core.request.encrypt.IRequestEncrypt;
import com.iflytek.ys.core.request.header.IHeaderHandler;
import com.iflytek.ys.core.request.urlhandle.IUrlHandler;
import com.iflytek.ys.core.resultlistener.IResultListener;

import java.util.Map;

public interface IRequestConfig<BASE, PARAM, REQUEST, RESULT> {
    public void setTag(String reqTag);

    public void setCmd(String cmdName);

    public void setHeaders(Map<String, String> headers);

    public void setHeaderContentType(String contentType);

    public void addHeader(String key, String value);

    public void setHeaderHandler(IHeaderHandler headerHandler);

    public void setUrlHandler(IUrlHandler<REQUEST> urlHandler);

    public void setBaseParam(BASE baseParam);

    public void setRequestEncrypt(IRequestEncrypt requestEncrypt);

    public void setRequestListener(IResultListener<RESULT> requestListener);

    public void setProtocolVersion(String protocolVersion);

    public void setDeliverResultOnMainThread(boolean deliverResultOnMainThread);

    public void setNeedEncrypt(boolean needEncrypt);
}
