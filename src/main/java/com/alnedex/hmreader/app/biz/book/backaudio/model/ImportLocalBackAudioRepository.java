/*
 * Builds the list shown for importing local audio. loadSortedImportList scans device files through
 * LocalBackAudioScanner, sorts them in one of three orders, and sets isFirst on items that start a
 * group. loadImportList zips that list with the already-saved items from LocalBackAudioRepository
 * and flags each scanned file whose path is saved. The combining step runs on io and emits on the
 * main thread.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.model;

import android.content.Context;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.local.LocalBackAudioRepository;
import com.alnedex.hmreader.app.biz.book.backaudio.local.LocalBackAudioScanner;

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

public class ImportLocalBackAudioRepository {

    /**
     * sortType 0 sorts by date, 1 by name and 2 by size; any other value keeps the scanner's
     * order.
     */
    public Observable<DTO<List<ImportLocalBackAudioItem>>> loadImportList(final Context context,
                                                                          final Object tag,
                                                                          final int sortType) {
        Observable<DTO<List<LocalBackAudioItem>>> localObservable = LocalBackAudioRepository.getInstance().loadAll();
        Observable<DTO<List<ImportLocalBackAudioItem>>> importObservable = loadSortedImportList(context, tag, sortType);
        // zip emits only after both sources emit, and an error from either ends the stream.
        return Observable.zip(localObservable, importObservable, new BiFunction<DTO<List<LocalBackAudioItem>>, DTO<List<ImportLocalBackAudioItem>>, DTO<List<ImportLocalBackAudioItem>>>() {
            @Override
            public DTO<List<ImportLocalBackAudioItem>> apply(DTO<List<LocalBackAudioItem>> localDTO, DTO<List<ImportLocalBackAudioItem>> importDTO) throws Exception {
                List<LocalBackAudioItem> localBackAudioItems = localDTO.data;
                // Null data on either side is replaced by an empty list, so markAlreadyAdded never
                // sees null lists.
                if (localBackAudioItems == null) {
                    localBackAudioItems = new ArrayList<>();
                }
                List<ImportLocalBackAudioItem> importBackAudioItems = importDTO.data;
                if (importBackAudioItems == null) {
                    importBackAudioItems = new ArrayList<>();
                }
                List<ImportLocalBackAudioItem> resultItems = markAlreadyAdded(localBackAudioItems, importBackAudioItems);

                DTO<List<ImportLocalBackAudioItem>> dtoResult = new DTO<>();
                dtoResult.setData(resultItems);
                return dtoResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a new list without null items or items with blank paths. An empty or null import
     * list is returned as it was passed in.
     */
    private List<ImportLocalBackAudioItem> markAlreadyAdded(List<LocalBackAudioItem> localBackAudioItems,
                                                            List<ImportLocalBackAudioItem> importBackAudioItems) {
        if (!ListUtils.isEmpty(importBackAudioItems)) {
            List<ImportLocalBackAudioItem> afterItems = new ArrayList<>();
            int size = ListUtils.size(localBackAudioItems);
            // Sized to the saved list, with a minimum of 1.
            Map<String, LocalBackAudioItem> localItemMap = new HashMap<>(size <= 0 ? 1 : size);
            for (LocalBackAudioItem localItem : localBackAudioItems) {
                // A duplicate path overwrites the earlier entry, which is harmless because only
                // the key's presence is checked.
                localItemMap.put(localItem.path, localItem);
            }
            for (ImportLocalBackAudioItem importItem : importBackAudioItems) {
                if (importItem != null && !StringUtils.isBlank(importItem.filePath)) {
                    // Matching is on the exact path string: a saved "/x/a.mp3" flags a scanned
                    // "/x/a.mp3" but not "/x/A.mp3".
                    importItem.alreadyAdded = localItemMap.get(importItem.filePath) != null;
                    afterItems.add(importItem);
                }
            }
            return afterItems;
        }

        return importBackAudioItems;
    }


    public Observable<DTO<List<ImportLocalBackAudioItem>>> loadSortedImportList(final Context context,
                                                                                final Object tag,
                                                                                final int sortType) {
        return LocalBackAudioScanner.scanLocalBackAudio(context, tag)
                .flatMap(new Function<DTO<List<ImportLocalBackAudioItem>>, ObservableSource<DTO<List<ImportLocalBackAudioItem>>>>() {

                    @Override
                    public ObservableSource<DTO<List<ImportLocalBackAudioItem>>> apply(DTO<List<ImportLocalBackAudioItem>> listDTO) throws Exception {
                        List<ImportLocalBackAudioItem> localBackAudioItems = listDTO.data;
                        Observable<DTO<List<ImportLocalBackAudioItem>>> result;
                        // Also covers the scanner's error-6 result, which has no data, and emits
                        // an empty list instead of an error. Neither branch copies the scanner's
                        // tag or error type into the new DTO.
                        if (ListUtils.isEmpty(localBackAudioItems)) {
                            List<ImportLocalBackAudioItem> emptyList = new ArrayList<>();
                            DTO<List<ImportLocalBackAudioItem>> dto = new DTO<>();
                            dto.setData(emptyList);
                            result = Observable.just(dto);
                        } else {
                            if (sortType == 0) {
                                // Sorts the scanner's list in place.
                                Collections.sort(localBackAudioItems, new Comparator<ImportLocalBackAudioItem>() {

                                    @Override
                                    public int compare(ImportLocalBackAudioItem o1, ImportLocalBackAudioItem o2) {
                                        return compareByModifyTime(o1, o2);
                                    }

                                    public int compareByModifyTime(ImportLocalBackAudioItem o1, ImportLocalBackAudioItem o2) {
                                        // Orders by newest modify time first: times 100, 300, 200
                                        // become 300, 200, 100.
                                        if ((o2.fileModifyTime - o1.fileModifyTime) < 0) {
                                            return -1;
                                        } else if ((o2.fileModifyTime - o1.fileModifyTime) > 0) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    }

                                });
                                // Runs after the sort, so items with the same date label sit next
                                // to each other.
                                markFirstDates(localBackAudioItems);
                            } else if (sortType == 1) {
                                Collections.sort(localBackAudioItems, new Comparator<ImportLocalBackAudioItem>() {
                                    @Override
                                    public int compare(ImportLocalBackAudioItem o1, ImportLocalBackAudioItem o2) {
                                        return compareByName(o1, o2);
                                    }

                                    public int compareByName(ImportLocalBackAudioItem o1, ImportLocalBackAudioItem o2) {
                                        // Ascending by spelling, which depends on the scanner
                                        // having set a non-blank fileNameSpell on every item; "#"
                                        // entries come first.
                                        return o1.fileNameSpell.compareTo(o2.fileNameSpell);
                                    }

                                });
                                // Runs after the sort, so each first character forms one
                                // contiguous group.
                                markFirstLetters(localBackAudioItems);
                            } else if (sortType == 2) {
                   /*
                    * 按文件大小排序时不标记第一项
                    */
                                Collections.sort(localBackAudioItems, new Comparator<ImportLocalBackAudioItem>() {
                                    @Override
                                    public int compare(ImportLocalBackAudioItem o1, ImportLocalBackAudioItem o2) {
                                        return compareBySize(o1, o2);
                                    }

                                    public int compareBySize(ImportLocalBackAudioItem o1, ImportLocalBackAudioItem o2) {
                                        // Orders by largest size first; isFirst is left as it was
                                        // on every item.
                                        if ((o2.fileSizeLong - o1.fileSizeLong) < 0) {
                                            return -1;
                                        } else if ((o2.fileSizeLong - o1.fileSizeLong) > 0) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    }

                                });
                            }

                            DTO<List<ImportLocalBackAudioItem>> dto = new DTO<>();
                            dto.setData(localBackAudioItems);
                            result = Observable.just(dto);
                        }
                        return result;
                    }
                });
    }

    /**
     * Sets isFirst when an item's first spelling character differs from the previous item's. For
     * example, spellings "#9", "APPLE", "AXE", "BEE" give true, true, false, true.
     */
    private void markFirstLetters(List<ImportLocalBackAudioItem> localBackAudioItems) {
        char firstLetter = ' ';
        for (ImportLocalBackAudioItem localBackAudioItem : localBackAudioItems) {
            char tempFirstLetter = localBackAudioItem.fileNameSpell.charAt(0);
            if (tempFirstLetter != firstLetter) {
                firstLetter = tempFirstLetter;
                localBackAudioItem.isFirst = true;
            } else {
                localBackAudioItem.isFirst = false;
            }
        }
    }

    /**
     * Groups by the label from DateTimeUtil.compareToNow and marks each item where the label
     * changes; the groups are contiguous only because of the newest-first sort.
     */
    private void markFirstDates(List<ImportLocalBackAudioItem> localBackAudioItems) {
        String firstDate = "";
        for (ImportLocalBackAudioItem localBackAudioItem : localBackAudioItems) {
            String tempFirstDate = DateTimeUtil.compareToNow(localBackAudioItem.fileModifyTime);
            if (!tempFirstDate.equals(firstDate)) {
                firstDate = tempFirstDate;
                localBackAudioItem.isFirst = true;
            } else {
                localBackAudioItem.isFirst = false;
            }
        }
    }

}
