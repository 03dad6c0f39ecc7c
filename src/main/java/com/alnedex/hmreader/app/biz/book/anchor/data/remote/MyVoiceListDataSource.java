/*
 * Supplies the item list for a screen of the user's voices, split into an own section and a
 * received section. fetchData queries the voice model and sorts voices by src into own
 * (SOURCE_MINE) and received (SOURCE_TA) lists. It then rebuilds items with ItemDataListBuilder,
 * where type 1 and 2 items carry a boolean per section, type 3 items hold a UserVoiceList, and
 * types 4 and 5 replace an empty own or received list. removeVoice edits that same items list in
 * place, and onDetach marks the listed voices in PreferenceConfig.
 */
package com.alnedex.hmreader.app.biz.book.anchor.data.remote;

import android.annotation.SuppressLint;

import com.iflytek.epub.bean.Pair;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ArrayUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.commonlist.callback.IDataFetchListener;
import com.iflytek.lab.widget.commonlist.model.AbsDataSource;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.iflytek.lab.widget.recyclerview.ItemDataListBuilder;
import com.iflytek.lab.widget.recyclerview.ItemDataUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.bean.UserVoiceList;
import com.alnedex.hmreader.app.biz.config.PreferenceConfig;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.Info;
import com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MyVoiceListDataSource extends AbsDataSource {

    /**
     * Key under which itemFilter stores changeListener in an item's extras; it is the hash of a
     * fixed string, so it stays the same for every instance.
     */
    public static final int sourceTag = "MyVoiceListDataSource".hashCode();
    private List<ItemData> items = new ArrayList<>();
    /**
     * Shown in the type 4 item until queryVoiceInfo returns a total; it keeps the last received
     * total across later fetches and failed lookups.
     */
    private int totalCount = 9999;
    private com.alnedex.hmreader.app.biz.keepvoice.KeepVoiceApi userVoiceModel = ModuleRegistry.getKeepVoiceModule().getUserVoiceModel();
    /**
     * Lets code holding an item ask this data source to notify its observers through
     * notifyDataSourceChanged.
     */
    private MyVoiceListDataSource.DataChangeListener changeListener = new DataChangeListener() {
        @Override
        public void onDataChanged() {
            notifyDataSourceChanged();
        }
    };
    /**
     * Set as the filter on every builder in this class, attaching changeListener to an item under
     * sourceTag.
     */
    private ItemDataListBuilder.IBuildFilter itemFilter = new ItemDataListBuilder.IBuildFilter() {
        @Override
        public void filter(ItemData itemData) {
            itemData.setExtra(sourceTag, changeListener);
        }
    };

    @Override
    public String getId() {
        return "MyVoiceListDataSource";
    }

    @Override
    public List<ItemData> getData() {
        return items;
    }

    /**
     * 移除声音；first 表示自有声音列表已清空，second 表示获赠声音列表已清空
     */
    public Pair<Boolean, Boolean> removeVoice(final HMUserVoice voice) {
        // Returns null for a null voice. Otherwise it returns a Pair whose first or second is set
        // to true only when the matching section has become empty, with the other field left
        // unset.
        Pair<Boolean, Boolean> result = null;
        if (voice == null) {
            return result;
        }
        // Picks the first type 3 item whose mIsGainVoice matches the voice's origin; for example,
        // a SOURCE_TA voice matches the received list, where mIsGainVoice is true.
        ItemData item = ItemDataUtils.findFirst(items, new ItemDataUtils.IFilter() {
            @Override
            public boolean filter(ItemData itemData) {
                if (itemData.getType() == 3) {
                    UserVoiceList userVoiceList = (UserVoiceList) itemData.getData();
                    return userVoiceList.mIsGainVoice == (voice.src == HMUserVoice.SOURCE_TA);
                }
                return false;
            }
        });
        UserVoiceList userVoiceList = (UserVoiceList) item.getData();
        List<HMUserVoice> list = userVoiceList.mUserVoiceList;
        // Removal uses the list's equals-based remove, so the voice must equal an element of the
        // stored list for anything to change.
        list.remove(voice);
        result = new Pair<>();
        if (ListUtils.isEmpty(list)) {
            if (!userVoiceList.mIsGainVoice) {
                // An emptied own section is reset to the layout fetch builds when there are no own
                // voices: type 1 gets true, and the own list is replaced by a type 4 item holding
                // totalCount.
                ItemDataUtils.replaceFirst(items, new ItemData(1, true), new ItemDataUtils.IFilter() {
                    @Override
                    public boolean filter(ItemData data) {
                        return data.getType() == 1;
                    }
                });
                ItemDataUtils.replaceFirst(items, new ItemData(4, totalCount), new ItemDataUtils.IFilter() {
                    @Override
                    public boolean filter(ItemData data) {
                        if (data.getType() == 3) {
                            UserVoiceList userVoiceList = (UserVoiceList) data.getData();
                            return !userVoiceList.mIsGainVoice;
                        }
                        return false;
                    }
                });
                result.first = true;
            } else {
                // An emptied received section is reset to the layout for no received voices: type
                // 2 gets false, and a type 5 item takes the place of the received list.
                ItemDataUtils.replaceFirst(items, new ItemData(2, false), new ItemDataUtils.IFilter() {
                    @Override
                    public boolean filter(ItemData data) {
                        return data.getType() == 2;
                    }
                });
                ItemDataUtils.replaceFirst(items, new ItemData(5, null), new ItemDataUtils.IFilter() {
                    @Override
                    public boolean filter(ItemData data) {
                        if (data.getType() == 3) {
                            UserVoiceList userVoiceList = (UserVoiceList) data.getData();
                            return userVoiceList.mIsGainVoice;
                        }
                        return false;
                    }
                });
                result.second = true;
            }
        }
        return result;
    }

    @SuppressLint("CheckResult")
    @Override
    public void fetchData(boolean isUp, final IDataFetchListener listener) {
        String userId = ModuleRegistry.getUserModule().getUserId();
        // Errors from the query go to onDataFetchFail, while every emitted DTO, including
        // unsuccessful ones, goes to handleVoiceList.
        userVoiceModel.queryVoicesByState(userId, true).subscribe(new Consumer<DTO<List<HMUserVoice>>>() {
            @Override
            public void accept(DTO<List<HMUserVoice>> dto) throws Exception {
                handleVoiceList(dto, listener);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                listener.onDataFetchFail(MyVoiceListDataSource.this, null);
            }
        });
    }

    private void handleVoiceList(DTO<List<HMUserVoice>> dto, final IDataFetchListener listener) {
        if (dto.success()) {
            // items is cleared before the rebuild. When there are no own voices it is filled only
            // in the asynchronous queryVoiceInfo callback, so getData returns an empty list until
            // then.
            items.clear();
            final List<HMUserVoice> userVoiceList = dto.data;
            // The flag is true if any voice in either section has a complete key, and the same
            // value is given to both UserVoiceList items.
            boolean hasCompleteKey = false;
            if (!ArrayUtils.isEmpty(userVoiceList)) {
                for (HMUserVoice userVoice : userVoiceList) {
                    if (PreferenceConfig.hasCompleteUserVoiceKey(userVoice)) {
                        hasCompleteKey = true;
                        break;
                    }
                }
            }
            final boolean finalHasCompleteKey = hasCompleteKey;
            final List<HMUserVoice> ownVoiceList = new ArrayList<>();
            final List<HMUserVoice> gainVoiceList = new ArrayList<>();
            if (!ArrayUtils.isEmpty(userVoiceList)) {
                for (HMUserVoice userVoice : userVoiceList) {
                    // Voices whose src is neither SOURCE_MINE nor SOURCE_TA are left out of both
                    // sections.
                    if (userVoice.src == HMUserVoice.SOURCE_MINE) {
                        ownVoiceList.add(userVoice);
                    } else if (userVoice.src == HMUserVoice.SOURCE_TA) {
                        gainVoiceList.add(userVoice);
                    }
                }
            }
            if (ArrayUtils.isEmpty(ownVoiceList)) {
                // With no own voices, the total is fetched first so the type 4 item can show it.
                KeepVoiceApi.queryVoiceInfo(new KeepVoiceApi.ResultCallback<Info>() {
                    @Override
                    public void onSuccess(Info result) {
                        if (result != null) {
                            totalCount = result.getTotal();
                        }
                        ItemDataListBuilder dataListBuilder = ItemDataListBuilder.newBuilder().setFilter(itemFilter)
                                .addType(1, true)
                                .addType(4, totalCount);
                        if (!ArrayUtils.isEmpty(gainVoiceList)) {
                            dataListBuilder.addType(2, true)
                                    .addType(3, new UserVoiceList(true, finalHasCompleteKey, gainVoiceList));
                        } else {
                            dataListBuilder.addType(2, false)
                                    .addType(5, null);
                        }
                        items.addAll(dataListBuilder.build());
                        listener.onDataFetchSuccess(MyVoiceListDataSource.this, null);
                    }

                    @Override
                    public void onError(IflyException e) {
                        // A failed count lookup still builds the list, using the previous
                        // totalCount (9999 before any success).
                        onSuccess(null);
                    }
                });
            } else {
                // With own voices present, type 1 gets false followed by the own UserVoiceList,
                // and the received section is built the same way as in the other branch.
                ItemDataListBuilder dataListBuilder = ItemDataListBuilder.newBuilder().setFilter(itemFilter)
                        .addType(1, false)
                        .addType(3, new UserVoiceList(false, finalHasCompleteKey, ownVoiceList));
                if (!ArrayUtils.isEmpty(gainVoiceList)) {
                    dataListBuilder.addType(2, true)
                            .addType(3, new UserVoiceList(true, finalHasCompleteKey, gainVoiceList));
                } else {
                    dataListBuilder.addType(2, false)
                            .addType(5, null);
                }
                items.addAll(dataListBuilder.build());
                listener.onDataFetchSuccess(MyVoiceListDataSource.this, null);
            }
        } else {
            listener.onDataFetchFail(this, null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every type 3 item, own or received, has its voices passed to markSuccessfulUserVoices
        // when the source is detached.
        List<ItemData> voiceListItems = ItemDataUtils.findAll(items, new ItemDataUtils.IFilter() {
            @Override
            public boolean filter(ItemData itemData) {
                return itemData.getType() == 3;
            }
        });
        if (!ArrayUtils.isEmpty(voiceListItems)) {
            for (ItemData itemData : voiceListItems) {
                UserVoiceList userVoiceList = (UserVoiceList) itemData.getData();
                PreferenceConfig.markSuccessfulUserVoices(userVoiceList.mUserVoiceList);
            }
        }
    }

    public interface DataChangeListener {
        void onDataChanged();
    }
}
