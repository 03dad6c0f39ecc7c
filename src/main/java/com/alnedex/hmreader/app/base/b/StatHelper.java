/*
 * Fills caller-owned string maps with analytics parameters taken from operating activities, books,
 * book sources, playback anchors and network state. Several put methods can be chained into one
 * map before logging, and a later put overwrites an earlier one with the same key; for example,
 * putActivityParams and putBookSrcParams both write d_act_end_t. The activity, book-source and
 * book methods skip a null source, putVirtualHostParams writes defaults instead, and
 * putAnchorParams needs a non-null service.
 */
package com.alnedex.hmreader.app.base.b;

import android.os.Bundle;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookSrcInfo;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.player.PlayConfig;

import java.text.DecimalFormat;
import java.util.HashMap;

public class StatHelper extends com.alnedex.hmreader.app.biz.stat.StatHelper {
    /**
     * Reads the OppAct stored under "log.activityInfo"; a missing bundle or entry leaves params
     * untouched.
     */
    public static void logActivityFromBundle(Bundle bundle, HashMap<String, String> params) {
        if (bundle != null) {
            OppAct activityInfo = (OppAct) bundle.getSerializable("log.activityInfo");
            if (activityInfo != null) {
                putActivityParams(activityInfo, params);
            }
        }
    }

    /**
     * d_activity_type normally holds the activity's numeric type. Guide activities are remapped by
     * link target (login 9, recharge 10, vip 11), and book activities with the add-to-shelf
     * recommendation type become 12. For example, a guide activity linking to "recharge" logs 10,
     * while one linking elsewhere keeps its own type number.
     */
    public static void putActivityParams(OppAct activity, HashMap<String, String> params) {
        if (activity != null) {
            int type = activity.type;
            String typeParam = String.valueOf(activity.type);
            String linkUrl = activity.linkUrl;
            if (type == OppAct.TYPE_OPP_ACT_GUIDE_GIFTS || type == OppAct.TYPE_OPP_ACT_GUIDE) {
                if ("login".equals(linkUrl)) {
                    typeParam = "9";
                } else if ("recharge".equals(linkUrl)) {
                    typeParam = "10";
                } else if ("vip".equals(linkUrl)) {
                    typeParam = "11";
                }
            }

            if (type == OppAct.TYPE_OPP_ACT_BOOKS && activity.bookRecType == OppAct.BOOK_REC_TYPE_ADD_SHELF) {
                typeParam = "12";
            }
            // For object fields, String.valueOf writes the text "null" for a null value rather
            // than leaving the key out.
            params.put("d_activity_id", String.valueOf(activity.id));
            params.put("d_activity_name", String.valueOf(activity.title));
            params.put("d_activity_type", String.valueOf(typeParam));
            params.put("d_operate_pos_id", String.valueOf(activity.posId));
            params.put("d_act_end_t", String.valueOf(activity.endTime));
        }
    }

    /**
     * Adds the activity parameters plus one related target: the book id (content) for book
     * activities, or the link URL for special and application activities. Other types add nothing
     * more.
     */
    protected static void putActivityRelParams(OppAct activity, HashMap<String, String> params) {
        if (activity != null) {
            putActivityParams(activity, params);
            if (activity.type == OppAct.TYPE_OPP_ACT_BOOKS) {
                params.put("i_rel_book_id", activity.content);
            } else if (activity.type == OppAct.TYPE_OPP_ACT_SPECIAL) {
                params.put("i_link_url", activity.linkUrl);
            } else if (activity.type == OppAct.TYPE_OPP_ACT_APPLICATION) {
                params.put("i_link_url", activity.linkUrl);
            }
        }
    }

    /**
     * Same as putActivityRelParams, except that book activities also log their recommendation
     * type.
     */
    protected static void putActivityRecParams(OppAct activity, HashMap<String, String> params) {
        if (activity != null) {
            putActivityParams(activity, params);
            if (activity.type == OppAct.TYPE_OPP_ACT_BOOKS) {
                params.put("i_rel_book_id", activity.content);
                params.put("i_book_rec_type", String.valueOf(activity.bookRecType));
            } else if (activity.type == OppAct.TYPE_OPP_ACT_SPECIAL) {
                params.put("i_link_url", activity.linkUrl);
            } else if (activity.type == OppAct.TYPE_OPP_ACT_APPLICATION) {
                params.put("i_link_url", activity.linkUrl);
            }
        }
    }

    /**
     * Copies the book source fields; the d_act_end_t written here replaces any activity end time
     * already put into the same map.
     */
    protected static void putBookSrcParams(HashMap<String, String> params, BookSrcInfo book) {
        if (book != null) {
            params.put("d_book_src_type", book.getBookSrcType());
            params.put("d_book_src_id", book.getBookSrcId());
            params.put("d_book_src_name", book.getBookSrcName());
            params.put("d_book_src_dtl_type", book.getBookSrcDetailType());
            params.put("d_book_src_ext", book.getBookSrcExt());
            params.put("d_act_end_t", book.getBookSrcEndTime());
        }
    }

