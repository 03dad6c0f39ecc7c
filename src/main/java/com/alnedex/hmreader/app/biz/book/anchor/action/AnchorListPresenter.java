/*
 * Turns anchor and voice data, fetched in the background, into typed AnchorItem rows for a list
 * screen. loadAnchors fetches anchor data through VirtualAnchorFetcher and uses buildAnchorItems
 * to flatten it into one list of title and anchor rows for an AnchorListView. hideLoading queries
 * the keep-voice module and uses splitUserVoices to give a VoiceListView two lists. Both methods
 * map on the io scheduler and call the view on the Android main thread. They reach the view only
 * if one is attached when the result arrives. A failed response passes its error fields through to
 * the view's showError.
 */
package com.alnedex.hmreader.app.biz.book.anchor.action;



import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import android.annotation.SuppressLint;

import com.iflytek.epub.bean.Pair;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AnchorItem;
import com.alnedex.hmreader.app.biz.book.anchor.data.VirtualAnchorFetcher;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorGroup;
import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds both data sources. Each load method forwards its data only to its matching view
 * sub-interface, so the kind of view attached decides which result can be displayed.
 */
public class AnchorListPresenter extends BasePresenter<AnchorListPresenter.BaseAnchorView> {

    private VirtualAnchorFetcher repository;

    private IKeepVoiceModule keepVoiceModule;

    /**
     * The no-argument form creates its own fetcher and takes the keep-voice module from
     * ModuleRegistry. The private constructor is the only place the two fields are set.
     */
    public AnchorListPresenter() {
        this(new VirtualAnchorFetcher(), ModuleRegistry.getKeepVoiceModule());
    }

    private AnchorListPresenter(VirtualAnchorFetcher repository, IKeepVoiceModule keepVoiceModule) {
        this.repository = repository;
        this.keepVoiceModule = keepVoiceModule;
    }

