/*
 * Stores a book's audio chapter list as JSON in a per-book file and reads it back. save wraps the
 * list in AudioCatalogWrapper and serializes it with one shared Gson that is created lazily. load
 * reads the same file as UTF-8 and unwraps the chapterInfos field.
 */
package com.alnedex.hmreader.app.biz.book.catalog.model.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.bean.AudioCatalogWrapper;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AudioCatalogFileStore {
    private static Gson gson;

    /**
     * The double-checked creation lets concurrent first callers share one Gson instance.
     */
    private static Gson getGson() {
        if (gson == null) {
            synchronized (AudioCatalogFileStore.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }

    public static void save(Book book , List<AudioChapter> catalog) {
        AudioCatalogWrapper wrapper = new AudioCatalogWrapper(catalog);
        String json = getGson().toJson(wrapper);
        // The write path passes true to FileManager, while load passes false for the same book.
        File file = FileManager.getAudioCatalogFile(book , true);
        FileUtils.writeDataToFile(file , json.getBytes());
    }

    public static List<AudioChapter> load(Book book) {
        File catalogFile = FileManager.getAudioCatalogFile(book , false);
        // Null means no stored catalog. A missing file, blank content, an I/O error or a JSON
        // parse error all end at the same null return.
        if (catalogFile == null || !catalogFile.exists()) {
            return null;
        }

        try {
            String json = FileUtils.readFile(catalogFile.getAbsolutePath() , "UTF-8");
            if (StringUtils.isBlank(json)) {
                return null;
            }

            Logging.d("wqsun", "从本地读取音频目录");
            AudioCatalogWrapper wrapper = getGson().fromJson(json , AudioCatalogWrapper.class);
            return wrapper.chapterInfos;
        } catch (IOException ignore) {
        } catch (JsonParseException ignore) {
        }
        return null;
    }
}
