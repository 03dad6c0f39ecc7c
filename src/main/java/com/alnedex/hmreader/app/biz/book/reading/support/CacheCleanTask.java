/*
 * AsyncTask that deletes the app's internal and external cache directories on a background thread,
 * then clears the catalog cache. An optional listener is told on the UI thread before and after
 * the work. setListener must be called before execute for onStart to reach the listener.
 */
package com.alnedex.hmreader.app.biz.book.reading.support;

import android.os.AsyncTask;

import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache2.CatalogCache;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.io.File;

/**
 * Description : 清除缓存
 */
public class CacheCleanTask extends AsyncTask<Void, Void, Void> {

    private CacheCleanListener listener;

    public interface CacheCleanListener {
        void onStart();

        void onFinish();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        File internalCacheDir = HMApp.getApp().getCacheDir();
        File externalCacheDir = HMApp.getApp().getExternalCacheDir();
        deleteRecursively(internalCacheDir);
        deleteRecursively(externalCacheDir);
        // Runs after both directories are processed, whatever the deletion results, because those
        // return values are ignored.
        CatalogCache.clearAll();
        return null;
    }
    /**
     * Deletes children depth first and stops with false at the first failure. It also returns
     * false for a null or missing file.
     */
    private boolean deleteRecursively(File f)
    {
        if (f != null && f.exists()) {
            if(f.isDirectory()){
                String[] files = f.list();
                for (String file : files) {
                    if (!deleteRecursively(new File(f, file)))
                        return false;
                }
            }
            return f.delete();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            listener.onFinish();
        }
    }

    public void setListener(CacheCleanListener listener) {
        this.listener = listener;
    }
}
