/*
 * Builds the entry list for the catalog screen as an RxJava stream of DTOs. Each DTO's data is a
 * list of CatalogItemSelection, and its tag is the position to show as current. For a Book, the
 * catalog is fetched first, then purchase records when the book is charged and charging is
 * enabled. mergePurchaseRecords then marks chapters at or past the charge start that have no
 * matching record. Any other IBook gets every entry unselected. Both paths subscribe and observe
 * on the io scheduler, and a caller-supplied ChapterLocator picks the current position, which is
 * lowered by one when positive.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import io.reactivex.schedulers.Schedulers;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.functions.Function;

public class CatalogLoader {

    /**
     * 加载书籍目录，附带标有购买记录
     */
    public static io.reactivex.Observable<DTO<List<CatalogItemSelection>>> loadCatalog(CatalogRepository repository, final IBook book, final ChapterLocator locator) {
        // Only the Book path reads charge data, and mergePurchaseRecords casts to Book, so other
        // IBook types take the simpler path below.
        if (book instanceof Book) {
            return repository
                    .getCatalog(book)
                    .flatMap(new Function<DTO<ICatalog>, io.reactivex.ObservableSource<DTO<List<PurchaseRecordInfo>>>>() {
                        @Override
                        public io.reactivex.ObservableSource<DTO<List<PurchaseRecordInfo>>> apply(DTO<ICatalog> catalogDTO) throws Exception {
                            Logging.d("TextCatalogPresenter", "目录请求完成，开始请求购买信息");
                            io.reactivex.ObservableSource<DTO<List<PurchaseRecordInfo>>> observable;
                            // A failed catalog skips the purchase query; its extra info is carried
                            // into a purchase-record DTO for the merge step to inspect.
                            if (!catalogDTO.success()) {
                                observable = io.reactivex.Observable.just(catalogDTO.<List<PurchaseRecordInfo>>copyExtInfo());
                            } else if (!book.isFree() && AppConfigHelper.getConfigInfo().isSupportCharge()) {
                                // mergePurchaseRecords reads the ICatalog from the tag of the DTO
                                // this query emits.
                                observable = ModuleRegistry.getUserModule().queryPurchaseRecords((Book) book, catalogDTO.data);
                            } else {
                                // Free books or charging switched off: an empty purchase list plus
                                // the catalog in tag gives the merge step the same shape without
                                // any request.
                                DTO<List<PurchaseRecordInfo>> dto = catalogDTO.copyExtInfo();
                                dto.data = new ArrayList<>();
                                dto.tag = catalogDTO.data;
                                observable = io.reactivex.Observable.just(dto);
                            }
                            return observable;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<DTO<List<PurchaseRecordInfo>>, io.reactivex.ObservableSource<? extends DTO<List<CatalogItemSelection>>>>() {
                        @Override
                        public io.reactivex.ObservableSource<? extends DTO<List<CatalogItemSelection>>> apply(DTO<List<PurchaseRecordInfo>> purchaseRecordDTO) throws Exception {
                            Logging.d("TextCatalogPresenter", "购买信息请求完成，开始合并结果");
                            return io.reactivex.Observable.just(mergePurchaseRecords(book, purchaseRecordDTO, locator));
                        }
                    });
        } else {
            return repository
                    .getCatalog(book)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<DTO<ICatalog>, io.reactivex.ObservableSource<? extends DTO<List<CatalogItemSelection>>>>() {
                        @Override
                        public io.reactivex.ObservableSource<? extends DTO<List<CatalogItemSelection>>> apply(DTO<ICatalog> catalogDTO) throws Exception {
                            // On failure or null data, neither data nor tag is assigned here.
                            DTO<List<CatalogItemSelection>> resultDTO = catalogDTO.copyExtInfo();
                            if (catalogDTO.success() && catalogDTO.data != null) {
                                List<CatalogItemSelection> selectionList = ListUtils.convert(catalogDTO.data.getCatalog(), new ListUtils.Converter<ICatalogItem, CatalogItemSelection>() {
                                    @Override
                                    public CatalogItemSelection convert(ICatalogItem src) {
                                        CatalogItemSelection selection = new CatalogItemSelection();
                                        selection.catalogItem = src;
                                        selection.selected = false;
                                        return selection;
                                    }
                                });
                                resultDTO.data = selectionList;
                                int currentPosition = locator.locateChapter(book, selectionList);
                                // Example: a located position of 6 becomes 5, while 0 and negative
                                // values pass through unchanged; the merge path applies the same
                                // shift.
                                if (currentPosition > 0) {
                                    currentPosition--;
                                }
                                resultDTO.tag = currentPosition;
                            }
                            return io.reactivex.Observable.just(resultDTO);
                        }
                    });
        }
    }

    /**
     * 合并加载到的目录和购买记录
     */
    private static DTO<List<CatalogItemSelection>> mergePurchaseRecords(IBook book, DTO<List<PurchaseRecordInfo>> purchaseRecordDTO, ChapterLocator locator) {
        // Starts as an empty list so a successful result whose catalog is null or empty still
        // carries a non-null list.
        List<CatalogItemSelection> catalogList = new ArrayList<>();
        final Set<String> purchasedIds = new HashSet<>();
        DTO<List<CatalogItemSelection>> resultDTO;
        // A failure, including a catalog failure forwarded from loadCatalog, returns its extra
        // info with no list or position assigned here.
        if (!purchaseRecordDTO.success()) {
            resultDTO = purchaseRecordDTO.copyExtInfo();
        } else {
            final List<PurchaseRecordInfo> purchaseRecords = purchaseRecordDTO.data;
            // Carried in the tag by loadCatalog's first step.
            final ICatalog catalog = (ICatalog) purchaseRecordDTO.tag;

            //已经购买的目录
            if (ListUtils.isNotEmpty(purchaseRecords)) {
                for (PurchaseRecordInfo recordInfo : purchaseRecords) {
                    // Stored as strings, so chapter ids below are compared through String.valueOf.
                    purchasedIds.add(recordInfo.getChapterId());
                }
            }
            // A missing or unparsable start chapter gives -1, which disables marking in both
            // charge modes.
            final int startChargeChapter = NumberUtils.parseInt(((Book) book).getStartChargeChapter(), -1);
            //书籍目录信息
            if (catalog != null && ListUtils.isNotEmpty(catalog.getCatalog())) {
                if (!book.isFree() && AppConfigHelper.getConfigInfo().isSupportCharge()) {
                    String chargeMode = book.getChargeMode();
                    // In mode "1" a start of 0 still enables marking; in every other mode the
                    // start must be above 0.
                    if ("1".equals(chargeMode)) {
                        catalogList = ListUtils.convert(catalog.getCatalog(), new ListUtils.Converter<ICatalogItem, CatalogItemSelection>() {
                            @Override
                            public CatalogItemSelection convert(ICatalogItem src) {
                                CatalogItemSelection selection = new CatalogItemSelection();
                                selection.catalogItem = src;
                                int chapterIdx = NumberUtils.parseInt(src.getChapterIndex(), -1);
                                // Example: start 20, index "25", chapter id 731, no record for 731
                                // or "0": selected becomes true. Index "10", or an unparsable
                                // index read as -1, leaves selected unassigned here.
                                if (startChargeChapter >= 0 && chapterIdx >= startChargeChapter) {
                                    if (purchasedIds.contains(String.valueOf(src.getChapterId()))) {
                                        selection.selected = false;
                                    } else if (purchasedIds.contains("0")) {
                                        selection.selected = false;
                                    } else {
                                        selection.selected = true;
                                    }
                                }
                                return selection;
                            }
                        });
                    } else {
                        catalogList = ListUtils.convert(catalog.getCatalog(), new ListUtils.Converter<ICatalogItem, CatalogItemSelection>() {
                            @Override
                            public CatalogItemSelection convert(ICatalogItem src) {
                                CatalogItemSelection selection = new CatalogItemSelection();
                                selection.catalogItem = src;
                                int chapterIdx = NumberUtils.parseInt(src.getChapterIndex(), -1);
                                if (startChargeChapter > 0 && chapterIdx >= startChargeChapter) {
                                    // Gives the same result as mode "1" for any chapter past the
                                    // start; only the order of the two checks differs.
                                    if (purchasedIds.contains("0")) {
                                        selection.selected = false;
                                    } else if (purchasedIds.contains(String.valueOf(src.getChapterId()))) {
                                        selection.selected = false;
                                    } else {
                                        selection.selected = true;
                                    }
                                }
                                return selection;
                            }
                        });
                    }
                } else {
                    catalogList = ListUtils.convert(catalog.getCatalog(), new ListUtils.Converter<ICatalogItem, CatalogItemSelection>() {
                        @Override
                        public CatalogItemSelection convert(ICatalogItem src) {
                            CatalogItemSelection selection = new CatalogItemSelection();
                            selection.catalogItem = src;
                            selection.selected = false;
                            return selection;
                        }
                    });
                }
                // Keeps the locator and result from receiving null if convert yields null.
                if (catalogList == null) {
                    catalogList = new ArrayList<>();
                }
            }

            // Also runs when the catalog was missing, with the empty list.
            int currentPosition = locator.locateChapter(book, catalogList);
            if (currentPosition > 0) {
                currentPosition--;
            }
            // Built fresh rather than copied from the purchase DTO, so that DTO's extra info is
            // not carried over.
            resultDTO = new DTO<>(0);
            resultDTO.data = catalogList;
            resultDTO.tag = currentPosition;
        }
        return resultDTO;
    }

    /**
     * Given the built list, returns the current position; loadCatalog and mergePurchaseRecords
     * store it in the tag after the shift.
     */
    public interface ChapterLocator {
        int locateChapter(IBook book, List<CatalogItemSelection> selectionList);
    }
}
