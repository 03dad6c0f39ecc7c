/*
 * Fluent front end for building and sending one request. A static factory picks the JSON, XML or
 * protobuf request and wraps it in a ChainSimpleRequestWrapper. Each setter forwards one value to
 * that wrapper and returns this, and start sends the request. The setters may come in any order
 * before start, because the wrapper either stores a value or passes it straight to the request.
 * The chosen factory fixes the generic types of the base parameter, the custom parameter and the
 * result.
 */
package com.iflytek.ys.core.request.chain;

import com.iflytek.ys.core.request.chain.interfaces.IChainSimpleRequest;
import com.iflytek.ys.core.request.chain.interfaces.IRequestConfig;
import com.iflytek.ys.core.request.encrypt.IRequestEncrypt;
import com.iflytek.ys.core.request.header.IHeaderBuilder;
import com.iflytek.ys.core.request.header.IHeaderHandler;
import com.iflytek.ys.core.request.header.IHowBuild;
import com.iflytek.ys.core.request.pbinterfaces.IPBAbility;
import com.iflytek.ys.core.request.pbinterfaces.IPBRequest;
import com.iflytek.ys.core.request.urlhandle.IUrlHandler;
import com.iflytek.ys.core.resultlistener.IResultListener;
import com.iflytek.ys.core.util.xml.XmlDoc;
import com.iflytek.ys.core.util.xml.XmlElement;

import java.util.Map;

import org.json.JSONObject;

/**
 * 库内部实现的chain请求对象的构建类，为原有的构建请求的方式加上一层更简单版的封装
 * @param <BASE>
 * @param <PARAM>
 * @param <REQUEST>
 * @param <RESULT>
 */
public final class SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> {
    private IChainSimpleRequest<BASE, PARAM, REQUEST, RESULT> mRequest;
    /**
     * Private so that instances come only from the three factories, each of which supplies a
     * request that implements both IRequestConfig and IRequestAction.
     */
    private SimpleRequestCreator(IRequestConfig<BASE, PARAM, REQUEST, RESULT> requestConfig) {
        mRequest = new ChainSimpleRequestWrapper<>(requestConfig);
    }

    public static SimpleRequestCreator<JSONObject,JSONObject,JSONObject,JSONObject> newJsonRequest() {
        return new SimpleRequestCreator<>(new SimpleJsonRequest());
    }

    public static SimpleRequestCreator<XmlElement, XmlElement, XmlDoc, XmlDoc> newXmlRequest() {
        return new SimpleRequestCreator<>(new SimpleXmlRequest());
    }

    /**
     * The result class and the IPBAbility go to SimpleProtoRequest, which asks the ability for its
     * protobuf request object. BaseParamCreator.newPbBaseBuilder, given the same ability, builds a
     * base parameter of the matching BASE type.
     */
    public static <BASE, PARAM, RESULT> SimpleRequestCreator<BASE, PARAM, IPBRequest<BASE, PARAM>, RESULT> newProtoRequest(Class<RESULT> resultClass, IPBAbility<BASE, PARAM> pbAbility) {
        return new SimpleRequestCreator<BASE, PARAM, IPBRequest<BASE, PARAM>, RESULT>(new SimpleProtoRequest<BASE, PARAM, RESULT>(resultClass, pbAbility));
    }

    /**
     * 设置headerContentType
     * @param contentType
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> headerContentType(String contentType) {
        mRequest.setHeaderContentType(contentType);
        return this;
    }

    /**
     * 设置请求头，可使用智能构建对象
     * @param headerBuilder
     * @return
     */
    public <T extends IHeaderBuilder & IHowBuild> SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> headers(T headerBuilder) {
        // A null builder leaves the headers untouched; otherwise its getHeader result is passed to
        // setHeaders.
        if (headerBuilder != null) {
            mRequest.setHeaders(headerBuilder.getHeader());
        }
        return this;
    }

    /**
     * 设置请求头
     * @param headers
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> headers(Map<String, String> headers) {
        mRequest.setHeaders(headers);
        return this;
    }

    /**
     * 添加请求头
     * @param key
     * @param value
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> addHeader(String key, String value) {
        mRequest.addHeader(key, value);
        return this;
    }

    /**
     * 设置处理回包头的handler
     * @param headerHandler
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> headerHandler(IHeaderHandler headerHandler) {
        mRequest.setHeaderHandler(headerHandler);

        return this;
    }

    /**
     * 设置tag
     * @param tag
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> tag(String tag) {
        mRequest.setTag(tag);
        return this;
    }

    /**
     * 设置协议版本
     * @param protocolVersion
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> protocolVersion(String protocolVersion) {
        mRequest.setProtocolVersion(protocolVersion);
        return this;
    }

    /**
     * 设置结果回调处理
     * @param resultListener
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> listen(IResultListener<RESULT> resultListener) {
        mRequest.setRequestListener(resultListener);
        return this;
    }

    /**
     * 设置是否需要加密
     * @param needEncrypt
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> encrypt(boolean needEncrypt) {
        // This only sets a flag; the encrypt(IRequestEncrypt) overload is the one that supplies
        // the encryptor.
        mRequest.setNeedEncrypt(needEncrypt);
        return this;
    }

    /**
     * 设置加密对象，该方法可以设置需要加密，也可以设置不加密，区别在于设置一个加密对象
     * @param requestEncrypt
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> encrypt(IRequestEncrypt requestEncrypt) {
        mRequest.setRequestEncrypt(requestEncrypt);
        return this;
    }

    /**
     * 设置cmd
     * @param cmd
     * @return
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> cmd(String cmd) {
        mRequest.setCmd(cmd);
        return this;
    }

    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> type(int type) {
        // Held by the wrapper until start, together with url, get/post and customParam; none of
        // these reach the request any earlier.
        mRequest.type(type);
        return this;
    }

    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> url(String url) {
        mRequest.url(url);
        return this;
    }

    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> urlHandler(IUrlHandler urlHandler) {
        mRequest.setUrlHandler(urlHandler);
        return this;
    }

    /**
     * Without this the wrapper sends a POST; get and post overwrite each other, so the last one
     * called decides.
     */
    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> get() {
        mRequest.get();
        return this;
    }

    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> post() {
        mRequest.post();
        return this;
    }

    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> customParam(PARAM param) {
        mRequest.customParam(param);
        return this;
    }

    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> baseParam(BASE param) {
        // A BaseParamCreator builder of the matching type produces this object, for example
        // newJsonBaseBuilder for newJsonRequest.
        mRequest.setBaseParam(param);
        return this;
    }

    public SimpleRequestCreator<BASE, PARAM, REQUEST, RESULT> deliverResultOnMainThread(boolean isOnMainThread) {
        mRequest.setDeliverResultOnMainThread(isOnMainThread);
        return this;
    }

    /**
     * Returns the request's startRequest value, or -1 when the wrapped request does not implement
     * IRequestAction.
     */
    public long start() {
        return mRequest.startRequest();
    }
}
