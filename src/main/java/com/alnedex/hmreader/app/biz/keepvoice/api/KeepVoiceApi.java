/*
 * Builds HTTP requests for the 留声机 voice-library backend and hands each one to the shared
 * RequestManager2 singleton. Each static method picks a URL from UrlConfig or builds a path with
 * UrlConfig.buildUrl, chooses GET or POST, adds parameters, and passes either a target class or a
 * Gson TypeToken type for generic lists. Most methods return an RxJava Observable of ResultDto and
 * keep no state between calls. auditTexts is the only chain that does work before its request: it
 * serializes the texts on a scheduler thread. queryVoiceInfo alone uses enqueueRequest with the
 * nested ResultCallback instead of returning an Observable.
 */
package com.alnedex.hmreader.app.biz.keepvoice.api;


import io.reactivex.ObservableSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AudioText;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AuditResult;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.Info;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReport;
import com.alnedex.hmreader.app.biz.keepvoice.domain.Token;
import com.alnedex.hmreader.app.biz.keepvoice.domain.XvcInfo;
import com.alnedex.hmreader.app.biz.user.domain.UploadAvatar;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * description:留声机 用户声音库相关接口
 */

public class KeepVoiceApi {

    /**
     * 请求留声机验证码
     */
    public static Observable<ResultDto<Token>> requestToken(String phoneNum, int type) {
        // Uses the same endpoint as sendSmsCode, but here the caller chooses the type value
        // instead of the fixed 1 used there, and the body is parsed as Token.
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getLiushengAuthorUrl())
                .addParam("phoneNum", phoneNum)
                .addParam("type", type);

