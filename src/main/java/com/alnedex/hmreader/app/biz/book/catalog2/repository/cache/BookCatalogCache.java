/*
 * Persists online book catalogs as JSON files and keeps per-book metadata in AnchorPreferences
 * under keys built from the book id: chapter count, source url, update time, and a newer url
 * announced later. saveCatalog writes the file and the metadata on the single-thread scheduler,
 * and deleteLocalCatalog removes them on the same scheduler, so queued saves and deletes run one
 * after another in call order. loadCatalog first asks TextCatalogCache for a held copy; otherwise
 * it reads the file in the background, rebuilds the object from the stored metadata and hands it
 * to TextCatalogCache. needsCatalogUpdate compares the stored url with the announced one to decide
 * whether a fetch is needed.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.TextCatalog;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.bean.TextCatalogObj;
import com.alnedex.hmreader.app.biz.book.bean.TextCatalogWrapper;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache2.TextCatalogCache;
import com.alnedex.hmreader.common.storage.FileManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class BookCatalogCache {

    /**
     * Same format as LocalCatalogCache.buildLocalCatalogSizeKey, so both classes address one entry
     * per book id.
     */
    private static String buildCatalogSizeKey(String bookId) {
        return "catalog.size." + bookId;
    }

    private static String buildCatalogUrlKey(String bookId) {
        return "catalog.url." + bookId;
    }

    private static String buildCatalogTimeKey(String bookId){
        return "catalog.time." + bookId;
    }

    private static String buildCatalogNewUrlKey(String bookId){
        return "catalog.new.url." + bookId;
    }

    /**
     * 更新目录更新时间
     */
    public static void updateCatalogTime(Book book, String url, long updateTime) {
        // book must be non-null here; no check is made.
        String urlKey = buildCatalogUrlKey(book.getBookId());
        String lastUrl = AnchorPreferences.getInstance().getString(urlKey);
        // The time is updated only when url matches the url saved with the catalog; a time
        // reported for any other url is dropped, so the stored time stays paired with the stored
        // url.
        if(TextUtils.equals(lastUrl, url)){
            String lastTimeKey = buildCatalogTimeKey(book.getBookId());
            AnchorPreferences.getInstance().putLongAsync(lastTimeKey, updateTime);
        }
    }

    /**
     * 保存新的目录更新url
     */
    public static void saveNewCatalogUrl(Book book, String newUrl){
        // The announced url is kept apart from the catalog's own url and is not cleared here;
        // needsCatalogUpdate compares the two.
        if(book == null || StringUtils.isBlank(newUrl)){
            return;
        }

        String newUrlKey = buildCatalogNewUrlKey(book.getBookId());
        AnchorPreferences.getInstance().putStringAsync(newUrlKey, newUrl);
    }

    public static final boolean needsCatalogUpdate(Book book, TextCatalogObj localCatalogObj, int serverChapterCount){
        //本地目录异常需要更新
        if(StringUtils.isBlank(localCatalogObj.mUrl) || (localCatalogObj.mCatalog.size() < serverChapterCount)){
            return true;
        }

        //未收到新的url更新通知不需要更新
        String newUrl = getNewCatalogUrl(book);
        // With no announced url, a complete local catalog is kept.
        if(StringUtils.isBlank(newUrl)){
            return false;
        }

        // Example: local url A with announced url B returns true; announced url A returns false.
        return !TextUtils.equals(localCatalogObj.mUrl, newUrl);
    }

    public static String getNewCatalogUrl(Book book){
        String newUrlKey = buildCatalogNewUrlKey(book.getBookId());
        return AnchorPreferences.getInstance().getString(newUrlKey);
    }

    public static void saveCatalog(final Book book, TextCatalog catalog, final String url, final long time) {
        // Empty catalogs are not saved, so an existing file is never overwritten by an empty list.
        if (book == null || catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return;
        }
        Logging.d("BookRepository", "更新书籍" + book.desc() + "本地目录文件");
        // Runs on the single scheduler shared with deleteLocalCatalog; the caller gets no
        // completion signal.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Same wrapper shape that readCatalogFile parses back as
                // TextCatalogWrapper<TextChapterInfo>.
                String catalogJson = new Gson().toJson(new TextCatalogWrapper(catalog.getCatalog()));
                File catalogFile = FileManager.getCatalogFile(book, true);
                FileUtils.writeDataToFile(catalogFile, catalogJson.getBytes());

                // Metadata is queued only after the file write returns; the url and time written
                // here are what updateCatalogTime and loadCatalog read back.
                AnchorPreferences.getInstance().putIntAsync(buildCatalogSizeKey(book.getBookId()), catalog.size());
                AnchorPreferences.getInstance().putStringAsync(buildCatalogUrlKey(book.getBookId()), url);
                AnchorPreferences.getInstance().putLongAsync(buildCatalogTimeKey(book.getBookId()), time);
                RxUtils.onComplete(emitter);
            }
        }).subscribeOn(Schedulers.single()).subscribe();
    }

    public static void deleteLocalCatalog(final IBook book) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                File file;
                // LocalBook catalogs live at the version-6 path that LocalCatalogCache writes to;
                // other books use the regular catalog file.
                if (book instanceof LocalBook) {
                    file = FileManager.getCatalogFileForVersion(book, false, 6);
                } else {
                    file = FileManager.getCatalogFile(book, false);
                }
                // Metadata keys are removed only when a file was found; whether the delete
                // succeeded changes only the log line.
                if (file != null && file.exists()) {
                    if (file.delete()) {
                        Logging.d("djtang", "删除本地目录文件成功");
                    }
                    AnchorPreferences.getInstance().remove(buildCatalogSizeKey(book.getBookId()));
                    AnchorPreferences.getInstance().remove(buildCatalogUrlKey(book.getBookId()));
                    AnchorPreferences.getInstance().remove(buildCatalogTimeKey(book.getBookId()));
                }
                RxUtils.onComplete(emitter);
            }
        }).subscribeOn(Schedulers.single()).subscribe();
    }

    public static Observable<DTO<TextCatalogObj>> loadCatalog(final Book book, final Object tag) {
        Logging.d("BookRepository", "开始从本地文件加载书籍" + book.desc() + "目录");

        // A held copy is emitted through Observable.just on the subscriber's thread with no
        // scheduler switch; the file path below reads on the single scheduler and delivers on the
        // main thread.
        TextCatalogObj catalogObj = TextCatalogCache.loadCatalog(book);
        Observable<DTO<TextCatalogObj>> loadFromFileObservable;
        if (catalogObj != null) {
            catalogObj.mDataType = 1;
            DTO<TextCatalogObj> cachedResult = DTO.success(catalogObj);
            cachedResult.setTag(tag);
            loadFromFileObservable = Observable.just(cachedResult);
        } else {
            loadFromFileObservable = Observable.create(new ObservableOnSubscribe<DTO<TextCatalogObj>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<TextCatalogObj>> emitter) throws Exception {
                    DTO<TextCatalogObj> result;
                    TextCatalog textCatalog = loadCatalogChecked(book);
                    if (textCatalog == null) {
                        // A missing or empty-bodied file is reported as an error DTO with code 13,
                        // not through onError.
                        result = DTO.error(13);
                    } else {
                        // A time of 0 means the time key was never saved or was removed.
                        long time = AnchorPreferences.getInstance().getLong(buildCatalogTimeKey(book.getBookId()), 0);
                        String catalogUrl = AnchorPreferences.getInstance().getString(buildCatalogUrlKey(book.getBookId()));
                        TextCatalogObj catalogObj = new TextCatalogObj();
                        catalogObj.mCatalog = textCatalog;
                        catalogObj.mTime = time;
                        catalogObj.mUrl = catalogUrl;
                        catalogObj.mDataType = 1;

                        // Storing the rebuilt object means the next loadCatalog for this book
                        // takes the held-copy branch.
                        TextCatalogCache.saveCatalog(book, catalogObj);

                        result = DTO.success(catalogObj);
                    }
                    result.setTag(tag);
                    RxUtils.onNextAndComplete(emitter, result);
                }
            }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        }

        return loadFromFileObservable;
    }

    /**
     * Returns readCatalogFile's result unchanged, null or an empty list included.
     */
    private static TextCatalog loadCatalogChecked(Book book) {
        TextCatalog textCatalog = BookCatalogCache.readCatalogFile(book);
        if(textCatalog == null || ListUtils.isEmpty(textCatalog.getCatalog())){
        }
        return textCatalog;
    }

    public static TextCatalog readCatalogFile(Book book) {
        TextCatalog textCatalog = null;
        File catalogFile = FileManager.getCatalogFile(book, false);
        // With no file this returns null.
        if (catalogFile != null && catalogFile.exists()) {
            String textCatalogJson;
            try {
                // An IOException while reading yields null, while a Gson syntax error is unchecked
                // and propagates; inside loadCatalog's create it reaches the subscriber as
                // onError.
                textCatalogJson = FileUtils.readFile(catalogFile.getAbsolutePath(), "UTF-8");
                if (!StringUtils.isBlank(textCatalogJson)) {
                    TextCatalogWrapper<TextChapterInfo> textCatalogWrapper = new Gson()
                            .fromJson(textCatalogJson, new TypeToken<TextCatalogWrapper<TextChapterInfo>>() {
                            }.getType());
                    // Only a non-null wrapper produces a catalog, with its chapter list taken
                    // straight from the wrapper.
                    if (textCatalogWrapper != null) {
                        textCatalog = new TextCatalog();
                        textCatalog.catalog = textCatalogWrapper.chapterInfos;
                        textCatalog.type = 1;
                    }
                }
            }catch (IOException e) {

            }
        }

        return textCatalog;
    }
}
