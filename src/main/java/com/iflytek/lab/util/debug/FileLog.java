/*
 * Writes debug traces and exception stack text to a fixed file in the external storage root. Every
 * public logging method checks the constant logSwitch, which is false, so as written they all
 * return before writing anything. getInstance creates the singleton once and starts a background
 * HandlerThread. trace(Throwable, String...) posts an ExceptionLog to that thread, which formats a
 * timestamped block and writes it. The other trace calls and appendException build their text and
 * write it on the caller's thread. One shared StringBuilderHelper supplies the builders for both
 * threads.
 */
package com.iflytek.lab.util.debug;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringBuilderHelper;

import java.io.File;
import java.util.List;

/**
 * 文件记录类实现了一些列的方法将日志和自定义的日志信息写入到文件中
 */

public class FileLog implements IDebug {
    /**
     * This is a compile-time false, so each method that checks it returns at once.
     */
    public static final boolean logSwitch = false;

    public static final String FILE_NAME = "hmread-novel-debug-devuser.txt";
    public static final int MSG_ID_LOG = 1;

    private static FileLog instance = null;

    /**
     * The first call creates the instance and starts its worker under the class lock; later calls
     * return that same instance.
     */
    public static FileLog getInstance() {
        if (instance == null) {
            synchronized (FileLog.class) {
                if (instance == null) {
                    instance = new FileLog();
                    instance.start();
                }
            }
        }
        return instance;
    }

    private StringBuilderHelper sbHelper = new StringBuilderHelper();

    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Starts the worker whose looper backs handler; it must run before appendLog posts to handler.
     */
    private void start() {
        handlerThread = new HandlerThread("file-log-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case MSG_ID_LOG: {
                        StringBuilder sb = sbHelper.getStringBuilder();

                        // The block header uses a colon before the milliseconds, while
                        // trace(String...) uses a dot.
                        sb.append("\n\n\n----- 日志开始 -----\n")
                            .append(DateTimeUtil.getCurrentTimeStr("yyyy-MM-dd HH:mm:ss:SSS"))
                            .append("\n");
                        // msg.obj is the ExceptionLog built in appendLog. The block is written in
                        // this order: the stack captured at the call, then the message, then the
                        // caller's throwable.
                        ExceptionLog el = (ExceptionLog) msg.obj;
                        if (el != null) {
                            if (el.trace != null) {
                                sb.append(ExceptionUtils.buildException(el.trace));
                            }
                        }
                        if (el.str != null) {
                            sb.append(el.str)
                                .append("\n");
                        }
                        if (el.error != null) {
                            sb.append(ExceptionUtils.buildException(el.error));
                        }
                        append(sb.toString());
                        break;
                    }
                }
            }
        };
    }

    /**
     * A new Exception is created here so its stack records the calling path; formatting and
     * writing then happen on the worker thread.
     */
    private void appendLog(Throwable throwable, String msg) {
        Message message = handler.obtainMessage(MSG_ID_LOG);
        message.obj = new ExceptionLog(throwable, msg, new Exception("TRACE"));
        message.sendToTarget();
    }

    /**
     * Carries a log entry through Message.obj: error is the caller's throwable, str is the
     * message, and trace is the stack captured in appendLog.
     */
    private static class ExceptionLog {
        public Throwable error;
        public String str;
        public Exception trace;

        public ExceptionLog(Throwable error, String str, Exception trace) {
            this.error = error;
            this.str = str;
            this.trace = trace;
        }
    }

    @Override
    public void appendException(Throwable throwable) {
        if (!logSwitch) return;

        // Writes synchronously on the caller's thread, with no header or timestamp.
        append(ExceptionUtils.buildException(throwable));
    }

    @Override
    public void trace(String... str) {
        if (!logSwitch) return;

        StringBuilder sb = sbHelper.getStringBuilder();
        sb.append("调试-----\n")
                .append(DateTimeUtil.getCurrentTimeStr("yyyy-MM-dd HH:mm:ss.SSS"))
                .append("\n");
        // Example: trace("a", "b") writes the 调试 header line, the time, "a", "b" and a blank line;
        // a null array writes NULL in place of the lines.
        if (str == null) {
            sb.append("NULL");
        } else {
            for (String s : str) {
                sb.append(s).append("\n");
            }
        }
        sb.append("\n");

        append(sb.toString());
    }

    @Override
    public void trace(Throwable throwable, String... str) {
        if (!logSwitch) return;

        // Only the first string is kept. Null or empty varargs give a null message, and the worker
        // skips a null message.
        appendLog(throwable, (str == null || str.length < 1) ? null : str[0]);
    }

    @Override
    public <T> void trace(Throwable throwable, String head, List<T> list, ListUtils.Converter<T, String> converter) {
        if (ListUtils.isEmpty(list)) {
            return;
        }
        if (!logSwitch) return;

        // The header and throwable are written by the worker thread, but the list lines below are
        // written here directly, so the two parts are not ordered relative to each other in the
        // file.
        trace(throwable, head);
        StringBuilder sb = sbHelper.getStringBuilder();
        for (T t : list) {
            // A null converter writes NULL for every element.
            sb.append(converter == null ? "NULL" : converter.convert(t)).append("\n");
        }
        append(sb.toString());
    }

    private void append(String data) {
        FileUtils.writeDataToFileSafe(getLogFile().getAbsolutePath(), data, true);
    }

    private static File getLogFile() {
        File file = Environment.getExternalStorageDirectory();
        file = new File(file, FILE_NAME);
        return file;
    }
}
