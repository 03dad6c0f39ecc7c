/*
 * Remembers the last book the user listened to so a shortcut can reopen it, using a private
 * SharedPreferences file. saveLastListenBook stores the type "book" and the book id; for a WebBook
 * it also stores a Gson JSON copy. getLastListenBook reverses this: ids starting with "webbook"
 * are rebuilt from that JSON, and other ids are looked up on the shelf. Each missing or blank
 * piece yields an error Observable carrying RxNoResultException. BookProgressAdapter lets Gson
 * read the interface-typed progress field by mapping it to BookProgress.
 */
package com.alnedex.hmreader.app.biz.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxNoResultException;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import java.lang.reflect.Type;

public class ShortcutEntranceConfig {
    private static final String KEY_LAST_LISTEN_TYPE = "last_listen_type";
    private static final String KEY_LAST_LISTEN_BOOK_ID = "listen_book_id";
    private static final String KEY_LAST_LISTEN_BOOK_WEB_INFO = "web.book";

    private static ShortcutEntranceConfig instance;
    private SharedPreferences prefs;

    private ShortcutEntranceConfig() {
        String prefsName = IflyHelper.getPackageName() + ".shortcut_entrance_record";
        prefs = HMApp.getApp().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static ShortcutEntranceConfig getInstance() {
        if (instance == null) {
            instance = new ShortcutEntranceConfig();
        }
        return instance;
    }

    public io.reactivex.Observable<IBook> getLastListenBook() {
        Logging.d("ShortcutEntranceConfig", "获取最后一次听书信息");
        // This error Observable is returned at each early exit and whenever the web JSON fails to
        // parse.
        io.reactivex.Observable<IBook> startBook = RxUtils.createError(RxNoResultException.getInstance());
        if(prefs == null || !isLastListenTypeBook()){
            return startBook;
        }
        String bookId = prefs.getString(KEY_LAST_LISTEN_BOOK_ID, "");
        if (StringUtils.isBlank(bookId)) {
            return startBook;
        }
        // The choice between JSON and shelf lookup depends on the id prefix, not on which class
        // was saved.
        if(bookId.startsWith("webbook")){
            String webJson = prefs.getString(KEY_LAST_LISTEN_BOOK_WEB_INFO, "");
            if(StringUtils.isBlank(webJson)){
                return startBook;
            }
            try{
                // Reading needs the adapter because Gson cannot construct the IBookProgress
                // interface. If parsing throws, startBook stays the no-result error.
                startBook = io.reactivex.Observable.<IBook>just(new GsonBuilder().registerTypeAdapter(IBookProgress.class, new BookProgressAdapter()).create().fromJson(webJson, WebBook.class));
            }catch(Exception e){
            }
        }else{
            startBook = BookShelfModules.getInstance().findBookById(bookId);
        }

        return startBook;
    }

    public void saveLastListenBook(IBook book) {
        Logging.d("ShortcutEntranceConfig", "保存最后一次听书信息");
        if (book == null || StringUtils.isBlank(book.getBookId()) || prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_LISTEN_TYPE, "book");
        editor.putString(KEY_LAST_LISTEN_BOOK_ID, book.getBookId());
        if(book instanceof WebBook){
            WebBook webBook = (WebBook) book;
            String webJson = new Gson().toJson(webBook);
            editor.putString(KEY_LAST_LISTEN_BOOK_WEB_INFO, webJson);
        }else{
            // Removes any web JSON left from an earlier web book, so it cannot pair with this id.
            editor.remove(KEY_LAST_LISTEN_BOOK_WEB_INFO);
        }
        editor.apply();
    }


    private boolean isLastListenTypeBook(){
        if (prefs == null) {
            return false;
        }
        String type = prefs.getString(KEY_LAST_LISTEN_TYPE, "");
        return "book".equals(type);
    }

    /**
     * Maps IBookProgress to the concrete BookProgress class in both directions for Gson.
     */
    public static class BookProgressAdapter implements JsonDeserializer<IBookProgress>, JsonSerializer<IBookProgress> {
        @Override
        public IBookProgress deserialize(JsonElement json, Type typefToken, JsonDeserializationContext context) throws JsonParseException {
            IBookProgress target = null;
            try {
                // A null element gives a null progress. A parse failure also gives null instead of
                // failing the whole book.
                target = json != null ? new Gson().fromJson(json, BookProgress.class) : null;
            } catch (Exception e) {
            }
            return target;
        }

        @Override
        public JsonElement serialize(IBookProgress src, Type typefToken, JsonSerializationContext context) {
            // Serializes from the object's runtime fields, so the JSON matches what BookProgress
            // can read back.
            return src != null ? new Gson().toJsonTree(src) : null;
        }
    }
}