        // The third requestRx argument is the tag slot that auditTexts and later methods fill with
        // their caller's tag; here it is null.
        return RequestManager2.getInstance().requestRx(request, Token.class, null);
    }

    /**
     * 发送短信验证码
     */
    public static Observable<ResultDto<Void>> sendSmsCode(String phoneNum) {
        // Sends the same parameters as requestToken(phoneNum, 1), but passes Void.class as the
        // target type, so the caller gets no Token object back.
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getLiushengAuthorUrl())
                .addParam("phoneNum", phoneNum)
                .addParam("type", 1);

        return RequestManager2.getInstance().requestRx(request, Void.class, null);
    }

    /**
     * 查询语音转写进度信息
     */
    public static Observable<ResultDto<XvcInfo>> queryXvcInfo(String voiceId, String audioUrl) {
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getLiushengXvcUrl())
                .addParam("voiceId", voiceId)
                .addParam("audioUrl", audioUrl);

        // TypeToken is used although XvcInfo is not generic; for a plain class it yields the same
        // Type as XvcInfo.class. The tag passed here is an empty string.
        Type type = new TypeToken<XvcInfo>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, "");
    }

    /**
     * 用户声音库列表
     */
    private static Observable<ResultDto<List<HMUserVoice>>> fetchUserVoices(String userId, String taskId) {
        // Other methods here that take a userId add it as a parameter; this one sends userId as an
        // HTTP header, while taskId stays a parameter.
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getLiushengVoiceListUrl())
                .setDataNodeName("userVoices")
                .addHeader("userId", userId)
                .addParam("taskId", taskId)
                .setDataNodeName("userVoices");

        // A TypeToken is required because a Class literal cannot carry the List element type,
        // which erasure removes.
        Type type = new TypeToken<List<HMUserVoice>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, "3");
    }

    /**
     * The public entry point only logs the userId and then delegates to the private
     * fetchUserVoices, so callers receive that method's Observable unchanged.
     */
    public static Observable<ResultDto<List<HMUserVoice>>> listUserVoices(String userId, String taskId) {
        Logging.d("KeepVoiceModule", "请求留声音库列表：" + userId);
        return fetchUserVoices(userId, taskId);
    }

    /**
     * 修改语音类型
     *
     * @param batchId 语音id
     */
    public static Observable<ResultDto<Void>> modifyBatchType(String userId, String batchId, String type) {
        // All three values go into one POST. Void.class is passed as the target type, so callers
        // get no payload object.
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getLiushengReceiveDeleteUrl())
                .addParam("batchId", batchId)
                .addParam("type", type)
                .addParam("userId", userId);
        return RequestManager2.getInstance().requestRx(request, Void.class, null);
    }

    /**
     * 查询各语音的接收人列表
     */
    public static Observable<ResultDto<HMReceiveListResp>> listReceivers(String userId, int pageNum, int pageSize, String batchId) {
        // pageNum and pageSize are sent as given with no range check, and the whole response is
        // parsed into a single HMReceiveListResp.
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getLiushengReceiveListUrl())
                .addParam("batchId", batchId)
                .addParam("userId", userId)
                .addParam("pageNum", pageNum)
                .addParam("pageSize", pageSize);

        return RequestManager2.getInstance().requestRx(request, HMReceiveListResp.class, null);
    }

    public static Observable<ResultDto<Void>> removeBatchReceive(String userId, String batchId) {
        // Posts batchId and userId to getLiushengVoiceDeleteUrl; neither id is checked for blank
        // or null here.
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getLiushengVoiceDeleteUrl())
                .addParam("batchId", batchId)
                .addParam("userId", userId);
        return RequestManager2.getInstance().requestRx(request, Void.class, null);
    }

    /**
     * 更新语音信息，只提交非空的字段
     */
    public static Observable<ResultDto<Void>> updateVoiceInfo(String batchId, String voiceName, String sex, String iconUrl, String receiveStatus) {
        // batchId is always sent; the other four fields are added only when non-blank. For
        // example, voiceName "Mom" with sex, iconUrl and receiveStatus null posts just batchId and
        // voiceName. A blank value therefore cannot be sent to overwrite a field.
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getLiushengVoiceUpdateUrl())
                .addParam("batchId", batchId);

        if (StringUtils.isNotBlank(voiceName)) {
            request.addParam("voiceName", voiceName);
        }
        if (StringUtils.isNotBlank(sex)) {
            request.addParam("sex", sex);
        }
        if (StringUtils.isNotBlank(receiveStatus)) {
            request.addParam("receiveStatus", receiveStatus);
        }
        if (StringUtils.isNotBlank(iconUrl)) {
            request.addParam("iconUrl", iconUrl);
        }
        return RequestManager2.getInstance().requestRx(request, Void.class, null);
    }

    public static Observable<ResultDto<ShareReport>> queryShareReport(String userId, String batchId) {
        // Uses the same data node name, info, as queryVoiceInfo, but parses the result into
        // ShareReport.
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getLiushengShareReportUrl())
                .setDataNodeName("info")
                .addParam("batchId", batchId)
                .addParam("userId", userId);
        return RequestManager2.getInstance().requestRx(request, ShareReport.class, null);
    }

    /**
     * 获取我的留声机声音详情
     */
    public static Observable<ResultDto<List<HMUserVoice>>> listVoicesByBatchIds(String userId, String[] batchIds) {
        // Gson turns the whole array into one JSON string, which is sent as a single batchIds
        // value; for example {"a1","b2"} becomes ["a1","b2"], and a null array becomes the text
        // null.
        String batchIdsJsonArr = new Gson().toJson(batchIds);
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getLiushengVoiceDetailUrl())
                .setDataNodeName("userVoices")
                .addParam("batchIds", batchIdsJsonArr)
                .addParam("userId", userId);
        Type type = new TypeToken<List<HMUserVoice>>() {
        }.getType();

        return RequestManager2.getInstance().requestRx(request, type, null);
    }

    /**
     * 上传头像，文件不存在时返回null
     *
     * @param filePath 待上传头像本地path
     * @param fileType 文件类型
     */
    public static Observable<ResultDto<UploadAvatar>> uploadAvatar(String filePath, String fileType) {
        // A blank path throws IllegalArgumentException synchronously, before any Observable
        // exists, so callers must catch it around the call rather than in onError.
        if (StringUtils.isBlank(filePath)) {
            throw new IllegalArgumentException("filePath不能为空");
        }
        File file = new File(filePath);
        // A missing file yields null instead of an error Observable, so callers must null-check
        // the return value before subscribing.
        if (!file.exists()) {
            IflyException e = new IflyException("-9999", "文件不存在");
            return null;
        }
        // The File object itself is added as the file parameter; how it is encoded for the upload
        // is up to HttpRequest.
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getAvatarUploadUrl())
                .addParam("file", file)
                .addParam("fileType", fileType);
        return RequestManager2.getInstance().requestRx(request, UploadAvatar.class, null);
    }

    /**
     * 对问题文本进行审核
     */
    public static Observable<ResultDto<List<AuditResult>>> auditTexts(List<AudioText> audioTexts, final Object tag) {
        // subscribeOn(Schedulers.single()) moves the serialization step onto that shared single
        // worker thread instead of the subscriber's thread.
        return Observable.just(audioTexts)
                .subscribeOn(Schedulers.single())
                .flatMap(new Function<List<AudioText>, ObservableSource<DTO<String>>>() {
                    @Override
                    public ObservableSource<DTO<String>> apply(List<AudioText> audioTexts) throws Exception {
                        // Any Throwable during serialization becomes a DTO built with code 9
                        // instead of an error signal, so the chain continues into the next step.
                        try {
                            return Observable.just(DTO.success(new Gson().toJson(audioTexts)));
                        } catch (Throwable throwable) {
                            return Observable.just(new DTO<String>(9));
                        }
                    }
                })
                .flatMap(new Function<DTO<String>, ObservableSource<ResultDto<List<AuditResult>>>>() {
                    @Override
                    public ObservableSource<ResultDto<List<AuditResult>>> apply(DTO<String> textJsonArrDto) throws Exception {
                        // A blank JSON string ends the chain with a ResultDto of code 9 that
                        // carries the caller's tag, and no network call is made. An empty list
                        // serializes to "[]", which is not blank, so it still reaches the server.
                        if (StringUtils.isBlank(textJsonArrDto.data)) {
                            ResultDto<List<AuditResult>> result = new ResultDto<List<AuditResult>>(9);
                            result.tag = tag;
                            return Observable.just(result);
                        }
                        String url = UrlConfig.buildUrl("/audit/text");
                        HttpRequest request = HttpRequest.create()
                                .usePost()
                                .setUrl(url)
                                .addParam("textList", textJsonArrDto.data)
                                .setDataNodeName("auditResult");

                        Type type = new TypeToken<List<AuditResult>>() {
                        }.getType();
                        // The caller's tag is passed on to requestRx, the same value placed on the
                        // short-circuit result above.
                        return RequestManager2.getInstance().requestRx(request, type, tag);
                    }
                });
    }

    /**
     * 音频文本获取接口
     */
    public static Observable<ResultDto<List<AudioText>>> listAudioTexts(Object tag) {
        // Takes no request parameters; the tag only travels with the request, and the list is read
        // from the node named audioText.
        String url = UrlConfig.buildUrl("/liusheng/audioText/list");
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(url)
                .setDataNodeName("audioText");
        Type type = new TypeToken<List<AudioText>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, tag);
    }

    /**
     * 主动分享用户声音
     */
    public static Observable<ResultDto<Void>> publishVoice(String userId, String batchId, String ttsText, Object tag) {
        String url = UrlConfig.buildUrl("/liusheng/uservoice/publish");
        // ttsText is optional here and is sent only when non-blank; cancelPublish, by contrast,
        // always adds it under the key content, even when null.
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(url)
                .addParam("userId", userId)
                .addParam("batchId", batchId)
                .setValidateResponse(true);
        if (StringUtils.isNotBlank(ttsText)) {
            request.addParam("ttsText", ttsText);
        }
        return RequestManager2.getInstance().requestRx(request, Void.class, tag);
    }

    /**
     * 主动取消分享用户声音
     */
    public static Observable<ResultDto<Void>> cancelPublish(String userId, String batchId, String ttsText, Object tag) {
        // Sends the same userId and batchId as publishVoice, but to a separate /publish/cancel
        // path built by UrlConfig.buildUrl.
        String url = UrlConfig.buildUrl("/liusheng/uservoice/publish/cancel");
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(url)
                .addParam("userId", userId)
                .addParam("batchId", batchId)
                .addParam("content", ttsText)
                .setValidateResponse(true);
        return RequestManager2.getInstance().requestRx(request, Void.class, tag);
    }

    /**
     * 查询留声机信息，结果通过回调返回
     */
    public static void queryVoiceInfo(final ResultCallback<Info> callback) {

        // The ActionCallback set here receives either the parsed Info or an IflyException and
        // relays it to the caller's ResultCallback. The request is sent by enqueueRequest below,
        // not through an Observable.
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getLiushengInfoUrl())
                .setValidateResponse(true)
                .setDataNodeName("info")
                .setCallback(new ActionCallback<Info>() {
                    @Override
                    public void onResponse(Info info) {
                        handleInfo(info);
                    }

                    private void handleInfo(Info info) {
                        Logging.d("KeepVoiceApi", "queryVoiceInfo() request success, info = " + info);
                        // A null callback is allowed; the result is then only logged. The failure
                        // path below follows the same rule.
                        if (callback != null) {
                            callback.onSuccess(info);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        Logging.d("KeepVoiceApi", "queryVoiceInfo() request fail, e = " + e);
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });

        // This call must come after setCallback, because the callback is attached to the request
        // object being enqueued.
        RequestManager2.getInstance().enqueueRequest(request);
    }


    /**
     * Caller-side listener for queryVoiceInfo: onSuccess relays ActionCallback.onResponse, and
     * onError relays onFailure.
     */
    public interface ResultCallback<T> {
        void onSuccess(T responseData);

        void onError(IflyException error);
    }
}
