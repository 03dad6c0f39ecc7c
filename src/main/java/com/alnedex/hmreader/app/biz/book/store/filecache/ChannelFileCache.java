/*
 * Fetches the channel page list over HTTP, and writes or reads a JSON copy in a file under the
 * app's external cache directory. Network and cache loads both parse the "pages" node with
 * ChannelParser and report through the same ActionCallback. A caller therefore handles either
 * source the same way. saveToCache takes raw JSON and is called separately from the loads.
 * loadFromCache finds only what saveToCache wrote because both build the path from the same two
 * static names, which are public and non-final.
 */
package com.alnedex.hmreader.app.biz.book.store.filecache;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.util.FileUtils;
import com.alnedex.hmreader.app.biz.book.domain.Channel;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.ChannelParser;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.util.List;

public class ChannelFileCache {

    public static String channelFileName = "channel.json";
    public static String cacheDirName = "http";


    public void loadFromNetwork(ActionCallback<List<Channel>> actionCallback) {
        // The timeout is passed as 24*60*60, which is 86400, and HttpRequest decides its unit.
        RequestManager2.getInstance().enqueueRequest(HttpRequest.create()
                .useGet().setUrl(UrlConfig.getChannelPagesUrl())
                .setDataNodeName("pages").setTimeout(24 * 60 * 60).setParser(ChannelParser.class)
                .setCallback(actionCallback));
    }


    public void saveToCache(String json) {
        File cacheDir = new File(HMApp.getApp().getExternalCacheDir(), cacheDirName);
        // Creates the directory chain on the first save. A write failure goes to ExceptionHandler
        // instead of being thrown, so the caller gets no signal.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = new File(cacheDir + "/" + channelFileName);
        try {
            FileUtils.writeDataToFile(file.getPath(), json);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void loadFromCache(ActionCallback<List<Channel>> actionCallback) {
        File file = new File(HMApp.getApp().getExternalCacheDir() + "/" + cacheDirName + "/" + channelFileName);
        if (file.exists()) {
            LocalFileManager.newInstance().file(file.getAbsolutePath()).parser(ChannelParser.class)
                    .node("pages").context(HMApp.getApp()).callback(actionCallback);
        } else if (actionCallback != null) {
            actionCallback.onStart();
            actionCallback.onFailure(new IflyException("-7777", ""));
            actionCallback.onFinish();
        }
    }
}
