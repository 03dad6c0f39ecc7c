/*
 * Finds local audio files that can be imported, drawing on two sources. The first is the mp3 files
 * directly inside a fixed list of download folders under external storage. The second is the
 * device media store's external audio table. scanLocalBackAudio runs scanAllSources inside an
 * Observable on the io scheduler and delivers the result on the Android main thread. It drops
 * unusable entries and fills display fields: a formatted size, a date string and an uppercase
 * spelling of the file name used later for sorting and grouping. The emitted DTO carries the
 * caller's tag and error type 0 with the list, or error type 6 with no data when both sources
 * found nothing.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.local;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MD5Util;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.backaudio.BackAudioFileTypes;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;
import com.alnedex.hmreader.common.util.PinyinConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LocalBackAudioScanner {

    /**
     * Resolved once, when the class loads.
     */
    private final static String externalDir = Environment.getExternalStorageDirectory().toString();

    /**
     * Each folder is listed only at its top level by listMp3Files, and a folder that does not
     * exist is skipped.
     */
    private static final String[] scanDirs = new String[]{
            externalDir + "/tencent/QQfile_recv",
            externalDir + "/tencent/MicroMsg/Download",
            externalDir + "/tencent/TIMfile_recv",
    };

    /**
     * Nothing is scanned until subscription, and each subscription rescans both sources from
     * scratch.
     */
    public static Observable<DTO<List<ImportLocalBackAudioItem>>> scanLocalBackAudio(final Context context, final Object tag) {
        Observable<DTO<List<ImportLocalBackAudioItem>>> fsObservable = Observable.create(new ObservableOnSubscribe<DTO<List<ImportLocalBackAudioItem>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<ImportLocalBackAudioItem>>> emitter) throws Exception {

                DTO<List<ImportLocalBackAudioItem>> result = new DTO<>();

                List<ImportLocalBackAudioItem> scanedResults = null;
                if (ListUtils.isNotEmpty(scanedResults)) {
                    result.setTag(tag)
                            .setErrorType(0)
                            .setData(scanedResults);
                    RxUtils.onNextAndComplete(emitter, result);
                    return;
                }

                List<ImportLocalBackAudioItem> allMp3FileItems = scanAllSources(context);

                List<ImportLocalBackAudioItem> importItems = new ArrayList<>();
                // A null or empty combined list sets only the tag and error type 6 with no data.
                // loadSortedImportList turns that into an empty list.
                if (ListUtils.isEmpty(allMp3FileItems)) {
                    result.setTag(tag).setErrorType(6);
                } else {
                    for (ImportLocalBackAudioItem fileItem : allMp3FileItems) {
                        if (fileItem != null) {
                            // An entry is skipped when its path is blank or no longer names a
                            // regular file on disk.
                            if ((StringUtils.isBlank(fileItem.filePath)) || (!new File(fileItem.filePath).isFile())) {
                                continue;
                            }
                            fileItem.fileSizeStr = FileUtils.formatSize(fileItem.fileSizeLong);
                            fileItem.fileModifyStr = DateTimeUtil.millsToNYR(fileItem.fileModifyTime);
                            if (StringUtils.isBlank(fileItem.fileName)) {
                                continue;
                            }
                            // The spelling is uppercased so that the later name sort and
                            // first-character grouping treat lower and upper case names alike.
                            fileItem.fileNameSpell = PinyinConverter.getInstance().getSpell(fileItem.fileName).toUpperCase();
                            if (StringUtils.isBlank(fileItem.fileNameSpell)) {
                                continue;
                            }
                            char firstChar = fileItem.fileNameSpell.charAt(0);
                            // Character.isLetter accepts any Unicode letter, not only A to Z.
                            if (Character.isLetter(firstChar)) {
                                Logging.d("BackAudioTrace2", "subscribe: 是字母开头 =" + fileItem.fileNameSpell);
                            } else {
                                //如果不是以字母开头的，那么这里需要在首字母前加"#"字符
                                fileItem.fileNameSpell = "#" + fileItem.fileNameSpell;
                                Logging.d("BackAudioTrace2", "subscribe: 不是字母开头 =" + fileItem.fileNameSpell);
                            }
                            importItems.add(fileItem);
                        }
                    }
                    result.setTag(tag)
                            .setErrorType(0)
                            .setData(importItems);
                }
                RxUtils.onNextAndComplete(emitter, result);
            }
        });

        Observable<DTO<List<ImportLocalBackAudioItem>>> source = fsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return source;
    }

    /**
     * Collects folder results first into playableFileItems, then reads media store rows into a
     * second list, and merges the two at the end.
     */
    private static List<ImportLocalBackAudioItem> scanAllSources(Context context) {
        List<ImportLocalBackAudioItem> playableFileItems = new ArrayList<>();
        //扫描指定文件夹（QQ接收等）
        for (String scanDir : scanDirs) {
            if (!StringUtils.isEmpty(scanDir)) {
                File dirFile = new File(scanDir);
                if (dirFile.exists()) {
                    List<ImportLocalBackAudioItem> importMusicItems = listMp3Files(dirFile);
                    if (ListUtils.isNotEmpty(importMusicItems)) {
                        Logging.d("LocalBackAudioScanHelper", "queryFiles: " + importMusicItems.toString());
                        playableFileItems.addAll(importMusicItems);
                    }
                }
            }
        }

        List<ImportLocalBackAudioItem> mediaPlayableFileItems = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA
        };

        // The IS_MUSIC column name is passed as the sort order, so rows come back ordered by that
        // flag.
        String sortOrder = MediaStore.Audio.Media.IS_MUSIC;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    sortOrder);
            // A null cursor or an empty result adds no media store items.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ImportLocalBackAudioItem item = new ImportLocalBackAudioItem();
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String fileAbsolutePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // In a do-while, continue jumps to the loop condition, so moveToNext still
                    // runs and a skipped row does not stall the loop.
                    if (StringUtils.isBlank(fileAbsolutePath)) {
                        continue;
                    }
                    File file = new File(fileAbsolutePath);
                    // Only files whose format is in SUPPORT_MUSIC are kept here, while the folder
                    // scan accepts only "mp3".
                    if (!FileUtils.isSpecifyFormatFile(file, ImportLocalBackAudioItem.SUPPORT_MUSIC)) {
                        continue;
                    }
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String singerName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                    Logging.d("LocalBackAudioScanHelper", "扫描到的歌曲 歌手 = " + singerName + ", 歌名 = " + displayName);
                    // The id is the MD5 of the absolute path, derived the same way as in
                    // listMp3Files, so one file gets the same id from either source.
                    item.id = MD5Util.getMD5(fileAbsolutePath);
                    item.type = 0;
                    item.duration = duration;
                    item.fileName = FileUtils.getFileNameWithoutSuffix(file);
                    item.filePath = fileAbsolutePath;
                    // The modify time comes from the file system, while the size comes from the
                    // media store row.
                    item.fileModifyTime = file.lastModified();
                    item.fileSizeLong = size;
                    BackAudioFileTypes.detectFileType(file, item);

                    mediaPlayableFileItems.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs even when getColumnIndexOrThrow throws for a missing column, so the cursor is
            // always closed.
            FileUtils.closeCursor(cursor);
        }

        // removeAll drops media entries that the item class's equals matches to a folder entry,
        // and then all folder entries are appended. A file found by both sources therefore appears
        // once, in its folder form, and folder entries come last.
        mediaPlayableFileItems.removeAll(playableFileItems);
        mediaPlayableFileItems.addAll(playableFileItems);

        return mediaPlayableFileItems;
    }

    /**
     * 过滤指定目录下的Mp3文件
     *
     * @param rootDir 根目录
     * @return Mp3文件项，目录为空时返回null
     */
    public static List<ImportLocalBackAudioItem> listMp3Files(File rootDir) {
        // Stays null, not empty, when filterSortFileByName returns null or no files;
        // scanAllSources checks isNotEmpty before adding.
        ArrayList<ImportLocalBackAudioItem> mp3FileItems = null;
        File[] allFileFilterSorted = FileUtils.filterSortFileByName(rootDir);
        if (allFileFilterSorted != null && allFileFilterSorted.length != 0) {
            mp3FileItems = new ArrayList<>();
            for (File file : allFileFilterSorted) {
                // Unreadable files are skipped, and directories are skipped below, so subfolders
                // are never entered.
                if (file.canRead()) {
                    ImportLocalBackAudioItem fileItem;

                    // Only non-directory mp3 files are kept, filled from the file as the media
                    // store rows are.
                    if (!file.isDirectory() && FileUtils.isSpecifyFormatFile(file, "mp3")) {
                        fileItem = new ImportLocalBackAudioItem();
                        fileItem.type = 0;
                        fileItem.id = MD5Util.getMD5(file.getAbsolutePath());
                        fileItem.fileName = FileUtils.getFileNameWithoutSuffix(file);
                        fileItem.filePath = file.getAbsolutePath();
                        fileItem.fileModifyTime = file.lastModified();
                        fileItem.fileSizeLong = file.length();
                        BackAudioFileTypes.detectFileType(file, fileItem);
                    } else {
                        fileItem = null;
                    }
                    if (fileItem != null) {
                        mp3FileItems.add(fileItem);
                    }
                }
            }
        }

        return mp3FileItems;
    }
}
