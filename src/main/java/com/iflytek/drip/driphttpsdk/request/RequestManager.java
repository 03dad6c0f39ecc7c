/*
 * Keeps a process-wide registry of requests grouped by tag, so they can be cancelled as a group,
 * one at a time, or all together. Requests add themselves when executed with a non-null tag.
 * Cancelling by tag or cancelling all drops the entries, while cancelling a single request removes
 * only that request from its tag list.
 */
package com.iflytek.drip.driphttpsdk.request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * http 请求管理类，用于管理HTTP请求的Request类
 */
public class RequestManager {

    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static RequestManager mInstance;

    //按tag缓存的请求列表
    public ConcurrentHashMap<String, CopyOnWriteArrayList<Request>> mCachedRequest = new ConcurrentHashMap<>();

    public static RequestManager getInstance(){
        if(mInstance == null){
            mInstance = new RequestManager();
        }
        return mInstance;
    }

    private RequestManager(){

    }

    /**
     * 添加请求到缓存列表, 如若请求存在tag标志
     * @param request 请求
     */
    public void cacheRequestIfNeed(Request request) {
        if (request.getTag() != null) {
            // A new list is created only for a tag not seen yet; later requests with the same tag
            // join that list, and requests with a null tag are never tracked.
            if (!mCachedRequest.containsKey(request.getTag())) {
                CopyOnWriteArrayList<Request> requests = new CopyOnWriteArrayList<>();
                mCachedRequest.put(request.getTag(), requests);
            }
            mCachedRequest.get(request.getTag()).add(request);
        }
    }

    /**
     * 根据tag取消相应的请求，并将其从缓存中移除
     * @param tag 请求标识
     */
    public void cancelRequestsByTag(String tag) {
        // Null, empty, whitespace-only and unknown tags are ignored. The whole list is removed
        // before cancelling, so requests that are already complete or cancelled are dropped
        // without a second cancel.
        if (tag != null && !"".equals(tag.trim()) && mCachedRequest.containsKey(tag)) {
            CopyOnWriteArrayList<Request> requests = mCachedRequest.remove(tag); //从缓存列表中简单地取出
            for (Request request : requests) {
                if (!request.isCompleted() && !request.isCancelled()) { //如果请求没被完成且没被取消
                    request.cancel();
                }
            }
        }
    }

    /**
     * 根据Request自身取消请求
     * @param request 请求
     */
    public void cancelRequest(Request request) {
        if (request != null) {
            // Cancels unconditionally, even if the request has completed, then detaches it from
            // its tag list; the tag key stays even if its list becomes empty.
            request.cancel();
            removeSingleRequest(request);
        }
    }

    /**
     * 将Request从缓存队列中移除, 依据为Request中设置的tag
     * @param request 请求
     */
    public void removeSingleRequest(Request request) {
        String tag = request.getTag();
        if (tag != null && mCachedRequest.containsKey(tag)) {
            CopyOnWriteArrayList<Request> requests = mCachedRequest.get(tag);
            if (request != null) {
                requests.remove(request);
            }
        }
    }

    /**
     * 取消所有的请求任务
     */
    public void cancelAll() {
        //遍历所有的Map
        for (Map.Entry<String, CopyOnWriteArrayList<Request>> next : mCachedRequest.entrySet()) {
            for (Request request : next.getValue()) {
                //如果请求没被完成且没被取消，那么就手动执行其注册的取消方法
                if (!request.isCompleted() && !request.isCancelled()) {
                    request.cancel();
                }
            }
        }
        // Cleared after the loops, so every tag entry is gone, including those whose requests had
        // already finished.
        mCachedRequest.clear();
    }
}
