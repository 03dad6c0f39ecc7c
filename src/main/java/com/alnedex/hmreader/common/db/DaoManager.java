/*
 * Opens the reader.db database and keeps one static greenDAO DaoSession for the app. The helper is
 * built with every DAO class in DaoRegistry and an optional upgrade listener. endUpgrade is called
 * before the database is opened, and the opened version is then passed to notifyVersionChanged.
 */
package com.alnedex.hmreader.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.lab.IflyApplication;
import com.alnedex.hmreader.app.bean.DaoMaster;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.db.DbOpenHelper;

public class DaoManager {

    private static DaoSession session;

    public static void init() {
        initWithListener(IflyApplication.getApp(), null );
    }

    public static void initWithListener(Context context,
                                        DbOpenHelper.UpgradeListener listener) {
        try {
            DbOpenHelper helper = new DbOpenHelper(
                    context,
                    "reader.db",
                    DaoRegistry.daoClasses,
                    listener);

            helper.endUpgrade();

            SQLiteDatabase database = helper.getWritableDatabase();

            helper.notifyVersionChanged(database.getVersion());

            DaoMaster master = new DaoMaster(database);
            session = master.newSession();
        } catch (Exception e) {
            ExceptionHandler.handle(new Exception("数据库初始化失败", e));
        }
    }

    public static DaoSession getSession() {
        // If init failed, session is still null, so each call here tries init again.
        if (null == session) {
            init();
        }
        return session;
    }

}
