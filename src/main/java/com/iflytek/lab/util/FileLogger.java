/*
 * Appends log lines to a per-day file in the app's external cache "log" directory, but only when
 * IflyHelper.hasLog allows it. One lazily created instance fixes the file name when it is
 * constructed. Each call to d or e opens the writer in append mode, writes one line, flushes, and
 * closes the writer again. Calls are serialized by synchronized methods on the instance.
 */
package com.iflytek.lab.util;

import com.iflytek.lab.IflyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileLogger {

    private final static String TAG = "FileLogger";
    private String filename;
    private Writer writer;

    private static FileLogger instance;

    private FileLogger() {
        // The date stamp in the file name is taken once, so a long-lived instance keeps writing to
        // the file named for the day it was created. If the directory cannot be created, filename
        // stays null and every write is skipped.
        File logDir = new File(IflyApplication.getApp().getExternalCacheDir(),"log");
        boolean exists = logDir.exists() || logDir.mkdirs();
        if (exists) {
            filename = logDir.getAbsolutePath() + "/" + DateTimeUtil.getCurrentTimeStr("yyyyMMdd") + ".log";
        }
    }

    public static FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }

        return instance;
    }

    private synchronized void println(String logType,String tag,String msg){
        if (IflyHelper.hasLog()) {
            initWriter();
            write(logType, tag, msg);
        }
    }
    
    public synchronized void d(String tag, String msg) {
    	println("d", tag, msg);
    }

    public synchronized void e(String tag, String msg) {
    	println("e", tag, msg);
    }

    private void initWriter() {
        if (writer == null) {
            if (filename == null) {
                Logging.e(TAG,"FileLogger初始化失败");
            } else {
                try {
                    File file = new File(filename);
                    boolean exists = file.exists() || file.createNewFile();
                    // Opens in append mode, so entries already in the file are kept.
                    if (exists) writer = new BufferedWriter(new FileWriter(file.getAbsolutePath(), true));
                } catch (Exception e) {
                    Logging.e(TAG,"initWriter error",e);
                }
            }

        }
    }

    private void write(String type,String tag,String msg) {
        if (writer != null) {
            try {
                writer.write('\n');
                // Each entry starts on a new line as "[time] [TYPE] tag: msg", with the time to
                // the millisecond.
                writer.write(String.format("[%s] [%s] %s: %s", DateTimeUtil.getCurrentTimeStr("yyyy-MM-dd HH:mm:ss:SSS"), type.toUpperCase(), tag, msg));
                writer.flush();
            } catch (Exception e) {
            } finally {
                // The writer is closed and nulled after every entry, so the next call reopens the
                // file and each entry has already been flushed to disk.
                if (writer != null) {
                    try {
                        writer.close();
                        writer = null;
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

}
