/*
 * Static helpers that build ItemData lists from type and collection pairs and find, replace,
 * delete or tag entries in such lists. The search helpers take an IFilter callback and go through
 * the list in order. They change the given list in place and send no adapter notify.
 */
package com.iflytek.lab.widget.recyclerview;

import android.util.Pair;

import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ItemDataUtils {

    @SafeVarargs
    public static List<ItemData> generateItemDataList(Pair<Integer, ? extends Collection>... typeDataInfos) {
        ItemDataListBuilder builder = ItemDataListBuilder.newBuilder();
        if (!ListUtils.isEmpty(typeDataInfos)) {
            for (Pair<Integer, ? extends Collection> info : typeDataInfos) {
                // Null pairs are skipped; e.g. pairs (1, [a, b]) and (2, [c]) give types 1, 1, 2
                // in that order.
                if (info != null) {
                    builder.addCollectionType(info.first, info.second);
                }
            }
        }
        return builder.build();
    }

    public static boolean containsType(final int typeToCheck, List<ItemData> itemDataList) {
        // A type is present when findFirst finds any entry with that type.
        return findFirst(itemDataList, new IFilter() {
            @Override
            public boolean filter(ItemData data) {
                return data.getType() == typeToCheck;
            }
        }) != null;
    }

    public static List<ItemData> findAll(List<ItemData> itemDataList, IFilter filter) {
        // Gives null, not an empty list, when ListUtils reports the list empty or the filter is
        // null; when nothing matches it gives an empty list.
        List<ItemData> result = null;
        if (!ListUtils.isEmpty(itemDataList)) {
            if (filter != null) {
                result = new ArrayList<>();
                for (ItemData itemData : itemDataList) {
                    if (filter.filter(itemData)) {
                        result.add(itemData);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first match in list order, or null if none matches, the filter is null or the
     * list is empty.
     */
    public static ItemData findFirst(List<ItemData> itemDataList, IFilter filter) {
        if (!ListUtils.isEmpty(itemDataList)) {
            if (filter != null) {
                for (ItemData itemData : itemDataList) {
                    if (filter.filter(itemData)) {
                        return itemData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces only the first match, so the list must support set. Returns false for an empty
     * list, a null target, a null filter or no match.
     */
    public static boolean replaceFirst(List<ItemData> itemDataList, ItemData targetData, IFilter filter) {
        if (ListUtils.isEmpty(itemDataList)) {
            return false;
        }
        if (targetData == null) {
            return false;
        }
        if (filter != null) {
            for (int i = 0, size = itemDataList.size(); i < size; i++) {
                ItemData itemData = itemDataList.get(i);
                if (filter.filter(itemData)) {
                    itemDataList.set(i, targetData);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static void deleteType(List<ItemData> itemDataList, int type) {
        if (itemDataList != null && itemDataList.size() > 0) {
            Iterator<ItemData> iterator = itemDataList.iterator();
            // Removing through the iterator avoids ConcurrentModificationException; a null or
            // empty list is left as it is.
            while (iterator.hasNext()) {
                ItemData itemData = iterator.next();
                if (itemData.getType() == type) {
                    iterator.remove();
                }
            }
        }
    }

    public static List<ItemData> setExtra(List<ItemData> itemDataList, Object extra) {
        return setExtra(itemDataList, ItemData.DEFAULT_TAG, extra);
    }

    /**
     * The same extra object is put on every entry under this tag, replacing any earlier value, and
     * the list itself is returned.
     */
    public static List<ItemData> setExtra(List<ItemData> itemDataList, int tag, Object extra) {
        if (!ListUtils.isEmpty(itemDataList)) {
            for (ItemData itemData : itemDataList) {
                itemData.setExtra(tag, extra);
            }
        }
        return itemDataList;
    }

    public interface IFilter {
        boolean filter(ItemData itemData);
    }

}
