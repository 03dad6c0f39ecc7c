/*
 * Stores DownloadApkAd rows through the generated DAO from DaoManager's session, using the package
 * name as the practical key. save first removes every row with the same package name, so saving
 * through this class leaves one row per package. Lookups by package name or landing URL return the
 * first match or null. The singleton is rebuilt while its DAO is missing.
 */
package com.alnedex.hmreader.app.biz.user.download.localdata;

import android.util.Log;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DownloadApkAd;
import com.alnedex.hmreader.app.bean.DownloadApkAdDao;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

public class DownloadApkAdStore {

    private static DownloadApkAdStore sInstance;

    private static final String TAG = DownloadApkAdStore.class.getName();

    private DownloadApkAdDao apkAdDao;

    private DownloadApkAdStore() {
        if (DaoManager.getSession() != null) {
            apkAdDao = DaoManager.getSession().getDownloadApkAdDao();
        }
    }

    public static DownloadApkAdStore getInstance() {
        if (sInstance == null || sInstance.apkAdDao == null) {
            sInstance = new DownloadApkAdStore();
        }
        return sInstance;
    }

    /**
     * Deleting before saving replaces any earlier ad for the same package. A null ad is ignored.
     */
    public void save(DownloadApkAd apkAd) {
        if (apkAd != null) {
            deleteByPackageName(apkAd.getPackageName());
            Log.d(TAG, "SAVE");
            apkAdDao.save(apkAd);
        }
    }

    public void deleteByPackageName(String packageName) {
        Log.d(TAG, "DELETE");
        // A blank package name deletes nothing. The name is bound as a parameter, and the column
        // name comes from the generated Properties while the table name is written out.
        if (StringUtils.isBlank(packageName)) {
            return;
        }
        String sql = "delete from DOWNLOAD_APK_AD where " +
                DownloadApkAdDao.Properties.PackageName.columnName + "=?";
        apkAdDao.getDatabase().execSQL(sql, new Object[] {packageName});
    }

    public DownloadApkAd findByPackageName(String packageName) {
        // Any query error, including one raised by a missing DAO, is passed to ExceptionHandler
        // and turned into a null result.
        try {
            Log.d(TAG, "QUERY");
            List<DownloadApkAd> list = apkAdDao.queryBuilder()
                    .where(DownloadApkAdDao.Properties.PackageName.eq(packageName))
                    .list();
            if (!ListUtils.isEmpty(list)) {
                return list.get(0);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return null;
    }

    /**
     * Same lookup as findByPackageName, keyed on the landing URL.
     */
    public DownloadApkAd findByLandingUrl(String landingUrl) {
        try {
            Log.d(TAG, "QUERY");
            List<DownloadApkAd> list = apkAdDao.queryBuilder()
                    .where(DownloadApkAdDao.Properties.LandingUrl.eq(landingUrl))
                    .list();
            if (!ListUtils.isEmpty(list)) {
                return list.get(0);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return null;
    }
}
