/*
 * Reads and writes encrypted chapter files. loadChapter picks one of three files for a chapter
 * index (cached ordered copy, no-buy copy, or regular chapter file), decrypts it on the io
 * scheduler and reports every outcome as a single DTO followed by completion: code 0 with a
 * TextChapter, or code 3 with a business error. cacheChapter chooses where to store a chapter from
 * whether the book is free, the chapter ordered, and the book's first charged chapter, then
 * encrypts and writes in the background. The isOrder flag on a loaded chapter records which kind
 * of file was used.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.RxFileUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.ContentEncryptor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ChapterLoader {

    public static Observable<DTO<TextChapter>> loadChapter(final String bookId, final int chapterIndex,
                                                            final Object tag) {
        return Observable.create(new ObservableOnSubscribe<DTO<TextChapter>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<TextChapter>> emitter) throws Exception {
                // A negative index is reported as a missing file without touching disk.
                if (chapterIndex < 0) {
                    emitError(emitter, null, "-9999", "文件不存在");
                    return;
                }


                File chapterFile = null;
                String isOrderFlag = null;
                // Example: if the chapter counts as downloaded but its cache file is gone, the
                // no-buy file is used and isOrder becomes "-1"; a chapter not counted as
                // downloaded uses the regular path with isOrder "1".
                if (FileManager.getInstance().isCacheChapterDownloaded(bookId, chapterIndex)) {
                    String cacheFilePath = FileManager.getInstance().getCacheChapterFilePath(bookId, chapterIndex, false);
                    File cacheFile = new File(cacheFilePath);
                    if (cacheFile.exists()) {
                        chapterFile = cacheFile;
                        isOrderFlag = "1";
                    } else {
                        isOrderFlag = "-1";
                        String noBuyFilePath = FileManager.getInstance().getNoBuyChapterFilePath(bookId, chapterIndex, false);
                        chapterFile = new File(noBuyFilePath);
                    }
                } else {
                    isOrderFlag = "1";
                    String chapterFilePath = FileManager.getInstance().getChapterFilePath(bookId, chapterIndex, false);
                    chapterFile = new File(chapterFilePath);
                }
                // Whichever path was chosen, a file that does not exist ends in the same -9999
                // error.
                if (null == chapterFile || !chapterFile.exists()) {
                    emitError(emitter, null, "-9999", "文件不存在");
                } else {
                    String text = null;
                    try {
                        text = FileUtils.readDataFromFile(chapterFile.getAbsolutePath());

                        // A file with blank content gets the same error shape as emitError,
                        // without an attached exception.
                        if (StringUtils.isBlank(text)) {
                            //文件存在，但没内容
                            DTO result = new DTO(3);
                            result.setBusiError("-9999", "文件不存在");
                            result.tag = tag;
                            RxUtils.onNextAndComplete(emitter, result);
                        } else {
                            // A blank decryption result is treated as a decryption failure rather
                            // than as an empty chapter.
                            String htmlText = ContentEncryptor.decrypt(text);
                            if(StringUtils.isBlank(htmlText)){
                                emitError(emitter, null, "-9999", "解密失败");
                            }else{
                                TextChapter chapter = new TextChapter(htmlText);
                                // The chapter index, as a string, is also passed in the slot after
                                // the index.
                                TextChapter.setExtInfo(chapter, bookId, chapterIndex, String.valueOf(chapterIndex));
                                // The name is the text between the first <title> and </title> of
                                // the decrypted HTML.
                                String title = StringUtils.substring(chapter.htmlText(), "<title>", "</title>");
                                chapter.setName(title);
                                chapter.isOrder = isOrderFlag;

                                DTO dto = new DTO(0);
                                dto.data = chapter;
                                dto.tag = tag;

                                RxUtils.onNextAndComplete(emitter, dto);
                            }

                        }
                    } catch (Throwable throwable) {
                        // Any throwable from reading, decrypting or building the chapter becomes
                        // an error DTO delivered through onNext, not onError.
                        emitError(emitter, new Exception("解析TextChapter异常", throwable), "-9999", "解析TextChapter异常");
                    }
                }
            }

            // Every error uses status 3 and carries the request's tag, so callers can match the
            // response to their request.
            private void emitError(ObservableEmitter<DTO<TextChapter>> emitter, Throwable throwable, String msgCode, String msgInfo) {
                DTO result = new DTO(3);
                result.setBusiError(msgCode, msgInfo).setExp(throwable);
                result.tag = tag;
                RxUtils.onNextAndComplete(emitter, result);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * book must be non-null; only a null chapter is rejected.
     */
    public static void cacheChapter(Book book, TextChapter chapter) {
        if (chapter == null) {
            return;
        }
        File chapterFile;
        if(book.isFree() || chapter.isOrdered()){
            chapterFile = FileManager.getInstance().getCacheChapterFile(chapter.getBookId(), chapter.getChapterId(), true);
        }else{
            // Values that do not parse become -1, which sends the chapter to the chapter2 file
            // below.
            int startChargeChapter = NumberUtils.parseInt(book.startChargeChapter, -1);
            int chapterIndex = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
            // Example: startChargeChapter "10" with index "3" goes to the cache file and deletes
            // any chapter2 copy; index "12", or a start of 0 or -1, goes to the chapter2 file.
            if(startChargeChapter > 0 && chapterIndex < startChargeChapter){
                chapterFile = FileManager.getInstance().getCacheChapterFile(chapter.getBookId(), chapter.getChapterId(), true);
                File noBuyChapterFile = FileManager.getInstance().getChapter2File(chapter.getBookId(), chapter.getChapterId(), true);
                if(noBuyChapterFile.exists()){
                    noBuyChapterFile.delete();
                }
            }else{
                chapterFile = FileManager.getInstance().getChapter2File(chapter.getBookId(), chapter.getChapterId(), true);
            }
        }

        // The write is asynchronous, so the file may not exist yet when this returns.
        writeChapterFile(chapterFile, chapter);
    }

    /**
     * Encryption and the file write both run on the io scheduler; nothing is returned, so callers
     * cannot wait for or observe the write.
     */
    private static void writeChapterFile(final File file, final TextChapter chapter) {
        Observable.fromCallable(() -> ContentEncryptor.encrypt(chapter.htmlText())).subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(String or) throws Exception {
                        return RxFileUtils.writeDataToFile(file.getAbsolutePath(), or);
                    }
                })
                .subscribeOn(Schedulers.io()).subscribe();
    }
}
