/*
 * Builds, sends and decodes the SDK's protobuf requests for anonymous login, activation upload,
 * event or service log upload and interface-monitor log upload, and records each request's network
 * lifecycle on a per-request monitor log. Each public send method checks that app id and channel
 * are set, fills a CommonRequest with app and device fields from AppEnvironment, wraps it in a
 * command-specific message and passes it to sendRequest. sendRequest serializes, gzips and
 * XOR-encodes the body, keyed on a timestamp it stores on the NetworkRequest. As the
 * RequestListener of every request it creates, the class gets the lifecycle callbacks. In
 * onResponse it applies XorUtils.encrypt and unGZip to the reply with the same stored timestamp,
 * parses it by command code, and hands an UploadResult plus the monitor log to the single
 * OnRequestEndListener given at construction.
 */
package com.iflytek.statssdk.env;

import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.iflytek.common.util.data.StringUtils;
import com.iflytek.common.util.data.ZipUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.common.util.security.XorUtils;
import com.iflytek.common.util.system.DeviceIdentity;
import com.iflytek.common.util.time.TimeUtils;
import com.iflytek.statssdk.network.ResponseDelivery;
import com.iflytek.statssdk.network.NetworkRequest;
import com.iflytek.statssdk.network.RequestListener;
import com.iflytek.statssdk.control.UidManager;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;
import com.iflytek.statssdk.entity.pb.nano.UplogProtos;
import com.iflytek.statssdk.entity.pb.nano.UpmdProtos;
import com.iflytek.statssdk.log.ProtoFormatter;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.upload.OnRequestEndListener;
import com.iflytek.statssdk.upload.UploadResult;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 请求帮助类
 */
public final class RequestHelper implements RequestListener {

    /** 日志 */
    private static final String TAG = "RequestHelper";

    /** 请求结束监听器 */
    private OnRequestEndListener listener;

    /**
     * 构造方法
     * 
     * @param listener
     */
    public RequestHelper(OnRequestEndListener listener) {
        // The listener may be null: onResponse then drops replies without touching the monitor
        // log, and onErrorResponse and deliverFailure skip notification.
        this.listener = listener;

        // The returned instance is discarded, so only the side effects of getInstance matter here.
        ResponseDelivery.getInstance();
    }

