/*
 * Handles a link whose authority is "read". It takes the localpath query parameter, rejects blank
 * paths and any path that resolves into the app's own data directory, then adds the file to the
 * shelf as a local book, reports the import and opens it in the reader. When MainActivity is not
 * running, it first launches the main screen by URI and defers the import by 2000 ms; otherwise it
 * imports at once. Every path ends in finish, and on success the reader is started first.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.report.ImportStat;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a local book passed through a "read" link with a "localpath" query parameter.
 */

public class LocalBookImportReadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_book_import_read);
        Intent intent = getIntent();
        Uri uri = null;
        String routhAuthority = null;
        if(intent!=null){
            uri = intent.getData();
            if(uri!=null) {
                routhAuthority = uri.getAuthority();
            }
        }
        // A null intent, null data or any other authority leaves routhAuthority unequal to "read",
        // so the activity closes; in the else branch uri is known to be non-null.
        if(!"read".equals(routhAuthority)){
            finish();
        }else {
            final String localPath = uri.getQueryParameter("localpath");
            // Paths that are empty or whitespace-only, and paths inside the app data directory,
            // close the activity without importing.
            if(StringUtil.isEmptyOrWhiteBlack(localPath) || isInAppDataDir(localPath)) {
                finish();
            }else {
                if(!MainActivity.isRunning){
                    Intent mainIntent = new Intent();
                    mainIntent.setData(Uri.parse("com.zalratec.firebird://main"));
                    startActivity(mainIntent);
                    // The Handler is created on the main thread in onCreate, so importLocalBook
                    // runs there 2000 ms after the main-screen launch request.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            importLocalBook(localPath);
                        }
                    },2000);
                }else {
                    importLocalBook(localPath);
                }

            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; for example,
     * /d/app/../app/files/a.txt resolves under /d/app and returns true. Appending the separator
     * keeps a sibling such as /d/appx from matching /d/app. If canonicalization throws, the path
     * is treated as inside and rejected.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void importLocalBook(String path){
        LocalBook book = new LocalBook(path, null);
        // Every book added here is typed as txt, even when the constructor found an epub suffix.
        book.setType(LocalBook.TYPE_TXT);
        // subscribe with no callbacks starts the add without waiting for it or handling its
        // outcome, so the reader opens right after.
        BookShelfModules.getInstance().addLocalBook(book).subscribe();
        List<LocalBook> importedBooks = new ArrayList<>();
        importedBooks.add(book);
        // Reports a count of 1, passed as a string and tagged as a manual import.
        ImportStat.reportBooksImported(String.valueOf(importedBooks.size()), ImportStat.importFromManual, importedBooks);
        BookReadListenActivity.readBookFromLocalSdcard(this, book, null);
        finish();
    }

}
