/*
 * Maps an audio file's format to a small integer code stored on an import item, and maps that code
 * back to a label for a text view; both methods use the same pairs: 1 MP3, 2 WAV, 3 AAC, 4 FLAC, 5
 * M4A.
 */
package com.alnedex.hmreader.app.biz.book.backaudio;

import android.widget.TextView;

import com.iflytek.lab.util.FileUtils;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;

import java.io.File;

/**
 * 文件后缀
 */
public class BackAudioFileTypes {
    /**
     * Formats are checked in a fixed order and the first match wins; a file matching none of the
     * five leaves fileType as it was.
     */
    public static void detectFileType(File file, ImportLocalBackAudioItem item) {
        if (FileUtils.isSpecifyFormatFile(file, "mp3")) {
            item.fileType = 1;
        } else if (FileUtils.isSpecifyFormatFile(file, "wav")) {
            item.fileType = 2;
        } else if (FileUtils.isSpecifyFormatFile(file, "aac")) {
            item.fileType = 3;
        } else if (FileUtils.isSpecifyFormatFile(file, "flac")) {
            item.fileType = 4;
        } else if (FileUtils.isSpecifyFormatFile(file, "m4a")) {
            item.fileType = 5;
        }
    }

    /**
     * Any code outside 1 to 5, including 0, leaves the view's existing text unchanged.
     */
    public static void showFileType(TextView fileTypeTv, ImportLocalBackAudioItem importItem) {
        if (importItem.fileType == 1) {
            fileTypeTv.setText("MP3");
        } else if (importItem.fileType == 2) {
            fileTypeTv.setText("WAV");
        } else if (importItem.fileType == 3) {
            fileTypeTv.setText("AAC");
        } else if (importItem.fileType == 4) {
            fileTypeTv.setText("FLAC");
        } else if (importItem.fileType == 5) {
            fileTypeTv.setText("M4A");
        }
    }
}
