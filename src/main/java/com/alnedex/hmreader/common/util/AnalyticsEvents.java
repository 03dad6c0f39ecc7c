/*
 * Sends analytics events to FlowerCollector, each carrying a map of string parameters. The public
 * methods fix the event name and the current page, then pass their arguments to private helpers
 * that build a new parameter map. Every map-based event ends in recordEvent,
 * recordEventWithLogState, recordEventBegin or recordEventDuration, and each of these adds the
 * user id and device id before handing the map on. Login state is read from the user module when
 * the event is recorded and sent as "1" or "0". The class keeps no state of its own, but
 * recordEvent and recordEventBegin write into the map the caller passes in.
 */
package com.alnedex.hmreader.common.util;

import android.support.annotation.NonNull;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.domain.RechargeAmount;
import com.alnedex.hmreader.app.biz.user.domain.RechargeOrder2;

import java.util.HashMap;

public class AnalyticsEvents {
    /**
     * A null or blank page name records nothing. recordPageEnd applies the same check, so a blank
     * name produces neither a start nor an end.
     */
    public static void recordPageStart(String pageName) {
        if (!StringUtils.isBlank(pageName)) {
            FlowerCollector.onPageStart(pageName);
        }
    }

    public static void recordPageEnd(String pageName) {
        if (!StringUtils.isBlank(pageName)) {
            FlowerCollector.onPageEnd(pageName);
        }
    }

    /**
     * Writes into the caller's map, replacing any existing EVENT_USER_ID or EVENT_DEVICE_ID
     * entries. A map that is reused keeps these entries afterwards, and the map must not be null.
     */
    public static void recordEvent(String event, HashMap<String, String> map) {
        map.put("EVENT_USER_ID", ModuleRegistry.getUserModule().getUserId());
        map.put("EVENT_DEVICE_ID", IflyHelper.getIflytekDeviceId(HMApp.getApp()));
        FlowerCollector.onEvent(HMApp.getApp(), event, map);
    }

    /**
     * Does the same as recordEvent and also adds PARA_LOGSTATE, read at call time. The
     * book-purchase helpers further down send their events through this method.
     */
    private static void recordEventWithLogState(String event, HashMap<String, String> map) {
        map.put("EVENT_USER_ID", ModuleRegistry.getUserModule().getUserId());
        map.put("EVENT_DEVICE_ID", IflyHelper.getIflytekDeviceId(HMApp.getApp()));
        map.put("PARA_LOGSTATE", ModuleRegistry.getUserModule().isLogin() ? "1" : "0");
        FlowerCollector.onEvent(HMApp.getApp(), event, map);
    }

    /**
     * The matching recordEventEnd takes only the event name, so every parameter, including the
     * user and device ids, has to be attached here at the start.
     */
    public static void recordEventBegin(String event, HashMap<String, String> map) {
        map.put("EVENT_USER_ID", ModuleRegistry.getUserModule().getUserId());
        map.put("EVENT_DEVICE_ID", IflyHelper.getIflytekDeviceId(HMApp.getApp()));
        FlowerCollector.onEventBegin(HMApp.getApp(), event, map);
    }

    public static void recordEventEnd(String event) {
        FlowerCollector.onEventEnd(HMApp.getApp(), event);
    }

    /**
     * The caller measures the duration in milliseconds and passes it in, so no begin and end pair
     * is needed; listenBookShow is the only caller.
     */
    private static void recordEventDuration(String event, long millisecond, HashMap<String,String> map) {
        map.put("EVENT_USER_ID", ModuleRegistry.getUserModule().getUserId());
        map.put("EVENT_DEVICE_ID", IflyHelper.getIflytekDeviceId(HMApp.getApp()));
        FlowerCollector.onEventDuration(HMApp.getApp(), event, map, millisecond);
    }

