/*
 * Keeps an append-only text file of JSON records, one per line, with a cached line count that
 * callers use to decide when to upload or trim. Appends go to the end, while reads and deletions
 * work from the head, so the oldest records are read and removed first. appendLine, the instance
 * readLines and deleteLines all serialize on one lock object.
 */
package com.alnedex.hmreader.app.biz.log;

import com.iflytek.lab.util.Logging;
import com.iflytek.ys.core.util.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class LogFile {

    /**
     * Cached line count. Zero means unknown, so it is reloaded from the file whenever it is zero,
     * including each time while the file is empty.
     */
    private int lineCount;

    private Object lock = new Object();
    private String filePath;

    public LogFile(String filePath) {
        this.lineCount = 0;
        this.filePath = filePath;
    }

    /**
     * 添加一行数据
     *
     * @param rawLine json格式字符串, \n 换行符
     * @return 文件行数
     */
    public int appendLine(String rawLine) {
        // Null and strings of zero or one character are ignored, and the current count is returned
        // unchanged.
        if (rawLine != null && rawLine.length() > 1) {
            synchronized (lock) {
                if (lineCount == 0) {
                    lineCount = FileUtils.getFileLineCount(filePath);
                }
                boolean isSuccess = FileUtils.appendLine(filePath, rawLine + "\n", false);
                // The count grows only if the write succeeded. It grows by the number of lines
                // inside rawLine, so a record with an embedded newline counts as more than one
                // line.
                int lines = countLines(rawLine);
                if (isSuccess) {
                    lineCount += lines;
                }
            }
        }
        return lineCount;
    }

    /**
     * Counts one line for any non-empty string, plus one per newline found after the first
     * character. For example, a newline b gives 2, and abc gives 1.
     */
    private static int countLines(String str) {
        int count = 0;
        if (str != null) {
            char[] c = str.toCharArray();
            if (str.length() > 0) {
                count = 1;
            }
            for (int i = 1; i < str.length(); i++) {
                if (c[i] == '\n') {
                    count++;
                }
            }
        }
        return count;
    }

    public ArrayList<String> readLines(int lines) {
        synchronized (lock) {
            return readLines(filePath, lines);
        }
    }

    /**
     * Reads the whole file into memory, decodes it as UTF-8, splits it on newlines and returns at
     * most MIN_READ_LINES lines from the top. A missing or empty file, a non-positive limit or an
     * I/O error each give an empty list.
     */
    public static ArrayList<String> readLines(String logFilePath,
                                              final int MIN_READ_LINES) {
        ArrayList<String> list = new ArrayList<>();
        if (MIN_READ_LINES <= 0) {
            return list;
        }
        RandomAccessFile raf = null;
        try {
            File file = new File(logFilePath);
            if (!file.exists()) {
                return list;
            }
            raf = new RandomAccessFile(file, "r");
            int size = (int) raf.length();
            if (size <= 0) {
                Logging.d("LogFile", "myReadLines file size == 0");
                return list;
            }
            byte[] buf = new byte[size];
            raf.read(buf);
            String str = new String(buf, "utf-8");
            String[] arr = str.split("\n");
            for (int i = 0; i < MIN_READ_LINES && i < arr.length; i++) {
                list.add(arr[i]);
            }
            Logging.d("LogFile", "myReadLines size＝" + size
                    + " line=" + list.size());
        } catch (IOException e) {
            Logging.d("LogFile", "readLines file failed. " + logFilePath);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Logging.d("LogFile", "", e);
                }
            }
        }
        return list;
    }

    /**
     * 删除特定行数的文件头
     */
    public int deleteLines(int deleteLines) {
        if (deleteLines < 0) {
            return lineCount;
        }
        synchronized (lock) {
            if (FileUtils.deleteLines(filePath, deleteLines)) {
                lineCount = FileUtils.getFileLineCount(filePath);
            }
        }
        Logging.d("LogFile", "deleteLine(" + deleteLines + ")"
                + filePath + " FILE_LINE=" + lineCount);
        return lineCount;
    }

    public int getLineCount() {
        if (lineCount == 0) {
            lineCount = FileUtils.getFileLineCount(filePath);
        }
        return lineCount;
    }
}