    /**
     * Shows loading, then fetches anchor data and maps it to rows. The Disposable returned by
     * subscribe is discarded, which is why CheckResult is suppressed. Each callback calls
     * getView() again because the view may have detached while the request ran.
     */
    @SuppressLint("CheckResult")
    public void loadAnchors() {
        BaseAnchorView view = getView();
        if (view != null) {
            view.showLoading();
        }
        repository.fetchAnchor().flatMap(new Function<DTO<VirtualAnchorData>, ObservableSource<DTO<List<AnchorItem>>>>() {
            @Override
            public ObservableSource<DTO<List<AnchorItem>>> apply(
                    DTO<VirtualAnchorData> dto) throws Exception {
                DTO<List<AnchorItem>> result = new DTO<>();
                // A failed fetch has errorType, returnCode, message and exp copied into a DTO of
                // the row-list type, so the subscriber can report the same message.
                if (!dto.success()) {
                    result.errorType = dto.errorType;
                    result.returnCode = dto.returnCode;
                    result.message = dto.message;
                    result.exp = dto.exp;
                    return Observable.just(result);
                }

                // No user voices are passed here. The rows therefore hold only the grouped and
                // ungrouped anchor sections built from the fetched data.
                result.data = buildAnchorItems(null, dto);
                return Observable.just(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<AnchorItem>>>() {
                    @Override
                    public void accept(DTO<List<AnchorItem>> anchorDTO) throws Exception {
                        BaseAnchorView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            if (anchorDTO.success()) {
                                // Only an AnchorListView receives the rows; any other attached
                                // view just has its loading state hidden.
                                if (view instanceof AnchorListView) {
                                    ((AnchorListView) view).showAnchorItems(anchorDTO.data);
                                }
                            } else {
                                view.showError(anchorDTO.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        BaseAnchorView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            // Any error raised upstream or in the mapping is reported with a fixed
                            // message, not the exception text.
                            view.showError("请求主播失败");
                        }
                    }
                });
    }

    /**
     * Shows loading, queries the user's voices from the keep-voice module and, on the main thread,
     * hands a VoiceListView the two lists from splitUserVoices. As in loadAnchors, the Disposable
     * is discarded and the view is looked up again in each callback.
     */
    @SuppressLint("CheckResult")
    public void hideLoading() {
        BaseAnchorView view = getView();
        if (view != null) {
            view.showLoading();
        }
        keepVoiceModule.queryVoices()
                .flatMap(new Function<DTO<List<HMUserVoice>>, ObservableSource<DTO<Pair<List<AnchorItem>, List<AnchorItem>>>>>() {
                    @Override
                    public ObservableSource<DTO<Pair<List<AnchorItem>, List<AnchorItem>>>> apply(DTO<List<HMUserVoice>> dto) throws Exception {
                        Pair<List<AnchorItem>, List<AnchorItem>> pair = new Pair<>();
                        DTO<Pair<List<AnchorItem>, List<AnchorItem>>> result = new DTO<>();
                        if (!dto.success()) {
                            result.errorType = dto.errorType;
                            result.message = dto.message;
                            result.returnCode = dto.returnCode;
                            result.exp = dto.exp;
                            return Observable.just(result);
                        }
                        // An empty voice list short-circuits with a Pair built by its no-argument
                        // constructor rather than two new lists, so in that case the view receives
                        // whatever that Pair holds by default.
                        if (ListUtils.isEmpty(dto.data)) {
                            result.data = pair;
                            return Observable.just(result);
                        }

                        result.data = splitUserVoices(dto);
                        return Observable.just(result);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<Pair<List<AnchorItem>, List<AnchorItem>>>>() {
                    @Override
                    public void accept(DTO<Pair<List<AnchorItem>, List<AnchorItem>>> listDTO) throws Exception {
                        BaseAnchorView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            if (listDTO.success()) {
                                // The first list holds the user's own voices and the second holds
                                // the other-source voices. A view that is not a VoiceListView only
                                // has its loading state hidden.
                                if (view instanceof VoiceListView) {
                                    ((VoiceListView) view).showVoiceLists(listDTO.data.first, listDTO.data.second);
                                }
                            } else {
                                view.showError(listDTO.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        BaseAnchorView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            view.showError("请求主播失败");
                        }
                    }
                });
    }

    /**
     * Sorts voices by src. SOURCE_MINE goes to the first list as a TYPE_MY_ANCHOR_ITEM wrapping
     * the HMUserVoice. SOURCE_TA goes to the second list: as TYPE_MY_ANCHOR_ITEM if isUserVoice()
     * is true, otherwise converted to a VirtualAnchor as TYPE_TTS_ANCHOR_ITEM. Voices with any
     * other src are dropped. A null DTO or empty data yields two empty lists, and input order is
     * kept within each list.
     */
    private static Pair<List<AnchorItem>, List<AnchorItem>> splitUserVoices(
            DTO<List<HMUserVoice>> hmUserVoice) {
        List<AnchorItem> userAnchors = new ArrayList<>();
        List<AnchorItem> ttsAnchors = new ArrayList<>();
        if (hmUserVoice != null && ListUtils.isNotEmpty(hmUserVoice.data)) {
            //我制作和我录制的，使用{@link AnchorItem#TYPE_MY_ANCHOR_ITEM},AnchorItem.data={@link HMUserVoice}
            //作者帮TTS音色{@link AnchorItem#TYPE_TTS_ANCHOR_ITEM},AnchorItem.data={@link VirtualAnchor}
            for (HMUserVoice vo : hmUserVoice.data) {
                if (vo.src == HMUserVoice.SOURCE_MINE) {
                    userAnchors.add(new AnchorItem(AnchorItem.TYPE_MY_ANCHOR_ITEM, vo));
                } else if (vo.src == HMUserVoice.SOURCE_TA) {
                    if (vo.isUserVoice()) {
                        ttsAnchors.add(new AnchorItem(AnchorItem.TYPE_MY_ANCHOR_ITEM, vo));
                    } else {
                        ttsAnchors
                                .add(new AnchorItem(AnchorItem.TYPE_TTS_ANCHOR_ITEM, vo.convert2VirtualAnchor()));
                    }
                }
            }
        }

        return new Pair<>(userAnchors, ttsAnchors);

    }

    /**
     * Builds one flat row list in this order: user voice rows, other-source voice rows, then each
     * group as a title row followed by its anchors, then one title row followed by every anchor
     * left out of the groups. The voice part splits exactly as splitUserVoices does. Either
     * argument may be null, which only drops its sections.
     */
    private static List<AnchorItem> buildAnchorItems(DTO<List<HMUserVoice>> hmUserVoice,
                                                     DTO<VirtualAnchorData> anchorDTO) {
        int voiceLength = hmUserVoice != null ? ListUtils.size(hmUserVoice.data) : 0;
        int anchorLength =
                anchorDTO != null && anchorDTO.data != null ? ListUtils.size(anchorDTO.data.anchors) : 0;

        // The sum is only an initial capacity. Title rows push the list past it, and ArrayList
        // grows as needed.
        List<AnchorItem> items = new ArrayList<>(voiceLength + anchorLength);
        //我制作和我录制的，使用{@link AnchorItem#TYPE_MY_ANCHOR_ITEM},AnchorItem.data={@link HMUserVoice}
        //作者帮TTS音色{@link AnchorItem#TYPE_TTS_ANCHOR_ITEM},AnchorItem.data={@link VirtualAnchor}
        List<AnchorItem> userAnchors = new ArrayList<>();
        List<AnchorItem> ttsAnchors = new ArrayList<>();
        if (hmUserVoice != null && ListUtils.isNotEmpty(hmUserVoice.data)) {
            for (HMUserVoice vo : hmUserVoice.data) {
                if (vo.src == HMUserVoice.SOURCE_MINE) {
                    userAnchors.add(new AnchorItem(AnchorItem.TYPE_MY_ANCHOR_ITEM, vo));
                } else if (vo.src == HMUserVoice.SOURCE_TA) {
                    if (vo.isUserVoice()) {
                        ttsAnchors.add(new AnchorItem(AnchorItem.TYPE_MY_ANCHOR_ITEM, vo));
                    } else {
                        ttsAnchors
                                .add(new AnchorItem(AnchorItem.TYPE_TTS_ANCHOR_ITEM, vo.convert2VirtualAnchor()));
                    }
                }
            }
        }
        items.addAll(userAnchors);

        if (ListUtils.isNotEmpty(ttsAnchors)) {
            items.addAll(ttsAnchors);
        }

        VirtualAnchorData data = anchorDTO != null ? anchorDTO.data : null;

        if (data != null && ListUtils.isNotEmpty(data.anchors)) {
            //for check duplicated
            int anchorSize = data.anchors.size();
            // flagIndex[i] becomes 1 once data.anchors[i] is placed in a group. An anchor listed
            // by several groups therefore appears only under the first of them and is left out of
            // the ungrouped section.
            int[] flagIndex = new int[anchorSize];
            //group title category anchors
            int addedAnchorCount = 0;
            if (ListUtils.isNotEmpty(data.groups)) {
                //anchorId , index
                Map<String, Pair<VirtualAnchor, Integer>> specCache = new HashMap<>(anchorSize);
                for (int i = 0; i < anchorSize; i++) {
                    VirtualAnchor anchor = data.anchors.get(i);
                    specCache.put(anchor.id, new Pair<>(anchor, i));
                }
                for (VirtualAnchorGroup group : data.groups) {
                    if (ListUtils.isNotEmpty(group.anchorIds)) {
                        List<AnchorItem> subItems = new ArrayList<>(group.anchorIds.size());
                        for (Integer id : group.anchorIds) {
                            Pair<VirtualAnchor, Integer> pair = specCache.get(String.valueOf(id));
                            if (pair != null && flagIndex[pair.second] == 0) {
                                AnchorItem anchorItem = new AnchorItem(AnchorItem.TYPE_TTS_ANCHOR_ITEM, pair.first);
                                flagIndex[pair.second] = 1;
                                subItems.add(anchorItem);
                            }
                        }
                        // A group none of whose ids matched an unplaced anchor gets no title row
                        // and is not counted in addedAnchorCount.
                        if (ListUtils.isNotEmpty(subItems)) {
                            items.add(new AnchorItem(AnchorItem.TYPE_TTS_ANCHOR_TITLE, group.groupName));
                            items.addAll(subItems);
                            addedAnchorCount++;
                        }
                    }
                }
            }

            List<VirtualAnchor> anonymous;
            // If no group was added, every anchor is ungrouped and the original list is reused,
            // not copied. Otherwise only the unflagged indexes are collected, in data order.
            if (addedAnchorCount > 0) {
                anonymous = new ArrayList<>(anchorSize);
                for (int i = 0; i < anchorSize; i++) {
                    if (flagIndex[i] == 0) {
                        anonymous.add(data.anchors.get(i));
                    }
                }
            } else {
                anonymous = data.anchors;
            }

            if (ListUtils.isNotEmpty(anonymous)) {
                // The sizes are equal only when no group was added, because any added group flags
                // at least one index; that case uses the first title, otherwise the second.
                // Example: anchors with ids 1, 2, 3 and groups [1, 2] and [2] give the first
                // group's title, then 1 and 2. The second group is skipped because 2 is already
                // flagged. Last come the second title and 3.
                String title =
                        ListUtils.size(anonymous) == ListUtils.size(data.anchors) ? "热门主播" : "其他主播";
                items.add(new AnchorItem(AnchorItem.TYPE_TTS_ANCHOR_TITLE, title));
                for (VirtualAnchor anchor : anonymous) {
                    items.add(new AnchorItem(AnchorItem.TYPE_TTS_ANCHOR_ITEM, anchor));
                }
            }
        }

        return items;
    }

    /**
     * The subscribe callbacks call these on the main thread. showLoading runs on whichever thread
     * called the load method.
     */
    public interface BaseAnchorView {
        void showError(String errorText);

        void showLoading();

        void hideLoading();
    }

    /**
     * Receives the flattened rows from loadAnchors.
     */
    public interface AnchorListView extends BaseAnchorView {
        void showAnchorItems(List<AnchorItem> items);
    }

    /**
     * Receives the two lists from hideLoading: the user's own voices first, the other-source
     * voices second.
     */
    public interface VoiceListView extends BaseAnchorView {
        void showVoiceLists(List<AnchorItem> myVoices, List<AnchorItem> ttsVoices);
    }
}