    /**
     * 检查AppId是否设置
     * 
     * @return
     */
    private static boolean isAppIdMissing() {
        // Both the app id and the channel must be non-empty. Each public send method returns false
        // on a missing value before it builds or sends anything.
        boolean missing = false;
        AppEnvironment env = AppEnvironment.getInstance();
        String appId = env.getAppId();
        String channel = env.getChannel();

        // 检查AppId是否设置
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channel)) {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "request cancel | appId or channelId is not set!");
            }
            missing = true;
        }

        return missing;
    }

    /**
     * 构建请求
     * 
     * @param cmd
     * @param traceId
     * @return
     */
    private NetworkRequest createRequestTask(String cmd, String traceId) {
        // Passing this as the listener routes every lifecycle callback of the request back into
        // this class, which fills the monitor log attached below.
        NetworkRequest networkReq = new NetworkRequest(cmd, traceId, this);
        InterfaceMonitorLog monitorLog = new InterfaceMonitorLog();
        monitorLog.mCmd = ServerUrls.getEventName(cmd);
        // The monitor log's mTraceId takes the request's interface name, not the traceId argument.
        monitorLog.mTraceId = networkReq.getInterfaceName();
        networkReq.setMonitorLog(monitorLog);

        return networkReq;
    }

    /**
     * 匿名登录
     * 
     * @return boolean
     */
    public final boolean anonLogin() {
        // Unlike uploadActiveLog, login does not require an existing uid.
        if (isAppIdMissing()) {
            return false;
        }

        // 组装CommonRequest
        CommonProtos.CommonRequest comReq = buildCommonRequest();

        // 设置请求参数
        AnonLogin.AnonLoginRequest anonLoginRequest = new AnonLogin.AnonLoginRequest();
        anonLoginRequest.base = comReq;
        // installdf is only set for a non-empty origin channel; otherwise the field keeps its
        // protobuf default.
        String originChannel = AppEnvironment.getInstance().getOriginChannel();
        if (!StringUtils.isEmpty(originChannel)) {
            anonLoginRequest.installdf = originChannel;
        }
        // The same command string goes to the URL and to the request. onResponse compares
        // getAppKey against these strings to pick the parser, so they must stay in step.
        String url = ServerUrls.getUploadUrl("1017", false);
        // The CommonRequest's traceId is reused so the request and its body carry the same id.
        final NetworkRequest networkReq = createRequestTask("1017", comReq.traceId);
        sendRequest(url, networkReq, anonLoginRequest);

        if (Logging.isDebugLogging()) {
            SdkLog.debug(TAG, "anonLogin | send request");
        }

        // True only means the request was handed off. The server's answer arrives later through
        // the listener as an UploadResult.
        return true;
    }

    /**
     * 上传激活数据
     * 
     * @param jsonlog
     * @return boolean
     */
    public final boolean uploadActiveLog(String jsonlog, String serverTime) {
        // 检查AppId是否设置
        if (isAppIdMissing()) {
            return false;
        }

        // 检查uid是否有效
        if (!UidManager.getInstance().hasUid()) {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "uploadActiveLog cancel | has no uid!");
            }
            return false;
        }

        // 组装CommonRequest
        CommonProtos.CommonRequest comReq = buildCommonRequest();

        // 上传日志
        CommonProtos.MimePart logPart = new CommonProtos.MimePart();
        logPart.contentType = "application/json";
        logPart.data = encodeUtf8(jsonlog);
        // contentLength is the UTF-8 byte count as a string, not the character count. For example,
        // "ab中" gives 4 bytes, so "4"; a null body gives "0".
        logPart.contentLength = (logPart.data == null) ? "0" : (logPart.data.length + "");
        comReq.mimes = new CommonProtos.MimePart[] { logPart };

        // 设置请求参数
        ActiveProtos.ActiveRequest activeRequest = new ActiveProtos.ActiveRequest();
        activeRequest.base = comReq;
        // serverTime is forwarded exactly as given, including null.
        activeRequest.serverTime = serverTime;

        // false is the same flag that uploadLog passes through as isClassLog when choosing the
        // upload URL.
        String url = ServerUrls.getUploadUrl("1018", false);
        NetworkRequest networkRequest = createRequestTask("1018", comReq.traceId);
        sendRequest(url, networkRequest, activeRequest);

        if (Logging.isDebugLogging()) {
            SdkLog.debug(TAG, "uploadActiveLog | send request");
        }

        return true;
    }

    /**
     * 上传事件/服务统计数据
     * 
     * @param trigger 触发类型
     * @param logCount 上传日志条数
     * @param jsonlog 日志内容
     * @param isClassLog 是否为MFT配置的服务
     * @return boolean
     */
    public final boolean uploadLog(int trigger, int logCount, String jsonlog, boolean isClassLog) {
        if (isAppIdMissing()) {// 检查AppId是否设置
            return false;
        }
        // 检查uid是否有效（结果未使用）
        UidManager.getInstance().hasUid();

        // 组装CommonRequest
        CommonProtos.CommonRequest comReq = buildCommonRequest();

        // 上传日志
        boolean hasLog = (jsonlog != null);
        // Only null cancels. An empty string is still sent as a zero-length part whose
        // contentLength is "0". The CommonRequest built above is simply dropped in the null case.
        if (!hasLog) {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "uploadLog cancel | has no log!");
            }
            return false;
        } else {
            comReq.mimes = new CommonProtos.MimePart[1];
            CommonProtos.MimePart part = new CommonProtos.MimePart();
            part.contentType = "application/json";
            part.data = encodeUtf8(jsonlog);
            part.contentLength = (part.data == null) ? "0" : (part.data.length + "");
            comReq.mimes[0] = part;
        }

        // 设置请求参数
        UplogProtos.UplogRequest uplogRequest = new UplogProtos.UplogRequest();
        uplogRequest.base = comReq;

        // 发送请求
        String url = ServerUrls.getUploadUrl("1002", isClassLog);
        NetworkRequest networkRequest = createRequestTask("1002", comReq.traceId);
        // trigger and logCount go only into the monitor log as strings, never into the protobuf
        // body.
        networkRequest.getMonitorLog().mTrigger = String.valueOf(trigger);
        networkRequest.getMonitorLog().mLogCnt = String.valueOf(logCount);
        sendRequest(url, networkRequest, uplogRequest);

        if (Logging.isDebugLogging()) {
            SdkLog.debug(TAG, "uploadLog | send request");
        }

        return true;
    }

    /**
     * 上传接口监测日志
     * 
     * @param trigger
     * @param logCount
     * @param jsonlog
     * @return
     */
    public final boolean uploadMonitorLog(int trigger, int logCount, String jsonlog) {
        if (isAppIdMissing()) {// 检查AppId是否设置
            return false;
        }
        // 检查uid是否有效（结果未使用）
        UidManager.getInstance().hasUid();

        // 组装CommonRequest
        CommonProtos.CommonRequest comReq = buildCommonRequest();

        // 上传日志
        CommonProtos.MimePart logPart = new CommonProtos.MimePart();
        logPart.contentType = "application/json";
        // Here a null jsonlog does not cancel: the part is still attached with null data and
        // contentLength "0".
        logPart.data = encodeUtf8(jsonlog);
        logPart.contentLength = (logPart.data == null) ? "0" : (logPart.data.length + "");
        comReq.mimes = new CommonProtos.MimePart[] { logPart };

        // 设置请求参数
        UpmdProtos.UpmdRequest upmdRequest = new UpmdProtos.UpmdRequest();
        upmdRequest.base = comReq;

        // 发送请求
        String url = ServerUrls.getLogUrl();
        NetworkRequest networkRequest = createRequestTask("9003", comReq.traceId);
        networkRequest.getMonitorLog().mTrigger = String.valueOf(trigger);
        networkRequest.getMonitorLog().mLogCnt = String.valueOf(logCount);
        sendRequest(url, networkRequest, upmdRequest);

        if (Logging.isDebugLogging()) {
            SdkLog.debug(TAG, "uploadMonitorLog | send request");
        }

        return true;
    }

    /**
     * 发送请求
     * 
     * @param url
     * @param networkReq
     * @param msgNano
     */
    private void sendRequest(String url, NetworkRequest networkReq, MessageNano msgNano) {

        // 打印Message内容
        logProtoMessage(true, networkReq.getAppKey(), networkReq.getInterfaceName(), msgNano);

        // The millisecond timestamp is stored on the request because onResponse reads it back to
        // build the decoding key. It must be set before post, or the reply cannot be decoded.
        String extraInfo = TimeUtils.getSimpleDateFormatTime("yyyyMMddHHmmssSSS");
        networkReq.setExtraInfo(extraInfo);

        // 拼接URL
        String qurl = url + "?v=3.1&c=" + networkReq.getAppKey() + "&t=" + extraInfo;

        // 序列化
        byte[] protReturn = null;
        try {
            // Any Throwable from serialization is turned into null, so it ends in deliverFailure
            // instead of propagating to the caller.
            protReturn = MessageNano.toByteArray(msgNano);
        } catch (Throwable e) {
            protReturn = null;
        }
        if (protReturn == null) {
            if (Logging.isDebugLogging()) {
                SdkLog.error(TAG, "sendRequest | serialize Data error ");
            }
            deliverFailure(networkReq, "serialize Data error");
            return;
        }

        // 压缩
        byte[] gizpProData = ZipUtils.gZip(protReturn);
        if (gizpProData == null) {
            if (Logging.isDebugLogging()) {
                SdkLog.error(TAG, "sendRequest | gzip Data error ");
            }
            deliverFailure(networkReq, "gzip Data error");
            return;
        }

        // 加密
        byte[] encryptProData = XorUtils.encrypt(gizpProData, (extraInfo + gizpProData.length).getBytes());

        // 请求
        networkReq.post(qurl, encryptProData);
    }

    /**
     * 避免重复代码
     * 
     * @return
     */
    private static CommonProtos.CommonRequest buildCommonRequest() {
        // 组装CommonRequest
        CommonProtos.CommonRequest comReq = new CommonProtos.CommonRequest();

        // Each optional field is copied only when its source is non-empty (and, for the device id,
        // when the identity object exists); otherwise the protobuf default remains.
        AppEnvironment env = AppEnvironment.getInstance();

        // appId
        String appId = env.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            comReq.appId = appId;
        }

        String df = env.getChannel();
        if (!TextUtils.isEmpty(df)) {
            comReq.df = df;
        }

        String uid = UidManager.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            comReq.uid = uid;
        }

        DeviceIdentity deviceId = env.getDeviceIdentity();
        if (deviceId != null && !TextUtils.isEmpty(deviceId.deviceId)) {
            comReq.imei = deviceId.deviceId;
        }

        String mac = env.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            comReq.mac = mac;
        }

        String imsi = env.getImsi();
        if (!TextUtils.isEmpty(imsi)) {
            comReq.imsi = imsi;
        }

        // The OS name comes from a static accessor, not from the environment instance.
        String osid = AppEnvironment.getOsName();
        if (!TextUtils.isEmpty(osid)) {
            comReq.osid = osid;
        }

        String ua = env.getDeviceInfo();
        if (!TextUtils.isEmpty(ua)) {
            comReq.ua = ua;
        }

        String version = env.getAppVersion();
        if (!TextUtils.isEmpty(version)) {
            comReq.version = version;
        }

        String caller = env.getPhoneNo();
        if (!TextUtils.isEmpty(caller)) {
            comReq.caller = caller;
        }

        String cpu = env.getCpuSerial();
        if (!TextUtils.isEmpty(cpu)) {
            comReq.cpu = cpu;
        }

        String androidId = env.getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            comReq.androidId = androidId;
        }

        String cellId = env.getCellInfo();
        if (!TextUtils.isEmpty(cellId)) {
            comReq.cellId = cellId;
        }

        String apn = env.getNetworkType();
        if (!TextUtils.isEmpty(apn)) {
            comReq.ap = apn;
        }

        // traceId
        comReq.traceId = StringUtils.getRandomUUid();

        // extra
        Map<String, String> extraRequestParams = ServerUrls.getHeaders();
        if (extraRequestParams != null && !extraRequestParams.isEmpty()) {
            // The array is sized to the whole map, but i advances only for entries with both key
            // and value. Kept entries fill the front slots in map iteration order. Dropped entries
            // are only logged, and only in debug mode.
            comReq.extras = new CommonProtos.Entry[extraRequestParams.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : extraRequestParams.entrySet()) {
                if ((entry.getKey() != null) && (entry.getValue() != null)) {
                    CommonProtos.Entry ntmpEntry = new CommonProtos.Entry();
                    ntmpEntry.key = entry.getKey();
                    ntmpEntry.value = entry.getValue();
                    comReq.extras[i] = ntmpEntry;
                    i++;
                } else if (Logging.isDebugLogging()) {
                    SdkLog.debug(TAG, "discard extra param, key:" + entry.getKey() + ", value:" + entry.getValue());
                }
            }
        }

        return comReq;
    }

    /**
     * utf-8字节
     * 
     * @param string
     * @return
     */
    private static byte[] encodeUtf8(final String string) {
        byte[] result = null;
        try {
            // A null string yields null, which callers turn into a contentLength of "0".
            result = string == null ? null : string.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // This falls back to the platform default charset if UTF-8 is reported unsupported.
            result = string.getBytes();
        }
        return result;
    }

    /*
     * ==================================== START RequestListener 接口
     * ==========================================
     */

    @Override
    public final void onRequestStart(NetworkRequest networkReq) {
        // Snapshots request size, network type and carrier name when sending starts. The carrier
        // name is stored in the mNetStrength field.
        InterfaceMonitorLog monitorLog = networkReq.getMonitorLog();
        monitorLog.mRequestSize = String.valueOf(networkReq.getBodyLength());
        monitorLog.mApn = AppEnvironment.getInstance().getNetworkType();
        monitorLog.mNetStrength = AppEnvironment.getInstance().getCarrierName();
        monitorLog.mStartRequest = System.currentTimeMillis();
    }

    @Override
    public final void onDnsEnd(NetworkRequest networkReq) {
        InterfaceMonitorLog monitorLog = networkReq.getMonitorLog();
        // 仅在尚未记录时设置dnsEnd
        if (0L == monitorLog.mDnsEndTime) {
            monitorLog.mDnsEndTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void onConnectEnd(NetworkRequest networkReq) {
        InterfaceMonitorLog monitorLog = networkReq.getMonitorLog();
        // Unlike the DNS time, every call overwrites the connect-end time, so the last one wins.
        monitorLog.mConnEndTime = System.currentTimeMillis();
    }

    @Override
    public final void onRequestEnd(NetworkRequest networkReq, String state) {
        InterfaceMonitorLog monitorLog = networkReq.getMonitorLog();
        monitorLog.mEndRequest = System.currentTimeMillis();
        monitorLog.mOriginalUrl = networkReq.getOriginalUrl();
        monitorLog.mOriginalIp = networkReq.getOriginalIp();
        monitorLog.mRedirectUrl = networkReq.getRedirectUrl();
        monitorLog.mRedirectIp = networkReq.getRedirectIp();
        // The state string passed in is stored in the mContentType field.
        monitorLog.mContentType = state;
    }

    @Override
    public final void onResponseStart(NetworkRequest networkReq) {
        InterfaceMonitorLog monitorLog = networkReq.getMonitorLog();
        monitorLog.mStartResponse = System.currentTimeMillis();
    }

    @Override
    public final void onResponse(NetworkRequest networkReq, byte[] data) {

        // With no listener, the reply is discarded before any monitor field is set.
        if (listener == null) {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "onResponse(), listener is null!");
            }
            return;
        } else {
            InterfaceMonitorLog monitorLog = networkReq.getMonitorLog();
            monitorLog.mEndResponse = System.currentTimeMillis();
            CommonProtos.CommonResponse commResp = null;
            Object protRetData = null;
            String serverTime = null;

            // Null or zero-length data is a failure with fixed error code, type and detail
            // strings. commResp stays null, so the result below is unsuccessful.
            if (data == null || data.length == 0) { // 返回结果为空，做错误处理
                if (Logging.isDebugLogging()) {
                    SdkLog.error(TAG, " onResult | result is empty");
                }
                monitorLog.mState = "failure";
                monitorLog.mErrorCode = "801710";
                monitorLog.mErrorDetails = "Result data is empty";
                monitorLog.mErrorType = "3";
            } else {
                // Success is set first and then overwritten by any later decode or parse failure
                // in this branch.
                monitorLog.mState = "success";
                monitorLog.mErrorCode = "000000";// 请求成功后，errcode需设置为成功
                monitorLog.mErrorType = "0";
                monitorLog.mResponseSize = String.valueOf(data.length);
                byte[] trueReturn = null;
                if (Logging.isDebugLogging()) {
                    SdkLog.error(TAG, "result");
                }

                InterfaceMonitorLog serverRspLog = networkReq.getMonitorLog();
                // The key is rebuilt from the timestamp saved in sendRequest plus the length of
                // the received data, not the length of the sent body.
                String extraInfo = networkReq.getExtraInfo();
                // 解密
                byte[] gizpReturn = XorUtils.encrypt(data, (extraInfo + data.length).getBytes());

                if (gizpReturn == null) {
                    if (Logging.isDebugLogging()) {
                        SdkLog.error(TAG, " onResult | encrypt Data error");
                    }

                    serverRspLog.mState = "failure";
                    serverRspLog.mErrorCode = "801710";
                    serverRspLog.mErrorType = "3";
                    serverRspLog.mErrorDetails = "Result encrypt Error";
                    // The raw response bytes are kept as a string, decoded with the platform
                    // default charset, for diagnosis.
                    serverRspLog.mResponseData = new String(data);
                } else {
                    if (Logging.isDebugLogging()) {
                        SdkLog.error(TAG, "onResult gizpReturn data len = " + gizpReturn.length);
                    }

                    trueReturn = ZipUtils.unGZip(gizpReturn);
                    if (trueReturn == null) {
                        if (Logging.isDebugLogging()) {
                            SdkLog.error(TAG, " onResult | unGZip Data error");
                        }

                        serverRspLog.mState = "failure";
                        serverRspLog.mErrorCode = "801710";
                        serverRspLog.mErrorType = "3";
                        serverRspLog.mErrorDetails = "Result unGZip Errorr";
                        serverRspLog.mResponseData = new String(data);
                    } else {
                        if (Logging.isDebugLogging()) {
                            SdkLog.error(TAG, "onResult trueReturn data len = " + trueReturn.length);
                        }
                    }
                }

                // Parsing happens only when both decoding steps succeeded. Otherwise commResp
                // stays null and the result reports failure.
                if (trueReturn != null) {

                    /** 将trueReturn由byte[]转化为对应的pb类 */
                    try {
                        // The parser is chosen by command. An app key matching none of these four
                        // leaves commResp null, so the result is unsuccessful even though the
                        // monitor log says success.
                        if ("1017".equals(networkReq.getAppKey())) {
                            AnonLogin.AnonLoginResponse response = AnonLogin.AnonLoginResponse.parseFrom(trueReturn);
                            if (response == null) {
                                throw new Exception("parse pb error");
                            }
                            logProtoMessage(false, networkReq.getAppKey(), networkReq.getInterfaceName(),
                                    response);
                            AnonLogin.UserInfo userInfo = response.userInfo;
                            // The user info becomes the result's data even when it is null.
                            protRetData = userInfo;
                            if (userInfo == null) {
                                if (Logging.isDebugLogging()) {
                                    SdkLog.debug(TAG, "anonLogin.onResponse(), no userInfo!");
                                }
                            } else {
                                if (Logging.isDebugLogging()) {
                                    SdkLog.debug(TAG, "anonLogin.onResponse(), uid is " + userInfo.uid);
                                }
                            }
                            commResp = response.base;
                        } else if ("1018".equals(networkReq.getAppKey())) {
                            ActiveProtos.ActiveResponse response = ActiveProtos.ActiveResponse
                                    .parseFrom(trueReturn);
                            logProtoMessage(false, networkReq.getAppKey(), networkReq.getInterfaceName(),
                                    response);
                            if (response == null) {
                                throw new Exception("parse pb error");
                            }
                            commResp = response.base;
                            // Only the activation reply supplies a server time and a config object
                            // to the result.
                            serverTime = response.serverTime;
                            protRetData = response.config;
                        } else if ("1002".equals(networkReq.getAppKey())) {
                            UplogProtos.UplogResponse response = UplogProtos.UplogResponse.parseFrom(trueReturn);
                            logProtoMessage(false, networkReq.getAppKey(), networkReq.getInterfaceName(),
                                    response);
                            if (response == null) {
                                throw new Exception("parse pb error");
                            }
                            commResp = response.base;
                        } else if ("9003".equals(networkReq.getAppKey())) {
                            UpmdProtos.UpmdResponse response = UpmdProtos.UpmdResponse.parseFrom(trueReturn);
                            logProtoMessage(false, networkReq.getAppKey(), networkReq.getInterfaceName(),
                                    response);
                            if (response == null) {
                                throw new Exception("parse pb error");
                            }
                            commResp = response.base;
                        }
                    } catch (Exception ce) {
                        if (Logging.isDebugLogging()) {
                            SdkLog.debug(TAG, "onResponse(), ProtocolBuffer Parse Error!");
                        }
                        monitorLog.mState = "failure";
                        monitorLog.mErrorCode = "801710";
                        monitorLog.mErrorType = "3";
                        monitorLog.mErrorDetails = "Result ProtocolBuffer Parse Error";
                        monitorLog.mResponseData = new String(data);
                    }
                }
            }
            // Success of the result depends only on the server's retCode, so a decoded reply with
            // a non-success code still gives a false result alongside a "success" monitor state.
            UploadResult uploadResult = buildUploadResult(networkReq.getAppKey(), commResp);
            uploadResult.setData(protRetData);
            uploadResult.setServerTime(serverTime);
            listener.onResponse(uploadResult, monitorLog);
        }

    }

    @Override
    public final void onErrorResponse(NetworkRequest networkReq, int errorCode, int errorType, String errorMsg) {
        if (Logging.isDebugLogging()) {
            SdkLog.error(TAG, "onErrorResponse(), errorCode is " + errorCode + ", errorMsg is " + errorMsg);
        }

        InterfaceMonitorLog monitorLog = networkReq.getMonitorLog();
        // Transport errors copy the given code and type verbatim into the monitor log, along with
        // the original and redirect addresses.
        monitorLog.mEndResponse = System.currentTimeMillis();
        monitorLog.mState = "failure";
        monitorLog.mErrorCode = String.valueOf(errorCode);
        monitorLog.mErrorType = String.valueOf(errorType);
        monitorLog.mErrorDetails = errorMsg;
        monitorLog.mOriginalUrl = networkReq.getOriginalUrl();
        monitorLog.mOriginalIp = networkReq.getOriginalIp();
        monitorLog.mRedirectUrl = networkReq.getRedirectUrl();
        monitorLog.mRedirectIp = networkReq.getRedirectIp();
        if (listener != null) {
            // Unlike deliverFailure, which passes a null result, this passes a non-null failed
            // result with no uid or phone number.
            listener.onResponse(new UploadResult(false, null, null), monitorLog);
        }
    }

    /*
     * ==================================== END RequestListener 接口
     * ==========================================
     */

    /**
     * 构建上传结果
     * 
     * @param cmd
     * @param commResp
     * @return
     */
    private static UploadResult buildUploadResult(String cmd, CommonProtos.CommonResponse commResp) {
        final boolean bRet;
        String uid = null;
        String phoneNo = null;
        UploadResult uploadResult;

        // No common response means failure, with uid and phone number left null.
        if (commResp == null) {
            bRet = false;
            uploadResult = new UploadResult(bRet, null, null);
        } else {

            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG,
                        "onResponse(), cmd is " + cmd + ", retCode = " + commResp.retCode + ", retDesc = "
                                + commResp.desc);
            }

            // Success requires retCode to equal "000000" exactly; any other value, including null,
            // is false.
            bRet = StringUtils.isEquals(commResp.retCode, "000000");

            if ((commResp.extras != null) && (commResp.extras.length > 0)) {
                // Keys "caller" and "uid" are matched ignoring case, other keys are ignored, and a
                // repeated key keeps its last value.
                for (CommonProtos.Entry extrasParam : commResp.extras) {
                    if ("caller".equalsIgnoreCase(extrasParam.key)) {
                        phoneNo = extrasParam.value;
                        if (!StringUtils.isEmpty(phoneNo) && Logging.isDebugLogging()) {
                            SdkLog.debug(TAG, "onResponse(), cmd is " + cmd + ", extrasParam.phoneNo = " + phoneNo);
                        }
                    } else if ("uid".equalsIgnoreCase(extrasParam.key)) {
                        uid = extrasParam.value;
                        if (!StringUtils.isEmpty(uid) && Logging.isDebugLogging()) {
                            SdkLog.debug(TAG, "onResponse(), cmd is " + cmd + ", extrasParam.uid = " + uid);
                        }
                    }
                }
            }

            uploadResult = new UploadResult(bRet, uid, phoneNo);
        }

        return uploadResult;
    }

    /**
     * 处理错误
     * 
     * @param networkReq
     * @param msg
     */
    private void deliverFailure(NetworkRequest networkReq, String msg) {
        InterfaceMonitorLog monitorLog = networkReq.getMonitorLog();
        // Only error fields are set here. mState and the timing fields stay as they were, and the
        // listener receives a null UploadResult.
        monitorLog.mErrorCode = "801706";
        monitorLog.mErrorType = "3";
        monitorLog.mErrorDetails = msg;
        if (listener != null) {
            listener.onResponse(null, monitorLog);
        }
    }

    /**
     * 打印protocol message
     * 
     * @param isRequest
     * @param appKey
     * @param intfName
     * @param msgNano
     */
    private static void logProtoMessage(boolean isRequest, final String appKey, final String intfName,
            MessageNano msgNano) {
        // The string, including ProtoFormatter.toJson, is built only when debug logging is on, so
        // non-debug runs pay no formatting cost.
        if (Logging.isDebugLogging()) {
            String desc = isRequest ? "LogSdkRequest = " : "LogSdkResponse = ";
            String content = isRequest ? "request_content" : "response_content";
            // This yields JSON-like text such as {"cmd":"1002", "traceid":"<interface name>",
            // "protocol_version":"3.1", "request_content":{...}}. The traceid slot holds the
            // interface name passed in.
            desc += "{" + "\"cmd\":\"" + appKey + "\", " + "\"traceid\":\"" + intfName + "\", "
                    + "\"protocol_version\":\"3.1\", " + "\"" + content + "\":"
                    + ProtoFormatter.toJson(msgNano) + "}";
            SdkLog.debug(TAG, desc);
        }
    }
}
