/*
 * Asks for the camera permission through PermissionRequester and sorts the outcome into an
 * all-granted or a denied callback. The single permission is queued as a request; when its results
 * arrive, each entry is grouped by status, and ResultCallback hears either onAllGranted with every
 * result or onDenied with the grouped lists.
 */
package com.alnedex.hmreader.common.permission;

import android.content.Context;

import com.iflytek.ys.core.util.common.ArrayUtils;
import com.iflytek.ys.core.util.log.Logging;
import com.alnedex.hmreader.common.permission.interceptor.PermissionCallback;
import com.alnedex.hmreader.common.permission.model.PermissionResult;
import com.alnedex.hmreader.common.permission.model.PermissionStatus;

import java.util.ArrayList;
import java.util.List;

public class CameraPermissionHelper {

    /**
     * Exactly one of these is called for each non-empty result list; in onDenied either list may
     * be null when no result had that status.
     */
    public interface ResultCallback{
        void onAllGranted(List<PermissionResult> results);
        void onDenied(List<PermissionResult> deniedResults, List<PermissionResult> unrationaleResults);
    }

    public static void requestCameraPermission(Context context, final ResultCallback callback) {
        Logging.d("CameraPermissionHelper","request | threadId = " + Thread.currentThread().getId());
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.CAMERA");
        PermissionRequester.request(context, permissions, new PermissionCallback() {
            @Override
            public void onResult(List<PermissionResult> results) {
                Logging.d("CameraPermissionHelper","request.onRequestPermissionsResult | threadId = " + Thread.currentThread().getId());
                // A null or empty result list triggers neither callback method.
                if(!ArrayUtils.isEmpty(results)){
                    List<PermissionResult> deniedList = null;
                    List<PermissionResult> unrationaleList = null;
                    // Statuses other than unrationale and denied are not collected, so they count
                    // toward onAllGranted.
                    for(PermissionResult result : results){
                        if(result.getStatus() == PermissionStatus.unrationale){
                            if(unrationaleList == null){
                                unrationaleList = new ArrayList<>();
                            }
                            unrationaleList.add(result);
                        }else if(result.getStatus() == PermissionStatus.denied){
                            if(deniedList == null){
                                deniedList = new ArrayList<>();
                            }
                            deniedList.add(result);
                        }
                    }
                    if(ArrayUtils.isEmpty(unrationaleList) && ArrayUtils.isEmpty(deniedList)){
                        if(callback != null){
                            callback.onAllGranted(results);
                        }
                    }else{
                        if(callback != null){
                            callback.onDenied(deniedList, unrationaleList);
                        }
                    }
                }

            }
        });
    }
}
