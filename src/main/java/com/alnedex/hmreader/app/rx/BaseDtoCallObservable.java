/*
 * Defines the shared result handling for an OkHttp call exposed as an RxJava Observable that emits
 * exactly one ResultDto per response or failure. Subclasses start the call, then feed its failure
 * or response into emitFailure or emitResponse, which read the protected call to skip emission
 * once it is canceled. A 2xx body is parsed either by the supplied AbstractParser or by Gson, with
 * the return code, message and data located by the configured keys. Each outcome is tagged with
 * the stored tag, completed, and reported to an optional CallTracer.
 */
package com.alnedex.hmreader.app.rx;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.net.CallTracer;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseDtoCallObservable<T> extends Observable<ResultDto<T>> {

    /**
     * Subclasses start this call and check it for cancellation, so it is shared between the
     * subscription and the emit paths.
     */
    protected Call call;
    private String returnCodeKey, dataKey, messageKey;
    private Type type;
    private AbstractParser<T> parser;
    private CallTracer callTracer;
    private Object tag;

    public BaseDtoCallObservable(Call call, String returnCodeKey, String messageKey, String dataKey, Type type,AbstractParser<T> parser) {
        this.call = call;
        this.dataKey = dataKey;
        this.returnCodeKey = returnCodeKey;
        this.messageKey = messageKey;
        this.type = type;
        this.parser = parser;
        // The check runs after the fields are assigned, so a null call still fails construction
        // with a NullPointerException.
        if (call == null)
            throw new NullPointerException("CallEnqueueObservable: call == null");
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    protected void traceStart() {
        if (callTracer != null) {
            callTracer.onStart();
        }
    }

    public BaseDtoCallObservable<T> setCallTracer(CallTracer callTracer) {
        this.callTracer = callTracer;
        return this;
    }

    /**
     * Produces a result with errorType 1 carrying the throwable and business error "-9999". Unlike
     * the response path, the tracer is notified before the observer.
     */
    protected void emitFailure(Call call, Throwable t, Observer<? super ResultDto<T>> emitter) {
        // Nothing is emitted once call.isCanceled() reports true, so observers get no result after that
        // point.
        if (!call.isCanceled()) {
            if (callTracer != null) {
                callTracer.onFailure();
                callTracer.onFinish();
            }
            ResultDto<T> resultDto = new RxResult<>(1);
            resultDto.setExp(t).setBusiError("-9999", "网络访问异常");
            resultDto.tag = tag;
            emitter.onNext(resultDto);
            emitter.onComplete();
        }
    }

    /**
     * Error types set here: 0 for a parsed 2xx body whose return code is "0000", 3 for a 2xx body
     * with any other code or one that fails to read or parse, and 2 for any non-2xx status.
     * Example: HTTP 404 yields errorType 2 with httpCode 404.
     */
    protected void emitResponse(Call call, Response response, Observer<? super ResultDto<T>> emitter) {
        if (!call.isCanceled()) {
            int httpCode = response.code();
            //>>>>>>>>>>>>>>>服务器返回数据tcp链接。正常返回数据
            if (httpCode >= 200 && httpCode < 300) {
                ResultDto<T> resultDto = null;
                try {
                    // OkHttp's string() consumes the body, so it is read once and the same text is
                    // passed to whichever parser runs.
                    String responseBody = response.body().string();
                    Logging.d("BaseDtoCallObservable", "服务器返回数据(OkHttpLog)：" + responseBody);
                    resultDto = new RxResult<>(0);
                    // A parser given at construction takes priority; Gson and the reflective type
                    // are used only when it is null.
                    if(parser != null){
                        parseWithParser(resultDto,responseBody,parser);
                    }else{
                        parseWithGson(resultDto,responseBody);
                    }

                    if (!"0000".equals(resultDto.returnCode)) {// 失败
                        resultDto.setErrorType(3);
                    }
                } catch (Throwable e) {
                    if (!call.isCanceled()) {
                        ResultDto<T> resultDto2 = new RxResult<>(3);
                        resultDto2.setBusiError("-9999", "网络访问异常").setExp(e);
                        resultDto2.tag = tag;
                        emitter.onNext(resultDto2);
                        emitter.onComplete();
                        if (callTracer != null) {
                            callTracer.onFailure();
                            callTracer.onFinish();
                        }
                    }
                    // Returning here keeps the success emission below from running with a
                    // half-filled resultDto.
                    return;
                }
                if (!call.isCanceled()) {
                    resultDto.tag = tag;
                    emitter.onNext(resultDto);
                    emitter.onComplete();
                    if (callTracer != null) {
                        callTracer.onResponse(resultDto);
                        callTracer.onFinish();
                    }
                }
            } else {
                Logging.e("BaseDtoCallObservable", "服务端返回错误(OkHttpLog)： " + httpCode);
                ResultDto<T> resultDto = new RxResult<>(2);
                resultDto.setHttpCode(httpCode).setBusiError("-9999", "网络访问异常");
                resultDto.tag = tag;
                // Only this branch closes the response explicitly, since the body is never read
                // here.
                response.close();
                emitter.onNext(resultDto);
                emitter.onComplete();
                if (callTracer != null) {
                    callTracer.onFailure();
                    callTracer.onFinish();
                }
            }
        }
    }

    /**
     * Fills returnCode, message and rawBody first, so even a Void type or a failed return code
     * leaves them set. Data is parsed only when the code is "0000". Missing keys give empty
     * strings through optString.
     */
    private T parseWithParser(ResultDto<T> resultDto, String responseBody, AbstractParser<T> parser) throws Exception{
        JSONObject jsonObject = new JSONObject(responseBody);
        resultDto.returnCode = jsonObject.optString(returnCodeKey);
        resultDto.message = jsonObject.optString(messageKey);
        resultDto.rawBody = responseBody;
        if(type == Void.class ){
            return null;
        }
        JSONObject dataObj = null;
        // A non-"0000" code skips data parsing entirely, leaving data null.
        if(!"0000".equals(resultDto.returnCode)){
            resultDto.errorType = 3;
        }else if (type instanceof ParameterizedType) {// List
            JSONArray dataJsonArray;
            if(!TextUtils.isEmpty(dataKey)){
                if (TextUtils.equals("data", dataKey)) {
                    dataJsonArray = jsonObject.optJSONArray(dataKey);
                } else {
                    dataJsonArray = jsonObject.optJSONObject("data").optJSONArray(dataKey);
                }
            }else{
                dataJsonArray = jsonObject.optJSONArray("data");
            }
            resultDto.data = parser.parseList(dataJsonArray);
        }else{
            // For a single object, a custom key is looked up inside "data" when "data" exists,
            // otherwise at the top level. For example, dataKey "book" reads {"data":{"book":{}}}
            // or {"book":{}}.
            if(!TextUtils.isEmpty(dataKey)){// 是否有自定义DataKey
                if("data".equals(dataKey)){//默认无需处理
                    dataObj = jsonObject.optJSONObject(dataKey);
                }else{
                    dataObj = jsonObject.optJSONObject("data");//检测下是否有data项
                    if (dataObj == null) {
                        dataObj = jsonObject.optJSONObject(dataKey);
                    } else {
                        dataObj = dataObj.optJSONObject(dataKey);
                    }
                }
            }else{
                dataObj = jsonObject.optJSONObject("data");
            }
            resultDto.data = parser.parse(dataObj);
        }
        resultDto.message = jsonObject.optString(messageKey);
        resultDto.rawBody = responseBody;
        return resultDto.data;
    }

    /**
     * Gson parsing runs only when a "data" object exists, or a "data" array for a list with data
     * key "data". Otherwise data stays null.
     */
    private T parseWithGson(ResultDto<T> resultDto, String responseBody) throws Exception{
        T t = null;
        JSONObject jsonObject = new JSONObject(responseBody);
        JSONObject dataObj;
        resultDto.returnCode = jsonObject.optString(returnCodeKey);
        resultDto.message = jsonObject.optString(messageKey);
        resultDto.rawBody = responseBody;
        if (type == Void.class) {
            return null;
        }
        dataObj = jsonObject.optJSONObject("data");
        // A top-level array is taken only for a list type whose dataKey is exactly "data". Any
        // other list key is read from inside the "data" object.
        JSONArray dataArray = type instanceof ParameterizedType && "data".equals(dataKey) ? jsonObject.optJSONArray("data") : null;
        if (dataObj != null || dataArray != null) {
            String jsonString = "";
            // In the list case with a non-"data" key, dataArray is null, so the non-null dataObj
            // supplies the array. If the key is absent there, toString throws and emitResponse
            // reports errorType 3.
            if (type instanceof ParameterizedType) {// List
                jsonString = (dataArray != null ? dataArray : dataObj.optJSONArray(dataKey)).toString();
            } else {
                String key = dataKey;
                if (StringUtils.isBlank(key)) {
                    key = "data";
                }
                if ("data".equals(key)) {
                    jsonString = dataObj.toString();
                } else {
                    // The opposite lookup order to parseWithParser: a top-level object under the
                    // key wins, and the one nested in "data" is used only when the top level has
                    // none.
                    JSONObject secondObj = jsonObject.optJSONObject(key);
                    if (secondObj == null) {
                        try {
                            secondObj = dataObj.optJSONObject(key);
                        } catch (Throwable e) {
                            return t;
                        }
                        // When neither location holds the key, jsonString stays empty and is still
                        // passed to Gson below.
                        if (secondObj == null) {
                        } else {
                            jsonString = secondObj.toString();
                        }
                    } else {
                        jsonString = secondObj.toString();
                    }
                }
            }
            // Unlike parseWithParser, Gson parses the data here before the return code is checked,
            // so data can be set even on an errorType 3 result.
            t = new Gson().fromJson(jsonString, type);
            // 此后rawBody只保存data部分
            responseBody = jsonString;
        }

        // When no "data" object or array was found, t is still null and rawBody keeps the full
        // response text.
        resultDto.data = t;
        resultDto.returnCode = jsonObject.optString(returnCodeKey);
        if (!"0000".equals(resultDto.returnCode)) {// 失败
            resultDto.errorType = 3;
        }
        resultDto.message = jsonObject.optString(messageKey);
        resultDto.rawBody = responseBody;
        return t;
    }
}
