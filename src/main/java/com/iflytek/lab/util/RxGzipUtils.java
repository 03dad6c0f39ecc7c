/*
 * Decompresses a gzip byte array on the Schedulers.io() pool when subscribed, emitting the
 * inflated bytes or an error.
 */
package com.iflytek.lab.util;

import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class RxGzipUtils {

    public static Observable<byte[]> unGzip(final byte[] content) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {

            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                GZIPInputStream gis = null;
                ByteArrayOutputStream out = null;
                try {
                    // Reads through a 1024-byte buffer until read returns -1, appending each chunk
                    // to the output buffer. Input that is not valid gzip throws, and the catch
                    // routes it to RxUtils.onError.
                    gis = new GZIPInputStream(new ByteArrayInputStream(content));
                    out = new ByteArrayOutputStream();
                    byte[] bs = new byte[1024];
                    int len = 0;
                    while ((len = gis.read(bs)) != -1) {
                        out.write(bs, 0, len);
                    }
                    RxUtils.onNextAndComplete(emitter, out.toByteArray());
                } catch (Exception e) {
                    RxUtils.onError(emitter, e);
                } finally {
                    // Both streams go to FileUtils.closeObjs whether decompression succeeded or
                    // failed. Either may still be null if its construction threw.
                    FileUtils.closeObjs(gis, out);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
