/*
 * Decides whether a message should be shown by checking its userType code and userParam against
 * the current user's login, VIP and balance state from the user module. Both public entry points
 * return true at once for a null message or an expired activity message. Otherwise they share one
 * user-condition switch, which returns false for a null or unlisted code.
 */
package com.alnedex.hmreader.app.biz.message;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.message.domain.SimpleMessage;
import com.alnedex.hmreader.app.biz.user.IUserModule;

/**
 * Desc: 消息展示条件判断器
 * <p>
 * @see com.alnedex.hmreader.app.bean.Message#userType
 */

public class MessageConditions {
    public static boolean shouldShowMessage(Message message) {
        //判断活动消息是否已过期
        if (message == null || (message.isActivityMessage() && message.isOutOfDate())) {
            return true;
        }
        return checkUserCondition(message.userType, message.userParam);
    }

    public static boolean shouldShowSimpleMessage(SimpleMessage message) {
        //判断活动消息是否已过期
        if (message == null || (message.msgType == Message.MSG_TYPE_OPP_ACT && message.endTime <= DateTimeUtil.getServerTime())) {
            return true;
        }
        return checkUserCondition(message.userType, message.userParam);
    }

    /**
     * Codes are compared as strings. Code "7" compares balance to a threshold: with balance "4.5"
     * and userParam "10", 4.5 < 10 gives true. A null user leaves the result false.
     */
    private static boolean checkUserCondition(String userType, String userParam) {
        if (userType == null) {
            return false;
        }
        boolean result = false;
        IUserModule userModule = ModuleRegistry.getUserModule();
        switch (userType) {
            case "7": {
                User user = userModule.getUser();
                if (user != null) {
                    float userBalance = NumberUtils.parseFloat(user.getBalance());
                    float amount = NumberUtils.parseFloat(userParam);
                    result = userBalance < amount;
                }
                break;
            }
            case "11":
                result = userModule.isVIP();
                break;
            case "12":
                result = !userModule.isVIP();
                break;
            case "13":
                // Codes 13 to 15 are true when the matching VipStatus flag is false.
                result = !userModule.getVipStatus().isVipFastExpired();
                break;
            case "14":
                result = !userModule.getVipStatus().isVipExpired();
                break;
            case "15":
                result = !userModule.getVipStatus().isVipNotOpen();
                break;
            case "10":
                result = userModule.isLogin();
                break;
            case "16":
                // Code 16 is true for a user who is not VIP, or whose VipStatus reports
                // isVipFastExpired.
                result = !userModule.getVipStatus().isVip() || userModule.getVipStatus().isVipFastExpired();
                break;
            case "18":
                result = !userModule.isLogin();
                break;
            default:break;
        }
        return result;
    }
}
