/*
 * Builds reactive requests for an app-update check, a document-info lookup and a guide-page URL
 * lookup, each returning an Observable of ResultDto from RequestManager2 with the caller's tag
 * attached. The guide-page chain reads ROM info through RomUtils on the io scheduler and adds
 * Build fields to it. It then turns the map into a JSON string and posts that string as one
 * "params" value. Finally it unwraps the returned GuideConfigData into a ResultDto<String> that
 * carries only the page URL.
 */
package com.alnedex.hmreader.app.biz.update.repository.remote;

import android.os.Build;
import android.support.annotation.Keep;

import com.iflytek.lab.util.RomUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.domain.DocInfo;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppApi {
    /**
     * GET to the update URL with response validation turned on; UpdateMsg.class sets the data type
     * of the returned ResultDto.
     */
    public static Observable<ResultDto<UpdateMsg>> checkAppUpdate(Object tag) {
        HttpRequest appUpdateRequest = HttpRequest.create().useGet()
                .setUrl(UrlConfig.getAppUpdateUrl())
                .setValidateResponse(true);
        return RequestManager2.getInstance().requestRx(appUpdateRequest, UpdateMsg.class, tag);
    }

    /**
     * The id is sent as the "doced" query parameter; unlike checkAppUpdate, no response validation
     * flag is set.
     */
    public static Observable<ResultDto<DocInfo>> queryDocedInfo(int doced, Object tag) {
        HttpRequest query = HttpRequest.create().useGet()
                .setUrl(UrlConfig.getRuleFileUrl())
                .addParam("doced", doced);
        return RequestManager2.getInstance().requestRx(query, DocInfo.class, tag);
    }

    /**
     * 获取设备基本信息
     */
    private static void fillDeviceInfo(Map<String, String> romInfo) {
        // Writes into the caller's map in place, replacing any entry with the same key. Keys are
        // upper case here, but toJsonString lower-cases them, so "VERSION.SDK_INT" is sent as
        // "version.sdk_int".
        romInfo.put("ID", Build.ID);
        romInfo.put("DISPLAY", Build.DISPLAY);
        romInfo.put("PRODUCT", Build.PRODUCT);
        romInfo.put("DEVICE", Build.DEVICE);
        romInfo.put("BOARD", Build.BOARD);
        romInfo.put("MANUFACTURER", Build.MANUFACTURER);
        romInfo.put("BRAND", Build.BRAND);
        romInfo.put("MODEL", Build.MODEL);
        romInfo.put("HARDWARE", Build.HARDWARE);
        romInfo.put("VERSION.RELEASE", Build.VERSION.RELEASE);
        romInfo.put("VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * Entries with a blank key or a blank value are dropped, and keys are lower-cased, so
     * {"MODEL":"X","ID":""} becomes {"model":"X"}. Two keys that differ only in case end up under
     * one JSON name, and the one iterated last wins. An empty map gives "{}".
     */
    private static String toJsonString(Map<String, String> map) {
        JSONObject object = new JSONObject();
        for (String key : map.keySet()) {
            if (StringUtils.isBlank(key))
                continue;
            String value = map.get(key);
            if (!StringUtils.isBlank(value)) {
                try {
                    // If put throws, that entry is simply left out and the loop goes on.
                    object.put(key.toLowerCase(), value);
                } catch (JSONException e) {

                }
            }
        }
        return object.toString();
    }

    @Keep
    public static class GuideConfigData {
        public String pageUrl;
    }

    /**
     * The tag is final because the anonymous functions capture it, and it is set again on the
     * final ResultDto.
     */
    public static Observable<ResultDto<String>> queryGuidePageUrl(final Object tag) {
        return RomUtils.queryRomInfo()
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Map<String, String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Map<String, String> romInfo) throws Exception {
                        //附加上设备基本信息
                        fillDeviceInfo(romInfo);
                        // The whole device description travels as a single JSON string, not as
                        // separate parameters.
                        String infoStr = toJsonString(romInfo);
                        return Observable.just(infoStr);
                    }

                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<ResultDto<GuideConfigData>>>() {
                    @Override
                    public ObservableSource<ResultDto<GuideConfigData>> apply(String params) throws Exception {
                        HttpRequest guideConfigQuery = HttpRequest.create().usePost()
                                .setUrl(UrlConfig.getWhitelistGuideUrl())
                                .addParam("params", params);
                        return RequestManager2.getInstance().requestRx(guideConfigQuery, GuideConfigData.class, tag);
                    }
                })
                .flatMap(new Function<ResultDto<GuideConfigData>, ObservableSource<ResultDto<String>>>() {
                    @Override
                    public ObservableSource<ResultDto<String>> apply(ResultDto<GuideConfigData> result) throws Exception {
                        // Both branches copy the status fields and the caller's tag. Only the
                        // success branch reads pageUrl from the decoded data.
                        if (result.success()) {
                            ResultDto<String> target = new ResultDto<>(result.errorType);
                            target.httpCode = result.httpCode;
                            target.returnCode = result.returnCode;
                            target.message = result.message;
                            target.exp = result.exp;
                            target.tag = tag;
                            target.data = result.data.pageUrl;
                            target.rawBody = result.rawBody;
                            return Observable.just(target);
                        } else {
                            // On failure, data is never set, so callers must check success before
                            // reading it.
                            ResultDto<String> target = new ResultDto<>(result.errorType);
                            target.httpCode = result.httpCode;
                            target.returnCode = result.returnCode;
                            target.message = result.message;
                            target.exp = result.exp;
                            target.tag = tag;
                            target.rawBody = result.rawBody;
                            return Observable.just(target);
                        }
                    }
                });
    }
}
