/*
 * Filters messages by their userType, which is tested against UserTagManager's tag checks in a
 * fixed order. The first tag that matches decides the result. A userType that matches none of them
 * is accepted.
 */
package com.alnedex.hmreader.app.biz.message;

import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.UserTagManager;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;

/**
 * Desc: 用户类型消息过滤器
 * <p>
 */

public class UserTypeMessageFilter implements MessageFilter{

    @Override
    public boolean accept(Message message) {

        // The message must be non-null: unlike SceneMessageFilter, this method has no null check
        // before getUserType.
        String userType = message.getUserType();
        boolean accepted = true;

        // For isTag0, accepted stays true, so the message passes with no further check.
        if (UserTagManager.isTag0(userType)) {
            // 该类型不做过滤
        } else if (UserTagManager.isTag5(userType)) {
            // The message is accepted only while the is_recharge_user preference reads false.
            accepted = !PreferenceUtils.getInstance().getBoolean("is_recharge_user");
        } else if (UserTagManager.isTag10(userType)) {
            accepted = !ModuleRegistry.getUserModule().isLogin();
        } else if (UserTagManager.isTag11(userType)) {
            accepted = !ModuleRegistry.getUserModule().isVIP();
        } else if (UserTagManager.isTag12(userType)) {
            accepted = ModuleRegistry.getUserModule().isVIP();
        } else if (UserTagManager.isTag13(userType)) {
            VipStatus vipStatus = ModuleRegistry.getUserModule().getVipStatus();
            // A null VipStatus accepts the message in this branch and in the three after it, so a
            // missing status never filters a message out there.
            accepted = vipStatus == null || vipStatus.isVipFastExpired();
        } else if (UserTagManager.isTag14(userType)) {
            VipStatus vipStatus = ModuleRegistry.getUserModule().getVipStatus();
            accepted = vipStatus == null || vipStatus.isVipExpired();
        } else if (UserTagManager.isTag15(userType)) {
            VipStatus vipStatus = ModuleRegistry.getUserModule().getVipStatus();
            accepted = vipStatus == null || vipStatus.isVipNotOpen();
        } else if (UserTagManager.isTag16(userType)) {
            VipStatus vipStatus = ModuleRegistry.getUserModule().getVipStatus();
            // The double negation reduces to isVIP() && !isVipFastExpired(): a VIP not flagged
            // fast-expired is accepted, while a non-VIP is rejected.
            accepted = vipStatus == null || !(!ModuleRegistry.getUserModule().isVIP() || vipStatus.isVipFastExpired());
        } else if (UserTagManager.isTag18(userType)) {
            accepted = ModuleRegistry.getUserModule().isLogin();
        }
        return accepted;
    }
}
