/*
 * Keeps a local browse history table in the DAO session, with one row per browseId and type pair
 * that is either refreshed or inserted on each visit and read back newest first. recordBook turns
 * a Book into a history row of type "1". It then either stores that row or, for an unpublished
 * book, deletes any existing row with the same key. removeBook deletes by that same key. find is
 * the shared lookup that addOrUpdate and remove use to choose between update, insert and delete.
 * Each write is silently skipped when DaoManager has no session.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.repository.browse;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.bean.BrowseInfoDao;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.common.db.DaoManager;

import java.util.List;

public class BrowseHistoryManager {

    /**
     * Delivers all rows sorted by Time descending through the callback. A null callback does
     * nothing, and with no session only onStart is called.
     */
    public void queryAll(ActionCallback<List<BrowseInfo>> callback) {
        if (callback == null) return;
        callback.onStart();
        if(DaoManager.getSession() == null) {
            return;
        }
        List<BrowseInfo> browseInfoList = DaoManager.getSession().getBrowseInfoDao().queryBuilder()
                .orderDesc(BrowseInfoDao.Properties.Time).list();
        callback.onResponse(browseInfoList);
        callback.onFinish();
    }

    /**
     * When a row with the same browseId and type already exists, only its time is bumped to now.
     * The other fields of browseInfo are not copied onto it, so a changed title or cover is not
     * saved for an item that was already recorded.
     */
    public void addOrUpdate(BrowseInfo browseInfo) {
        BrowseInfo lastInfo = find(browseInfo.getBrowseId(), browseInfo.getType());
        if (lastInfo != null) {
            lastInfo.setTime(System.currentTimeMillis());
            update(lastInfo);
        } else {
            insert(browseInfo);
        }
    }

    public void recordBook(IBook iBook) {
        // Any IBook that is not a Book is ignored.
        if (iBook instanceof Book) {
            Book book = (Book) iBook;
            BrowseInfo browseInfo = new BrowseInfo();
            browseInfo.setTime(System.currentTimeMillis());
            // "1" is the type used for books here. removeBook sets the same value, since find
            // matches on browseId and type together.
            browseInfo.setType("1");
            browseInfo.setBrowseId(book.getBookId());
            browseInfo.setAnchor(book.getAnchor());
            browseInfo.setAuthor(book.getAuthor());
            browseInfo.setCover(book.getCoverUrl());
            browseInfo.setDescription(book.getDescription());
            browseInfo.setTitle(book.getName());
            browseInfo.setStorageMedium(book.getStorageMedium());
            browseInfo.setAudioSource(book.getAudioSource());
            browseInfo.setAudioSourceSite(book.getAudioSourceSite());
            browseInfo.setBookSource(book.getBookSource());
            browseInfo.setResourceType(book.getResourceType());
            browseInfo.setSourceSite(book.getSourceSite());
            // An unpublished book is dropped from the history instead of being recorded.
            if (book.isPublished()) {
                addOrUpdate(browseInfo);
            } else {
                remove(browseInfo);
            }
        }
    }

    public void removeBook(Book book) {
        // Only browseId and type are set because remove uses nothing else to look up the row.
        BrowseInfo browseInfo = new BrowseInfo();
        browseInfo.setType("1");
        browseInfo.setBrowseId(book.getBookId());
        remove(browseInfo);
    }

    public void insert(BrowseInfo browseInfo) {
        DaoSession daoSession = DaoManager.getSession();
        if (daoSession != null) {
            daoSession.getBrowseInfoDao().insert(browseInfo);
        }
    }

    public void update(BrowseInfo browseInfo) {
        DaoSession daoSession = DaoManager.getSession();
        if (daoSession != null) {
            daoSession.getBrowseInfoDao().update(browseInfo);
        }
    }

    public void remove(BrowseInfo browseInfo) {
        // Deletes the stored row found by key, not the object passed in, so a key-only BrowseInfo
        // like the one built in removeBook is enough.
        BrowseInfo lastInfo = find(browseInfo.getBrowseId(), browseInfo.getType());
        if (lastInfo != null) {
            DaoSession daoSession = DaoManager.getSession();
            if (daoSession != null) {
                daoSession.getBrowseInfoDao().delete(lastInfo);
            }
        }
    }

    public BrowseInfo find(String browseId, String type) {
        List<BrowseInfo> queryResults = null;
        DaoSession daoSession = DaoManager.getSession();
        if (daoSession != null) {
            queryResults = daoSession.getBrowseInfoDao().queryBuilder()
                    .where(BrowseInfoDao.Properties.BrowseId.eq(browseId))
                    .where(BrowseInfoDao.Properties.Type.eq(type))
                    .list();

        }
        // If several rows share the key, the first one returned is used. No session or no match
        // gives null.
        return queryResults != null && queryResults.size() > 0 ? queryResults.get(0) : null;
    }

    public void clearAll(){
        if(DaoManager.getSession() != null) {
            DaoManager.getSession().getBrowseInfoDao().deleteAll();
        }
    }
}
