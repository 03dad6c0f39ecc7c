/*
 * Builds and sends the device-bind call through the API gateway client and hands the parsed reply
 * to one ResponseListener. The constructor copies BusinessParams into AppEnvironment, validates
 * its inputs and builds a DripApiClient. sendBindRequest reads AppEnvironment back into a
 * BaseRequest, wraps it with the platform id and platform device id, serializes it and posts it
 * XOR-encrypted and GZIP-encoded. The reply comes back through PushApiResponse, which parses the
 * protobuf bytes and forwards the result or error to the listener.
 */
package com.iflytek.dripdevicebinding.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.iflytek.drip.apigateway.DripApiClient;
import com.iflytek.drip.apigateway.callback.ApiByteArrayCallback;
import com.iflytek.drip.apigateway.data.ContentEncoding;
import com.iflytek.drip.apigateway.data.EncryptionAlgorithm;
import com.iflytek.drip.apigateway.data.HttpMethod;
import com.iflytek.drip.apigateway.data.HttpProtocol;
import com.iflytek.drip.apigateway.exception.ApiException;
import com.iflytek.drip.apigateway.request.ApiRequest;
import com.iflytek.drip.apigateway.response.ApiResponse;
import com.iflytek.dripdevicebinding.a.AppEnvironment;
import com.iflytek.dripdevicebinding.a.Logger2;
import com.iflytek.dripdevicebinding.pb.nano.BaseRequestProto;
import com.iflytek.dripdevicebinding.pb.nano.PushBindRequestProto;
import com.iflytek.dripdevicebinding.pb.nano.PushBindResponseProto;
import com.iflytek.dripdevicebinding.response.ResponseListener;

public class PushBindRequest {
    private final String TAG = "PushBindRequest";

    private Context context;
    private String url = "";
    private BusinessParams params;
    private PlatFormID platFormId;
    private String platFormDeviceId;
    private ResponseListener listener;
    /**
     * Gateway client timeout in milliseconds; a change takes effect only through setTimeOut, which
     * rebuilds the client.
     */
    private int timeOut = 10 * 1000;
    /**
     * BindManager treats both this code and ALREADY_BOUND_CODE as a completed binding.
     */
    public static final String SUCCESS_CODE = "000000";
    public static final String ALREADY_BOUND_CODE = "100003";  // 终端绑定标示

    DripApiClient apiClient;

    /**
     * fillDeviceInfo must run before checkParams because it is what assigns this.params; a null
     * params leaves the field null and checkParams throws. The client is built last because it
     * dereferences this.params.
     */
    public PushBindRequest(Context applicationContext, String url, PlatFormID platFormId, String platFormDeviceId, BusinessParams params) {
        this.context = applicationContext;
        this.url = url;
        this.platFormId = platFormId;
        this.platFormDeviceId = platFormDeviceId;
        fillDeviceInfo(params);
        checkParams();

        apiClient = new DripApiClient.Builder().host(this.url)
                .appId(this.params.appId).appSecret(this.params.appSecret).timeOut(timeOut).build();
    }

    /**
     * Each value goes into an AppEnvironment slot that buildCommonRequest later reads back into
     * the proto field of the same meaning, e.g. uid through setImei and getImei into
     * baseRequest.uid, and city through setServerUrl and getServerUrl into baseRequest.city.
     */
    private void fillDeviceInfo(BusinessParams params) {
        if (params != null) {
            this.params = params;
            AppEnvironment appEnvironment = AppEnvironment.getInstance();
            appEnvironment.setAppId(params.appId);
            appEnvironment.setImei(params.uid);
            appEnvironment.setImsi(params.userId);
            appEnvironment.setDeviceId(params.imei);
            appEnvironment.setAndroidId(params.androidId);
            AppEnvironment.setUserAgent(params.ua);
            appEnvironment.setSdkVersion(params.channel);
            appEnvironment.setAppVersion(params.clientVersion);
            appEnvironment.setIccid(params.token);
            appEnvironment.setPhoneNo(params.caller);
            appEnvironment.setSessionId(params.longitude);
            appEnvironment.setAppId(params.latitude);
            appEnvironment.setAppChannel(params.position);
            appEnvironment.setServerUrl(params.city);
            // init runs only when the environment is not yet initialized, using the context the
            // constructor has already stored.
            if (!AppEnvironment.getInstance().isInitialized()) {
                AppEnvironment.getInstance().init(context);
            }
        }
    }

