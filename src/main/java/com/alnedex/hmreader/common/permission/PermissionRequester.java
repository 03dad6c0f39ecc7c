/*
 * Static entry point that wraps each request in a BasePermissionInterceptor and queues it on the
 * one shared PermissionManager created by initialize.
 */
package com.alnedex.hmreader.common.permission;

import android.content.Context;

import com.alnedex.hmreader.common.permission.interceptor.PermissionCallback;
import com.alnedex.hmreader.common.permission.manager.PermissionManager;

import java.util.List;

public final class PermissionRequester {
    private static PermissionManager manager;


    /**
     * Creates the manager only on the first call; later calls keep the context given first.
     */
    public static void initialize(Context context){
        if(manager == null){
            synchronized (PermissionRequester.class){
                if(manager == null){
                    manager = new PermissionManager(context);
                }
            }
        }
    }

    public static void request(Context context, List<String> permissions, PermissionCallback callback){
        final BasePermissionInterceptor interceptor = new BasePermissionInterceptor(context, permissions, callback);
        // Until initialize has run, the request is not queued and its callback is never called.
        if(manager != null){
            manager.addRequest(interceptor);
        }
    }
}
