/*
 * Asks for the camera permission through PermissionRequester under Robolectric. The request starts
 * RequestPermissionActivity; openRequestScreen takes that started intent and builds the activity
 * from it. Each test then sets the shadow permission state, calls onRequestPermissionsResult with
 * request code 101 itself, and idles the main looper so the callback runs. initialize is called
 * before any request in both tests.
 */
package com.alnedex.hmreader.common.permission;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alnedex.hmreader.common.permission.interceptor.PermissionCallback;
import com.alnedex.hmreader.common.permission.model.PermissionResult;
import com.alnedex.hmreader.common.permission.model.PermissionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A runtime permission asked for through PermissionRequester: the request screen opens and its
 * answer comes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Idling first lets an activity start posted to the main looper happen before it is looked
     * for.
     */
    private RequestPermissionActivity openRequestScreen(Application app) {
        ShadowLooper.idleMainLooper();
        // The next started activity must be the request screen; any earlier unrelated start would
        // fail the assert.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the started intent.
        return Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
    }

    @Test
    public void grantedPermissionIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionRequester.initialize(app);
        // A one-element array so the callback can write to it; null means no answer yet.
        final List<PermissionResult>[] answer = new List[1];
        PermissionRequester.request(app, Collections.singletonList(CAMERA), new PermissionCallback() {
            @Override
            public void onResult(List<PermissionResult> results) {
                answer[0] = results;
            }
        });
        RequestPermissionActivity screen = openRequestScreen(app);
        // Nothing is reported while the screen waits for the system's answer.
        assertNull(answer[0]);

        // Granting in the shadow keeps a later permission check consistent with the granted result
        // passed in.
        Shadows.shadowOf(app).grantPermissions(CAMERA);
        screen.onRequestPermissionsResult(101, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        // One result for the one permission asked.
        assertEquals(1, answer[0].size());
        assertEquals(CAMERA, answer[0].get(0).getAction());
        assertEquals(PermissionStatus.granted, answer[0].get(0).getStatus());
    }

    @Test
    public void refusalReachesTheCameraHelperAsDenied() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionRequester.initialize(app);
        // Two slots: the denied list and the list the callback names unrationale.
        final List<PermissionResult>[] refused = new List[2];
        CameraPermissionHelper.requestCameraPermission(app, new CameraPermissionHelper.ResultCallback() {
            @Override
            public void onAllGranted(List<PermissionResult> results) {
            }

            @Override
            public void onDenied(List<PermissionResult> deniedResults, List<PermissionResult> unrationaleResults) {
                refused[0] = deniedResults;
                refused[1] = unrationaleResults;
            }
        });
        RequestPermissionActivity screen = openRequestScreen(app);
        Shadows.shadowOf(app).denyPermissions(CAMERA);
        screen.onRequestPermissionsResult(101, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        // The test does not fix which list CAMERA lands in, so it counts both, a null list as
        // zero; the total must be 1.
        int count = (refused[0] == null ? 0 : refused[0].size()) + (refused[1] == null ? 0 : refused[1].size());
        assertEquals(1, count);
    }
}
