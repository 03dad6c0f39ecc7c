/*
 * Checks a list of permissions, asks for any not yet granted, and hands the final status of every
 * listed permission to a PermissionCallback. start runs checkPermissions, which records each
 * permission's current status in permissionResults. If all are granted it reports at once;
 * otherwise it starts a request tagged with requestTime. onEventMainThread then copies the
 * statuses from the matching result event into permissionResults and reports. handleResult is the
 * exit path on both routes: it calls the callback and then destroy, which unregisters from the
 * event bus.
 */
package com.alnedex.hmreader.common.permission;

import android.content.Context;

import com.iflytek.ys.core.util.common.ArrayUtils;
import com.iflytek.ys.core.util.log.Logging;
import com.alnedex.hmreader.common.permission.interceptor.AbstractPermissionInterceptor;
import com.alnedex.hmreader.common.permission.interceptor.PermissionCallback;
import com.alnedex.hmreader.common.permission.model.PermissionRequestResult;
import com.alnedex.hmreader.common.permission.model.PermissionResult;
import com.alnedex.hmreader.common.permission.model.PermissionStatus;
import com.alnedex.hmreader.common.permission.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BasePermissionInterceptor extends AbstractPermissionInterceptor {
    private final String tag = "BasePermissionInterceptor";
    private Context context;
    private List<String> permissions;
    private PermissionCallback callback;
    /**
     * Keyed by permission name, so a permission listed twice yields one result; the map's values
     * are what the callback receives.
     */
    private ConcurrentHashMap<String, PermissionResult> permissionResults;
    // also used as the request code that result events are matched against
    private long requestTime;

    public BasePermissionInterceptor(Context context, List<String> permissions, PermissionCallback callback) {
        this.context = context;
        this.permissions = permissions;
        this.callback = callback;
        this.permissionResults = new ConcurrentHashMap<>();
    }

    /**
     * When context is null or the list is empty, neither the callback nor destroy is reached.
     */
    private void checkPermissions() {
        Logging.d(tag, "start");
        if (context != null && !ArrayUtils.isEmpty(permissions)) {
            ArrayList<String> deniedList = new ArrayList<>();
            for (String permission : permissions) {
                PermissionStatus status = PermissionUtils.getPermissionStatus(context, permission);
                PermissionResult result = new PermissionResult();
                result.setAction(permission);
                result.setStatus(status);
                permissionResults.put(permission, result);
                Logging.d(tag, "start | permission = " + permission + ", status = " + status);
                // Any status other than granted, including denied and unrationale, puts the
                // permission in the request.
                if (status != PermissionStatus.granted) {
                    deniedList.add(permission);
                }
            }
            if (!ArrayUtils.isEmpty(deniedList)) {
                Logging.d(tag, "start | deniedList is not empty, start request permissions");
                requestPermissions(deniedList);
            } else {
                handleResult();
            }
        } else {
            Logging.d(tag, "start | context or permissions is null");
        }
    }


    private void requestPermissions(ArrayList<String> deniedList) {
        Logging.d(tag, "startRequestPermission");
        if (!ArrayUtils.isEmpty(deniedList)) {
            registerEventBus();
            // Stamped just before the request starts; onEventMainThread drops any event whose
            // request code differs, so results meant for other interceptors on the same bus are
            // ignored.
            requestTime = System.currentTimeMillis();
            PermissionUtils.startPermissionRequest(context, deniedList, requestTime);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PermissionRequestResult result) {
        Logging.d(tag, "onEventMainThread");
        if (!isEventValid(result)) {
            Logging.d(tag, "onEventMainThread | event is invalid-->return");
            return;
        }
        // An empty result list still finishes the request, reporting the statuses recorded before
        // asking.
        List<PermissionResult> permissions = result.getPermissions();
        if (ArrayUtils.isEmpty(permissions)) {
            Logging.d(tag, "isEventValid | event's permissions or grantResults is null");
            handleResult();
        } else {
            for (PermissionResult item : permissions) {
                String action = item.getAction();
                // Actions that were not in the original list are ignored; listed permissions
                // absent from the event keep their pre-request status.
                PermissionResult targetResult = permissionResults.get(action);
                if (targetResult != null) {
                    targetResult.setStatus(item.getStatus());
                }
            }
            handleResult();
        }

    }

    /**
     * Valid only for a non-null event whose request code equals requestTime, which stays 0 until a
     * request has been started.
     */
    private boolean isEventValid(PermissionRequestResult event) {
        boolean result = false;
        if (event != null) {
            if (requestTime != event.getRequestCode()) {
                Logging.d(tag, "isEventValid | it's not my request");
            } else {
                result = true;
            }
        }
        return result;
    }

    private void handleResult() {
        Logging.d(tag, "handleResult");
        if (callback != null) {
            // Copied out of the map, whose iteration order need not match the order in which the
            // permissions were listed.
            ArrayList<PermissionResult> results = new ArrayList<>(permissionResults.values());
            callback.onResult(results);
        }
        // Runs after the callback on every path through handleResult, so the interceptor stops
        // receiving events once it has reported.
        destroy();
    }


    /**
     * Invoked by PermissionManager right after init has registered this interceptor on the event
     * bus.
     */
    @Override
    public void start() {
        checkPermissions();
    }


}
