/*
 * Opens local .txt and .epub books passed to the app from outside, and prepares them for reading.
 * The activity reads the intent URI, forwards content URIs or qualifying file paths to
 * MainActivity.readBookFromOutter, and finishes at once. The static helpers form a chain.
 * tryReadBook calls copyFileAsync, which for content URIs uses copyFile to copy the stream into
 * local storage. copyFile resolves a usable name through getFilePathFromContentUri or
 * getFilePathFromUriHuaWei when the URI alone lacks one. The resulting path becomes a LocalBook
 * that is reported, synced to the shelf and handed to an OnBookReadListener.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.iflytek.common.util.io.FileUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.report.ImportStat;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.EpubParser;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

/**
 * Has no layout of its own; it only routes the incoming intent and closes.
 */
public class OpenLocalBookActivity extends HMBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every branch of openBookFromIntent calls finish, so the activity never stays on screen.
        openBookFromIntent();
    }

    private void openBookFromIntent() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        // content://xxxxx
        if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            // Content URIs are forwarded as their full string, with no suffix check.
            MainActivity.readBookFromOutter(this, uri.toString());
            finish();
            return;
        }
        String path = uri.getPath();//文件绝对路径
        if (StringUtils.isBlank(path)) {
            finish();
            return;
        }
        String suffix = FileUtils.getSuffixName(path);
        if (StringUtils.equalsIgnoreCase("txt", suffix) ||
                StringUtils.equalsIgnoreCase("epub", suffix)) {
            MainActivity.readBookFromOutter(this, path);
        }
        finish();
    }

    /**
     * 复制文件
     *
     * @return 复制后的文件路径，失败时为null
     */
    public static String copyFile(Uri fileUri, ContentResolver contentResolver) {
        // All four handles start as null so that the finally block can close whatever was opened
        // before a failure.
        InputStream bis = null;
        ParcelFileDescriptor pfd = null;
        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        String copiedFile = null;
        try {
            // The name segment taken from the URI string is URL-decoded, so a%20b.txt becomes "a
            // b.txt".
            String fileName = URLDecoder.decode(FileUtils.getFileNameFromPath(fileUri.toString()));
            if (StringUtils.isBlank(fileName)) {
                return null;
            }
            String suffix = FileUtils.getSuffixName(fileName);
            // The name comes from the URI first. Only when it has no .txt or .epub suffix is a
            // real file path looked up, first in MediaStore's DATA column and then by parsing the
            // URI string. If that path's suffix also fails the check, the method returns null
            // without copying.
            if (!StringUtils.equalsIgnoreCase("txt", suffix) &&
                    !StringUtils.equalsIgnoreCase("epub", suffix)) {
                String path = getFilePathFromContentUri(fileUri, contentResolver);
                if (StringUtils.isBlank(path)) {
                    path = getFilePathFromUriHuaWei(fileUri);
                }
                if (StringUtils.isBlank(path)) {
                    return null;
                }
                String pathSuffix = FileUtils.getSuffixName(path);
                if (StringUtils.equalsIgnoreCase("txt", pathSuffix) ||
                        StringUtils.equalsIgnoreCase("epub", pathSuffix)) {
                    fileName = FileUtils.getFileNameFromPath(path);
                } else {
                    return null;
                }
            }
            // 去掉解码后可能带入的目录部分
            fileName = new File(fileName).getName();
            // The source is opened read-only as a file descriptor, buffered, and written into the
            // file that FileManager.getEpubFileProviderFile returns for the name.
            pfd = contentResolver.openFileDescriptor(fileUri, "r");
            File dest = FileManager.getEpubFileProviderFile(fileName);
            fileInputStream = new FileInputStream(pfd.getFileDescriptor());
            bis = new BufferedInputStream(fileInputStream);
            outputStream = new FileOutputStream(dest);
            com.iflytek.lab.util.FileUtils.copy(bis, outputStream);
            // copiedFile is set only after the copy returns, so an exception while opening or
            // copying leaves the result null.
            copiedFile = dest.getAbsolutePath();
        } catch (Throwable throwable) {
            // 失败时返回已得到的结果
        } finally {
            // All handles are closed here whether or not the copy succeeded.
            com.iflytek.lab.util.FileUtils.closeObj(fileInputStream);
            com.iflytek.lab.util.FileUtils.closeObj(bis);
            com.iflytek.lab.util.FileUtils.closeObj(outputStream);
            com.iflytek.lab.util.FileUtils.closeParcelFileDescriptor(pfd);
        }
        return copiedFile;
    }

    /**
     * 通过uri在MediaStore里拿到文件的路径。
     *
     * @return 正确结果下，返回的是文件在本地文件系统里的路径，否则为null。
     */
    public static String getFilePathFromContentUri(Uri contentUri, ContentResolver contentResolver) {
        // Asks only for MediaStore's DATA column and reads it from the first row. A missing column
        // returns null, and any exception from the query or cursor is caught so the method also
        // returns null.
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.MediaColumns.DATA};
            cursor = contentResolver.query(contentUri, projection, null, null, null);
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(projection[0]);
            if (column_index < 0) {
                return null;
            }
            String imagePath = cursor.getString(column_index);
            return imagePath;
        } catch (Throwable throwable) {
            // 查询失败时返回null
        } finally {
            // The cursor is closed on every path, including the early return.
            com.iflytek.lab.util.FileUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * 从华为文件管理器等的uri中解析出文件路径
     */
    public static String getFilePathFromUriHuaWei(Uri fileUri) {
        // Matching is case-insensitive, but the substring is cut from the original string. A URI
        // starting with the fixed provider prefix has everything through /root removed, so
        // …/root/storage/emulated/0/a.txt yields /storage/emulated/0/a.txt. Any other URI is cut
        // at its first /storage/, and a URI without it gives null.
        String path = null;
        String src = fileUri.toString();
        if (src.toLowerCase().startsWith("content://com.huawei.hidisk.fileprovider/root/storage/emulated/")) {
            path = URLDecoder.decode(
                    src.substring("content://com.huawei.hidisk.fileprovider/root".length()));
        } else {
            int pos = src.toLowerCase().indexOf("/storage/");
            if (pos >= 0) {
                path = URLDecoder.decode(src.substring(pos));
            }
        }
        return path;
    }

    /**
     * Content URIs are copied on the io scheduler and emit exactly one DTO. It is built with error
     * type 5 when copyFile returns a blank result, and is otherwise a success carrying the copied
     * path. Any other string is emitted unchanged as a success, without touching storage.
     */
    public static Observable<DTO<String>> copyFileAsync(final HMBaseActivity activity, String path) {
        final Uri uri = Uri.parse(path);
        if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            return Observable.create(new ObservableOnSubscribe<DTO<String>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<String>> emitter) throws Exception {
                    String result = copyFile(uri, activity.getContentResolver());
                    if (StringUtils.isBlank(result)) {
                        RxUtils.onNextAndComplete(emitter, new DTO<String>(5));
                    } else {
                        RxUtils.onNextAndComplete(emitter, DTO.success(result));
                    }
                }
            }).subscribeOn(Schedulers.io());
        } else {
            return Observable.just(DTO.success(path));
        }
    }

    public static final void tryReadBook(final HMBaseActivity activity, String path, final OnBookReadListener listener) {
        // The dialog is hidden in doFinally, so it closes on success, on error and on disposal.
        activity.showLoadingDialog("正在加载...", false);
        copyFileAsync(activity, path)
                .flatMap(new Function<DTO<String>, ObservableSource<DTO<LocalBook>>>() {
                    @Override
                    public ObservableSource<DTO<LocalBook>> apply(DTO<String> path) throws Exception {
                        // A .txt file becomes a LocalBook with no cover. An .epub file first has
                        // its cover extracted by EpubParser, on the io thread. A failed copy or
                        // any other suffix maps to a failure DTO carrying the upstream errorType.
                        if (path.success() && StringUtils.isNotBlank(path.data)) {
                            String suffix = FileUtils.getSuffixName(path.data);
                            if (StringUtils.equalsIgnoreCase("txt", suffix)) {
                                return Observable.just(DTO.success(new LocalBook(path.data, null)));
                            } else if (StringUtils.equalsIgnoreCase("epub", suffix)) {
                                String coverImage = EpubParser.extractCover(path.data);
                                return Observable.just(DTO.success(new LocalBook(path.data, coverImage)));
                            }
                        }
                        return Observable.just(new DTO<LocalBook>(path.errorType));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        activity.hideLoadingDialog();
                    }
                })
                .subscribe(new Consumer<DTO<LocalBook>>() {
                    @Override
                    public void accept(DTO<LocalBook> value) throws Exception {
                        LocalBook localBook = value.data;
                        // A null data field marks failure. Only a built book is reported to
                        // ImportStat by its type, synced to the shelf and given to the listener.
                        // The shelf sync is subscribed without waiting for or observing its
                        // result.
                        if (localBook != null) {
                            if (localBook.type == LocalBook.TYPE_TXT) {
                                ImportStat.reportImportedBookInfo(localBook.name, "txt", localBook.fileSize);
                            } else if (localBook.type == LocalBook.TYPE_EPUB) {
                                ImportStat.reportImportedBookInfo(localBook.name, "epub", localBook.fileSize);
                            }
                            BookShelfModules.getInstance().syncBook(localBook).subscribe();
                            listener.onBookRead(activity, localBook);
                        } else {
                            Logging.e("OpenLocalBookActivity", "解析出错: " + value.errorType);
                            activity.showToast("打开文件失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Exceptions raised anywhere in the chain arrive here rather than in the
                        // value consumer, and show the same toast.
                        Logging.e("OpenLocalBookActivity", "解析出错");
                        activity.showToast("打开文件失败");
                        ExceptionHandler.handle(throwable);
                    }
                });
    }

    /**
     * Called on the main thread with the starting activity once a book has been built.
     */
    public interface OnBookReadListener {
        void onBookRead(HMBaseActivity activity, LocalBook localBook);
    }
}
