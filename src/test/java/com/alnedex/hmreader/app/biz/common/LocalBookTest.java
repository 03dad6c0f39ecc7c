/*
 * Follows a plain-text file from a VIEW intent to the reader and the shelf. A small UTF-8 file
 * with a capital .TXT suffix is written, and the package manager is asked which activity handles
 * the intent. That activity must finish after starting the main screen. The main screen is built
 * from the started intent and advanced past the splash. The next started intent must then be the
 * reader, carrying a LocalBook with the file's path. Finally, the shelf is queried by that book's
 * id through a TestObserver.
 */
package com.alnedex.hmreader.app.biz.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.common.ui.OpenLocalBookActivity;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A TXT file opened from another app: the file intent reaches OpenLocalBookActivity, which hands
 * it to the main screen; once the splash is over the book is on the shelf and open in the reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class LocalBookTest {

    @Test
    public void txtFromFileIntentOpensInReader() throws Exception {
        // The suffix in capitals, as file managers may give it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "夜航.TXT");
        // try-with-resources closes the stream, so the file is complete before the intent is
        // resolved.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("第一章 出发\n夜里的船慢慢离开了码头。\n".getBytes(StandardCharsets.UTF_8));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Setting the class name makes the intent explicit, and Screens.open checks it against
        // OpenLocalBookActivity.
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        Activity opener = Screens.open(OpenLocalBookActivity.class, view);
        assertTrue(opener.isFinishing());

        Screens.open(MainActivity_.class, Screens.started());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in this
        // one-element array.
        Intent[] reader = {null};
        Screens.waitFor("reader", () -> (reader[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(BookReadListenActivity.class.getName(), reader[0].getComponent().getClassName());
        LocalBook book = (LocalBook) reader[0].getSerializableExtra("book");
        assertEquals(file.getAbsolutePath(), book.getPath());

        TestObserver<IBook> shelf = BookShelfModules.getInstance().findBookById(book.getBookId()).test();
        // The wait ends on either a value or an error; with only an error, values() is empty.
        Screens.waitFor("shelf", () -> shelf.valueCount() > 0 || shelf.errorCount() > 0);
        // The file name without its suffix, so the capitalised .TXT is stripped as well.
        assertEquals("夜航", ((LocalBook) shelf.values().get(0)).getName());
    }
}
