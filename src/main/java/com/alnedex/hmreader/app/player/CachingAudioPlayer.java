/*
 * A stream audio player that, when it has a non-blank target path, writes the audio it plays into
 * a sibling temporary file. When the stream data ends, it renames that file to the target path.
 * The constructor installs the saver and the end listener through the superclass. The public
 * setters for both are overridden to throw, so callers cannot replace them.
 */
package com.alnedex.hmreader.app.player;

import android.content.Context;
import android.os.Handler;

import com.iflytek.lab.util.StringUtils;
import com.iflytek.streamplayer.player.streamplayer.StreamAudioPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 播放时把音频数据写入临时文件，数据结束后改名为目标文件
 */
public class CachingAudioPlayer extends StreamAudioPlayer {

    private String targetPath;

    public CachingAudioPlayer(Handler handler, Context context, String targetPath) {
        super(handler, context);
        this.targetPath = targetPath;
        // Must run after targetPath is assigned, because getTempPath derives the temporary path
        // from it.
        initAudioSaver();
    }

    private void initAudioSaver() {
        try {
            final String tempPath = getTempPath();
            if (!StringUtils.isBlank(tempPath)) {
                final File tempFile = new File(tempPath);
                // Removes a leftover temporary file from an earlier run before a new stream is
                // opened on the same path.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                // Calls super directly because this class's own setAudioSaver override always
                // throws.
                super.setAudioSaver(new FileOutputStream(tempPath));
                super.setOnStreamDataEndListener(new OnStreamDataEndListener() {
                    @Override
                    public void onStreamDataEnd(StreamAudioPlayer player) {
                        // Renames only if the temporary file exists, so the target stays untouched
                        // when nothing was written. The result of renameTo is not checked.
                        if (tempFile.exists()) {
                            File target = new File(targetPath);
                            tempFile.renameTo(target);
                        }
                    }
                });
            }
        } catch (IOException e) {
        }
    }

    private String getTempPath() {
        // For example, "/a/b.mp3" becomes "/a/b.mp3.tmp.bin". A blank target gives null, which
        // turns caching off.
        return StringUtils.isBlank(targetPath) ? null : targetPath + ".tmp.bin";
    }

    @Override
    public void setAudioSaver(OutputStream audioSaver) {
        throw new RuntimeException("HMStreamAudioPlayer 不能调用setAudioSaver方法");
    }

    @Override
    public void setOnStreamDataEndListener(OnStreamDataEndListener listener) {
        throw new RuntimeException("HMStreamAudioPlayer 不能调用setOnStreamDataEndListener方法");
    }
}
