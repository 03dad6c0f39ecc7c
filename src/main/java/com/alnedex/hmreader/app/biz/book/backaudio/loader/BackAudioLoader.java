/*
 * Fetches the remote list of background audio entries as an Rx stream and also holds a fixed array
 * of eight default mp3 addresses.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.loader;

import com.google.gson.reflect.TypeToken;
import com.alnedex.hmreader.app.bean.BackAudio;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;

public class BackAudioLoader {

    public static final String[] DEFAULT_URLS = new String[] {
            "http://media.example/backaudio/2/audio.mp3",
            "http://media.example/backaudio/1/basics.mp3",
            "http://xia2.kekenet.com/Sound/2018/04/audramcdonaldhowglorygoes_3238732d37.mp3",
            "http://xia2.kekenet.com/Sound/2018/04/dylynmimosa_1306371Xkb.mp3",
            "http://xia2.kekenet.com/Sound/2018/03/betsyyouwontloveme_1045137GjK.mp3",
            "http://xia2.kekenet.com/Sound/2018/03/betsyheavyhead_4439505saK.mp3",
            "http://xia2.kekenet.com/Sound/2018/03/betsyhope_28463775R8.mp3",
            "http://xia2.kekenet.com/Sound/2018/02/betsylasttimewedanced_4300602g6J.mp3"
    };

    /**
     * Builds a GET request to the configured list URL and reads the array found under the
     * "backaudios" node. It deserializes that array into a List of BackAudio, and nothing is sent
     * until the returned Observable is subscribed.
     */
    public static Observable<ResultDto<List<BackAudio>>> loadBackAudios(){
        String url = UrlConfig.getBackAudioListUrl();

        HttpRequest request = HttpRequest.create().useGet().setUrl(url).setDataNodeName("backaudios");

        // The anonymous TypeToken subclass keeps the full generic List<BackAudio> type, which
        // erasure would otherwise lose at runtime.
        Type listType = new TypeToken<List<BackAudio>>(){}.getType();

        return RequestManager2.getInstance().requestRx(request, listType, "");
    }
}
