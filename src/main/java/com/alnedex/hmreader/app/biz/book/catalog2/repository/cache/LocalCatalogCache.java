/*
 * Stores and reads the catalogs of LocalBook instances as JSON at the version-6 catalog path, plus
 * the chapter count in AnchorPreferences. saveLocalCatalog writes on the single scheduler without
 * reporting back. loadLocalCatalog reads on the single scheduler, delivers on the main thread, and
 * wraps the result, null included, in a DTO carrying the caller's tag.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalog;
import com.alnedex.hmreader.app.bean.LocalCatalogItem;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.bean.TextCatalogWrapper;
import com.alnedex.hmreader.common.storage.FileManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class LocalCatalogCache {

    /**
     * Same key format as BookCatalogCache's size key, so both address one entry per book id.
     */
    private static String buildLocalCatalogSizeKey(String bookId) {
        return "catalog.size." + bookId;
    }

    public static void saveLocalCatalog(final LocalBook book, final LocalCatalog catalog) {
        // Empty catalogs are not saved, so an existing file is never replaced by an empty list.
        if (book == null || catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return;
        }
        Logging.d("BookRepository", "更新书籍" + book.desc() + "本地目录文件");
        // Runs on the single scheduler also used by BookCatalogCache, so these writes queue behind
        // its saves and deletes.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                String catalogJson = new Gson().toJson(new TextCatalogWrapper(catalog.getCatalog()));
                // This version-6 path is the one BookCatalogCache.deleteLocalCatalog removes for a
                // LocalBook.
                File catalogFile = FileManager.getCatalogFileForVersion(book, true, 6);
                FileUtils.writeDataToFile(catalogFile, catalogJson.getBytes());

                // Only the size is recorded; local catalogs keep no url or time.
                AnchorPreferences.getInstance().putIntAsync(buildLocalCatalogSizeKey(book.getBookId()), catalog.size());
                RxUtils.onComplete(emitter);
            }
        }).subscribeOn(Schedulers.single()).subscribe();
    }

    public static Observable<DTO<LocalCatalog>> loadLocalCatalog(final LocalBook book, final Object tag) {
        Logging.d("BookRepository", "开始从本地文件加载书籍" + book.desc() + "目录");

        Observable<DTO<LocalCatalog>> loadFromFileObservable;
        loadFromFileObservable = Observable.create(new ObservableOnSubscribe<DTO<LocalCatalog>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<LocalCatalog>> emitter) throws Exception {
                // No error DTO is built: a missing or unreadable file gives a DTO with null data,
                // so callers must check data.
                LocalCatalog catalog = loadLocalCatalogChecked(book);
                DTO<LocalCatalog> result = new DTO<>();
                result.setData(catalog);
                result.setTag(tag);

                RxUtils.onNextAndComplete(emitter, result);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());

        return loadFromFileObservable;
    }

    /**
     * Returns readLocalCatalogFile's result unchanged, null or an empty list included.
     */
    private static LocalCatalog loadLocalCatalogChecked(LocalBook book){
        LocalCatalog catalog = readLocalCatalogFile(book);
        if(catalog == null || ListUtils.isEmpty(catalog.getCatalog())){
        }
        return catalog;
    }

    public static LocalCatalog readLocalCatalogFile(LocalBook book) {
        LocalCatalog localCatalog = null;
        // Same path saveLocalCatalog writes to.
        File catalogFile = FileManager.getCatalogFileForVersion(book, false, 6);
        if (catalogFile != null && catalogFile.exists()) {
            String textCatalogJson;
            // An IOException yields null; a Gson syntax error is unchecked and propagates,
            // becoming onError inside loadLocalCatalog's create.
            try {
                textCatalogJson = FileUtils.readFile(catalogFile.getAbsolutePath(), "UTF-8");
                // Blank content returns null before any parsing.
                if (StringUtils.isBlank(textCatalogJson)) {
                    return localCatalog;
                }

                TextCatalogWrapper<LocalCatalogItem> textCatalogWrapper = new Gson()
                        .fromJson(textCatalogJson, new TypeToken<TextCatalogWrapper<LocalCatalogItem>>() {
                        }.getType());

                // A null wrapper also returns null, so a LocalCatalog is built only from a parsed
                // wrapper.
                if (textCatalogWrapper == null) {
                    return localCatalog;
                }

                localCatalog = new LocalCatalog();
                localCatalog.catalog = textCatalogWrapper.chapterInfos;
                localCatalog.type = 1;
            } catch (IOException e) {

            }
        }
        return localCatalog;
    }
}
