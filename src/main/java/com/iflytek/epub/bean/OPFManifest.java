/*
 * Holds the manifest items parsed from an OPF package and looks them up by id, by the nav property
 * or by the cover-image property. The item list stays null until the first non-null item is added,
 * so getItems can return null. Each lookup hands the list and a predicate to ListUtils.get and
 * returns what it yields.
 */
package com.iflytek.epub.bean;

import android.text.TextUtils;

import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class OPFManifest {

    private List<OPFManifestItem> items;

    public void addItem(OPFManifestItem item) {
        if(item != null) {
            if(items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
        }
    }

    /**
     * Resolves a spine reference through its idref; the reference itself must not be null, since
     * its field is read directly.
     */
    public OPFManifestItem findById(OPFSpine.OPFSpineItemref spineItemref) {
        return findById(spineItemref.idref);
    }

    /**
     * A null id returns null without searching, and null entries in the list never match.
     */
    public OPFManifestItem findById(final String id) {
        return id == null ? null : ListUtils.get(items, new ListUtils.Check<OPFManifestItem>() {
            @Override
            public boolean check(OPFManifestItem obj, int idx) {
                return obj == null ? false : id.equals(obj.id);
            }
        });
    }

    public OPFManifestItem getV3CatalogItem() {
        return ListUtils.get(items, new ListUtils.Check<OPFManifestItem>() {
            @Override
            public boolean check(OPFManifestItem obj, int idx) {
                return obj != null && obj.isHtmlToc();
            }
        });
    }

    /**
     * Unlike findById, a null idref is passed on, where TextUtils.equals lets it match items whose
     * id is null.
     */
    public OPFManifestItem getItem(final String idref) {
        return ListUtils.get(items, new ListUtils.Check<OPFManifestItem>() {

            @Override
            public boolean check(OPFManifestItem obj, int idx) {
                return obj != null && TextUtils.equals(idref, obj.id);
            }

        });
    }

    public OPFManifestItem getImageCoverItem() {
        return ListUtils.get(items, new ListUtils.Check<OPFManifestItem>() {
            @Override
            public boolean check(OPFManifestItem obj, int idx) {
                return obj != null && obj.isCoverImage();
            }
        });
    }

    public List<OPFManifestItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "OPFManifest{" +
                "items=" + items +
                '}';
    }
}
