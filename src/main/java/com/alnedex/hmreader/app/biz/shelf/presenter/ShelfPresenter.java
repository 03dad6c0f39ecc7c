/*
 * Loads the shelf entries through ShelfInfoAssembler and shows them on the attached ShelfView.
 * loadShelf calls showLoading before subscribing. On a successful DTO it calls hideLoading, then
 * showShelf with the loaded list and null for the other three lists. On an error it falls back to
 * buildShelfInfos with no input, which yields only the trailing entry. No scheduler is set here,
 * so the callbacks run on whichever thread the assembler's Observable emits on.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.shelf.domain.ShelfInfo;
import com.alnedex.hmreader.app.biz.shelf.repository.ShelfInfoAssembler;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShelfPresenter extends BasePresenter<ShelfPresenter.ShelfView> {

    private ShelfInfoAssembler repository;

    public ShelfPresenter() {
        this.repository = new ShelfInfoAssembler();
    }

    public interface ShelfView {
        void showLoading();

        void showShelf(List<ShelfInfo> shelfInfos, List<Book> latestBooks, List<OppContent> accurateOppContents, List<OppContent> latestOppContents);

        void hideLoading();
    }

    /**
     * The lint check for an unused subscribe() result is suppressed because the returned
     * Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    public void loadShelf(Context context) {
        ShelfView view = getView();
        if (view != null) {
            view.showLoading();
        }

        repository.loadShelfInfos(context).subscribe(new Consumer<DTO<List<ShelfInfo>>>() {
            @Override
            public void accept(DTO<List<ShelfInfo>> dto) throws Exception {
                // Neither hideLoading nor showShelf is called for a DTO that reports failure.
                if (dto.success()) {
                    ShelfView view = getView();
                    if (view != null) {
                        List<ShelfInfo> shelfInfos = dto.data;
                        view.hideLoading();
                        view.showShelf(shelfInfos, null, null, null);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ShelfView view = getView();
                if (view != null) {
                    view.hideLoading();
                    view.showShelf(buildShelfInfos(null, null), null, null, null);
                }
            }
        });
    }

    /**
     * Wraps each book and each OppContent in a ShelfInfo and sorts them by ShelfInfo's own
     * ordering. It then appends an entry with no book or content and showType 2, added after the
     * sort so it stays last. The capacity counts both lists plus that entry: for 3 books and 2
     * contents it is 6, with the extra entry at index 5. With two empty inputs the list holds only
     * that entry.
     */
    private List<ShelfInfo> buildShelfInfos(List<Book> books, List<OppContent> oppContents) {
        int bookSize = ListUtils.size(books) + ListUtils.size(oppContents) + 1;
        List<ShelfInfo> infoList = new ArrayList<>(bookSize);
        if (ListUtils.isNotEmpty(books)) {
            for (Book book : books) {
                ShelfInfo item = new ShelfInfo(book);
                infoList.add(item);
            }
        }

        if (ListUtils.isNotEmpty(oppContents)) {
            for (OppContent oppContent : oppContents) {
                ShelfInfo item = new ShelfInfo(oppContent);
                infoList.add(item);
            }
        }

        if (!ListUtils.isEmpty(infoList)) {
            Collections.sort(infoList);
        }

        //末尾追加一个不含书籍和内容的条目
        ShelfInfo shelfInfo = new ShelfInfo();
        shelfInfo.book = null;
        shelfInfo.oppContent = null;
        shelfInfo.lastReadTime = 0L;
        shelfInfo.showType = 2;
        infoList.add(shelfInfo);

        return infoList;
    }
}
