/*
 * Builds the entries shown when browsing local storage for txt and epub books, and saves chosen
 * books through LocalBookRepository. scanLocalBooks runs listDirItems on the io scheduler, sorts
 * the result in a flatMap, and delivers it on the main thread to the attached LocalDirCallback,
 * bracketed by onEditStart and onEditEnd. listDirItems turns either a set of candidate directory
 * paths or the children of one directory into LocalBookDirItem entries. Each entry carries a
 * display name, an upper-case pinyin spelling, a start type and a file type. The sort depends on
 * the spelling and type fields, so both methods must fill them consistently.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.callback.LocalDirCallback;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookDirItem;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalBookRepository;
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

public class LocalBookScanPresenter extends BasePresenter<LocalDirCallback> {

    /**
     * A null dir makes listDirItems list the hiddenDirs paths themselves instead of a directory's
     * children. hiddenDirs is only read in that case.
     */
    public void scanLocalBooks(final File dir, final String[] hiddenDirs) {
        Observable.create(new ObservableOnSubscribe<List<LocalBookDirItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LocalBookDirItem>> emitter) throws Exception {
                // subscribeOn moves this create callback onto the io scheduler, so the file walk
                // and the per-file repository lookups in listDirItems stay off the main thread.
                List<LocalBookDirItem> dirItems = listDirItems(dir, hiddenDirs);
                RxUtils.onNextAndComplete(emitter, dirItems);
            }
        }).flatMap(new Function<List<LocalBookDirItem>, ObservableSource<List<LocalBookDirItem>>>() {
            @Override
            public ObservableSource<List<LocalBookDirItem>> apply(List<LocalBookDirItem> dirItems) throws Exception {
                // The null check skips sorting when listDirItems returned null because the
                // directory could not be listed.
                if (dirItems != null) {
                    Collections.sort(dirItems, new Comparator() {
                        @Override
                        public int compare(Object o, Object t1) {
                            return compareDirItems((LocalBookDirItem) o, (LocalBookDirItem) t1);
                        }

                        // Orders entries of file type 0 before all others. Within the same group
                        // it compares start types in descending order and, when those match,
                        // compares the upper-case spellings in natural String order. Example: for
                        // start types 1 and 2 the result is positive, so the entry with 2 comes
                        // first. Two letter-start spellings SHU and AN compare as strings, which
                        // puts AN first.
                        public int compareDirItems(LocalBookDirItem item1, LocalBookDirItem item2) {
                            if (item1.getFileType() == 0 && item2.getFileType() != 0) {// 文件夹在前
                                return -1;
                            } else if (item1.getFileType() != 0 && item2.getFileType() == 0) {
                                return 1;
                            } else {
                                if (item1.getFileNameStartType() == item2.getFileNameStartType()) {
                                    return (item1.getFileNameSpell().compareTo(item2.getFileNameSpell()));
                                } else {
                                    return item2.getFileNameStartType() - item1.getFileNameStartType();//降序排序
                                }
                            }
                        }
                    });
                }
                return Observable.just(dirItems);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                LocalDirCallback dirCallback = getView();
                if (dirCallback != null) {
                    dirCallback.onEditStart();
                }
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                LocalDirCallback dirCallback = getView();
                if (dirCallback != null) {
                    dirCallback.onEditEnd();
                }
            }
        }).subscribe(new Consumer<List<LocalBookDirItem>>() {
            @Override
            public void accept(List<LocalBookDirItem> localBookDirItems) throws Exception {
                LocalDirCallback dirCallback = getView();
                if (dirCallback != null) {
                    // A list that ListUtils does not count as non-empty goes to onDeleteDone, the
                    // same call the error path makes.
                    if (ListUtils.isNotEmpty(localBookDirItems)) {
                        dirCallback.onDirsLoaded(localBookDirItems);
                    } else {
                        dirCallback.onDeleteDone();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Exceptions from the scan, the pinyin conversion or the sort all end here. Only
                // the message is logged, then the view gets onDeleteDone.
                Logging.d("scandev", throwable.getMessage());
                LocalDirCallback dirCallback = getView();
                if (dirCallback != null) {
                    dirCallback.onDeleteDone();
                }
            }
        });
    }


    /**
     * Returns a new list, or null when localBaseFile is given but FileUtils.filterSortFileByName
     * returns null for it. Unreadable entries, and files that are neither txt nor epub, are left
     * out. The display order is only applied later by the comparator in scanLocalBooks.
     */
    public List<LocalBookDirItem> listDirItems(File localBaseFile, String[] hiddenDirs) {
        List<LocalBookDirItem> localBookDirItems = new ArrayList<>();
        LocalBookDirItem item;
        File[] files;
        // With no base directory, each hiddenDirs path becomes one directory entry if it exists,
        // is a directory and is readable. A path failing any of these checks is dropped.
        if (localBaseFile == null) {//获取可读存在目录
            for (String hiddenDir : hiddenDirs) {
                File cacheDir = new File(hiddenDir);
                if (cacheDir.exists() && cacheDir.isDirectory() && cacheDir.canRead()) {
                    // The file count asks for epub and txt, the same two formats the file branch
                    // below accepts.
                    int fileNumber = FileUtils.getMatchConditionFileNumber(cacheDir, "epub", "txt");
                    item = new LocalBookDirItem();
                    String spell = PinyinConverter.getInstance().toPinyin(cacheDir.getName()).toUpperCase();
                    // The start type comes from the first character of the upper-case pinyin
                    // spelling. A spelling starting with 'A' is a letter start, one starting with
                    // '7' is a number start, and anything else, such as '#', is a symbol start.
                    char first = spell.charAt(0);
                    if (Character.isLetter(first)) {
                        item.setFileNameStartType(LocalBookDirItem.START_FROM_LETTER);
                    } else if (Character.isDigit(first)) {
                        item.setFileNameStartType(LocalBookDirItem.START_FROM_NUMBER);
                    } else {
                        item.setFileNameStartType(LocalBookDirItem.START_FROM_SYMBOL);
                    }
                    item.setFileNameSpell(spell);
                    item.setFileType(LocalBookDirItem.DIR);
                    item.setFileName(cacheDir.getName());
                    item.setFilePath(cacheDir.getAbsolutePath());
                    item.setFileNumber(fileNumber);
                } else {
                    item = null;
                }
                if (item != null) {
                    localBookDirItems.add(item);
                }
            }
        } else {
            files = FileUtils.filterSortFileByName(localBaseFile);
            if (files == null) {
                localBookDirItems = null;
            } else {
                for (File file : files) {
                    // Unreadable children are skipped entirely, whether directory or file.
                    if (file.canRead()) {
                        if (file.isDirectory()) {//file为目录
                            //封装目录对象
                            int fileNumber = FileUtils.getMatchConditionFileNumber(file, "epub", "txt");
                            item = new LocalBookDirItem();
                            String spell = PinyinConverter.getInstance().toPinyin(file.getName()).toUpperCase();
                            char first = spell.charAt(0);
                            if (Character.isLetter(first)) {
                                item.setFileNameStartType(LocalBookDirItem.START_FROM_LETTER);
                            } else if (Character.isDigit(first)) {
                                item.setFileNameStartType(LocalBookDirItem.START_FROM_NUMBER);
                            } else {
                                item.setFileNameStartType(LocalBookDirItem.START_FROM_SYMBOL);
                            }
                            item.setFileNameSpell(spell);
                            item.setFileType(LocalBookDirItem.DIR);
                            item.setFileName(file.getName());
                            item.setFilePath(file.getAbsolutePath());
                            item.setFileNumber(fileNumber);
                        } else {//file为txt文件或者epub文件
                            //封装目录对象
                            item = null;
                            String currentPath = file.getAbsolutePath();
                            // The lookup by absolute path runs for every readable non-directory
                            // child before its format is checked. A non-null LocalBook marks the
                            // entry as already on the shelf.
                            LocalBook localBook = LocalBookRepository.getInstance().queryByPath(currentPath);
                            if (FileUtils.isSpecifyFormatFile(file, "txt")) {//txt
                                item = new LocalBookDirItem();
                                // The display name drops the suffix, but the spelling below is
                                // taken from the full name, so the sort key includes the
                                // extension.
                                item.setFileName(FileUtils.getFileNameWithoutSuffix(file));
                                item.setFileType(LocalBook.TYPE_TXT);
                                item.setFilePath(currentPath);
                                //获得拼音
                                String fileNameSpell = PinyinConverter.getInstance().toPinyin(file.getName()).toUpperCase();
                                char first = fileNameSpell.charAt(0);
                                if (Character.isLetter(first)) {
                                    item.setFileNameStartType(LocalBookDirItem.START_FROM_LETTER);
                                } else if (Character.isDigit(first)) {
                                    item.setFileNameStartType(LocalBookDirItem.START_FROM_NUMBER);
                                } else {
                                    item.setFileNameStartType(LocalBookDirItem.START_FROM_SYMBOL);
                                }
                                item.setFileNameSpell(fileNameSpell);
                                item.setFileSize(FileUtils.FormatFileSize(file));
                                if(localBook!=null){
                                    item.isOnBookShelf=true;
                                }
                            } else if (FileUtils.isSpecifyFormatFile(file, "epub")) {//epub
                                item = new LocalBookDirItem();
                                item.setFileName(FileUtils.getFileNameWithoutSuffix(file));
                                String fileNameSpell = PinyinConverter.getInstance().toPinyin(file.getName()).toUpperCase();
                                char first = fileNameSpell.charAt(0);
                                if (Character.isLetter(first)) {
                                    item.setFileNameStartType(LocalBookDirItem.START_FROM_LETTER);
                                } else if (Character.isDigit(first)) {
                                    item.setFileNameStartType(LocalBookDirItem.START_FROM_NUMBER);
                                } else {
                                    item.setFileNameStartType(LocalBookDirItem.START_FROM_SYMBOL);
                                }
                                item.setFileNameSpell(fileNameSpell);
                                item.setFileType(LocalBook.TYPE_EPUB);
                                item.setFilePath(currentPath);
                                item.setFileSize(FileUtils.FormatFileSize(file));
                                if(localBook!=null){
                                    item.isOnBookShelf=true;
                                }
                            }
                        }

                        if (item != null) {
                            localBookDirItems.add(item);
                        }
                    }
                }
            }
        }
        return localBookDirItems;
    }

    /**
     * Subscribes with no consumer and no schedulers, so the add runs on whatever thread the
     * repository's Observable uses. Its result is not reported to any view.
     */
    public void saveLocalBooks(List<LocalBook> localBooks) {
        LocalBookRepository.getInstance().addBooks(localBooks).subscribe();
    }
}