    /**
     * Computes the login flag inline, which gives the same value as loginState().
     */
    private static void recordPageEventWithLogState(String event, String curPage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("PARA_LOGSTATE", ModuleRegistry.getUserModule().isLogin() ? "1" : "0");
        recordEvent(event, map);
    }

    private static void recordLoginResultEvent(String event, String curPage, String loginResult) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("PARA_LOGRESULT", loginResult);
        recordEvent(event, map);
    }

    /**
     * Unlike recordRechargeEvent, this helper also carries the activity id; both
     * rechargeAmountClick and rechargeChannelEntry use it.
     */
    private static void recordRechargeAmountEvent(String event, String curPage, String amount, String actId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("PARA_RCHAMOUNT", amount);
        map.put("PARA_ACTID", actId);
        map.put("PARA_LOGSTATE", ModuleRegistry.getUserModule().isLogin() ? "1" : "0");
        recordEvent(event, map);
    }

    /**
     * Used by the two recharge login-dialog events, which pass the current page and amount from
     * the caller instead of a fixed page.
     */
    private static void recordRechargeEvent(String event, String curPage, String amount) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("PARA_RCHAMOUNT", amount);
        map.put("PARA_LOGSTATE", ModuleRegistry.getUserModule().isLogin() ? "1" : "0");
        recordEvent(event, map);
    }

    private static void recordRechargeChannelEvent(String event, String curPage, String amount, String rchannle, String actId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("PARA_RCHAMOUNT", amount);
        map.put("PARA_RCHCHANNEL", rchannle);
        map.put("PARA_ACTID", actId);
        map.put("PARA_LOGSTATE", loginState());
        recordEvent(event, map);
    }

    /**
     * Shared by the insufficient-balance dialog events in the text and player pages; those callers
     * differ only in the event name and page constant.
     */
    private static void recordAudioPaymentEvent(String event, String curPage, String bookId, String paytype, String ordprice, String accbalance) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("EVENT_AUDIO_BOOK_ID", bookId);
        map.put("PARA_ORDPRICE", ordprice);
        map.put("PARA_ACCBALANCE", accbalance);
        map.put("PARA_PAYTYPE", paytype);
        map.put("PARA_LOGSTATE", loginState());
        recordEvent(event, map);
    }

    /**
     * ordcreate is passed straight through as PARA_ORDCREATE_STATE. rechargeOrderCreated passes in
     * a payment type already mapped from the order's channel.
     */
    private static void recordRechargeOrderEvent(String event, String curPage, String amount, String rchchnnel, String ordcreate, String act_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("PARA_RCHAMOUNT", amount);
        map.put("PARA_RCHCHANNEL", rchchnnel);
        map.put("PARA_ORDCREATE_STATE", ordcreate);
        map.put("PARA_ACTID",act_id);
        map.put("PARA_LOGSTATE", loginState());
        recordEvent(event, map);
    }

    private static void recordRechargeResultEvent(String event, String curPage, String amount, String rchchnnel, String rchresult, String act_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("PARA_RCHAMOUNT", amount);
        map.put("PARA_RCHCHANNEL", rchchnnel);
        map.put("PARA_RCHRESULT", rchresult);
        map.put("PARA_ACTID", act_id);
        map.put("PARA_LOGSTATE", loginState());
        recordEvent(event, map);
    }

    public static void mineAccountClick() {
        recordPageEventWithLogState("EVENT_MINE_CB_ACCOUNT", "PAGE_MINE");
    }

    public static void mineRechargeClick() {
        recordPageEventWithLogState("EVENT_MINE_CB_RECHARGE", "PAGE_MINE");
    }

    public static void accountRechargeClick() {
        recordPageEventWithLogState("EVENT_ACCOUNT_CB_RECHARGE", "PAGE_ACCOUNT");
    }

    public static void loginClick() {
        recordPageEventWithLogState("EVENT_LOGIN_CB_LOGIN", "PAGE_LOGIN");
    }

    public static void loginResult(String result) {
        recordLoginResultEvent("EVENT_LOGIN_RETURN_LOGRESULT", "PAGE_LOGIN", result);
    }

    /**
     * A null rechargeAmount records nothing. actId is stored as given, even if it is null.
     */
    public static void rechargeAmountClick(final RechargeAmount rechargeAmount, final String actId) {
        if (rechargeAmount != null) {
            recordRechargeAmountEvent("EVENT_RECHARGE_CB_AMOUNT", "PAGE_RECHARGE", rechargeAmount.money, actId);
        }
    }

    /**
     * curPage comes from the caller, so the same event can be attributed to different pages.
     */
    public static void rechargeDialogLogin(final String curPage, final String amount) {
        recordRechargeEvent("EVENT_RECHARGE_DIALOG_LOGIN", curPage, amount);
    }

    public static void rechargeLogDialogLogin(final String curPage, final String amount) {
        recordRechargeEvent("EVENT_RECHARGE_CB_LOGDIALOG_LOGIN", curPage, amount);

    }

    /**
     * The amount and channel strings are logged exactly as the caller provides them, with no
     * mapping step.
     */
    public static void rechargeChannelClick(String amount, String rchannle, String actId) {
        recordRechargeChannelEvent("EVENT_RECHARGECHANNEL_CB_CHANNEL", "PAGE_RECHARGE_CHANNEL", amount, rchannle, actId);
    }

    /**
     * The four words and player dialog methods below share one parameter set and differ only in
     * the event name and page.
     */
    public static void wordsInsufficientDialog(String bookId, String paytype, String ordprice, String accbalance) {
        recordAudioPaymentEvent("EVENT_WORDS_DIALOG_INSUFF", "PAGE_BOOK_TEXT", bookId, paytype, ordprice, accbalance);
    }

    public static void wordsRechargeDialogClick(String bookId, String paytype, String ordprice, String accbalance) {
        recordAudioPaymentEvent("EVENT_WORDS_CB_INFDIALOG_RECHARGE", "PAGE_BOOK_TEXT", bookId, paytype, ordprice, accbalance);
    }

    public static void playerRechargeDialogClick(String bookId, String paytype, String ordprice, String accbalance) {
        recordAudioPaymentEvent("EVENT_PLAYER_CB_INFDIALOG_RECHARGE", "PAGE_BOOK_PLAY", bookId, paytype, ordprice, accbalance);
    }

    public static void playerInsufficientDialog(String bookId, String paytype, String ordprice, String accbalance) {
        recordAudioPaymentEvent("EVENT_PLAYER_DIALOG_INSUFF", "PAGE_BOOK_PLAY", bookId, paytype, ordprice, accbalance);
    }

    /**
     * Nothing is recorded unless the order, its payChannel and its amount are all non-null.
     */
    public static void rechargeOrderCreated(String curPage, RechargeOrder2 rechargeOrder2, String createState, String actId) {
        if (rechargeOrder2 != null && rechargeOrder2.payChannel != null && rechargeOrder2.amount != null) {
            // "ALIPAY" is both the starting value and the result for any channel the switch does
            // not match. For example, "alipay_wap" and an unrecognised channel string both log
            // ALIPAY, "wxpay_wap" logs WECHATPAY, and "hwpay_iap" logs HWPAY.
            String payType = "ALIPAY";
            switch (rechargeOrder2.payChannel.channel) {
                case "alipay_wap":
                    payType = "ALIPAY";
                    break;
                case "wxpay":
                case "wxpay_wap":
                    payType = "WECHATPAY";
                    break;
                case "hwpay_iap":
                    payType = "HWPAY";
                    break;
                default:
                    break;
            }
            recordRechargeOrderEvent("EVENT_RECHARGE_RETURN_ORDCREATE", curPage, rechargeOrder2.amount.money, payType, createState, actId);
        }
    }

    /**
     * Checks the same null guards as rechargeOrderCreated before mapping the channel.
     */
    public static void rechargeOrderResult(String curPage, RechargeOrder2 rechargeOrder2, String rchResult, String actId) {
        if (rechargeOrder2 != null && rechargeOrder2.amount != null && rechargeOrder2.payChannel != null) {
            // Here only "wxpay" and "wxpay_wap" change the value, to WECHATPAY. Every other
            // channel string is reported as ALIPAY.
            String payType = "ALIPAY";
            switch (rechargeOrder2.payChannel.channel) {
                case "alipay_wap":
                    payType = "ALIPAY";
                    break;
                case "wxpay":
                case "wxpay_wap":
                    payType = "WECHATPAY";
                    break;
                default:
                    break;
            }
            recordRechargeResultEvent("EVENT_RECHARGE_RETURN_ORDRESULT", curPage, rechargeOrder2.amount.money, payType, rchResult, actId);
        }
    }

    /**
     * Nothing is recorded when book is null or millisecond is zero or negative. The duration is
     * passed through recordEventDuration rather than stored as a map entry.
     */
    public static void listenBookShow(long millisecond, IBook book, int speed, String host, String hostType) {
        if(book != null && millisecond > 0) {
            String bookId = book.getBookId();
            String bookName = book.getName();
            String bookAuthor = book.getAuthor();
            // The effect setting is read from the shared preferences at the moment of the call,
            // not passed in by the caller.
            int effect = PreferenceUtils.getInstance().getInt("effect");

            // Any hostType other than the two strings checked below leaves type as an empty
            // string, and the empty string is still sent.
            String type = "";
            if("purextts".equals(hostType)) {
                type = "0";
            }else if("cloud".equals(hostType)) {
                type = "1";
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("EVENT_AUDIO_BOOK_ID", bookId);
            map.put("EVENT_AUDIO_BOOK_NAME", bookName);
            map.put("EVENT_AUDIO_BOOK_SPEED", String.valueOf(speed));//播放速度
            map.put("EVENT_AUDIO_BOOK_HOST", host);//播放音色
            map.put("EVENT_AUDIO_BOOK_AUTHOR", bookAuthor);
            map.put("PARA_HOST_TYPE",type);//本地="0",云音库="1"
            map.put("PARA_HOST_EFFECT", String.valueOf(effect));

            // recordEventDuration adds the user and device ids to this map before it is sent.
            recordEventDuration("EVENT_LISTEN_BOOK_SHOW", millisecond, map);
        }
    }

    /**
     * The purchase helpers below differ only in which keys they put in the map. All of them send
     * through recordEventWithLogState, so login state is always included.
     */
    private static void recordBookPayment(String event, String curPage, String bookId, String paytype) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("EVENT_AUDIO_BOOK_ID", bookId);
        map.put("PARA_PAYTYPE", paytype);
        recordEventWithLogState(event, map);
    }

    /**
     * dowrange is sent unchanged as PARA_DOWRANGE; this helper is used only by wordsDownloadRange.
     */
    private static void recordDownloadRangeEvent(String event, String curPage, String bookId, String paytype, String dowrange) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("EVENT_AUDIO_BOOK_ID", bookId);
        map.put("PARA_DOWRANGE", dowrange);
        map.put("PARA_PAYTYPE", paytype);
        recordEventWithLogState(event, map);
    }

    /**
     * autoBuyResult is stored under PARA_ATPRESULT. Both the words and player buy-result events
     * use this helper.
     */
    private static void recordBuyResultEvent(String event, String curPage, String bookId, String paytype, String buytype, String buyrange, String ordrprice, String autoBuyResult) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("EVENT_AUDIO_BOOK_ID", bookId);
        map.put("PARA_BUYTYPE", buytype);
        map.put("PARA_BUYRANGE", buyrange);
        map.put("PARA_ORDPRICE", ordrprice);
        map.put("PARA_ATPRESULT", autoBuyResult);
        map.put("PARA_PAYTYPE", paytype);
        recordEventWithLogState(event, map);
    }

    /**
     * This helper is for the send side of auto-buy. recordBuyAutoResultEvent sends the same keys
     * plus PARA_ATPRESULT for the return side.
     */
    private static void recordAutoBuyEvent(String event, String curPage, String bookId, String paytype, String cptnumber, String buyRange, String ordprice) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("EVENT_AUDIO_BOOK_ID", bookId);
        map.put("PARA_CPTNUMBER", cptnumber);
        map.put("PARA_BUYRANGE", buyRange);
        map.put("PARA_ORDPRICE", ordprice);
        map.put("PARA_PAYTYPE", paytype);
        recordEventWithLogState(event, map);
    }

    private static void recordBuyAutoResultEvent(String event, String curPage, String bookId, String paytype, String cptnumber, String buyRange, String ordprice, String autoBuyResult) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PARA_CURPAGE", curPage);
        map.put("EVENT_AUDIO_BOOK_ID", bookId);
        map.put("PARA_CPTNUMBER", cptnumber);
        map.put("PARA_BUYRANGE", buyRange);
        map.put("PARA_ORDPRICE", ordprice);
        map.put("PARA_ATPRESULT", autoBuyResult);
        map.put("PARA_PAYTYPE", paytype);
        recordEventWithLogState(event, map);
    }

    /**
     * This is the only caller of recordBookPayment; it tags the event with the player page.
     */
    public static void playerEnterPaidChapter(String bookId, String paytype) {
        recordBookPayment("EVENT_PLAYER_ENTER_PAIDCHAPTER", "PAGE_BOOK_PLAY", bookId, paytype);
    }

    public static void wordsDownloadRange(String bookId, String paytype, String dowrange) {
        recordDownloadRangeEvent("EVENT_WORDS_CB_DOWRANGE", "PAGE_BOOK_TEXT", bookId, paytype, dowrange);
    }

    /**
     * The words and player variants below send identical parameters and differ only in the event
     * name and page constant.
     */
    public static void wordsBuyResult(String bookId, String paytype, String buytype, String buyrange, String ordrprice, String autoBuyResult) {
        recordBuyResultEvent("EVENT_WORDS_RETURN_BUYRESULT", "PAGE_BOOK_TEXT", bookId, paytype, buytype, buyrange, ordrprice, autoBuyResult);
    }

    public static void wordsSendAutoBuy(String bookId, String paytype, String cptnumber, String buyRange, String ordprice) {
        recordAutoBuyEvent("EVENT_WORDS_SEND_AUTOBUY", "PAGE_BOOK_TEXT", bookId, paytype, cptnumber, buyRange, ordprice);
    }

    /**
     * The event name string is sent exactly as written here, so analytics queries must match its
     * spelling.
     */
    public static void wordsReturnAutoBuy(String bookId, String paytype, String cptnumber, String buyRange, String ordprice, String autoBuyResult) {
        recordBuyAutoResultEvent("EVENT_WORDS_RETUEN_AUTOBUY", "PAGE_BOOK_TEXT", bookId, paytype, cptnumber, buyRange, ordprice, autoBuyResult);
    }

    public static void playerBuyResult(String bookId, String paytype, String buytype, String buyrange, String ordrprice, String autoBuyResult) {
        recordBuyResultEvent("EVENT_PLAYER_RETURN_BUYRESULT", "PAGE_BOOK_PLAY", bookId, paytype, buytype, buyrange, ordrprice, autoBuyResult);
    }

    public static void playerSendAutoBuy(String bookId, String paytype, String cptnumber, String buyRange, String ordprice) {
        recordAutoBuyEvent("EVENT_PLAYER_SEND_AUTOBUY", "PAGE_BOOK_PLAY", bookId, paytype, cptnumber, buyRange, ordprice);
    }

    public static void playerReturnAutoBuy(String bookId, String paytype, String cptnumber, String buyRange, String ordprice, String autoBuyResult) {
        recordBuyAutoResultEvent("EVENT_PLAYER_RETURN_AUTOBUY", "PAGE_BOOK_PLAY", bookId, paytype, cptnumber, buyRange, ordprice, autoBuyResult);
    }

    /**
     * A null or blank lastPage records nothing. Unlike rechargeEntry, this event carries no login
     * state.
     */
    public static void activityEntry(String lastPage, String actId) {
        if (!StringUtils.isBlank(lastPage)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("PARA_CURPAGE", "PAGE_ACTIVITY");
            map.put("PARA_ACTID", actId);
            map.put("PARA_LASTPAGE", lastPage);
            recordEvent("EVENT_INTO_ACTIVITY", map);
        }
    }

    /**
     * A null or blank lastPage records nothing. Otherwise the recharge page is recorded with the
     * previous page, the activity id and the login state at this moment.
     */
    public static void rechargeEntry(String lastPage, String actId) {
        if (!StringUtils.isBlank(lastPage)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("PARA_CURPAGE", "PAGE_RECHARGE");
            map.put("PARA_ACTID", actId);
            map.put("PARA_LASTPAGE", lastPage);
            map.put("PARA_LOGSTATE", loginState());
            recordEvent("EVENT_INTO_RECHARGE", map);
        }
    }

    /**
     * Reuses the amount helper with a different event and page, and skips the event when
     * rechargeAmount is null.
     */
    public static void rechargeChannelEntry(RechargeAmount rechargeAmount, String actId) {

        if (rechargeAmount != null) {
            recordRechargeAmountEvent("EVENT_INTO_RECHARGE_CHANNEL", "PAGE_RECHARGE_CHANNEL", rechargeAmount.money, actId);
        }
    }

    /**
     * book must not be null, because bookInfoParams calls its getters without a check.
     */
    public static void bookDetailReadClick(Book book) {
        recordEvent("EVENT_BOOKDETAIL_START_READBOOK", bookInfoParams(book));
    }

    public static void bookDetailListenClick(Book book) {
        recordEvent("EVENT_BOOKDETAIL_START_LISTENBOOK", bookInfoParams(book));
    }

    /**
     * Returns a new map each time, so a caller can add keys before passing it to recordEvent,
     * which then adds the user and device ids.
     */
    @NonNull
    public static HashMap<String, String> bookInfoParams(IBook book) {
        HashMap<String, String> params = new HashMap<>();
        params.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
        params.put("EVENT_AUDIO_BOOK_NAME", book.getName());
        params.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
        return params;
    }

    /**
     * Returns "1" when the user module reports a login and "0" otherwise.
     */
    public static final String loginState() {
        return ModuleRegistry.getUserModule().isLogin() ? "1" : "0";
    }

    /**
     * A count of zero records nothing, but a negative count is still sent. For example, 5 chapters
     * with bCancel true sends EVENT_DOWNLOAD_CHAPTER_NUM "5" and EVENT_DOWNLOAD_CHAPTER_FLAG "0".
     */
    public static void recordDownloadChapter(String bookId, int downloadChapterNum, boolean bCancel) {
        if (downloadChapterNum != 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            // recordEvent writes these two ids again with the same keys just before sending.
            map.put("EVENT_USER_ID", ModuleRegistry.getUserModule().getUserId());
            map.put("EVENT_DEVICE_ID", IflyHelper.getIflytekDeviceId(HMApp.getApp()));
            map.put("EVENT_AUDIO_BOOK_ID", bookId);
            map.put("EVENT_DOWNLOAD_CHAPTER_NUM", String.valueOf(downloadChapterNum));
            map.put("EVENT_DOWNLOAD_CHAPTER_FLAG", bCancel ? "0" : "1");
            map.put("EVENT_DOWNLOAD_CHAPTER_FLAG", bCancel ? "0" : "1");
            recordEvent("EVENT_DOWNLOAD_CHAPTER", map);
        }
    }

}
