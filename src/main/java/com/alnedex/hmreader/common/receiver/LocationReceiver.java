/*
 * Any broadcast this receiver gets starts a location request and uploads the resulting province
 * and city for the current user. onReceive keeps the context, and getLocation builds a location
 * service with its default options and the shared listener. Each location callback stores province
 * and city when a usable result arrives, then calls uploadLocation, which sends them once
 * UserManager supplies a user id. A successful upload clears the app-wide location check flag and
 * stops the service.
 */
package com.alnedex.hmreader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.UserIdCallback;
import com.alnedex.hmreader.app.biz.user.UserManager;
import com.alnedex.hmreader.app.biz.user.domain.LocationInfo;
import com.alnedex.hmreader.app.biz.user.userinfo.data.remote.LocationInfoApi;
import com.alnedex.hmreader.common.location.LocationService;

public class LocationReceiver extends BroadcastReceiver {
    private static final String TAG = "LocationReceiver";
    private Context context;
    private LocationService locationService;
    /**
     * Start empty, so an upload before any usable result sends empty strings rather than null.
     */
    private String province = "";
    private String city = "";
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result or the excluded location type leaves the previous province and city in
            // place, but the upload below still runs.
            if (location != null && location.getLocType() != 167) {
                LocationReceiver.this.province = location.getProvince();
                LocationReceiver.this.city = location.getCity();
                // If either name is missing, listening stops after this callback so no further
                // results arrive; the upload still goes out with what was received.
                if ((StringUtils.isEmpty(LocationReceiver.this.province) || StringUtils.isEmpty(LocationReceiver.this.city)) && LocationReceiver.this.locationService != null) {
                    LocationReceiver.this.locationService.unregisterListener(LocationReceiver.this.mListener);
                    LocationReceiver.this.locationService.stop();
                }
            }
            // Runs on every callback, so each result the service delivers triggers one upload
            // attempt.
            LocationReceiver.this.uploadLocation();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            Logging.e(LocationReceiver.TAG, s + ":" + i);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        getLocation();
    }

    private void getLocation() {
        // A new service is built on each broadcast, using the application context rather than the
        // receiver's.
        this.locationService = new LocationService(this.context.getApplicationContext());
        if (this.mListener != null) {
            this.locationService.registerListener(this.mListener);
            this.locationService.setLocationOption(this.locationService.getDefaultOption());
            this.locationService.start();
        }
    }

    private CallHandler uploadLocation() {
        UserIdCallback callback = new UserIdCallback() {
            @Override
            public void onQueryUserIdFailed(IflyException e) {
            }

            @Override
            public CallHandler execute(String userId) {
                // Province and city are read when the upload runs, so it sends whatever the
                // listener stored last.
                return new LocationInfoApi().uploadLocation(LocationReceiver.this.province, LocationReceiver.this.city, new ActionCallback<LocationInfo>() {
                    @Override
                    public void onFailure(IflyException e) {
                        Logging.e(LocationReceiver.TAG, e.getMessage());
                    }

                    @Override
                    public void onResponse(LocationInfo locationInfo) {
                        // Only a successful response clears the flag and stops listening; a
                        // failure is logged and the service keeps running.
                        HMApp.isNeedCheckLocation = false;
                        if (LocationReceiver.this.locationService != null) {
                            LocationReceiver.this.locationService.unregisterListener(LocationReceiver.this.mListener);
                            LocationReceiver.this.locationService.stop();
                        }
                    }
                });
            }
        };
        // Failure to get a user id is ignored, so no upload happens in that case.
        return UserManager.getInstance().withUserId(callback);
    }
}
