package com.iflytek.ys.core.http.factory;

import com.iflytek.ys.core.http.impl.HttpDownloadImpl;
import com.iflytek.ys.core.http.impl.HttpSimpleRequestImpl;
import com.iflytek.ys.core.http.interfaces.HttpContext;
import com.iflytek.ys.core.http.interfaces.HttpDownload;
import com.iflytek.ys.core.http.interfaces.HttpSimpleRequest;

/**
 * 用户使用网络请求的工厂，通过该工厂获取实现了接口的实例
 * 
 */
public class HttpRequestFactory {
    /**
     * 该方法获取一个简单请求的实例，该方法不需要当前请求id参数
     * @param requestId 请求类型id
     * @param context 请求context
     * @return HttpSimpleRequest 接口实例
     */
    public static HttpSimpleRequest newSimpleRequestInstance(int requestId,HttpContext context){        
        // Uses the constructor without a request id, unlike the overloads below.
        return new HttpSimpleRequestImpl(requestId, context);
    }
    
    /**
     * 获取一个简单请求的实例
     * @param requestId 请求id
     * @param context 请求context
     * @return HttpSimpleRequest 接口实例
     */
    public static HttpSimpleRequest newSimpleRequestInstance(long request_id,int requestId,HttpContext context){        
        // Same as the four-argument overload with isNeedXmlSign fixed to true.
        return new HttpSimpleRequestImpl(request_id, requestId, context,true);
    }
    
    /**
     * 获取一个简单请求的实例，该方法需要一个是否需要加签的参数
     * @param requestId 请求类型id
     * @param context 请求的context
     * @param isNeedXmlSign 是否需要加签
     * @return HttpSimpleRequest 接口实例
     */
    public static HttpSimpleRequest newSimpleRequestInstance(long request_id,int requestId,HttpContext context,boolean isNeedXmlSign){
        // request_id identifies this request; requestId is the request type id.
        return new HttpSimpleRequestImpl(request_id, requestId, context, isNeedXmlSign);
    }
    
    /**
     * 获取一个下载请求的实例
     * @param request_id 当前请求id
     * @param request_code 请求类型码
     * @param context 请求的context
     * @return HttpDownload 接口实例
     */
    public static HttpDownload newDownloadRequestInstance(long request_id,int request_code,HttpContext context){
        // request_code is the request type code, the same role as requestId in the simple
        // requests.
        return new HttpDownloadImpl(request_id,request_code,context);
    }
}
