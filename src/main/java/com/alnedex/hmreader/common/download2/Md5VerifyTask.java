/*
 * Wraps another download task and, once its download ends, checks the file's MD5 against the "m"
 * query parameter of the item's URL before the wrapped task may finish. Location, file name,
 * listener removal, progress conversion and most state queries are passed to the wrapped task. The
 * local status adds a verifying phase and a failed outcome on top of the wrapped task's state.
 * finish hashes the file on CommonExecutor; on a match it calls the wrapped task's finish with the
 * same listeners, otherwise it deletes the file and the download record, reports -7000 and drops
 * this task from the manager.
 */
package com.alnedex.hmreader.common.download2;

import android.net.Uri;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.MD5Util;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.Set;

public class Md5VerifyTask<T extends Downloadable> extends DownloadTask2<T> {
    private final DownloadTask2<T> delegate;
    //0未处理;1成功;2失败;3校验中
    private int status = 0;
    /**
     * Read once in the constructor and null when the URL is blank; start and addListener check it,
     * while finish parses the URL again instead of using it.
     */
    private String expectedMd5;


    public Md5VerifyTask(DownloadTask2<T> task) {
        // Passes the wrapped task's item, so item here and delegate.item are the same object.
        super(task.item);
        this.delegate = task;

        String downloadableUrl = this.delegate.item.getDownloadableUrl();
        if (StringUtils.isNotBlank(downloadableUrl)) {
            expectedMd5 = Uri.parse(downloadableUrl).getQueryParameter("m");
        }
    }

    @Override
    protected BaseDownloadManager<T> getManager() {
        return delegate.getManager();
    }

    @Override
    public void start() {
        // Refuses only when a URL exists but has no "m" value; a blank URL still reaches
        // super.start.
        if (StringUtils.isBlank(expectedMd5)
                && StringUtils.isNotBlank(item.getDownloadableUrl())) {
            logError(getFileName() + " 下载链接中MD5为空，无法下载");
            return;
        }
        super.start();
    }

    @Override
    public File getTargetDir() {
        return delegate.getTargetDir();
    }

    @Override
    public String getFileName() {
        return delegate.getFileName();
    }

    @Override
    public void finish(final Set<DownloadListener2<T>> listeners) {
        // When the wrapped download failed, no hashing is done and no listener is called from
        // here.
        if (delegate.isFailed()) {
            return;
        }

        final File file = new File(delegate.getTargetDir(), delegate.getFileName());
        // Set before the hash runs asynchronously, so isRunning stays true and isDownloaded stays
        // false until the result arrives.
        status = 3;

        if (listeners != null) {
            for (DownloadListener2<T> listener : listeners) {
                listener.onProgress(delegate.item, 2, 0f);
            }
        }

        CommonExecutor.ReturnTask<Boolean> md5Task = new CommonExecutor.ReturnTask<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                logInfo(getFileName() + " 进行MD5签名验证");
                String actualMd5 = MD5Util.getMD5(file);
                String downloadableUrl = delegate.getItem().getDownloadableUrl();
                // A blank URL at this point makes the check return false and takes the failure
                // path.
                if (StringUtils.isBlank(downloadableUrl)) {
                    return false;
                }

                String expectedMd5 = Uri.parse(downloadableUrl).getQueryParameter("m");
                // The comparison ignores case, so upper- and lower-case hex digests match; a
                // missing "m" value yields null, and equalsIgnoreCase(null) is false.
                return actualMd5 != null && actualMd5.equalsIgnoreCase(expectedMd5);
            }

            @Override
            public String getTaskName() {
                return "MD5";
            }
        };
        CommonExecutor.execute(md5Task, new CommonExecutor.OnExecuteCompleteListener2<Boolean>() {
            @Override
            public void onExecuteComplete(boolean result, Boolean value, Throwable error) {
                handleVerifyResult(result, value, error);
            }

            private void handleVerifyResult(boolean result, Boolean value, Throwable error) {
                // A null value, as when the hash task throws, counts as a mismatch; result and
                // error are not consulted.
                if (value != null && value) {
                    logInfo(getFileName() + " MD5签名验证成功");
                    status = 1;
                    delegate.finish(listeners);
                } else {
                    logInfo(getFileName() + " MD5签名验证失败，删除下载文件和下载记录");
                    status = 2;
                    boolean delete = file.delete();
                    // The record is removed by URL whether or not the file delete succeeded.
                    getManager().downloadManager.removeByUrl(delegate.item.getDownloadableUrl());
                    if (delete) {
                        logError(getFileName() + " 文件签名不一致，删除下载的文件成功");
                    } else {
                        logError(getFileName() + " 文件签名不一致，删除下载的文件失败");
                    }
                    if (listeners != null) {
                        for (DownloadListener2<T> listener : listeners) {
                            listener.onFailure(delegate.item, "-7000", delegate.getFileName() + " 下载失败，code：-7000");
                        }
                        // Removal from the manager sits inside the null check, so with a null
                        // listener set the task stays registered.
                        getManager().removeTask(Md5VerifyTask.this);
                    }
                }
            }
        });
    }

    @Override
    public boolean isWaiting() {
        return delegate.isWaiting();
    }

    @Override
    public boolean isStarted() {
        return delegate.isStarted();
    }

    @Override
    public boolean isRunning() {
        return delegate.isRunning() || status == 3;
    }

    @Override
    public boolean isDownloaded() {
        boolean downloaded = delegate.isDownloaded();
        // For example, with the wrapped task downloaded, status 3 (verifying) or 2 (failed) gives
        // false, while 0 or 1 gives true.
        return (status == 0 || status == 1) && downloaded;
    }

    @Override
    public boolean isStopped() {
        return delegate.isStopped();
    }

    @Override
    public boolean isFailed() {
        return delegate.isFailed() || status == 2;
    }

    @Override
    public void addListener(DownloadListener2<T> listener) {
        // Listeners are added to this wrapper through super, while removeListener goes to the
        // wrapped task.
        if (StringUtils.isBlank(expectedMd5)) {
            logError(getFileName() + " 下载链接中MD5为空，无法注册监听器");
            return;
        }
        super.addListener(listener);
    }

    @Override
    public void removeListener(DownloadListener2<T> listener) {
        delegate.removeListener(listener);
    }

    @Override
    public float convertProgress(float singleProgress) {
        return delegate.convertProgress(singleProgress);
    }

    @Override
    protected void onBeforeStart() {
        delegate.onBeforeStart();
        // Runs after the wrapped task's own preparation and clears any earlier outcome, so a
        // restarted task is verified again.
        status = 0;
    }
}
