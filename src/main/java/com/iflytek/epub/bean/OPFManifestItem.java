/*
 * Builds one manifest entry from the attribute map of a manifest item and tells what kind of
 * resource it is from its media type, its properties and its id. parse keeps the OPF directory on
 * the item so that getFile and getEPubFileName can later resolve href against it.
 */
package com.iflytek.epub.bean;

import android.text.TextUtils;

import com.iflytek.epub.utils.Util;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OPFManifestItem {

    public String mOpfFileDir;

    public String id;
    public String href;
    public String mediaType;
    public List<String> properties;

    /**
     * Returns null for a null map, for an empty decoded href, or when any exception is thrown
     * while parsing, such as from URL decoding. A missing id becomes an empty string, and id and
     * href are trimmed.
     */
    public static OPFManifestItem parse(String opfFileDir, Map<String, String> attrsMap) {
        try {
            if (attrsMap == null) {
                return null;
            }

            String id = attrsMap.get("id");
            String href = URLDecoder.decode(attrsMap.get("href"), "UTF-8");
            String mediaType = attrsMap.get("media-type");
            String properties = attrsMap.get("properties");

            if (StringUtils.isEmpty(href)) {
                return null;
            } else if (id == null) {
                id = "";
            }

            OPFManifestItem res = new OPFManifestItem();
            res.id = id.trim();
            res.href = href.trim();
            if (mediaType != null)
                res.mediaType = mediaType.trim();
            if (properties != null) {
                // Properties are split on single spaces and blank tokens are dropped, so "nav
                // scripted" splits into ["nav", "", "scripted"] and ends as the list [nav,
                // scripted].
                String[] proArr = properties.trim().split(" ");
                if (proArr != null && proArr.length > 0) {
                    res.properties = new ArrayList<>(proArr.length);
                    for (String proItem : proArr) {
                        if (!StringUtils.isBlank(proItem)) {
                            res.properties.add(proItem);
                        }
                    }
                }
            }
            res.mOpfFileDir = opfFileDir;
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares the given name with this item's id, not with its href.
     */
    public boolean isNcx(String tocFileName) {
        return TextUtils.equals(tocFileName, this.id);
    }

    public boolean isHtmlToc() {
        return ListUtils.isNotEmpty(properties) && properties.contains("nav");
    }

    public File getFile() {
        return Util.getAbsoluteFile(mOpfFileDir, href);
    }

    /**
     * With a blank OPF directory only href is decoded; otherwise Util combines the directory and
     * href.
     */
    public String getEPubFileName() {
        String filePath = StringUtils.isBlank(mOpfFileDir) ? Util.urlDecodePath(href) : Util.urlDecodePath(mOpfFileDir, href);
        return filePath;
    }

    public boolean isXHTML() {
        return "application/xhtml+xml".equalsIgnoreCase(mediaType);
    }

    public boolean isImage() {
        // A null media type is never an image, and the prefix check ignores case, so "IMAGE/PNG"
        // counts.
        return mediaType != null && mediaType.toLowerCase().startsWith("image/");
    }

    public boolean isCoverImage() {
        return properties != null && properties.contains("cover-image");
    }

    @Override
    public String toString() {
        return "OPFManifestItem{" +
                "id='" + id + '\'' +
                ", href='" + href + '\'' +
                ", mediaType='" + mediaType + '\'' +
                '}';
    }

}
