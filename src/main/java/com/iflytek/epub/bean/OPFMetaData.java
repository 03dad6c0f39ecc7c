/*
 * Collects the metadata of an OPF package: title, language, series, rights, publisher and similar
 * text fields, plus lists of authors, identifiers, UIDs and name/content meta pairs. Each list
 * stays null until its first add call creates it, so readers must handle null lists.
 * getUniqueIdentifier and getCoverMateContent search these lists afterwards to pick out one
 * identifier text or the cover meta content.
 */
package com.iflytek.epub.bean;

import android.text.TextUtils;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OPFMetaData {

    /**
     * A name/content pair stored by addMeta and searched by getCoverMateContent.
     */
    public static class Meta {
        public String name, content;
    }

    /**
     * An identifier's id attribute and its text, matched on id by getUniqueIdentifier.
     */
    public static class Identifier {
        public String id, text;
    }

    public Map<String, String> attrs;

    public String title;
    /**书籍所属分类，可能为null*/
    public String subject;
    /**书籍原始语言*/
    public String rawLan;
    /**书籍语言*/
    public String language;
    /**系列丛书名*/
    public String mySeriesTitle;
    /**系列丛书坐标*/
    public String myIndexInSeries;
    /**UID列表*/
    public List<UID> uidList;
    /** 作者信息 author*/
    public List<String > authorList;
    /** 作者信息2 creator*/
    public List<String> authorList2;
    public List<Identifier> identifierList;

    public String rights, coverage, publisher;

    public List<Meta> metaList;

    public String cover;

    public void addIdentifier(Identifier identifier) {
        if(identifierList == null) {
            identifierList = new ArrayList<>();
        }

        identifierList.add(identifier);
    }

    /**
     * Null authors are ignored, so the list is created only when there is a real value to add;
     * addAuthor2 keeps the same rule for the second list.
     */
    public void addAuthor(String author) {
        if (author != null) {
            if (authorList == null) {
                authorList = new ArrayList<>();
            }
            authorList.add(author);
        }

    }

    public void addAuthor2(String author2) {
        if (author2 != null) {
            if (authorList2 == null) {
                authorList2 = new ArrayList<>();
            }
            authorList2.add(author2);
        }
    }

    /**
     * Returns the text of the identifier whose id equals uniqueId; a null or empty uniqueId, a
     * null list or no match all give null. With identifiers whose ids are "isbn" and "uuid",
     * passing "uuid" returns the second one's text.
     */
    public String getUniqueIdentifier(final String uniqueId) {
        if (identifierList != null && !StringUtils.isEmpty(uniqueId)) {
            Identifier target = ListUtils.get(identifierList, new ListUtils.Check<Identifier>() {
                @Override
                public boolean check(Identifier obj, int idx) {
                    return TextUtils.equals(obj.id, uniqueId);
                }
            });

            return target == null ? null : target.text;
        }

        return null;
    }

    public void setSeries(String title, String index) {
        this.mySeriesTitle = title;
        this.myIndexInSeries = index;
    }

    /**
     * Unlike the author adders, a null type or id is stored as given in a new UID.
     */
    public void addUid(String type, String id) {
        if (uidList == null) {
            uidList = new ArrayList<>();
        }

        UID uid = new UID();
        uid.type = type;
        uid.id = id;
        uidList.add(uid);
    }

    public void addMeta(String name, String content) {
        Meta meta = new Meta();
        meta.name = name;
        meta.content = content;

        if (metaList == null) {
            metaList = new ArrayList<Meta>();
        }

        metaList.add(meta);
    }

    //获取封面信息
    public String getCoverMateContent() {
        // Scans the meta list in order and returns the content of the first entry whose name
        // equals "cover" ignoring case, or null when none matches or the list is empty.
        if (!ListUtils.isEmpty(metaList)) {
            Iterator<Meta> iterator = metaList.iterator();
            while (iterator.hasNext()) {
                Meta meta = iterator.next();
                if ("cover".equalsIgnoreCase(meta.name)) {
                    return meta.content;
                }
            }

        }

        return null;
    }

    @Override
    public String toString() {
        return "OPFMetaData{" +
                "attrs=" + attrs +
                ", title='" + title + '\'' +
                ", subject='" + subject + '\'' +
                ", rawLan='" + rawLan + '\'' +
                ", language='" + language + '\'' +
                ", mySeriesTitle='" + mySeriesTitle + '\'' +
                ", myIndexInSeries='" + myIndexInSeries + '\'' +
                ", uidList=" + uidList +
                ", authorList=" + authorList +
                ", authorList2=" + authorList2 +
                ", identifierList=" + identifierList +
                ", rights='" + rights + '\'' +
                ", coverage='" + coverage + '\'' +
                ", publisher='" + publisher + '\'' +
                '}';
    }
}
