/*
 * Lists the greenDAO DAO classes, 24 in all, that DaoManager hands to DbOpenHelper when it opens
 * reader.db.
 */
package com.alnedex.hmreader.common.db;

import com.alnedex.hmreader.app.bean.AudioChapterDao;
import com.alnedex.hmreader.app.bean.AudioDownloadRecordDao;
import com.alnedex.hmreader.app.bean.AutoBuyInfoDao;
import com.alnedex.hmreader.app.bean.BackAudioDao;
import com.alnedex.hmreader.app.bean.BookDao;
import com.alnedex.hmreader.app.bean.BookOperationDao;
import com.alnedex.hmreader.app.bean.BookProgressDao;
import com.alnedex.hmreader.app.bean.BookSrcInfoDao;
import com.alnedex.hmreader.app.bean.BookmarkDao;
import com.alnedex.hmreader.app.bean.BrowseInfoDao;
import com.alnedex.hmreader.app.bean.CollectInfoDao;
import com.alnedex.hmreader.app.bean.DownloadApkAdDao;
import com.alnedex.hmreader.app.bean.EPubPasswordDao;
import com.alnedex.hmreader.app.bean.LocalBackAudioItemDao;
import com.alnedex.hmreader.app.bean.LocalBookDao;
import com.alnedex.hmreader.app.bean.MessageDao;
import com.alnedex.hmreader.app.bean.MessageStatusDao;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfoDao;
import com.alnedex.hmreader.app.bean.TextChapterInfoDao;
import com.alnedex.hmreader.app.bean.UserDao;
import com.alnedex.hmreader.app.bean.VoiceTrainSubTaskDao;
import com.alnedex.hmreader.app.bean.VoiceTrainTaskDao;
import com.alnedex.hmreader.app.bean.WebBookDao;
import com.alnedex.hmreader.app.bean.WebSearchHistoryDao;

import org.greenrobot.greendao.AbstractDao;

public interface DaoRegistry {

    /**
     * A field in an interface is implicitly public static final, so this is one shared constant
     * reference, though its elements can still be replaced. It is created as a raw Class array
     * because Java cannot create an array of a parameterized type, which makes the assignment an
     * unchecked conversion.
     */
    Class<? extends AbstractDao<?, ?>>[] daoClasses = new Class[]{
            AudioChapterDao.class,
            AudioDownloadRecordDao.class,
            AutoBuyInfoDao.class,
            BackAudioDao.class,
            BookDao.class,
            BookmarkDao.class,
            BookOperationDao.class,
            BookSrcInfoDao.class,
            BrowseInfoDao.class,
            CollectInfoDao.class,
            DownloadApkAdDao.class,
            MessageDao.class,
            MessageStatusDao.class,
            PurchaseRecordInfoDao.class,
            TextChapterInfoDao.class,
            UserDao.class,
            LocalBookDao.class,
            BookProgressDao.class,
            EPubPasswordDao.class,
            VoiceTrainTaskDao.class,
            VoiceTrainSubTaskDao.class,
            WebBookDao.class,
            WebSearchHistoryDao.class,
            LocalBackAudioItemDao.class
    };
}
