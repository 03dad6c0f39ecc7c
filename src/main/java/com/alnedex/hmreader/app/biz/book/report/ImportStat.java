/*
 * Reports local-book import analytics: the start of an import, the batch of imported books
 * serialized as a JSON array, and the details of a single imported book. Each sends a string map
 * through the inherited logEvent. The first two catch failures and log them under statdev;
 * reportImportedBookInfo has no try/catch.
 */
package com.alnedex.hmreader.app.biz.book.report;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.bean.LocalBook;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportStat extends StatHelper {

    //手动导入/扫描导入 --> 对应字段d_import_from
    public static String importFromManual = "1";
    public static String importFromScan = "2";

    public static void reportImportStart() {
        try {
            logEvent("FT21001", new HashMap<String, String>());
        } catch (Exception e) {
            Logging.e("statdev", ExceptionUtils.buildException(e));
        }
    }

    public static void reportBooksImported(String bookNum, String importFrom, List<LocalBook> books) {
        // bookNum is parsed only for this guard. Zero, negative or unparseable values (fallback
        // -1) send nothing, while the original string is what gets reported. It is not checked
        // against the size of books.
        int count = NumberUtils.parseInt(bookNum, -1);
        if (count <= 0) {
            Logging.d("statdev", "导入书籍为0");
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_book_count", bookNum);
            args.put("d_import_from", importFrom);
            JSONArray bookArr = new JSONArray();
            for (LocalBook book : books) {
                JSONObject obj = new JSONObject();
                obj.put("name", book.getName());
                // Type 2 is reported as txt and any other type as epub. For example, a type 2 book
                // named a of size 1024 adds an entry with name "a", type "txt" and size 1024 to
                // the array.
                if (book.getType() == 2) {
                    obj.put("type", "txt");
                } else {
                    obj.put("type", "epub");
                }
                obj.put("size", book.fileSize);
                bookArr.put(obj);
            }
            args.put("d_books", bookArr.toString());
            logEvent("FT21002", args);
        } catch (Exception e) {
            Logging.e("statdev", ExceptionUtils.buildException(e));
        }

    }

    public static void reportImportedBookInfo(String bookName, String bookType, long fileSize) {
        HashMap<String, String> args = new HashMap<>();
        args.put("d_bookname", bookName);
        args.put("d_book_type", bookType);
        args.put("i_book_size", String.valueOf(fileSize));
        logEvent("FT21003", args);
    }
}
