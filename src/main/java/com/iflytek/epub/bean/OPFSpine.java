/*
 * Holds the spine of an OPF package: the ordered item references that OPFSpineItemref.parse builds
 * from attribute maps, plus the name of the NCX table-of-contents file. rootPath and tocFile
 * together give the NCX location, either as a File or as a decoded path string.
 */
package com.iflytek.epub.bean;

import com.iflytek.epub.utils.Util;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OPFSpine {

    public Map<String, String> attrs;
    public List<OPFSpineItemref> itemrefs;

    public String tocFile;

    /** 指向opf文件所在的根路径*/
    public String rootPath;

    /**
     * Null references are skipped; the list is created on the first real one and keeps insertion
     * order.
     */
    public void addSpineItemref(OPFSpineItemref itemref) {
        if(itemref != null) {
            if(itemrefs == null) {
                itemrefs = new ArrayList<>();
            }
            itemrefs.add(itemref);
        }
    }

    //获取NCX文件的绝对路径
    public File getAbsoluteNcxFile() {
        // With a null rootPath the java.io.File constructor uses tocFile alone.
        return new File(rootPath, tocFile);
    }

    public String getNcxEPubFileName() {
        String filePath = StringUtils.isBlank(rootPath) ? Util.urlDecodePath(tocFile) : Util.urlDecodePath(rootPath, tocFile);
        return filePath;
    }

    @Override
    public String toString() {
        return "OPFSpine{" +
                "attrs=" + attrs +
                ", itemrefs=" + itemrefs +
                ", tocFile='" + tocFile + '\'' +
                '}';
    }

    public static class OPFSpineItemref {
        public String idref;

        /**
         * Returns null for a null map or for a map without an idref; ListUtils.findFromMap does
         * the lookup.
         */
        public static final OPFSpineItemref parse(Map<String, String> attrs) {
            if(attrs == null) {
                return null;
            }
            final String idref = ListUtils.findFromMap(attrs, "idref");

            if(idref == null) {
                return null;
            }

            OPFSpineItemref result = new OPFSpineItemref();
            result.idref = idref;
            return result;
        }

        @Override
        public String toString() {
            return "OPFSpineItemref{" +
                    "idref='" + idref + '\'' +
                    '}';
        }
    }

}
