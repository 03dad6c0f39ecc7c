package com.iflytek.drip.filetransfersdk.download.interfaces;

/**
 * Installs a finished file of a task that asks for it; it reports back through
 * HttpTaskManager.onInstallFinish.
 */
public interface InstallCallback {

    /**
     * Called with the finished file's path; its extension comes as a separate argument.
     */
    void install(int type, String filePath, String extension);
}