    /**
     * Every IBook adds id, name and author. Only Book instances also add source, resource type
     * and, when it is not blank, the VIP type.
     */
    public static void putBookParams(HashMap<String, String> params, IBook book) {
        if (book != null) {
            //cloudbook
            if (book instanceof Book) {
                Book cloudBook = (Book) book;
                params.put("i_source", cloudBook.storageMedium);
                params.put("i_res_type", String.valueOf(cloudBook.getResourceType()));
                //vip book
                if (StringUtils.isNotBlank(cloudBook.getVipBookType())) {
                    params.put("i_book_vip_type", cloudBook.getVipBookType());
                }
            }
            params.put("i_bookid", book.getBookId());
            params.put("d_bookname", book.getName());
            params.put("d_authorname", book.getAuthor());
        }
    }

    /**
     * Unlike putBookParams, this also marks local books (source "4") and web books (source "5",
     * with site id and progress URL). The audio source is added only when the audio source site is
     * not blank.
     */
    public static void putBookDetailParams(HashMap<String, String> params, IBook book) {
        if (book != null) {
            params.put("i_bookid", book.getBookId());
            params.put("d_bookname", book.getName());
            params.put("d_authorname", book.getAuthor());

            //cloudbook
            if (book instanceof Book) {
                Book cloudBook = (Book) book;
                params.put("i_source", cloudBook.storageMedium);
                if (!StringUtils.isBlank(cloudBook.getAudioSourceSite())) {
                    params.put("i_audio_source", String.valueOf(cloudBook.getAudioSource()));
                }
                params.put("i_res_type", String.valueOf(cloudBook.getResourceType()));
                //vip book
                if (StringUtils.isNotBlank(cloudBook.getVipBookType())) {
                    params.put("i_book_vip_type", cloudBook.getVipBookType());
                }
                //localbook
            } else if (book instanceof LocalBook) {
                params.put("i_source", "4");
                //webbook
            } else if (book instanceof WebBook) {
                WebBook webBook = (WebBook) book;
                params.put("i_source", "5");
                params.put("i_site_id", webBook.siteId);
                params.put("d_web_url", webBook.getProgress().getUrl());
            }
        }
    }

    /**
     * Uses the service's current anchor; when there is none, nothing is written, unlike
     * putVirtualHostParams.
     */
    public static void putAnchorParams(HashMap<String, String> params, PlayerService service) {
        VirtualResult virtualResult = service.getAnchor();
        if (virtualResult != null) {
            // Host type is "2" or "3" for those anchor types and "0" for any other. The state
            // checks disabled first, then online, then offline, so a disabled voice logs "2" even
            // if it is also online, and failing all three gives an empty string.
            String anchorType = virtualResult.virtualAnchor.type == 2 ? "2" : virtualResult.virtualAnchor.type == 3 ? "3" : "0";
            String isNew = virtualResult.identifierInfo.isNewEffect() ? "1" : "0";
            String state = virtualResult.identifierInfo.isDis() ? "2" : virtualResult.identifierInfo.isOnline() ? "0" : virtualResult.identifierInfo.isOffline() ? "1" : "";
            String identifierId = virtualResult.identifierInfo.voiceName;
            String identifierName = virtualResult.virtualAnchor.name;
            // One decimal place with at least one integer digit, using the default locale's
            // separator; under DecimalFormat's default HALF_EVEN rounding, 1.25 becomes "1.2" and
            // 0.8 stays "0.8".
            String speed = new DecimalFormat("##0.0").format(PlayConfig.getSpeedScale());

            params.put("i_host_type", anchorType);
            params.put("i_host_id", identifierId);
            params.put("i_host_effect", isNew);
            params.put("i_host_state", state);
            params.put("i_host_speed", speed);
            params.put("i_host_name", identifierName);
        }
    }

    /**
     * With a null result, logs host type "1" and empty id, name, effect and state; the speed is
     * logged in every case.
     */
    public static void putVirtualHostParams(HashMap<String, String> params, VirtualResult virtualResult) {
        String anchorType = "1";
        String isNew = "";
        String state = "";
        String identifierId = "";
        String identifierName = "";
        if (virtualResult != null) {
            anchorType = virtualResult.virtualAnchor.type == 2 ? "2" : virtualResult.virtualAnchor.type == 3 ? "3" : "0";
            isNew = virtualResult.identifierInfo.isNewEffect() ? "1" : "0";
            state = virtualResult.identifierInfo.isDis() ? "2" : virtualResult.identifierInfo.isOnline() ? "0" : virtualResult.identifierInfo.isOffline() ? "1" : "";
            identifierId = virtualResult.identifierInfo.voiceName;
            identifierName = virtualResult.virtualAnchor.name;
        }
        String speed = new DecimalFormat("##0.0").format(PlayConfig.getSpeedScale());
        params.put("i_host_type", anchorType);
        params.put("i_host_id", identifierId);
        params.put("i_host_effect", isNew);
        params.put("i_host_state", state);
        params.put("i_host_speed", speed);
        params.put("i_host_name", identifierName);
    }

    /**
     * Wi-Fi takes priority over mobile: "1" for Wi-Fi, "2" for mobile only, and "3" when neither
     * check passes.
     */
    protected static String getNetworkType() {
        String networkType = "";
        if (IflyHelper.isWifiConnect(HMApp.getApp())) {
            networkType = "1";
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) {
            networkType = "2";
        } else {
            networkType = "3";
        }
        return networkType;
    }

    /**
     * Shorthand that passes a null parameter map to the two-argument logEvent.
     */
    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }
}
