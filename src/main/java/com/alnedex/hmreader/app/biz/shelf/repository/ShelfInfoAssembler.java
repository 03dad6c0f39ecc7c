/*
 * Builds the single list the shelf shows by zipping four sources: shelf books, local books, web
 * books and OppContent entries. The combiner turns any null data list into an empty one and drops
 * OppContent entries that point at a book already on the shelf. It then wraps every remaining
 * record in a ShelfInfo, sorts them and appends one footer entry. The work is subscribed on the io
 * scheduler, and its result is delivered on the Android main thread.
 */
package com.alnedex.hmreader.app.biz.shelf.repository;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;
import com.alnedex.hmreader.app.biz.shelf.domain.ShelfInfo;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalBookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.book.WebBookRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShelfInfoAssembler {

    /**
     * 获取书架上的所有信息
     */
    @SuppressLint("CheckResult")
    public Observable<DTO<List<ShelfInfo>>> loadShelfInfos(Context context) {
        Observable<DTO<List<Book>>> shelfBooksObservable = BookRepository.getInstance().listShelfBooks(false);
        Observable<DTO<List<LocalBook>>> localBooksObservable = LocalBookRepository.getInstance().listBooks();
        Observable<DTO<List<WebBook>>> webBooksObservalbe = WebBookRepository.getInstance().listBooks();
        Observable<DTO<List<OppContent>>> oppContentObservable = new OppModule().queryOppContents(context, null);
        Function4<DTO<List<Book>>, DTO<List<LocalBook>>, DTO<List<WebBook>>, DTO<List<OppContent>>, DTO<List<ShelfInfo>>> combiner = new Function4<DTO<List<Book>>, DTO<List<LocalBook>>, DTO<List<WebBook>>, DTO<List<OppContent>>, DTO<List<ShelfInfo>>>() {
            @Override
            public DTO<List<ShelfInfo>> apply(DTO<List<Book>> sBooks, DTO<List<LocalBook>> lBooks, DTO<List<WebBook>> wBooks, DTO<List<OppContent>> ops) throws Exception {
                // Each DTO's data may be null and is replaced by an empty list, so the filter and
                // merge below never receive null.
                List<Book> shelfBooks = sBooks.data;
                if (shelfBooks == null) {
                    shelfBooks = new ArrayList<>();
                }
                List<LocalBook> localBooks = lBooks.data;
                if (localBooks == null) {
                    localBooks = new ArrayList<>();
                }
                List<WebBook> webBooks = wBooks.data;
                if (webBooks == null) {
                    webBooks = new ArrayList<>();
                }
                List<OppContent> oppContents = ops.data;
                if (oppContents == null) {
                    oppContents = new ArrayList<>();
                }
                //与书架上已有的书做一次比较去重处理
                oppContents = filterOppContent(shelfBooks, oppContents);
                List<ShelfInfo> shelfInfos = mergeShelfInfos(shelfBooks, localBooks, webBooks, oppContents);
                DTO<List<ShelfInfo>> dto = new DTO<>();
                return dto.setData(shelfInfos);
            }
        };
        // zip pairs the n-th emission of each source and fires only once all four have emitted, so
        // one slow source delays the whole shelf, and an error from any source ends the stream
        // with that error.
        return Observable.zip(shelfBooksObservable, localBooksObservable, webBooksObservalbe, oppContentObservable, combiner).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private List<ShelfInfo> mergeShelfInfos(List<Book> shelfBooks, List<LocalBook> localBooks, List<WebBook> webBooks, List<OppContent> oppContents) {
        // The extra slot in the capacity is for the footer entry added after sorting; e.g. 3
        // shelf, 2 local, 0 web and 1 OppContent give capacity 7 and a final list of 7.
        int initialCapacity = ListUtils.size(shelfBooks) + ListUtils.size(localBooks) + ListUtils.size(webBooks) + ListUtils.size(oppContents) + 1;
        List<ShelfInfo> list = new ArrayList<>(initialCapacity);
        if (ListUtils.isNotEmpty(shelfBooks)) {
            for (Book book : shelfBooks) {
                ShelfInfo info = new ShelfInfo(book);
                list.add(info);
            }
        }
        if (ListUtils.isNotEmpty(localBooks)) {
            for (LocalBook book : localBooks) {
                ShelfInfo info = new ShelfInfo(book);
                list.add(info);
            }
        }
        if (ListUtils.isNotEmpty(webBooks)) {
            for (WebBook book : webBooks) {
                ShelfInfo info = new ShelfInfo(book);
                list.add(info);
            }
        }
        if (ListUtils.isNotEmpty(oppContents)) {
            for (OppContent content : oppContents) {
                ShelfInfo info = new ShelfInfo(content);
                list.add(info);
            }
        }
        if (!ListUtils.isEmpty(list)) {
            // Sorting uses ShelfInfo's natural ordering and happens before the footer is added, so
            // the footer stays last whatever that ordering is.
            Collections.sort(list);
        }
        //把尾部添加的内容作为列表底部提示栏的标志
        ShelfInfo tip = new ShelfInfo();
        // Fields are assigned explicitly instead of relying on the no-argument constructor's
        // defaults, so the footer has no book, no OppContent, a zero read time and showType 2
        // whatever that constructor sets.
        tip.book = null;
        tip.oppContent = null;
        tip.lastReadTime = 0;
        tip.showType = 2;
        list.add(tip);
        return list;
    }

    /**
     * Returns the caller's list unchanged when either list is empty. Otherwise it returns a copy
     * without every OppContent whose activity type is 2 and whose activity content equals the
     * bookId of some shelf book. E.g. shelf ids "a" and "b" with contents (type 2, "b") and (type
     * 1, "a") leave only the second. Null contents, contents without an activity and shelf books
     * with a blank id never match, so null contents stay in the result.
     */
    private List<OppContent> filterOppContent(List<Book> shelfBooks, List<OppContent> oppContents) {
        if (!ListUtils.isEmpty(oppContents) && !ListUtils.isEmpty(shelfBooks)) {
            List<OppContent> result = new ArrayList<>();
            List<OppContent> newOppContents = new ArrayList<>(oppContents);
            if (ListUtils.isNotEmpty(newOppContents) && ListUtils.isNotEmpty(shelfBooks)) {
                for (OppContent content : newOppContents) {
                    for (Book book : shelfBooks) {
                        if (content != null && content.activity != null && content.activity.type == 2 && !StringUtils.isBlank(book.getBookId())) {
                            if (book.getBookId().equals(content.activity.content)) {
                                result.add(content);
                                // Stopping at the first matching book adds each content to result
                                // at most once.
                                break;
                            }
                        }
                    }
                }
                // Removal works on the copy, so the list passed in is not modified here.
                newOppContents.removeAll(result);
            }
            oppContents = newOppContents;
        }
        return oppContents;
    }

}
