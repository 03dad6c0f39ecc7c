package com.iflytek.lab.skin;

/**
 * Told how a skin load (or the return to the default skin) went.
 */
public interface ILoadSkinListener {
    /**
     * name is the skin path, or the name given to restoreDefault.
     */
    void onLoadStart(String name);

    void onLoadSuccess(String name);

    void onLoadFail(String name);
}
