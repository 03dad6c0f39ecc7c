/*
 * Sends analytics events for shelf paths, activity shows and clicks, participation, finish and
 * receive steps, and book opens and reads, plus five events that carry empty payloads. Every
 * method builds a new HashMap of string parameters, fills it directly or through StatHelper
 * helpers, and passes it to logEvent under a fixed event code. Each method catches any Exception
 * inside its try block and hands it to Logging.e, or to ExceptionHandler.handle in reportBookRead,
 * instead of letting it leave the block.
 */
package com.alnedex.hmreader.app.biz.shelf.stat;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;

public class OppActStats extends StatHelper {

    public static void reportPath(String path){
        try {
            HashMap<String, String> info = new HashMap<>();
            // Only the path is sent, under the key d_path.
            info.put("d_path", path);
            logEvent("FT02001", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportShow(OppAct oppAct){
        try {
            HashMap<String, String> info = new HashMap<>();

            // Activity fields come from putActivityParams. reportClick sends this same payload
            // under a different event code.
            putActivityParams(oppAct, info);

            logEvent("FT02002", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportClick(OppAct oppAct){
        try {
            HashMap<String, String> info = new HashMap<>();

            putActivityParams(oppAct, info);

            logEvent("FT02003", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportParticipate(OppAct oppAct, OppActParticipateResult result){
        try {
            HashMap<String, String> info = new HashMap<>();

            // Balance texts go in first, then the activity fields, then the gift details when a
            // result exists.
            info.put("i_balance", getBalanceText());
            info.put("i_balance_vou", getVouBalanceText());

            putActivityParams(oppAct, info);

            // A null result sends no gift keys. Otherwise d_gift_result is set to 1, and the
            // amount goes under a key chosen by giftType. For example, a money gift of 50 adds
            // i_ypgift_limit=50 and a voucher gift uses i_djqgift_limit. Any other type adds only
            // d_gift_result.
            if (result != null) {
                info.put("d_gift_result", "1");
                // The amount is turned into text because the map holds only strings.
                String giftAmount = String.valueOf(result.giftAmount);
                if (result.giftType == OppActParticipateResult.GIFT_TYPE_MONEY) {
                    info.put("i_ypgift_limit", giftAmount);
                } else if (result.giftType == OppActParticipateResult.GIFT_TYPE_VOUCHERS) {
                    info.put("i_djqgift_limit", giftAmount);
                }
            }

            logEvent("FT02004", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportFinish(OppAct oppAct){
        try {
            HashMap<String, String> info = new HashMap<>();

            // reportFinish fills its map with putActivityRelParams, not with the full activity
            // parameters.
            putActivityRelParams(oppAct, info);

            logEvent("FT02005", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportReceive(OppAct oppAct) {
        try {
            HashMap<String, String> info = new HashMap<>();

            // reportReceive fills its map with putActivityRecParams.
            putActivityRecParams(oppAct, info);

            logEvent("FT02006", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportStatusOne(OppAct oppAct, boolean flag){
        try {
            HashMap<String, String> info = new HashMap<>();

            // Builds the same payload as reportFinish and sends it under its own event code.
            putActivityRelParams(oppAct, info);

            logEvent("FT02007", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportStatusTwo(OppAct oppAct, boolean flag){
        try {
            HashMap<String, String> info = new HashMap<>();

            // Builds the same payload as reportReceive and sends it under its own event code.
            putActivityRecParams(oppAct, info);

            logEvent("FT02008", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportBookOpen(String path, IBook book, Bundle bundle) {
        try {
            HashMap<String, String> info = new HashMap<String, String>();

            // The map is filled in order with the path, then the values that logActivityFromBundle
            // takes from the bundle, then the book details from putBookDetailParams.
            info.put("d_path", path);
            logActivityFromBundle(bundle, info);
            putBookDetailParams(info, book);

            logEvent("FT02009", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportBookRead(String path, IBook book) {
        try {
            // Sends the same path and book details as reportBookOpen, without bundle data.
            HashMap<String, String> info = new HashMap<String, String>();
            info.put("d_path", path);


            putBookDetailParams(info, book);
            logEvent("FT02010", info);

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportEventOne() {
        try {
            // Each of these five events passes an empty map, so logEvent receives nothing but the
            // event code.
            HashMap<String, String> info = new HashMap<>();
            logEvent("FT02011", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportEventTwo() {
        try {
            HashMap<String, String> info = new HashMap<>();
            logEvent("FT02012", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportEventThree() {
        try {
            HashMap<String, String> info = new HashMap<>();
            logEvent("FT02013", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportEventFour() {
        try {
            HashMap<String, String> info = new HashMap<>();
            logEvent("FT02014", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

    public static void reportEventFive() {
        try {
            HashMap<String, String> info = new HashMap<>();
            logEvent("FT02015", info);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }

}
