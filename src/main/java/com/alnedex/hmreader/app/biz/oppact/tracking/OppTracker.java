/*
 * Sends activity statistics events through logEvent, inherited from StatHelper. Each method fills
 * a string map of extra parameters and passes it with a fixed event code. Most methods add d_path,
 * and then the activity's own fields through one of StatHelper's putActivity helpers. Every method
 * catches Exception, so a reporting failure never reaches the caller. The activity and link
 * methods log the failure, while the banner methods pass it to ExceptionHandler. reportParticipate
 * and reportRechargeGift both emit FT15004.
 */
package com.alnedex.hmreader.app.biz.oppact.tracking;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActBooks;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.user.domain.OpenVIPOrder;
import com.alnedex.hmreader.app.biz.user.domain.RechargeOrder2;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动统计接口类
 */
public class OppTracker extends StatHelper{

    public static void reportActShow(OppAct oppAct, boolean skipCache, String showPath) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("d_path", showPath);
            // Activity fields for the show event come from putActivityRelParams; the click event
            // uses putActivityRecParams and the other events use putActivityParams.
            putActivityRelParams(oppAct, extParams);
            logEvent("FT14001", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void reportActClick(OppAct oppAct, boolean skipCache, String clickPath) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("d_path", clickPath);
            putActivityRecParams(oppAct, extParams);
            logEvent("FT14002", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void reportActEnter(OppAct oppAct, String enterPath) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("d_path", enterPath);
            putActivityParams(oppAct, extParams);
            logEvent("FT14003", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void reportActListShow() {
        try {
            // The cast on null selects the HashMap overload of logEvent, so the event is sent
            // without extra parameters.
            logEvent("FT15001", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void reportActListClick(String showTabCode) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("d_act_list", showTabCode);
            logEvent("FT15002", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void reportActDetail(OppAct oppAct) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            putActivityParams(oppAct, extParams);
            logEvent("FT15003", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Records the outcome of joining an activity along with the current token and voucher
     * balances. The gift details are added only when a participate result is given.
     */
    public static void reportParticipate(String path, String giftResult, OppAct oppAct, int hasLead, OppActParticipateResult oppActParticipateResult) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("d_path", path);
            extParams.put("i_balance", StatHelper.getBalanceText());
            extParams.put("i_balance_vou", StatHelper.getVouBalanceText());
            extParams.put("d_gift_result", giftResult);

            if (oppActParticipateResult != null) {
                // The amount is sent as the raw number here, whereas reportRechargeGift passes it
                // through StringUtils.formatMoney.
                String limit = String.valueOf(oppActParticipateResult.giftAmount);
                // Only the money and voucher gift types get a limit key; any other type is
                // recorded through d_gift_type alone.
                if (oppActParticipateResult.giftType == OppActParticipateResult.GIFT_TYPE_MONEY) {
                    extParams.put("i_ypgift_limit", limit);
                } else if (oppActParticipateResult.giftType == OppActParticipateResult.GIFT_TYPE_VOUCHERS) {
                    extParams.put("i_djqgift_limit", limit);
                }
                extParams.put("d_gift_type", String.valueOf(oppActParticipateResult.giftType));
                if (ListUtils.isNotEmpty(oppActParticipateResult.oppActBooksList)) {
                    List<Long> bids = new ArrayList<>();
                    // The book ids become a bracketed list string such as "[12, 34]". A null book
                    // entry throws, and the catch then drops the whole event.
                    for (OppActBooks book : oppActParticipateResult.oppActBooksList) {
                        bids.add(book.id);
                    }
                    extParams.put("i_bookId_list", bids.toString());
                }
            }
            extParams.put("i_has_lead", String.valueOf(hasLead));
            putActivityParams(oppAct, extParams);
            logEvent("FT15004", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Sends FT15004 only when payArgs carries an OppAct under "log.activityInfo" and the order
     * grants a positive gift amount. A null payArgs throws and is caught, so nothing is sent.
     */
    public static void reportRechargeGift(String payFrom, Bundle payArgs, RechargeOrder2 order, OpenVIPOrder vipOrder) {
        try {
            OppAct oppAct = (OppAct) payArgs.getSerializable("log.activityInfo");
            if (oppAct == null) {
                return;
            }

            int giftType = 0;
            int giftAmount = 0;
            // A recharge order takes precedence over a VIP order. With neither order present,
            // giftAmount stays 0 and the method returns below.
            if (order != null) {
                giftType = order.amount.giftType;
                giftAmount = order.amount.giveBookToken;
            } else if (vipOrder != null && vipOrder.vip != null) {
                giftType = vipOrder.vip.giftType;
                giftAmount = vipOrder.vip.giftAmount;
            }

            // For example, a recharge whose giveBookToken is 0 sends nothing.
            if (giftAmount <= 0) {
                return;
            }

            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("d_path", payFrom);
            extParams.put("i_balance", StatHelper.getBalanceText());
            extParams.put("i_balance_vou", StatHelper.getVouBalanceText());
            // A gift from payment is always reported as granted ("1") and, further down, with
            // i_has_lead set to 1.
            extParams.put("d_gift_result", "1");

            // Gift type 1 fills the money key and 2 fills the voucher key; any other value adds
            // neither, but the event is still sent.
            if (1 == giftType) {
                extParams.put("i_ypgift_limit", StringUtils.formatMoney(String.valueOf(giftAmount)));
            } else if (2 == giftType) {
                extParams.put("i_djqgift_limit", StringUtils.formatMoney(String.valueOf(giftAmount)));
            }
            extParams.put("i_has_lead", String.valueOf(1));
            putActivityParams(oppAct, extParams);
            logEvent("FT15004", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * The three link events differ only in their event code. If oppAct is null, reading linkUrl
     * throws, the catch logs it, and no event is sent.
     */
    public static void reportLinkClick(OppAct oppAct) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("i_link_url", oppAct.linkUrl);
            putActivityParams(oppAct, extParams);
            logEvent("FT15005", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void reportLinkOpen(OppAct oppAct) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("i_link_url", oppAct.linkUrl);
            putActivityParams(oppAct, extParams);
            logEvent("FT15006", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void reportLinkJump(OppAct oppAct) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("i_link_url", oppAct.linkUrl);
            putActivityParams(oppAct, extParams);
            logEvent("FT15007", extParams);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * The banner events FT15009 to FT15011 share this shape, and their exceptions go to
     * ExceptionHandler rather than the log.
     */
    public static void reportBannerShow(String path, OppAct act) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("d_path", path);
            putActivityParams(act, extParams);
            logEvent("FT15009", extParams);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportBannerClick(String path, OppAct act) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("d_path", path);
            putActivityParams(act, extParams);
            logEvent("FT15010", extParams);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportBannerClose(String path, OppAct act) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("d_path", path);
            putActivityParams(act, extParams);
            logEvent("FT15011", extParams);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
}
