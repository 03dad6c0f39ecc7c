/*
 * Hosts the runtime permission dialog for a list of permissions passed in intent extras and posts
 * the resulting statuses as a PermissionRequestResult on the OTHER event bus. onCreate finishes at
 * once below API 23 or when the list is missing; otherwise only the permissions not yet granted
 * are requested. When none are missing or the platform returns the answer, notifyResult reads
 * every listed permission's current status and posts it tagged with the request code from the
 * intent, and the activity finishes. onDestroy posts again only if that has not happened.
 */
package com.alnedex.hmreader.common.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.ys.core.util.common.ArrayUtils;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.ApiVersionUtils;
import com.alnedex.hmreader.common.permission.model.PermissionRequestResult;
import com.alnedex.hmreader.common.permission.model.PermissionResult;
import com.alnedex.hmreader.common.permission.model.PermissionStatus;
import com.alnedex.hmreader.common.permission.util.PermissionUtils;

import java.util.ArrayList;

public class RequestPermissionActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "extra_permissions";
    public static final String EXTRA_PERMISSION_REQUEST_CODE = "extra_permission_request_code";
    private ArrayList<String> permissions;
    private long requestCode;
    /**
     * Set by notifyResult so that onDestroy does not post a second result after a normal finish.
     */
    private volatile boolean notified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.d("RequestPermissionActivity", "onCreate | threadId = " + Thread.currentThread().getId());
        if (!ApiVersionUtils.hasM()) {
            finish();
        } else {
            if (!parseIntent(getIntent())) {
                finish();
            } else {
                requestMissingPermissions();
            }
        }
    }

    private boolean parseIntent(Intent intent) {
        boolean result = false;
        if (intent != null) {
            permissions = intent.getStringArrayListExtra(EXTRA_PERMISSIONS);
            // A missing extra reads as 0, which later suppresses posting the result.
            requestCode = intent.getLongExtra(EXTRA_PERMISSION_REQUEST_CODE, 0);
            if (!ArrayUtils.isEmpty(permissions)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logging.d("RequestPermissionActivity", "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Logging.d("RequestPermissionActivity", "onResume");
        super.onResume();
    }

    @TargetApi(23)
    private void requestMissingPermissions() {
        ArrayList<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            // Checking again here means permissions granted since the caller looked are not
            // requested again.
            if (PermissionUtils.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        // With nothing to request, the result is posted and the activity closes without showing a
        // dialog.
        if (ArrayUtils.isEmpty(deniedList)) {
            notifyResult();
            finish();
        } else {
            if (ApiVersionUtils.hasM()) {
                // 101 is the code onRequestPermissionsResult matches to know the answer belongs to
                // this request.
                requestPermissions(deniedList.toArray(new String[deniedList.size()]), 101);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logging.d("RequestPermissionActivity", "onRequestPermissionsResult ");
        // grantResults is not read; notifyResult asks for each permission's status afresh instead.
        switch (requestCode) {
            case 101:
                notifyResult();
                finish();
                break;
        }
    }

    private void notifyResult() {
        if (!ArrayUtils.isEmpty(permissions)) {
            notified = true;
            Logging.d("RequestPermissionActivity", "notifyResult");
            ArrayList<PermissionResult> results = new ArrayList<>();
            for (String permission : permissions) {
                // Statuses cover the whole requested list, including permissions that were already
                // granted before the dialog.
                PermissionStatus status = PermissionUtils.getPermissionStatus(this, permission);
                PermissionResult result = new PermissionResult();
                result.setAction(permission);
                result.setStatus(status);
                results.add(result);
            }
            // A request code of 0 means none was supplied, and then nothing is posted.
            if (requestCode != 0) {
                PermissionRequestResult requestResult = new PermissionRequestResult(requestCode, results);
                EventBusManager.getEventBus(EventType.OTHER).post(requestResult);
            }
        }
    }


    @Override
    protected void onDestroy() {
        Logging.d("RequestPermissionActivity", "onDestroy | threadId = " + Thread.currentThread().getId());
        if (!notified) {
            // no result has been sent yet
            notifyResult();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logging.d("RequestPermissionActivity", "onStop");
    }
}
