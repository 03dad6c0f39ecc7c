/*
 * Builds the list used to import local audio as background music. The list holds either one row
 * per given top-level directory, or the readable subdirectories and supported audio files inside
 * one chosen directory. loadAudioItems runs scanAudioItems on the IO scheduler, sorts the result,
 * and delivers it on the main thread between onScanStart and onScanFinish. Every row gets an
 * upper-cased pinyin spelling of its name and a start-type class used by the sort. Audio rows also
 * get a path-derived id, a format code, a size text, a media-store duration, and a flag set when
 * the repository already holds that path.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MD5Util;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.BackAudioFileTypes;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.local.LocalBackAudioRepository;
import com.alnedex.hmreader.app.biz.book.backaudio.view.ImportLocalAudioView;
import com.alnedex.hmreader.common.util.PinyinConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalBackAudioDirPresenter extends BasePresenter<ImportLocalAudioView> {
    @SuppressLint("CheckResult")
    public void loadAudioItems(final Context context, final File dir, final String[] dirs) {
        Observable.create(new ObservableOnSubscribe<List<ImportLocalBackAudioItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ImportLocalBackAudioItem>> e) throws Exception {
                // The scan runs when the chain is subscribed, on the IO thread chosen by
                // subscribeOn below.
                List<ImportLocalBackAudioItem> items = scanAudioItems(context, dir, dirs);
                RxUtils.onNextAndComplete(e, items);
            }
        })
                .flatMap(new Function<List<ImportLocalBackAudioItem>, ObservableSource<List<ImportLocalBackAudioItem>>>() {
                    @Override
                    public ObservableSource<List<ImportLocalBackAudioItem>> apply(List<ImportLocalBackAudioItem> items) throws Exception {
                        if (items != null) {
                            Collections.sort(items, new Comparator<ImportLocalBackAudioItem>() {
                                // Puts directories (fileType 0) before audio files, whose codes
                                // are always 1 to 5. Within each group, the higher
                                // fileNameStartType comes first: other characters (2), then digits
                                // (1), then letters (0). Equal start types fall back to ascending
                                // pinyin spelling. For example, directory Music (0) against
                                // directory 2020 (1) returns 1 - 0 = 1, which places 2020 first.
                                @Override
                                public int compare(ImportLocalBackAudioItem lhs, ImportLocalBackAudioItem rhs) {
                                    //fileType 为 0 的目录排在前面
                                    if (lhs.fileType == 0) {
                                        if (rhs.fileType != 0) {
                                            return -1;
                                        } else {
                                            if (lhs.fileNameStartType == rhs.fileNameStartType) {
                                                return lhs.fileNameSpell.compareTo(rhs.fileNameSpell);
                                            } else {
                                                return rhs.fileNameStartType - lhs.fileNameStartType;
                                            }
                                        }
                                    } else {
                                        if (rhs.fileType == 0) {
                                            return 1;
                                        } else {
                                            if (lhs.fileNameStartType == rhs.fileNameStartType) {
                                                return lhs.fileNameSpell.compareTo(rhs.fileNameSpell);
                                            } else {
                                                return rhs.fileNameStartType - lhs.fileNameStartType;
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        return Observable.just(items);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ImportLocalAudioView view = getView();
                        if (view != null) {
                            view.onScanStart();
                        }
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs only on normal completion, after the items have reached the
                        // subscriber; an error calls onScanFailed without onScanFinish.
                        ImportLocalAudioView view = getView();
                        if (view != null) {
                            view.onScanFinish();
                        }
                    }
                })
                .subscribe(new Consumer<List<ImportLocalBackAudioItem>>() {
                    @Override
                    public void accept(List<ImportLocalBackAudioItem> items) throws Exception {
                        ImportLocalAudioView view = getView();
                        if (view != null) {
                            // An empty result is reported through onScanFailed, the same way as an
                            // error.
                            if (ListUtils.isNotEmpty(items)) {
                                view.showImportList(items);
                            } else {
                                view.onScanFailed();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ImportLocalAudioView view = getView();
                        if (view != null) {
                            view.onScanFailed();
                        }
                    }
                });
    }

    /**
     * Returns a new list, or null when dir is given and its listing comes back null. When dir is
     * null, dirs must be non-null, because it is iterated directly.
     */
    public List<ImportLocalBackAudioItem> scanAudioItems(Context context, File dir, String[] dirs) {
        List<ImportLocalBackAudioItem> items = new ArrayList<>();

        if (dir == null) {
            //通过dirs获取item
            for (String dirPath : dirs) {
                ImportLocalBackAudioItem item = null;
                File dirFile = new File(dirPath);
                // A path that does not exist, is not a directory or cannot be read adds no row.
                if (dirFile.exists() && dirFile.isDirectory() && dirFile.canRead()) {
                    // fileNumber comes from FileUtils counting the directory's files against the
                    // supported music format list.
                    int fileNumber = FileUtils.getMatchConditionFileNumber(dirFile, ImportLocalBackAudioItem.SUPPORT_MUSIC);
                    //目录路径
                    item = new ImportLocalBackAudioItem();
                    item.type = 1;
                    // The name is converted to pinyin and upper-cased; its first character sets
                    // fileNameStartType: 0 for a letter, 1 for a digit, 2 for anything else.
                    String fileNameSpell = PinyinConverter.getInstance().toPinyin(dirFile.getName()).toUpperCase();
                    char ch = fileNameSpell.charAt(0);
                    if (Character.isLetter(ch)) {
                        item.fileNameStartType = 0;
                    } else if (Character.isDigit(ch)) {
                        item.fileNameStartType = 1;
                    } else {
                        item.fileNameStartType = 2;
                    }
                    item.fileNameSpell = fileNameSpell;
                    // fileType 0 marks a directory row, which the sort places ahead of every audio
                    // row.
                    item.fileType = 0;
                    item.fileName = dirFile.getName();
                    item.filePath = dirFile.getAbsolutePath();
                    item.fileNumber = fileNumber;
                }
                if (item != null) {
                    items.add(item);
                }
            }
        } else {
            //进入某一个文件夹
            File[] files = FileUtils.filterSortFileByName(dir);
            // A null listing ends the scan with null rather than an empty list.
            if (files == null) {
                return null;
            }
            for (File file : files) {
                ImportLocalBackAudioItem item = null;
                // Unreadable entries produce no row.
                if (!file.canRead()) {
                    //不允许读取
                } else if (file.isDirectory()) {
                    int fileNumber = FileUtils.getMatchConditionFileNumber(file, ImportLocalBackAudioItem.SUPPORT_MUSIC);
                    //目录路径
                    item = new ImportLocalBackAudioItem();
                    item.type = 1;
                    String fileNameSpell = PinyinConverter.getInstance().toPinyin(file.getName()).toUpperCase();
                    char ch = fileNameSpell.charAt(0);
                    if (Character.isLetter(ch)) {
                        item.fileNameStartType = 0;
                    } else if (Character.isDigit(ch)) {
                        item.fileNameStartType = 1;
                    } else {
                        item.fileNameStartType = 2;
                    }
                    item.fileNameSpell = fileNameSpell;
                    item.fileType = 0;
                    item.fileName = file.getName();
                    item.filePath = file.getAbsolutePath();
                    item.fileNumber = fileNumber;
                } else {
                    //判断文件格式是否为音乐类型
                    String path = file.getAbsolutePath();
                    // This repository lookup runs for every readable file, before the format
                    // check, and its result only sets alreadyAdded.
                    LocalBackAudioItem localBackAudioItem = LocalBackAudioRepository.getInstance().findByPath(path);
                    if (FileUtils.isSpecifyFormatFile(file, ImportLocalBackAudioItem.SUPPORT_MUSIC)) {
                        item = new ImportLocalBackAudioItem();
                        item.type = 1;
                        // The display name drops the suffix, but the pinyin spelling below is
                        // built from the full name, suffix included.
                        item.fileName = FileUtils.getFileNameWithoutSuffix(file);
                        // Starts at 1, and detectFileType overwrites it when the extension matches
                        // one of its five formats, so an audio row never gets fileType 0.
                        item.fileType = 1;
                        item.filePath = path;
                        String fileNameSpell = PinyinConverter.getInstance().toPinyin(file.getName()).toUpperCase();
                        char ch = fileNameSpell.charAt(0);
                        if (Character.isLetter(ch)) {
                            item.fileNameStartType = 0;
                        } else if (Character.isDigit(ch)) {
                            item.fileNameStartType = 1;
                        } else {
                            item.fileNameStartType = 2;
                        }
                        item.fileNameSpell = fileNameSpell;
                        item.fileSize = FileUtils.FormatFileSize(file);
                        if (localBackAudioItem != null) {
                            item.alreadyAdded = true;
                        }
                        // The id is the MD5 of the absolute path, so the same file gets the same
                        // id on every scan; BackAudioItemActionHandler.addItem copies it into the
                        // saved record.
                        item.id = MD5Util.getMD5(path);
                        // Makes one media-store query per audio file; the result is 0 when the
                        // store has no row for the path.
                        item.duration = queryDuration(context, path);

                        BackAudioFileTypes.detectFileType(file, item);
                    }
                }

                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    //根据绝对路径 _data查找
    private static int queryDuration(Context context, String audioPath) {
        // Queries the media store's external audio table for rows whose DATA column equals the
        // path, sorted by IS_MUSIC ascending. Returns the DURATION of the last row read, in
        // milliseconds as the media store defines it, or 0 when the cursor is null or empty.
        final String[] audioPathResolveProjection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA
        };

        String audioPathResolveSelection = MediaStore.Audio.Media.DATA + " == ? ";
        String[] audioPathResolveSelectionArgs = new String[]{
                audioPath
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    audioPathResolveProjection,
                    audioPathResolveSelection,
                    audioPathResolveSelectionArgs,
                    MediaStore.Audio.Media.IS_MUSIC
            );

            int duration = 0;

            // Every matching row is read and logged, and duration is overwritten each time; with
            // several rows, the last one, which has the highest IS_MUSIC value, is returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final String audioName = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
                    );

                    final String path = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
                    );

                    duration = cursor.getInt(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
                    );

                    final String singer = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
                    );

                    final long size = cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
                    );

                    // The name, path, artist and size are read only for this debug log.
                    Logging.d("LocalBackAudioDirPresenter", "音乐信息 " + "audioName = " + audioName
                            + ", path = " + path + ", duration = " + duration + ", singer = " + singer + ", size = " + size + ", id = " + MD5Util.getMD5(path));
                } while (cursor.moveToNext());
            }
            return duration;
        } finally {
            // The cursor is closed on both the return and any exception, including a missing
            // column reported by getColumnIndexOrThrow.
            FileUtils.closeCursor(cursor);
        }
    }
}
