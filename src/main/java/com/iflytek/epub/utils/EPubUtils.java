/*
 * Maps catalog entries to character offsets in a chapter's text and finds which entry covers a
 * given offset. For each catalog item, both build methods look for the first element whose id list
 * contains that item's id and record an offset. They return a list sorted ascending by offset.
 * Items with a blank id get offset 0, and items whose id is never found are left out.
 * findCatalogItemByOffset then scans that sorted index. decodeImage is a separate helper that
 * decodes a full-size bitmap from a book item.
 */
package com.iflytek.epub.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.EPubPageItem;
import com.iflytek.epub.bean.Pair;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EPubUtils {
    private static final String TAG = "EPubUtils";

    /**
     * Uses the laid-out pages: the offset recorded is the textPosition of the first page item
     * whose element carries the catalog id.
     */
    public static List<Pair<Integer, EPubCatalogItem>> buildNavIndexByPage(List<EPubPage> epage, List<EPubCatalogItem> titles){
        List<Pair<Integer, EPubCatalogItem>> items = new ArrayList<Pair<Integer, EPubCatalogItem>>();
        for(EPubCatalogItem nav : titles){

            if(StringUtils.isBlank(nav.id)){
                items.add(new Pair<Integer, EPubCatalogItem>(0, nav));
                continue;
            }
            boolean fond = false;
            HMParagraphElement prevElement = null;
            for(EPubPage ep : epage){
                if(ep == null || ep.isEmpty()) continue;
                List<EPubPageItem> elements = ep.getItems();
                int N = elements.size();
                for(int i = 0; i < N; ++i){
                    EPubPageItem epi = elements.get(i);
                    if(epi == null) continue;
                    // prevElement survives across pages, so a run of items from one element, even
                    // one continued onto the next page, is tested once and reports the position of
                    // its first piece.
                    if(prevElement == epi.element) continue;
                    prevElement = epi.element;
                    List<String> ids = epi.element.getIdList();
                    if(ListUtils.isNotEmpty(ids) && ids.contains(nav.id)){
                        // id position
                        int textStart = epi.textPosition;
                        Pair<Integer, EPubCatalogItem> catalogItem = new Pair<Integer, EPubCatalogItem>(textStart, nav);
                        items.add(catalogItem);
                        fond = true;
                        break;
                    }
                }
                if(fond) break;
            }

        }

        // findCatalogItemByOffset depends on this ascending order; the sort is stable, so blank-id
        // items keep their catalog order at offset 0.
        Collections.sort(items, new Comparator<Pair<Integer, EPubCatalogItem>>() {
            @Override
            public int compare(Pair<Integer, EPubCatalogItem> lhs, Pair<Integer, EPubCatalogItem> rhs) {
                return lhs.first.compareTo(rhs.first);
            }
        });
        return items;
    }

    /**
     * Works without pagination: the offset is the summed content length of every element before
     * the match. E.g. paragraphs with element lengths [5, 3] and [4], with the match on the first
     * element of the second paragraph, give 5 + 3 = 8. Null or empty paragraphs add nothing.
     */
    public static List<Pair<Integer, EPubCatalogItem>> buildNavIndexByParagraphs(List<HMParagraph> paragrahps, List<EPubCatalogItem> titles){
        List<Pair<Integer, EPubCatalogItem>> items = new ArrayList<Pair<Integer, EPubCatalogItem>>();

        for(EPubCatalogItem nav : titles){

            if(StringUtils.isBlank(nav.id)){
                items.add(new Pair<Integer, EPubCatalogItem>(0, nav));
                continue;
            }
            boolean fond = false;
            // Reset for each catalog item, because every search starts again from the first
            // paragraph.
            int position = 0;
            for(HMParagraph ep : paragrahps){
                if(ep == null || ep.isElementEmpty()) continue;
                List<HMParagraphElement> elements = ep.elements;
                int N = elements.size();
                for(int i = 0; i < N; ++i){
                    HMParagraphElement epi = elements.get(i);
                    if(epi == null) continue;
                    List<String> ids = epi.getIdList();
                    if(ListUtils.isNotEmpty(ids) && ids.contains(nav.id)){
                        Pair<Integer, EPubCatalogItem> catalogItem = new Pair<Integer, EPubCatalogItem>(position, nav);
                        items.add(catalogItem);
                        fond = true;
                        break;
                    }
                    // Added only after the match test, so the offset marks where the matching
                    // element starts, not where it ends.
                    position += epi.getContentLength();
                }
                if(fond) break;
            }

        }

        Collections.sort(items, new Comparator<Pair<Integer, EPubCatalogItem>>() {
            @Override
            public int compare(Pair<Integer, EPubCatalogItem> lhs, Pair<Integer, EPubCatalogItem> rhs) {
                return lhs.first.compareTo(rhs.first);
            }
        });
        return items;
    }

    /**
     * Returns the entry whose range, from its offset up to the next entry's offset, contains
     * textOffset. E.g. with offsets 0, 120 and 480, an offset of 300 gives the second entry and
     * 500 gives the last. An empty index, or an offset before the first entry, falls back to
     * titles.get(0), which needs a non-empty titles list.
     */
    public static final EPubCatalogItem findCatalogItemByOffset(List<EPubCatalogItem> titles, List<Pair<Integer, EPubCatalogItem>> navIndex, int textOffset){
        if(ListUtils.isEmpty(navIndex)) return titles.get(0);

        int N = navIndex.size();
        for(int i = 0; i < N - 1; ++i){
            Pair<Integer, EPubCatalogItem> nav = navIndex.get(i);
            Pair<Integer, EPubCatalogItem> nextNav = navIndex.get(i + 1);
            // When adjacent entries share an offset, the earlier one's range is empty, so the
            // later entry wins.
            if(textOffset >= nav.first && textOffset < nextNav.first){
                return nav.second;
            }
        }
        Pair<Integer, EPubCatalogItem> item = navIndex.get(N - 1);
        if(textOffset >= item.first){
            return item.second;
        }
        return titles.get(0);
    }


    /**
     * Decodes at full size, with no options and without the DefaultImageDecoder cache; any failure
     * is logged and yields null.
     */
    public static final Bitmap decodeImage(StreamEPubBook epubBook, String src){
        if(epubBook == null || StringUtils.isBlank(src)) return null;
        IEPubItemReader reader = epubBook.getReader();
        if (reader != null) {
            InputStream in = null;
            try {
                in = reader.getEPubItem(src);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap;

            }catch (Throwable e){
                Logging.e(TAG, "decodeImage error", e);
                return null;
            }finally {
                FileUtils.closeObj(in);
            }
        }
        return null;
    }
}
