/*
 * Supplies the font list from the server or from a JSON file in the app's external cache, treating
 * that file as fresh for 15 minutes after its last modification. loadFonts picks the source and
 * saveFontsCache refreshes the file; both locate it through getFontCachePath.
 */
package com.alnedex.hmreader.app.biz.book.reading.data.remote;

import android.content.Context;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FontCache {

    public void loadFonts(Context context, ActionCallback<List<Font>> callback) {
        File file = new File(getFontCachePath());
        // lastModified gives 0 for a missing file, so with no cache the age is huge and the
        // network is used whenever the device is connected.
        long lastUpdateTime = file.lastModified();
        // For example, a file written 10 minutes ago is 600000 ms old, which is under 900000, so
        // the cache is read. When offline, the cache is read at any age.
        if(System.currentTimeMillis() - lastUpdateTime > 15 * 60 * 1000 /** 缓存15分钟**/ && IflyHelper.isConnectNetwork(context)){
            fetchFontsFromNetwork(callback);
        } else {
            loadFontsFromCache(callback);
        }
    }

    private void fetchFontsFromNetwork(ActionCallback<List<Font>> callback) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getFontsUrl())
                .setDataNodeName("fonts")
                .setTimeout(60 * 60)
                .setCallback(callback);
        RequestManager2.getInstance().enqueueRequest(request);
    }

    private void loadFontsFromCache(ActionCallback<List<Font>> callback) {
        LocalFileManager.newInstance().node("fonts").file(getFontCachePath()).callback(callback);
    }

    public void saveFontsCache(String fontsListJson) {
        String cachePath = getFontCachePath();
        File file = new File(cachePath);
        long lastUpdateTime = file.lastModified();
        // Writes only if the file is missing or stale, so a save inside the 15-minute window keeps
        // the older contents. IO failures go to ExceptionHandler instead of being thrown.
        if(System.currentTimeMillis() - lastUpdateTime > 15 * 60 * 1000 /** 缓存15分钟**/){
            try {
                FileUtils.writeDataToFile(cachePath, fontsListJson);
            } catch (IOException e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    public static String getFontCachePath() {
        File file = new File(HMApp.getApp().getExternalCacheDir(), "http");
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, "font.json").getAbsolutePath();
    }
}
