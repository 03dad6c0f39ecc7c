/*
 * Opens one greenDAO session over a single database and builds a DAO for each of its twenty-four
 * entity types. The constructor takes each DAO's config from the shared map and clones it. It
 * gives the clone an identity scope of the requested type, then builds the DAO from that clone and
 * this session, and registers the DAO under its entity class. Callers reach a DAO through its
 * getter, or through the base session's entity-class methods, which find it through that
 * registration. clear() empties every DAO's identity scope; the configs and DAOs are final and
 * kept for the life of the session.
 */
package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainSubTask;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's config; each one carries that DAO's identity scope, and
     * clear() resets the scopes through these references.
     */
    private final DaoConfig voiceTrainSubTaskDaoConfig;
    private final DaoConfig voiceTrainTaskDaoConfig;
    private final DaoConfig audioDownloadRecordDaoConfig;
    private final DaoConfig bookDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig bookProgressDaoConfig;
    private final DaoConfig bookOperationDaoConfig;
    private final DaoConfig purchaseRecordInfoDaoConfig;
    private final DaoConfig audioChapterDaoConfig;
    private final DaoConfig webSearchHistoryDaoConfig;
    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig downloadApkAdDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig messageStatusDaoConfig;
    private final DaoConfig autoBuyInfoDaoConfig;
    private final DaoConfig backAudioDaoConfig;
    private final DaoConfig localBackAudioItemDaoConfig;
    private final DaoConfig collectInfoDaoConfig;
    private final DaoConfig webBookDaoConfig;
    private final DaoConfig localBookDaoConfig;
    private final DaoConfig textChapterInfoDaoConfig;
    private final DaoConfig bookSrcInfoDaoConfig;
    private final DaoConfig ePubPasswordDaoConfig;
    private final DaoConfig browseInfoDaoConfig;

    /**
     * One DAO per entity type, built once in the constructor; the getters hand out these same
     * instances, so all code using this session also shares each DAO's identity scope.
     */
    private final VoiceTrainSubTaskDao voiceTrainSubTaskDao;
    private final VoiceTrainTaskDao voiceTrainTaskDao;
    private final AudioDownloadRecordDao audioDownloadRecordDao;
    private final BookDao bookDao;
    private final MessageDao messageDao;
    private final BookProgressDao bookProgressDao;
    private final BookOperationDao bookOperationDao;
    private final PurchaseRecordInfoDao purchaseRecordInfoDao;
    private final AudioChapterDao audioChapterDao;
    private final WebSearchHistoryDao webSearchHistoryDao;
    private final BookmarkDao bookmarkDao;
    private final DownloadApkAdDao downloadApkAdDao;
    private final UserDao userDao;
    private final MessageStatusDao messageStatusDao;
    private final AutoBuyInfoDao autoBuyInfoDao;
    private final BackAudioDao backAudioDao;
    private final LocalBackAudioItemDao localBackAudioItemDao;
    private final CollectInfoDao collectInfoDao;
    private final WebBookDao webBookDao;
    private final LocalBookDao localBookDao;
    private final TextChapterInfoDao textChapterInfoDao;
    private final BookSrcInfoDao bookSrcInfoDao;
    private final EPubPasswordDao ePubPasswordDao;
    private final BrowseInfoDao browseInfoDao;

    /**
     * daoConfigMap must hold an entry for every DAO class read below, or get() returns null and
     * the clone() call throws NullPointerException, so no session is built. type picks the
     * identity scope: with IdentityScopeType.Session a DAO returns the same object for repeated
     * loads of one key within this session, while with None each load builds a new object.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db and the entity-to-DAO map that registerDao fills further down.
        super(db);

        // Cloning leaves the template config in the shared map untouched, so another session built
        // from the same map gets its own identity scope and does not share this one's cached
        // entities. The scope must be set up before the DAO for this config is constructed below,
        // because the DAO takes the scope from its config when it is created.
        voiceTrainSubTaskDaoConfig = daoConfigMap.get(VoiceTrainSubTaskDao.class).clone();
        voiceTrainSubTaskDaoConfig.initIdentityScope(type);

        voiceTrainTaskDaoConfig = daoConfigMap.get(VoiceTrainTaskDao.class).clone();
        voiceTrainTaskDaoConfig.initIdentityScope(type);

        audioDownloadRecordDaoConfig = daoConfigMap.get(AudioDownloadRecordDao.class).clone();
        audioDownloadRecordDaoConfig.initIdentityScope(type);

        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        bookDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        bookProgressDaoConfig = daoConfigMap.get(BookProgressDao.class).clone();
        bookProgressDaoConfig.initIdentityScope(type);

        bookOperationDaoConfig = daoConfigMap.get(BookOperationDao.class).clone();
        bookOperationDaoConfig.initIdentityScope(type);

        purchaseRecordInfoDaoConfig = daoConfigMap.get(PurchaseRecordInfoDao.class).clone();
        purchaseRecordInfoDaoConfig.initIdentityScope(type);

        audioChapterDaoConfig = daoConfigMap.get(AudioChapterDao.class).clone();
        audioChapterDaoConfig.initIdentityScope(type);

        webSearchHistoryDaoConfig = daoConfigMap.get(WebSearchHistoryDao.class).clone();
        webSearchHistoryDaoConfig.initIdentityScope(type);

        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        downloadApkAdDaoConfig = daoConfigMap.get(DownloadApkAdDao.class).clone();
        downloadApkAdDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        messageStatusDaoConfig = daoConfigMap.get(MessageStatusDao.class).clone();
        messageStatusDaoConfig.initIdentityScope(type);

        autoBuyInfoDaoConfig = daoConfigMap.get(AutoBuyInfoDao.class).clone();
        autoBuyInfoDaoConfig.initIdentityScope(type);

        backAudioDaoConfig = daoConfigMap.get(BackAudioDao.class).clone();
        backAudioDaoConfig.initIdentityScope(type);

        localBackAudioItemDaoConfig = daoConfigMap.get(LocalBackAudioItemDao.class).clone();
        localBackAudioItemDaoConfig.initIdentityScope(type);

        collectInfoDaoConfig = daoConfigMap.get(CollectInfoDao.class).clone();
        collectInfoDaoConfig.initIdentityScope(type);

        webBookDaoConfig = daoConfigMap.get(WebBookDao.class).clone();
        webBookDaoConfig.initIdentityScope(type);

        localBookDaoConfig = daoConfigMap.get(LocalBookDao.class).clone();
        localBookDaoConfig.initIdentityScope(type);

        textChapterInfoDaoConfig = daoConfigMap.get(TextChapterInfoDao.class).clone();
        textChapterInfoDaoConfig.initIdentityScope(type);

        bookSrcInfoDaoConfig = daoConfigMap.get(BookSrcInfoDao.class).clone();
        bookSrcInfoDaoConfig.initIdentityScope(type);

        ePubPasswordDaoConfig = daoConfigMap.get(EPubPasswordDao.class).clone();
        ePubPasswordDaoConfig.initIdentityScope(type);

        // Adding an entity type needs a config field, a DAO field, this clone-and-scope pair, a
        // DAO construction, a registerDao call, a line in clear() and a getter; leaving out the
        // clear() line keeps that DAO's cache alive across clear().
        browseInfoDaoConfig = daoConfigMap.get(BrowseInfoDao.class).clone();
        browseInfoDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope. Each DAO gets its own config and
        // this session; passing another DAO's config here would give it that table's metadata and
        // scope.
        voiceTrainSubTaskDao = new VoiceTrainSubTaskDao(voiceTrainSubTaskDaoConfig, this);
        voiceTrainTaskDao = new VoiceTrainTaskDao(voiceTrainTaskDaoConfig, this);
        audioDownloadRecordDao = new AudioDownloadRecordDao(audioDownloadRecordDaoConfig, this);
        bookDao = new BookDao(bookDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        bookProgressDao = new BookProgressDao(bookProgressDaoConfig, this);
        bookOperationDao = new BookOperationDao(bookOperationDaoConfig, this);
        purchaseRecordInfoDao = new PurchaseRecordInfoDao(purchaseRecordInfoDaoConfig, this);
        audioChapterDao = new AudioChapterDao(audioChapterDaoConfig, this);
        webSearchHistoryDao = new WebSearchHistoryDao(webSearchHistoryDaoConfig, this);
        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
        downloadApkAdDao = new DownloadApkAdDao(downloadApkAdDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        messageStatusDao = new MessageStatusDao(messageStatusDaoConfig, this);
        autoBuyInfoDao = new AutoBuyInfoDao(autoBuyInfoDaoConfig, this);
        backAudioDao = new BackAudioDao(backAudioDaoConfig, this);
        localBackAudioItemDao = new LocalBackAudioItemDao(localBackAudioItemDaoConfig, this);
        collectInfoDao = new CollectInfoDao(collectInfoDaoConfig, this);
        webBookDao = new WebBookDao(webBookDaoConfig, this);
        localBookDao = new LocalBookDao(localBookDaoConfig, this);
        textChapterInfoDao = new TextChapterInfoDao(textChapterInfoDaoConfig, this);
        bookSrcInfoDao = new BookSrcInfoDao(bookSrcInfoDaoConfig, this);
        ePubPasswordDao = new EPubPasswordDao(ePubPasswordDaoConfig, this);
        browseInfoDao = new BrowseInfoDao(browseInfoDaoConfig, this);

        // registerDao puts the entity class into the base session's map, so calls such as
        // insert(entity) or load(Book.class, key) reach the right DAO. Session-level calls for a
        // class left off this list find no DAO and fail. Registering one class twice keeps only
        // the later DAO. The first two entity classes come from the imported keepvoice domain
        // package; the rest share this package.
        registerDao(VoiceTrainSubTask.class, voiceTrainSubTaskDao);
        registerDao(VoiceTrainTask.class, voiceTrainTaskDao);
        registerDao(AudioDownloadRecord.class, audioDownloadRecordDao);
        registerDao(Book.class, bookDao);
        registerDao(Message.class, messageDao);
        registerDao(BookProgress.class, bookProgressDao);
        registerDao(BookOperation.class, bookOperationDao);
        registerDao(PurchaseRecordInfo.class, purchaseRecordInfoDao);
        registerDao(AudioChapter.class, audioChapterDao);
        registerDao(WebSearchHistory.class, webSearchHistoryDao);
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(DownloadApkAd.class, downloadApkAdDao);
        registerDao(User.class, userDao);
        registerDao(MessageStatus.class, messageStatusDao);
        registerDao(AutoBuyInfo.class, autoBuyInfoDao);
        registerDao(BackAudio.class, backAudioDao);
        registerDao(LocalBackAudioItem.class, localBackAudioItemDao);
        registerDao(CollectInfo.class, collectInfoDao);
        registerDao(WebBook.class, webBookDao);
        registerDao(LocalBook.class, localBookDao);
        registerDao(TextChapterInfo.class, textChapterInfoDao);
        registerDao(BookSrcInfo.class, bookSrcInfoDao);
        registerDao(EPubPassword.class, ePubPasswordDao);
        registerDao(BrowseInfo.class, browseInfoDao);
    }

    /**
     * Empties the identity scope of every DAO in this session, so later loads read rows from the
     * database again instead of returning objects cached earlier. Objects already handed out keep
     * their values but are no longer tracked. Stored rows and the database connection are left as
     * they are.
     */
    public void clear() {
        voiceTrainSubTaskDaoConfig.clearIdentityScope();
        voiceTrainTaskDaoConfig.clearIdentityScope();
        audioDownloadRecordDaoConfig.clearIdentityScope();
        bookDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        bookProgressDaoConfig.clearIdentityScope();
        bookOperationDaoConfig.clearIdentityScope();
        purchaseRecordInfoDaoConfig.clearIdentityScope();
        audioChapterDaoConfig.clearIdentityScope();
        webSearchHistoryDaoConfig.clearIdentityScope();
        bookmarkDaoConfig.clearIdentityScope();
        downloadApkAdDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        messageStatusDaoConfig.clearIdentityScope();
        autoBuyInfoDaoConfig.clearIdentityScope();
        backAudioDaoConfig.clearIdentityScope();
        localBackAudioItemDaoConfig.clearIdentityScope();
        collectInfoDaoConfig.clearIdentityScope();
        webBookDaoConfig.clearIdentityScope();
        localBookDaoConfig.clearIdentityScope();
        textChapterInfoDaoConfig.clearIdentityScope();
        bookSrcInfoDaoConfig.clearIdentityScope();
        ePubPasswordDaoConfig.clearIdentityScope();
        browseInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Every getter returns the single DAO built in the constructor, never null and never a new
     * instance, so a caller may keep the reference for as long as the session lives.
     */
    public VoiceTrainSubTaskDao getVoiceTrainSubTaskDao() {
        return voiceTrainSubTaskDao;
    }

    public VoiceTrainTaskDao getVoiceTrainTaskDao() {
        return voiceTrainTaskDao;
    }

    public AudioDownloadRecordDao getAudioDownloadRecordDao() {
        return audioDownloadRecordDao;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public BookProgressDao getBookProgressDao() {
        return bookProgressDao;
    }

    public BookOperationDao getBookOperationDao() {
        return bookOperationDao;
    }

    public PurchaseRecordInfoDao getPurchaseRecordInfoDao() {
        return purchaseRecordInfoDao;
    }

    public AudioChapterDao getAudioChapterDao() {
        return audioChapterDao;
    }

    public WebSearchHistoryDao getWebSearchHistoryDao() {
        return webSearchHistoryDao;
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public DownloadApkAdDao getDownloadApkAdDao() {
        return downloadApkAdDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public MessageStatusDao getMessageStatusDao() {
        return messageStatusDao;
    }

    public AutoBuyInfoDao getAutoBuyInfoDao() {
        return autoBuyInfoDao;
    }

    public BackAudioDao getBackAudioDao() {
        return backAudioDao;
    }

    public LocalBackAudioItemDao getLocalBackAudioItemDao() {
        return localBackAudioItemDao;
    }

    public CollectInfoDao getCollectInfoDao() {
        return collectInfoDao;
    }

    public WebBookDao getWebBookDao() {
        return webBookDao;
    }

    public LocalBookDao getLocalBookDao() {
        return localBookDao;
    }

    public TextChapterInfoDao getTextChapterInfoDao() {
        return textChapterInfoDao;
    }

    public BookSrcInfoDao getBookSrcInfoDao() {
        return bookSrcInfoDao;
    }

    public EPubPasswordDao getEPubPasswordDao() {
        return ePubPasswordDao;
    }

    public BrowseInfoDao getBrowseInfoDao() {
        return browseInfoDao;
    }

}