    public PushBindRequest setResponseListener(ResponseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * DripApiClient takes the timeout at build time, so the client is rebuilt; e.g.
     * setTimeOut(3000) makes later sendBindRequest calls use 3 s instead of the default 10 s.
     */
    public PushBindRequest setTimeOut(int millis) {
        this.timeOut = millis;
        apiClient = new DripApiClient.Builder().host(this.url)
                .appId(this.params.appId).appSecret(this.params.appSecret).timeOut(timeOut).build();
        return this;
    }

    /**
     * TextUtils.isEmpty also rejects "", so an empty url or platform device id fails the same way
     * as null. Because the method is protected and called from the constructor, a subclass
     * override changes what the constructor accepts.
     */
    protected void checkParams() {
        if (TextUtils.isEmpty(url)) throw new IllegalArgumentException("url is null!");
        if (params == null) throw new IllegalArgumentException("businessParam is null");
        if (platFormId == null) throw new IllegalArgumentException("platFormId is null");
        if (TextUtils.isEmpty(platFormDeviceId)) throw new IllegalArgumentException("platFormDeviceId is null");
    }

    /**
     * Each call builds a fresh body from the current AppEnvironment values, so it can be called
     * again for a retry; the result arrives only through PushApiResponse.
     */
    public void sendBindRequest() {
        BaseRequestProto.BaseRequest baseRequest = buildCommonRequest();
        byte[] body = buildRequestBody(baseRequest);
        // buildRequestBody is protected, so an override returning null makes this throw before any
        // network call.
        if (body == null) {
            throw new IllegalArgumentException("post's body is null!");
        }

        ApiRequest request = new ApiRequest.Builder().method(HttpMethod.POST)
                .protocol(HttpProtocol.http)
                .gataway("gateway")
                .api("IdentifyBind")
                .group("DripPush")
                .data(body)
                .encryptionAlgorithm(EncryptionAlgorithm.XOR)
                .contentEncoding(ContentEncoding.GZIP)
                .callback(new PushApiResponse())
                .build();
        apiClient.execute(request);
        Logger2.debug(TAG," start request");
    }

    protected byte[] buildRequestBody(BaseRequestProto.BaseRequest baseRequest) {

        PushBindRequestProto.CustomParam customParam = new PushBindRequestProto.CustomParam();
        // The byte id is sent as decimal text, e.g. UMENG_PUSH gives "1".
        customParam.platformId = Integer.toString(this.platFormId.getId());
        customParam.platformDeviceId = this.platFormDeviceId;

        PushBindRequestProto.PushBindRequest pushBindRequest = new PushBindRequestProto.PushBindRequest();
        pushBindRequest.params = customParam;
        pushBindRequest.base = baseRequest;
        return MessageNano.toByteArray(pushBindRequest);
    }

    /**
     * Returns null for a null body or bytes that do not parse as a PushBindResponse; the listener
     * then receives null, which BindManager treats as not bound.
     */
    private PushBindResponseProto.PushBindResponse parseResponse(byte[] response) {
        PushBindResponseProto.PushBindResponse bindResponse = null;
        if (response != null) {
            try {
                bindResponse = PushBindResponseProto.PushBindResponse.parseFrom(response);
            } catch (InvalidProtocolBufferNanoException e) {
                e.printStackTrace();
            }
        }

        return bindResponse;
    }

    /**
     * A value is copied only when it is non-null and non-empty, so missing ones leave the proto
     * field at its default. appid comes from getUuid rather than BusinessParams.appId, and fields
     * such as osid, cpu and ap come from getters that fillDeviceInfo never sets.
     */
    private BaseRequestProto.BaseRequest buildCommonRequest() {
        BaseRequestProto.BaseRequest baseRequest = new BaseRequestProto.BaseRequest();
        AppEnvironment ltsEnvironment = AppEnvironment.getInstance();
        String text;

        text = ltsEnvironment.getUuid();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.appid = text;
        }
        text = ltsEnvironment.getAppVersion();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.clientVer = text;
        }
        text = ltsEnvironment.getPlatform();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.osid = text;
        }
        text = ltsEnvironment.getDeviceId();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.imei = text;
        }
        text = ltsEnvironment.getBuildInfo();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.cpu = text;
        }
        text = ltsEnvironment.getNetType();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.mac = text;
        }
        text = ltsEnvironment.getAndroidId();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.androidId = text;
        }
        text = ltsEnvironment.getImei();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.uid = text;
        }
        text = ltsEnvironment.getCarrierName();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.imsi = text;
        }
        text = ltsEnvironment.getPhoneNo();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.caller = text;
        }
        text = ltsEnvironment.getImsi();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.userId = text;
        }
        text = ltsEnvironment.getIccid();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.token = text;
        }
        text = ltsEnvironment.getConnectionType();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.ap = text;
        }
        text = ltsEnvironment.getUserAgent();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.ua = text;
        }
        text = ltsEnvironment.getSdkVersion();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.df = text;
        }

        text = ltsEnvironment.getNetworkName();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.cellId = text;
        }

        text = ltsEnvironment.getSessionId();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.longitude = text;
        }

        text = ltsEnvironment.getAppId();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.latitude = text;
        }

        text = ltsEnvironment.getAppChannel();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.position = text;
        }

        text = ltsEnvironment.getServerUrl();
        if (!TextUtils.isEmpty(text)) {
            baseRequest.city = text;
        }
        Logger2.debug(TAG,"build CommonRequest");

        return baseRequest;
    }


    /**
     * Adapts gateway callbacks to the ResponseListener; with no listener set, both outcomes are
     * dropped. onSuccess covers only the transport; whether binding succeeded is in the parsed
     * retCode.
     */
    private class PushApiResponse extends ApiByteArrayCallback {

        @Override
        public void onSuccess(byte[] bytes, ApiResponse<byte[]> response) {
            if (listener != null) {
                listener.onResponse(parseResponse(bytes));
            }
        }

        @Override
        public void onFailure(ApiException exception) {
            if (listener != null) {
                listener.onErrorResponse(exception);
            }
        }
    }

}
