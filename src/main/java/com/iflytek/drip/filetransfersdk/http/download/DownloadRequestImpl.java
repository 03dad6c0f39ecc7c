/*
 * Downloads one file over HTTP as several byte ranges written into one temporary file, which is
 * renamed to its final name once every byte has arrived. startDownload picks the save location,
 * trying the current path before the specified path, and queues a RangeRequest from offset 0 whose
 * result goes to a DownloadStartListener. onContentLength takes the reported length, restores the
 * saved block layout or splits the file afresh, sizes the temp file and queues one
 * RangeHttpRequest per unfinished block. onBlockRead saves the block layout into DownloadInfo,
 * throttles progress and, with a status listener set, calls finishDownload when the count reaches
 * the total; cancel and onError set the flag that stops it.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.iflytek.drip.filetransfersdk.download.OnDownloadCustomerListener;
import com.iflytek.drip.filetransfersdk.download.impl.DownloadInfo;
import com.iflytek.drip.filetransfersdk.http.common.DownloadHttpRequest;
import com.iflytek.drip.filetransfersdk.http.common.HttpRequestCallback;
import com.iflytek.drip.filetransfersdk.http.listener.CommonHttpStatusListener;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrCreator;
import com.iflytek.drip.filetransfersdk.http.volley.toolbox.NetworkRequest;
import com.iflytek.drip.filetransfersdk.util.files.FileUtils2;
import com.iflytek.drip.filetransfersdk.util.log.Logging;
import com.iflytek.drip.filetransfersdk.util.system.StorageUtils;
import com.iflytek.drip.filetransfersdk.util.system.TransferUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadRequestImpl implements DownloadHttpRequest {

    /**
     * Package-visible so RangeRequest logs under the same tag.
     */
    static final String TAG = "HttpDownload";

    private static final String DEFAULT_FILE_NAME = "downloadfile";
    /**
     * A progress callback needs at least this many milliseconds since the previous one as well as
     * one percent more bytes.
     */
    private static final int MIN_PROGRESS_INTERVAL_MS = 40;

    private static final String HTML_EXT = ".html";
    private static final String TXT_EXT = ".txt";
    private static final String BIN_EXT = ".bin";
    private static final String TMP_EXT = ".tmp";

    /**
     * Fallback block count; startDownload replaces it with the manager's maximum task number when
     * that is positive.
     */
    private static final int DEFAULT_THREAD_COUNT = 1;
    /**
     * 匹配“Content-Disposition”字段
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    /**
     * 文件保存目录
     */
    String saveDir;

    private long id;

    /**
     * Bytes received across all blocks, seeded from DownloadInfo in initState and recomputed from
     * block positions in onBlockRead.
     */
    long bytesRead;

    /**
     * Set to the exception message when onContentLength cannot prepare the temp file;
     * startDownload clears it.
     */
    String errorMessage;

    /**
     * Path of the temp file being written; resolveSavePath sets it when an existing file is found
     * at the current path, and closeFile nulls it.
     */
    String tempFilePath;

    private int type;

    /**
     * 当前下载线程数
     */
    private int threadCount = DEFAULT_THREAD_COUNT;

    /**
     * 是否覆盖
     */
    private boolean cover;

    /**
     * 文件名称
     */
    String fileName;

    /**
     * 指定的文件名称
     */
    String originalName;

    /**
     * 文件后缀名
     */
    String extension;

    /**
     * 文件自定义路径
     */
    private String customPath;

    /**
     * Once true, onBlockRead returns -2 and onError and finishDownload skip their listener
     * callbacks; initState clears it.
     */
    boolean cancelled;

    private long bytesTotal;

    private long lastProgressTime;

    /**
     * One percent of bytesTotal, the byte gap required between progress callbacks.
     */
    private long progressStep;

    private long lastReportedBytes;

    /**
     * Block layout of the current file, built by initBlocks or decoded from DownloadInfo.
     */
    private MultiThreadInfo threadInfo;

    private DownloadInfo info;

    /**
     * Opened in onContentLength and closed by closeFile.
     */
    RandomAccessFile file;

    private CommonHttpStatusListener<DownloadHttpRequest> statusListener;

    OnDownloadCustomerListener customerListener;

    public DownloadRequestImpl() {
        // Uses the current time in milliseconds as the id, so tasks built in the same millisecond
        // share an id.
        this(System.currentTimeMillis(), 0, null);
    }

    public DownloadRequestImpl(int type, HttpRequestCallback requestCallback) {
        this(System.currentTimeMillis(), 0, requestCallback);
    }

    public DownloadRequestImpl(long id, int type, HttpRequestCallback requestCallback) {
        this.id = id;
        this.type = type;
    }

    /**
     * 设置自定义下载服务监听器
     *
     */
    public void setCustomerListener(OnDownloadCustomerListener customerListener) {
        this.customerListener = customerListener;
    }

    @Override
    public void setOnCommonHttpStatusListener(CommonHttpStatusListener<DownloadHttpRequest> httpStatusListener) {
        statusListener = httpStatusListener;
    }

    /**
     * 开始下载
     *
     * @param info 下载请求参数
     */
    @Override
    public void start(DownloadInfo info) {
        startDownload(info);
    }

    /**
     * 请求下载
     *
     * @param info 下载参数
     */
    public void startDownload(DownloadInfo info) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "currentPath : " + info.getFilePath()
                    + ", specifiedPath : " + info.getSpecifiedPath()
                    + ", url : " + info.getUrl());
        }

        errorMessage = null;
        originalName = info.getmDownloadFileName();
        this.info = info;
        // E.g. a maximum of 3 splits the file into three ranges, while 0 or less gives a single
        // range.
        threadCount = DownloadMgrCreator.instance().getMaxDownloadTaskNumber() <= 0 ? 1 : DownloadMgrCreator.instance().getMaxDownloadTaskNumber();
        Logging.d(TAG, "任务下载线程数：" + threadCount);

        Map<String, String> headers = TransferUtils.parseExternalRequestHeaders(info.getExtra());

        if (StorageUtils.isExternalStorageMounted()) {
            // Cleared first so a temp path from an earlier run is not reused; resolveSavePath sets
            // it again when the current path is an existing file.
            tempFilePath = null;
            // A negative size means the current path gave no location, so the specified path is
            // tried, where an existing file only supplies its directory.
            long currentPathFileSize = resolveSavePath(info.getFilePath(), false);
            if (currentPathFileSize < 0) {
                currentPathFileSize = resolveSavePath(info.getSpecifiedPath(), true);
            }

            if (currentPathFileSize < 0) {
                // Neither path gave a save directory.
                onError(801816, null);
                return;
            }
            // A temp file found at the current path is resumed under its own name.
            fileName = tempFilePath;

            startRequest(info, headers);

        } else {
            // External storage is not mounted, so nothing is requested.
            onError(801801, null);
        }
    }

    private void startRequest(DownloadInfo info, Map<String, String> headers) {
        // The first request asks for the whole file; its body is ignored by EmptyResponseListener
        // and failures reach onError through TaskErrorListener.
        NetworkRequest request = new RangeRequest(this, info.getUrl(), new EmptyResponseListener(this), new TaskErrorListener(this), headers);
        request.setResultListener(new DownloadStartListener(this, request, info, headers));
        DownloadMgrCreator.instance().createNetworkClient().add(request);
    }

    /**
     * Must run after onContentLength has settled the total and current bytes in info, since
     * bytesTotal, bytesRead and progressStep come from it. E.g. a 25,000,000-byte file gives a
     * step of 250,000, while files under 100 bytes give 0, so every read passes the byte check.
     */
    private synchronized void initState(DownloadInfo info) {
        cancelled = false;
        cover = info.isCover();
        customPath = info.getSpecifiedPath();
        bytesTotal = info.getTotleBytes();
        bytesRead = info.getCurrentBytes();
        lastProgressTime = SystemClock.elapsedRealtime();
        progressStep = bytesTotal / 100;
        lastReportedBytes = 0;
    }

    private long getDownloadedBytes() {
        // Each block's currentPos counts from its own start, so the sum is the total received,
        // e.g. 120 + 300 = 420; the result is 0 before any layout exists.
        long result = 0;
        if (threadInfo != null && threadInfo.getBlocks() != null) {
            for (DownloadBlock block : threadInfo.getBlocks()) {
                result = result + block.getCurrentPos();
            }
        }
        return result;
    }

    final synchronized int onContentLength(long contentLength, String contentType,
                                           String contentDisposition, DownloadInfo info,
                                           Map<String, String> headers) {
        int result;

        // The reported length replaces any earlier total, both here and in info.
        bytesTotal = contentLength;
        info.setTotleBytes(bytesTotal);

        Log.d(TAG, "initContentLengthRequest(onStart)：contentLength = " + contentLength);

        try {
            String multiThreadInfo = info.getDownloadTaskMultiThreadInfo();

            if (TextUtils.isEmpty(multiThreadInfo)) {
                initBlocks();
            } else {
                threadInfo = MultiThreadInfo.decode(multiThreadInfo);
                File mFile = new File(tempFilePath);
                // A saved layout is kept only while the temp file already has the full length,
                // which setLength below gives it; any other length recreates the file empty and
                // splits again, discarding saved progress.
                if (mFile.length() != bytesTotal) {
                    mFile.delete();
                    mFile.createNewFile();
                    initBlocks();
                } else {
                    // A resumed download restarts its count from the saved block positions.
                    info.setCurrentBytes(getDownloadedBytes());
                }
            }

            // Placed after the block setup because initState reads the current bytes just written
            // into info.
            initState(info);

            // Mode rwd makes each write reach the device before returning; setLength makes every
            // offset up to bytesTotal - 1 exist before block writes start.
            file = new RandomAccessFile(tempFilePath, "rwd");
            file.setLength(bytesTotal);

            if (statusListener != null) {
                statusListener.onStart(contentLength, contentType, tempFilePath, contentDisposition, this);
            }
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
            if (Logging.isDebugLogging()) {
                Logging.e("HttpDownload", "onStart, create file error", e);
            }

            // File preparation failed; no block request is queued and the caller gets this code
            // with errorMessage set.
            result = 801803;
            errorMessage = e.getMessage();
            return result;
        }

        // A block is complete when currentPos equals its length end - start + 1, e.g. 500 for
        // range 0-499; only incomplete blocks are requested.
        for (DownloadBlock block : threadInfo.getBlocks()) {
            if (block.getCurrentPos() != block.getEndPos() - block.getStartPos() + 1) {
                NetworkRequest requestHolder = createBlockRequest(block, info, headers);

                // Null when createBlockRequest finds the block already past its end.
                if (requestHolder != null) {
                    DownloadMgrCreator.instance().createNetworkClient().add(requestHolder);
                }
            }
        }
        return result;
    }

    /**
     * Splits bytesTotal into threadCount ranges with the last one taking the remainder: 1000 bytes
     * over 3 give 0-332, 333-665 and 666-999. With fewer bytes than blocks, e.g. 2 over 3, size is
     * 0, so the first two ranges run 0 to -1, count as complete in onContentLength, and the last
     * covers 0-1.
     */
    private synchronized void initBlocks() throws IOException {
        threadInfo = new MultiThreadInfo();
        threadInfo.setTotalLength(bytesTotal);
        threadInfo.setDownloadUrl(this.info.getUrl());
        List<DownloadBlock> blocks = new ArrayList<DownloadBlock>(threadCount);
        long size = bytesTotal / threadCount;

        for (int i = 0, index = 0; i < threadCount; i++, index++) {
            DownloadBlock block = new DownloadBlock();
            block.setBlockIndex(i);
            block.setStartPos(index * size);
            if (i == threadCount - 1) {
                block.setEndPos(bytesTotal - 1);
            } else {
                block.setEndPos((index + 1) * size - 1);
            }
            block.setCurrentPos(0);
            blocks.add(block);
        }
        threadInfo.setBlocks(blocks);
        // A fresh layout starts from zero even if info held an earlier count.
        this.info.setCurrentBytes(0);
    }

    private synchronized NetworkRequest createBlockRequest(DownloadBlock block, DownloadInfo info, Map<String, String> headers) {

        // start + currentPos is the next absolute offset; past endPos there is nothing left to
        // fetch.
        if (block != null && block.getStartPos() + block.getCurrentPos() > block.getEndPos()) {
            return null;
        }

        NetworkRequest request = new RangeHttpRequest(this, info.getUrl()
                , new DownloadResponseListener(this)
                , new DownloadErrorListener(this)
                , info
                , block
                , headers);

        // Each block's data goes to a listener bound to that block.
        request.setResultListener(new DownloadDataListener(this, block));

        return request;
    }

    /**
     * 修正下载文件路径
     *
     * @param path     文件路径
     * @param specPath 是否指定文件路径
     * @return 文件大小
     */
    private long resolveSavePath(String path, boolean specPath) {

        // Returns -1 for an empty path, and for a missing one when specPath is false, which makes
        // startDownload fall back to the specified path.
        if (TextUtils.isEmpty(path)) {
            return -1;
        }

        File file = new File(path);
        long fileSize = -1;

        if (file.exists()) {
            // An existing directory becomes saveDir with size 0, and tempFilePath stays null.
            if (file.isDirectory()) {
                saveDir = path;
                fileSize = 0;
            } else {
                saveDir = file.getParentFile().getAbsolutePath();
                // An existing file at the current path is the temp file to resume, and its length
                // is returned.
                if (!specPath) {
                    tempFilePath = path;
                    return file.length();
                }
                // Under specPath an existing file only supplies its directory.
                fileSize = 0;
            }

        } else if (specPath) {
            // A specified path that does not exist yet keeps everything before the last separator,
            // e.g. /sdcard/dl/a.apk gives /sdcard/dl; with no separator the whole path is the
            // directory.
            if (path.endsWith(File.separator)) {
                saveDir = path;
            } else {
                int index = path.lastIndexOf(File.separator);
                if (index < 0 || index >= path.length()) {
                    saveDir = path;
                } else {
                    saveDir = path.substring(0, path.lastIndexOf(File.separator));
                }
            }
            fileSize = 0;
        }

        return fileSize;
    }


    @Override
    public synchronized void cancel() {
        // Synchronized, so it waits for a running onBlockRead or finishDownload; any later
        // onBlockRead returns -2.
        cancelled = true;
        closeFile();
    }

    @Override
    public boolean isCancel() {
        return cancelled;
    }

    @Override
    public long getId() {
        return id;
    }

    private boolean isExternalPath(String filePath) {
        return filePath != null ? filePath.startsWith(Environment
                .getExternalStorageDirectory().getAbsolutePath()) : false;
    }

    private static String extractFileName(String disposition) {
        try {
            // Only the quoted attachment form matches, case-sensitively: attachment; filename="a
            // b.apk" gives a b.apk, while an inline or unquoted header gives null.
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(disposition);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException ex) {
            // This function is defined as returning null when it can't parse the header
        }
        return null;
    }

    /**
     * 构建待下载文件的路径及扩展名
     *
     * @param filePath       文件存储路径
     * @param fileName       文件名称
     * @param url            文件下载链接
     * @param contentDisp    从消息头获取的文件名
     * @param contentLoc     从消息头获取的重定向文件地址
     * @param mimeType       从消息头获取的多媒体类型
     * @param contentExt     文件扩展名
     * @return {文件路径, 扩展名}，文件名解析失败则返回null
     */
    static String[] buildFilePath(
            String filePath, String fileName, String url,
            String contentDisp, String contentLoc, String mimeType, String contentExt) {

        // 通过url、contentDisp(即Content-Disposition头部)和contentLoc(即Content-Location)获取文件名
        String rFileName = resolveFileName(fileName, url, contentDisp, contentLoc);
        // 获取出错，直接返回null
        if (rFileName == null) {
            return null;
        }

        String extension = null;
        // Index within the resolved name, used by every branch below.
        int dotIndex = rFileName.lastIndexOf('.');

        // 指定了文件名时，直接使用其中的后缀名
        if (!TextUtils.isEmpty(fileName)) {
            if (dotIndex < 0) {
                // 没有后缀名则不用处理，省略
                extension = "";
            } else { // 有后缀名，则直接拿来使用，文件名则不用再找
                // E.g. report.pdf gives extension .pdf and base name report.
                extension = rFileName.substring(dotIndex);
                rFileName = rFileName.substring(0, dotIndex);
            }
        } else if (dotIndex < 0) {
            // 没找到后缀名，则通过mimeType去找
            extension = guessExtension(mimeType, true);
        } else {
            // lastIndex返回的是在字符串中最后一次出现的位置，不是字节数组中最后一位
            extension = chooseExtension(mimeType, rFileName, dotIndex);
            // The base name loses its own suffix even when chooseExtension picks one from the MIME
            // type instead.
            rFileName = rFileName.substring(0, dotIndex);
        }

        // Ensures one separator between directory and name: /sdcard/dl and report give
        // /sdcard/dl/report.
        if (filePath != null && !filePath.endsWith(File.separator)) {
            filePath += File.separator;
        }

        rFileName = filePath != null ? filePath + rFileName : rFileName;

        // In every branch the name passed here carries no extension; the extension and contentExt
        // go separately, and the result is returned together with the extension.
        rFileName = FileUtils2.findAvailablePrefix(rFileName, extension, contentExt);
        return new String[]{rFileName, extension};
    }

    /**
     * 解析下载文件名称
     *
     * @param fileName    文件自定义名称
     * @param url         下载的url
     * @param contentDisp 从消息头获取的文件名
     * @param contentLoc  从消息头获取的重定向文件地址
     * @return 下载文件名称
     */
    private static String resolveFileName(String fileName, String url, String contentDisp, String contentLoc) {
        // A non-empty custom name is returned as given, without the character filtering applied to
        // derived names.
        String filename = fileName;

        if (TextUtils.isEmpty(filename)) {
            filename = null;

            // 尝试从contentDisp中取出文件名
            if (contentDisp != null) {
                filename = extractFileName(contentDisp);
                if (filename != null) {
                    // Keeps only the last path segment, e.g. dir/a.apk gives a.apk.
                    int index = filename.lastIndexOf('/') + 1;
                    if (index > 0) {
                        filename = filename.substring(index);
                    }
                }
            }

            if (filename == null && contentLoc != null) {
                // 如果contentLoc存在的话，则将其中的中文等字符decode一下
                contentLoc = Uri.decode(contentLoc);
                if (contentLoc != null) {
                    // Locations ending in '/' or carrying a query are skipped, and one without any
                    // '/' is used whole.
                    if (!contentLoc.endsWith("/") && contentLoc.indexOf('?') < 0) {
                        // 虽然不是以/结尾，但也要去掉最后的一个字符串，因为其可能是指定的文件名
                        int index = contentLoc.lastIndexOf('/') + 1;
                        if (index > 0) {
                            filename = contentLoc.substring(index);
                        } else {
                            filename = contentLoc;
                        }
                    }
                }
            }

            if (filename == null) {
                // Decoding first means %2F turns into '/' and moves the split point.
                url = Uri.decode(url);
                if (url != null) {
                    // Same rule as for the location, except that a URL with no '/' gives no name.
                    if (!url.endsWith("/") && url.indexOf('?') < 0) {
                        // 虽然不是以/结尾，但也要去掉最后的一个字符串，因为其可能是指定的文件名
                        int index = url.lastIndexOf('/') + 1;
                        if (index > 0) {
                            filename = url.substring(index);
                        }
                    }
                }
            }

            // 如果都获取不出来名字，则使用 DEFAULT_FILE_NAME
            if (filename == null) {
                filename = DEFAULT_FILE_NAME;
            }

            // 将那些非数字字母等字符替换为_
            filename = filename.replaceAll("[^a-zA-Z0-9\\.\\-_]+", "_");
        }
        // Derived names have each run of characters other than ASCII letters, digits, '.', '-' and
        // '_' replaced by one underscore, e.g. my file(1).apk becomes my_file_1_.apk.
        return filename;
    }

    /**
     * 根据mimeType获取扩展名，例如text/html返回为.html
     *
     * @param mimeType 多媒体类型
     * @param sure     无法识别时是否返回默认扩展名
     * @return 扩展名
     */
    private static String guessExtension(String mimeType, boolean sure) {
        String extension = null;

        if (mimeType != null) {
            // The map returns the extension without a dot, so one is added.
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                extension = "." + extension;
            }
        }

        // For types the map does not know, text/html gives .html; other text types give .txt and
        // everything else, including a null type, gives .bin, but only when sure is true,
        // otherwise null.
        if (extension == null) {
            if (mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    extension = HTML_EXT;
                } else if (sure) {
                    extension = TXT_EXT;
                }
            } else if (sure) {
                extension = BIN_EXT;
            }
        }

        return extension;
    }

    private static String chooseExtension(String mimeType, String fileName, int lastDotIndex) {
        String extension = null;

        if (mimeType != null) {
            // Compare the last segment of the extension against the mime type.
            // If there's a mismatch, discard the entire extension.
            int dotIndex = fileName.lastIndexOf('.');
            // Only the part after the last dot is looked up, so a.tar.gz is checked as gz.
            String typeFromFileName = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dotIndex + 1));
            if (typeFromFileName == null || !typeFromFileName.equalsIgnoreCase(mimeType)) {
                extension = guessExtension(mimeType, false);
            }
        }
        // The file's own extension, dot included, is kept when there is no MIME type, when the two
        // agree, or when the MIME type yields no extension.
        return extension == null ? fileName.substring(lastDotIndex) : extension;
    }

    /**
     * Closes the output file and clears the temporary file path.
     */
    private void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ex) {
                // ignore
            }
            file = null;
        }
        // Cleared even when no file is open, so finishDownload must read tempFilePath before
        // calling this.
        tempFilePath = null;
    }

    public synchronized int onBlockRead(DownloadBlock block, byte[] buffer, int readSize) {
        int result = 0;

        // -2 reports cancellation to the caller; otherwise the result is 0.
        if (cancelled) {
            return -2;
        }

        // Taken from the block positions rather than readSize; this method moves no block position
        // itself.
        bytesRead = getDownloadedBytes();
        Logging.d(TAG, "threadName: " + Thread.currentThread().getName() + ", blockIndex: " + block.getBlockIndex()
                + ", readSize: " + readSize + ", mBytesRead: " + bytesRead + ", mBytesTotal: " + bytesTotal + ", startPos: " + block.getStartPos()
                + ", endPos: " + block.getEndPos() + ", currentPos: " + block.getCurrentPos());

        // Saved on every call so DownloadInfo holds the current layout for a resume.
        info.setDownloadTaskMultiThreadInfo(MultiThreadInfo.encode(threadInfo));

        if (statusListener != null) {
            // Both thresholds must pass: for a 10,000,000-byte file a callback needs 100,000 new
            // bytes and 40 ms since the last one.
            if (bytesRead - lastReportedBytes >= progressStep) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastProgressTime >= MIN_PROGRESS_INTERVAL_MS) {
                    int progress = (int) ((bytesRead * 100) / bytesTotal);
                    statusListener.onProgress(bytesRead, progress, this);
                    lastReportedBytes = bytesRead;
                    lastProgressTime = now;
                }
            }

            // Reaching the total reports 100 percent without throttling, then moves the temp file
            // into place.
            if (bytesRead == bytesTotal) {
                int progress = (int) ((bytesRead * 100) / bytesTotal);
                statusListener.onProgress(bytesRead, progress, this);
                finishDownload();
            }
        }

        return result;
    }

    public synchronized void finishDownload() {
        String filePath;
        // With cover set and a specified path, the file lands exactly there.
        if (cover && customPath != null) {
            filePath = customPath;
        } else {
            // Otherwise the temp name loses its last dot suffix and takes the extension field,
            // e.g. /sdcard/dl/app.tmp with .apk gives /sdcard/dl/app.apk.
            filePath = tempFilePath.substring(0, tempFilePath.lastIndexOf('.')).concat(extension);
        }

        File file = new File(filePath);
        // Any file already at the target is deleted so the rename can take its place.
        if (file.exists()) {
            file.delete();
        }
        new File(tempFilePath).renameTo(file);

        if (!cancelled && statusListener != null) {
            statusListener.onFinish(filePath, this);
        }

        // Runs last because closeFile clears tempFilePath, which the rename above still needs.
        closeFile();
    }

    public void onError(int errorCode, String message) {
        // Only the first error is reported; setting cancelled afterwards silences later errors and
        // stops onBlockRead.
        if (!cancelled && statusListener != null) {
            statusListener.onError(errorCode, message, this);
        }
        cancelled = true;
        closeFile();
    }

    @Override
    public int getType() {
        return type;
    }

    static class RequestHolder {
        NetworkRequest request;
    }
}
