/*
 * Accepts a message only if its scene is in a fixed allowed list. For the book update, voucher and
 * opp-act scenes, the matching MessageSwitches toggle must also be on.
 */
package com.alnedex.hmreader.app.biz.message;

import com.alnedex.hmreader.app.bean.Message;

/**
 * Desc: 消息场景过滤器
 * <p/>
 */
public class SceneMessageFilter implements MessageFilter {

    /**
     * The scenes that MessageProcessorFactory handles; scene 9 is absent.
     */
    private static final int[] allowedScenes = new int[]{5, 0, 1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 13};

    @Override
    public boolean accept(Message message) {
        if (message == null) {
            return false;
        }

        int scene = message.scene;
        // The toggle checks run before the list lookup, so a scene that is turned off is dropped
        // even though it is listed.
        if (scene == Message.SCENE_BOOK_UPDATE && !MessageSwitches.isBookUpdateNotification()) {
            return false;
        }
        if (scene == Message.SCENE_VOUCHER && !MessageSwitches.isGiftExpireNotification()) {
            return false;
        }
        if (scene == Message.SCENE_OPP_ACT && !MessageSwitches.isActivityNotification()) {
            return false;
        }

        // A linear scan over 13 entries; any scene not in the list, such as 9, reaches the final
        // return false.
        for (int sceneItem : allowedScenes) {
            if (scene == sceneItem) {
                return true;
            }
        }
        return false;
    }

}
