/*
 * Stores the signed-in user in the local User table and reads it back, as a lazily created
 * singleton. The data methods all take the lock on UserDbHelper.class, so a save (which clears the
 * table and then inserts) cannot interleave with a read, update or delete. Database errors are
 * swallowed. clearUsers logs them, and getUser reports them through ExceptionHandler and returns
 * null.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.repository.browse;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

public class UserDbHelper {

    private static UserDbHelper instance;

    /**
     * Double-checked lazy creation. The check inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static UserDbHelper getInstance() {
        if (instance == null) {
            synchronized (UserDbHelper.class) {
                if (instance == null) {
                    instance = new UserDbHelper();
                }
            }
        }
        return instance;
    }

    private UserDbHelper() {
    }

    public void saveUser(User user) {
        // A null user or a blank userId leaves the stored user untouched.
        if (user == null || StringUtils.isBlank(user.getUserId())) {
            return;
        }
        synchronized (UserDbHelper.class) {
            // Clearing first means the table holds only this user afterwards. The lock on the same
            // class is reentrant, so calling clearUsers while already holding it does not
            // deadlock.
            clearUsers();
            DaoSession daoSession = DaoManager.getSession();
            if (daoSession != null) {
                try {
                    daoSession.getUserDao().insertOrReplace(user);
                } catch (Throwable e) {
                    //Ignore
                }
            }
        }
    }

    public void updateUser(User user) {
        synchronized (UserDbHelper.class) {
            try {
                DaoSession daoSession = DaoManager.getSession();
                if (daoSession != null) {
                    daoSession.getUserDao().update(user);
                }
            } catch (Exception e) {
            }
        }
    }

    public void deleteUser(User user) {
        synchronized (UserDbHelper.class) {
            try {
                DaoSession daoSession = DaoManager.getSession();
                if (daoSession != null) {
                    daoSession.getUserDao().delete(user);
                }
            } catch (Exception e) {
            }
        }
    }

    public void clearUsers() {
        synchronized (UserDbHelper.class) {
            DaoSession daoSession = DaoManager.getSession();
            if (daoSession != null) {
                try {
                    daoSession.getUserDao().deleteAll();
                } catch (Exception e) {
                    Logging.d("UserHelper", "", e);
                }
            }
        }
    }

    public User getUser() {
        try {
            synchronized (UserDbHelper.class) {
                DaoSession daoSession = DaoManager.getSession();
                // limit(1) returns whichever row comes first. With no session this line throws,
                // and the catch turns that into a null return.
                List<User> users = daoSession.getUserDao().queryBuilder().limit(1).list();
                if (ListUtils.isNotEmpty(users)) {
                    return users.get(0);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle("error.db", e);
        }
        return null;
    }

}
