/*
 * Splits a local text book into chapter ranges, then reads one range back as chapter text; each
 * step is a one-value observable subscribed on the io scheduler. parseCatalog reads the file line
 * by line and sums line lengths into character offsets. It builds two catalogs at once: title
 * chapters, whose title lines match a numbering pattern and which live in the catalogItems field,
 * and fixed-size virtual chapters kept as a fallback. A title chapter that grows too long is cut
 * into parts with the same name. loadChapter takes one such item, skips to its start offset in the
 * decoded text and reads its length in characters.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalog;
import com.alnedex.hmreader.app.bean.LocalCatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.LocalChapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * txt内容抽取类<br/><br/>
 * 使用顺序：<br/>
 * <li>1、调用parseCatalog()方法，解析出目录</li>
 * <li>2、调用loadChapter()方法，并将目录中的某一项作为参数传入，获取该章节的内容</li>
 */
public final class LocalTxtBookExtractor {

    /**
     * Lines longer than this many characters are never taken as chapter titles, and the pattern is
     * not even tried on them.
     */
    private final int maxTitleLength = 52;
    /**
     * A title line is rejected while the previous chapter's range is shorter than this, so a run
     * of title lines, such as a list of contents, folds into one chapter instead of many empty
     * ones.
     */
    private final int minChapterLength = 198;
    /**
     * Once a chapter would span more than this many characters, extendLastChapter closes it and
     * opens a continuation part.
     */
    private final int maxChapterLength = 21 * 1000;

    /**
     * Matches an optional 第 plus Arabic or Chinese numerals followed by one of the marks 、章节集卷篇讲回,
     * or one of those marks followed by spaces or numerals.
     */
    private Pattern chapterPattern = Pattern.compile("(第?[0-9零一二三四五六七八九十百千万]+[、章节集卷篇讲回])|([章节集卷篇讲回][ 0-9零一二三四五六七八九十百千万]+)");
    /**
     * Chapters found by the current parse. When titles were found, this list itself is emitted as
     * the catalog, so a later parse clears the list that an earlier catalog holds.
     */
    private List<LocalCatalogItem> catalogItems = new ArrayList<>();


