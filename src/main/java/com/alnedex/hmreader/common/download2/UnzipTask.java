/*
 * Wraps another download task and, after its download completes, extracts the downloaded archive
 * with SevenZipManager into "tempName.tmp" in the same directory, then renames it to tempName
 * before letting the wrapped task finish. Most queries and all listener calls are passed to the
 * wrapped task, while the local status adds extracting and failed states. On an extraction error
 * it deletes the archive and any temporary output, removes the download record by URL, reports
 * -7001 and removes this task from the manager.
 */
package com.alnedex.hmreader.common.download2;

import com.iflytek.lab.zip.ISevenZipListener;
import com.iflytek.lab.zip.SevenZipManager;
import com.iflytek.lab.zip.SevenZipTask;

import java.io.File;
import java.util.Set;

public class UnzipTask<T extends Downloadable> extends DownloadTask2<T> {
    private final DownloadTask2<T> delegate;
    /**
     * Final name of the extracted output; ".tmp" is appended to it while extraction is in
     * progress.
     */
    private final String tempName;
    //0未处理;1成功;2失败;3解压中
    private int status = 0;

    public UnzipTask(DownloadTask2<T> task, String tempName) {
        super(task.item);
        this.delegate = task;
        this.tempName = tempName;
    }

    @Override
    protected BaseDownloadManager<T> getManager() {
        return delegate.getManager();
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
        if (delegate.isFailed()) {
            return;
        }

        logInfo(getFileName() + " 进行7Z解压缩");
        final File file = new File(getTargetDir(), getFileName());
        String sourceFile = file.getAbsolutePath();
        final File tempFile = new File(getTargetDir(), tempName + ".tmp");
        // A leftover temporary file from an earlier run is removed first; if that delete fails it
        // is only logged and extraction still goes ahead.
        if (tempFile.exists()) {
            boolean delete = tempFile.delete();
            if (delete) {
                logInfo(getFileName() + " 进行7Z解压缩之前临时文件已存在，删除成功");
            } else {
                logError(getFileName() + " 进行7Z解压缩之前临时文件已存在，删除失败");
            }
        }
        String targetFile = tempFile.getAbsolutePath();
        SevenZipTask task = SevenZipManager.getInstance().getUnzipTask(sourceFile, targetFile);
        // The listener is attached before unzip is called, so no callback can arrive unobserved.
        task.addListener(new ISevenZipListener() {
            @Override
            public void onZipSuccess() {
                logInfo(getFileName() + " 7Z解压缩成功");
                File renameFile = new File(getTargetDir(), tempName);
                // A failed rename is only logged: status still becomes 1 and the wrapped task
                // finishes, but isDownloaded will then return false because nothing exists under
                // tempName.
                boolean renameSuccess = tempFile.renameTo(renameFile);
                if (renameSuccess) {
                    logInfo(getFileName() + " 7Z解压缩成功，重命名成功");
                } else {
                    logError(getFileName() + " 7Z解压缩成功，重命名失败");
                }
                status = 1;
                delegate.finish(listeners);
            }

            @Override
            public void onZipError() {
                logInfo(getFileName() + " 7Z解压缩失败，删除下载文件和下载记录");
                boolean delete = file.delete();
                if (delete) {
                    logInfo("7Z解压缩失败，删除下载的文件成功");
                } else {
                    logError("7Z解压缩失败，删除下载的文件失败");
                }
                if (tempFile.exists()) {
                    boolean tempDelete = tempFile.delete();
                    if (tempDelete) {
                        logInfo("7Z解压缩失败，删除压缩的临时文件成功");
                    } else {
                        logError("7Z解压缩失败，删除压缩的临时文件失败");
                    }
                }

                // The record is dropped whatever the outcome of the two deletes above.
                getManager().downloadManager.removeByUrl(delegate.item.getDownloadableUrl());
                status = 2;
                if (listeners != null) {
                    for (DownloadListener2<T> listener : listeners) {
                        listener.onFailure(delegate.item, "-7001", getFileName() + " 下载失败，code：-7001");
                    }
                    // As with the MD5 check, removal from the manager happens only when a listener
                    // set was given.
                    getManager().removeTask(UnzipTask.this);
                }
            }
        });

        // Marked extracting and announced to listeners before unzip is handed the task, so
        // isRunning is true from this point.
        status = 3;
        if (listeners != null) {
            for (DownloadListener2<T> listener : listeners) {
                listener.onProgress(delegate.item, 3, 0f);
            }
        }
        SevenZipManager.getInstance().unzip(task);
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
        File file = new File(getTargetDir(), tempName);
        // Both must hold: a finished download whose extracted file is missing, or was never
        // renamed, reports false.
        return delegate.isDownloaded() && file.exists();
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
        // Unlike the MD5 wrapper, listeners are registered on the wrapped task.
        delegate.addListener(listener);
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
        // Clears any earlier extraction outcome after the wrapped task prepares, so a restart
        // extracts again.
        status = 0;
    }
}
