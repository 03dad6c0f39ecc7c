/*
 * Produces the list of local book files. LocalBookLoader loads items matching the keywords, and
 * loadSortedItems sorts them by modify time, name spell or size and flags the first item of each
 * group. loadShelfItems then zips that result with the shelf's LocalBook records to mark which
 * files are already on the shelf. Work is subscribed on io, and results arrive on the main thread.
 */
package com.alnedex.hmreader.app.biz.shelf.repository;

import android.content.Context;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalBookLoader;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalBookRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShelfListLoader {

    /**
     * 利用RxJava的特性，实现多个列表数据的合并，以及过程中的排序处理
     */
    public Observable<DTO<List<LocalBookItem>>> loadShelfItems(Context context, final Object keywords, final int sortType, final boolean ref) {
        Observable<DTO<List<LocalBook>>> localBookObservable = LocalBookRepository.getInstance().listBooks();
        Observable<DTO<List<LocalBookItem>>> loadFullItemsObservable = loadSortedItems(context, keywords, sortType, ref);
        // zip waits for one emission from each source; a null data list from either is treated as
        // empty before marking.
        return Observable.zip(localBookObservable, loadFullItemsObservable, new BiFunction<DTO<List<LocalBook>>, DTO<List<LocalBookItem>>, DTO<List<LocalBookItem>>>() {
            @Override
            public DTO<List<LocalBookItem>> apply(DTO<List<LocalBook>> localBooks, DTO<List<LocalBookItem>> items) throws Exception {
                List<LocalBook> localBookList = localBooks.data;
                if (localBookList == null) {
                    localBookList = new ArrayList<>();
                }
                List<LocalBookItem> localBookItemList = items.data;
                if (localBookItemList == null) {
                    localBookItemList = new ArrayList<>();
                }
                List<LocalBookItem> finalList = markOnShelf(localBookList, localBookItemList);
                DTO<List<LocalBookItem>> dto = new DTO<>();
                return dto.setData(finalList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 标识出 已加入书架中的书
     */
    private List<LocalBookItem> markOnShelf(List<LocalBook> shelfList, List<LocalBookItem> items) {
        // Builds a path-to-LocalBook map from the shelf records and sets isOnBookShelf on each
        // item whose filePath is a key. Null items and items with a blank filePath are dropped,
        // while an empty or null items list is returned as it came. E.g. shelf path "/a.txt" and
        // items "/a.txt", "/b.txt" and null give two items, flagged true and false. Items are
        // changed in place, and duplicate shelf paths are harmless because only presence is
        // tested.
        if (!ListUtils.isEmpty(items)) {
            List<LocalBookItem> finalList = new ArrayList<>();
            int size = ListUtils.size(shelfList);
            // An empty shelf still gets a map of capacity 1 rather than 0.
            if (size <= 0) {
                size = 1;
            }
            //size方接近未扩容时的size
            Map<String, LocalBook> map = new HashMap<>(size);
            for (LocalBook shelfBook : shelfList) {
                map.put(shelfBook.path, shelfBook);
            }
            for (LocalBookItem item : items) {
                if (item != null && !StringUtils.isBlank(item.filePath)) {
                    LocalBook shelfBook = map.get(item.filePath);
                    item.isOnBookShelf = shelfBook != null;
                    finalList.add(item);
                }
            }
            items = finalList;
        }
        return items;
    }


    /**
     * Sort mode 0 orders by fileModifyTime with the newest first, 1 orders by fileNameSpell
     * ascending, and 2 orders by fileSizeLong with the largest first; any other value keeps the
     * loader's order. Only modes 0 and 1 set isFirst, and both do so after sorting so that items
     * in the same group sit next to each other.
     */
    public Observable<DTO<List<LocalBookItem>>> loadSortedItems(Context context, final Object keywords, final int sortType, boolean ref) {
        return LocalBookLoader.loadLocalBooks(context, keywords, ref).flatMap(new Function<DTO<List<LocalBookItem>>, ObservableSource<DTO<List<LocalBookItem>>>>() {
            @Override
            public ObservableSource<DTO<List<LocalBookItem>>> apply(DTO<List<LocalBookItem>> dto) throws Exception {
                List<LocalBookItem> items = dto.data;
                //接下来是对列表中书籍进行排序
                if (sortType == 0) {
                    Collections.sort(items, new Comparator<LocalBookItem>() {

                        @Override
                        public int compare(LocalBookItem localBookItem, LocalBookItem t1) {
                            return compareByModifyTime(localBookItem, t1);
                        }

                        public int compareByModifyTime(LocalBookItem localBookItem, LocalBookItem t1) {
                            // Descending order: with localBookItem at 200 and t1 at 100 the
                            // difference is -100, so -1 is returned and the newer item comes
                            // first.
                            if (t1.fileModifyTime - localBookItem.fileModifyTime < 0) {
                                return -1;
                            } else if (t1.fileModifyTime - localBookItem.fileModifyTime > 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }

                    });
                    markFirstByDate(items);
                } else if (sortType == 1) {
                    Collections.sort(items, new Comparator<LocalBookItem>() {
                        @Override
                        public int compare(LocalBookItem localBookItem, LocalBookItem t1) {
                            return compareByName(localBookItem, t1);
                        }

                        public int compareByName(LocalBookItem localBookItem, LocalBookItem t1) {
                            // String.compareTo compares UTF-16 code units, so the order is
                            // case-sensitive, and every fileNameSpell must be non-null.
                            return localBookItem.fileNameSpell.compareTo(t1.fileNameSpell);
                        }
                    });
                    markFirstByName(items);
                } else if (sortType == 2) {
                    Collections.sort(items, new Comparator<LocalBookItem>() {
                        @Override
                        public int compare(LocalBookItem localBookItem, LocalBookItem t1) {
                            return compareBySize(localBookItem, t1);
                        }

                        public int compareBySize(LocalBookItem localBookItem, LocalBookItem t1) {
                            // Same descending test as for modify time, so the largest file comes
                            // first.
                            if (t1.fileSizeLong - localBookItem.fileSizeLong < 0) {
                                return -1;
                            } else if (t1.fileSizeLong - localBookItem.fileSizeLong > 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
                DTO<List<LocalBookItem>> finalDto = new DTO<>();
                // Only the sorted list is carried into the new DTO; no other field of the incoming
                // DTO is copied.
                finalDto.setData(items);
                return Observable.just(finalDto);
            }
        });
    }

    /**
     * Flags an item as first when the initial character of its fileNameSpell differs from that of
     * the item before it. The starting value ' ' means the first item is flagged unless its spell
     * begins with a space. E.g. "apple", "avocado", "banana" give true, false, true. Every
     * fileNameSpell must be non-empty, or charAt(0) throws.
     */
    private void markFirstByName(List<LocalBookItem> items) {
        char previousChar = ' ';
        char currentChar;
        for (LocalBookItem item : items) {
            currentChar = item.fileNameSpell.charAt(0);
            if (currentChar != previousChar) {
                previousChar = currentChar;
                item.isFirst = true;
            } else {
                item.isFirst = false;
            }
        }
    }

    /**
     * Same grouping as markFirstByName, but the key is the label DateTimeUtil.compareToNow gives
     * for fileModifyTime; e.g. labels X, X, Y give true, false, true. compareToNow must not return
     * null, since equals is called on its result.
     */
    private void markFirstByDate(List<LocalBookItem> items) {
        String previousStr = "";
        String currentStr;
        for (LocalBookItem item : items) {
            currentStr = DateTimeUtil.compareToNow(item.fileModifyTime);
            if (!currentStr.equals(previousStr)) {
                previousStr = currentStr;
                item.isFirst = true;
            } else {
                item.isFirst = false;
            }
        }
    }


}