    /**
     *  解析书籍目录，在子线程执行。
     */
    public Observable<DTO<ICatalog>> parseCatalog(final LocalBook book){
        // Arguments are checked when parseCatalog is called, not on subscribe, so a bad book
        // throws straight to the caller.
        if(book == null || !book.isValid()){
            throw new IllegalArgumentException("参数不合法");
        }
        return Observable.create(new ObservableOnSubscribe<DTO<ICatalog>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<ICatalog>> e) throws Exception {
                Logging.d("jdoe", "开始解析目录，" + Thread.currentThread().getName());
                // Clearing here makes each subscription start from an empty title catalog, so item
                // indices restart at 1.
                if(catalogItems != null) {
                    catalogItems.clear();
                }
                // preLength and lineEnd both track the running character count; lastSplit is where
                // the current virtual chapter began and preLabel is its target size.
                int preLength = 0;
                int lastSplit = 0;
                final int preLabel = 3500;
                final List<LocalCatalogItem> backupCatalogItems = new ArrayList<>();

                long start = System.currentTimeMillis();
                long index = 0;
                long lastLineLength = 0;
                int lineStart = 0;
                int lineEnd = 0;

                InputStreamReader isr = new InputStreamReader(new FileInputStream(book.getPath()), book.getCharset());
                LineReader lineReader = new LineReader(isr);
                boolean hasCatalog = false;
                try {
                    // index counts lines and is bumped only in the loop update, so it is 0 while
                    // the first line is handled.
                    for(String line = lineReader.readLine(); null != line; line = lineReader.readLine(),index++){
                        lineStart = lineEnd;
                        lastLineLength = line.length();
                        preLength += lastLineLength;

                        //每3500个字符切分一次虚拟目录
                        if(preLength - lastSplit >= preLabel){
                            // A virtual chapter closes on the first line that carries it to 3500
                            // characters or more, so it can run past 3500; for example, three
                            // lines of 1200 characters give [0, 3600) and the next one starts at
                            // 3600.
                            Range range = new Range(lastSplit, preLength);
                            String smallIndex = String.valueOf(backupCatalogItems.size() + 1);
                            String smallName = "第" + smallIndex + "章";
                            LocalCatalogItem catalogItem = new LocalCatalogItem(smallIndex, smallName, range);
                            backupCatalogItems.add(catalogItem);
                            lastSplit = preLength;
                        }

                        lineEnd += lastLineLength;

                        // The untrimmed length is passed, so surrounding spaces count against the
                        // 52-character limit.
                        boolean isChapterTitle = isChapterTitle(line, line.length());
                        if(isChapterTitle){
                            hasCatalog = true;
                            // Ideographic spaces become plain spaces so that trim can strip them
                            // from the title.
                            String title = line.replace('\u3000',' ');
                            title = title.trim();
                            addParsedChapter(title, lineStart, lineEnd);
                        }else {
                            // Text before the first title becomes a chapter named 开始 with
                            // smallIndex 0; if the first line is itself a title, no such chapter
                            // is made.
                            if(index == 0){
                                addChapterAt("开始", lineStart, lineEnd, 0);
                            }else {
                                // Every later non-title line grows the latest chapter, or splits
                                // it when it gets too long.
                                extendLastChapter(lineStart, lineEnd);
                            }
                        }
                    }
                }catch (Exception e1){
                    Logging.e("LocalTXTBookExtractor", "解析目录失败", e1);
                    // A read failure is reported as an error DTO with code -9999, and the emitter
                    // is completed instead of signalling onError.
                    RxUtils.onNextAndComplete(e, new DTO<ICatalog>().setBusiError("-9999", "读取书籍目录失败"));
                }finally {
                    try {
                        // The reader is closed whether or not reading failed; a failure to close
                        // is only logged.
                        lineReader.close();
                    } catch (IOException e1) {
                        Logging.e("LocalTXTBookExtractor", "解析目录异常", e1);
                    }
                }

                //将末尾部分也加入目录中
                if(preLength > lastSplit){
                    // The tail after the last 3500-character cut becomes a final, shorter virtual
                    // chapter; an empty file yields none.
                    Range range = new Range(lastSplit, preLength);
                    String smallIndex = String.valueOf(backupCatalogItems.size() + 1);
                    String smallName = "第" + smallIndex + "章";
                    LocalCatalogItem catalogItem = new LocalCatalogItem(smallIndex, smallName, range);
                    backupCatalogItems.add(catalogItem);
                }

                List<LocalCatalogItem> resultItems = null;
                // Without any title line, the 开始 chapter and its parts are ignored and the virtual
                // catalog is used; with titles, the title catalog wins and the virtual list is
                // cleared.
                if(hasCatalog){
                    resultItems = catalogItems;
                }
                if(ListUtils.isEmpty(resultItems)){
                    //直接用vcatalog
                    resultItems = backupCatalogItems;
                }else {
                    //vcatalog释放下内存
                    backupCatalogItems.clear();
                }

                //返回
                LocalCatalog catalog = new LocalCatalog();
                catalog.catalog = resultItems;
                catalog.type = 3;

                DTO<ICatalog> dto = new DTO<ICatalog>()
                        .setData(catalog)
                        .setTag(4);

                RxUtils.onNextAndComplete(e, dto);

                Logging.d("LocalTXTBookExtractor", "解析目录(" + resultItems.size() + "章)耗时: " + (System.currentTimeMillis() - start) + "ms, 文件行数: " + index);
            }
        })
        .subscribeOn(Schedulers.io());
    }

    /**
     * Appends a chapter covering [start, end) with the next 1-based index. smallIndex 0 marks the
     * inserted opening chapter, and higher values mark continuation parts; the value only changes
     * the log level here.
     */
    private void addChapterAt(String name, int start, int end, int smallIndex){
        String index = String.valueOf(catalogItems.size() + 1);
        Range range = new Range(start, end);
        LocalCatalogItem catalogItem = new LocalCatalogItem(index, name, range);
        catalogItem.smallIndex = smallIndex;
        catalogItems.add(catalogItem);

        if(smallIndex == 0){
            Logging.d("LocalTXTBookExtractor", "人为插入开始章节，插入新章节：" + catalogItem.toString());
        }else {
            Logging.w("LocalTXTBookExtractor", "拆分大章节，人为插入新章节，插入新章节：" + catalogItem.toString());
        }
    }

    private void addParsedChapter(String name, int start, int end){
        String index = String.valueOf(catalogItems.size() + 1);
        // The range starts and ends where the title line ends, so the title text is left out of
        // the chapter and its length stays zero until the following lines extend it.
        Range range = new Range(end, end);
        LocalCatalogItem catalogItem = new LocalCatalogItem(index, name, range);
        catalogItem.smallIndex = 0;
        catalogItems.add(catalogItem);

        Logging.d("LocalTXTBookExtractor", "解析到新章节，插入新章节：" + catalogItem.toString());
    }


    /**
     * Either moves the last chapter's end to cover this line or, when that would exceed
     * maxChapterLength, ends the chapter where this line starts and opens a new part holding the
     * line.
     */
    private void extendLastChapter(int lineStart, int lineEnd){
        LocalCatalogItem lastItem = ListUtils.getLastItem(catalogItems);
        if(lastItem == null){
            return;
        }
        // Measured from the chapter's start to the end of this line. For example, a chapter
        // starting at 100 with a line ending at 21150 gives 21050, which is over 21000, so the
        // line begins part smallIndex+1 under the same name.
        int currentSize = lineEnd - lastItem.range.start;
        if(currentSize > maxChapterLength){
            lastItem.range.end = lineStart;
            int smallIndex = lastItem.smallIndex + 1;
            addChapterAt(lastItem.name, lineStart, lineEnd, smallIndex);
        }else {
            lastItem.range.end = lineEnd;
        }
    }


    /**
     * 判断指定行是否是章节标题
     */
    private boolean isChapterTitle(String newLine, int lineLength){
        if(lineLength > maxTitleLength){
            return false;
        }
        boolean find = false;
        // Matching runs on the trimmed line, and the match must start at position 10 or earlier,
        // so indentation does not count against that limit.
        Matcher titleMatcher = chapterPattern.matcher(newLine.trim());
        if(titleMatcher.find()){
            int matchStart = titleMatcher.start();
            if(matchStart <= 10){
                find = true;
            }
        }
        if(find){
            // A title that directly follows another title sees a previous range of length zero
            // from addParsedChapter, below 198, so it is treated as body text. The same happens to
            // a title within the first 198 characters after a 开始 chapter.
            LocalCatalogItem lastItem = ListUtils.getLastItem(catalogItems);
            if(lastItem != null){
                int lastChapterLength = lastItem.range.length();
                if(lastChapterLength < minChapterLength){
                    find = false;
                }
            }
        }
        return find;
    }


    /**
     * 加载章节内容，在子线程执行。<br/>
     * 章节信息来自{@link #parseCatalog(LocalBook book)}解析出的目录
     * @param book 书籍
     * @param catalogItem 章节信息
     */
    public Observable<DTO<IChapter>> loadChapter(final LocalBook book, final LocalCatalogItem catalogItem){
        // As in parseCatalog, arguments are checked at call time; an invalid book is serialized to
        // JSON with Gson into the exception message.
        if(book == null){
            throw new IllegalArgumentException("参数不合法，book is null");
        }
        if(!book.isValid()){
            throw new IllegalArgumentException("参数不合法，book is invalid。" + new com.google.gson.Gson().toJson(book));
        }
        if(catalogItem == null){
            throw new IllegalArgumentException("参数不合法，catalogItem is null");
        }
        return Observable.create(new ObservableOnSubscribe<DTO<IChapter>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<IChapter>> e) throws Exception {
                InputStreamReader isr = null;
                FileInputStream fis = null;
                try{
                    LocalChapter localChapter = new LocalChapter();
                    localChapter.setChapterInfo(catalogItem);
                    localChapter.setBookId(book.getBookId());
                    fis = new FileInputStream(book.getPath());
                    isr = new InputStreamReader(fis, book.getCharset());

                    // Ranges count decoded characters, as parseCatalog's line-length sums do, so
                    // the skip runs on the reader rather than on the byte stream.
                    isr.skip(catalogItem.getRange().start);
                    char[] tempChars = new char[catalogItem.getRange().length()];
                    int charLength = isr.read(tempChars);
                    if (charLength == -1) {
                        localChapter.setContent(null);
                    } else if(charLength != catalogItem.getRange().length()){
                        char[] tempChars2 = new char[charLength];
                        System.arraycopy(tempChars, 0, tempChars2, 0, charLength);
                        tempChars = tempChars2;
                    }
                    String content = new String(tempChars);
                    // Uses the same ideographic-space handling as titles; trim then removes
                    // whitespace around the whole chapter.
                    content = content.replace('\u3000', ' ');
                    content = content.trim();
                    localChapter.setContent(content);
                    DTO<IChapter> dto = new DTO<IChapter>().setData(localChapter);
                    RxUtils.onNextAndComplete(e, dto);
                }catch (Exception e1){
                    Logging.d("LocalTXTBookExtractor", "readContent()| error happened", e1);
                    // Any failure, such as a missing file, is delivered as an error DTO with code
                    // -9999 followed by completion, not as onError.
                    DTO<IChapter> dto = new DTO<IChapter>().setBusiError("-9999", "读取章节内容失败");
                    RxUtils.onNextAndComplete(e, dto);
                }finally {
                    // Both the reader and the stream are closed; either may still be null if
                    // opening failed.
                    FileUtils.closeObj(isr);
                    FileUtils.closeObj(fis);
                }
            }
        })
        .subscribeOn(Schedulers.io());

    }

}
