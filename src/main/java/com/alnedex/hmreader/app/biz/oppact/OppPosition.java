/*
 * Base class for an operations slot that shows activity content. Callers hand it content through
 * setContents, which asks the subclass's canDisplay and, when that passes, marks the slot shown
 * and calls display; onClosed returns it to ready and onUnregistered marks it removed. Subclasses
 * supply isPopup, display and stricter canDisplay checks, and may report shown, clicked and
 * dismissed content through the Listener.
 */
package com.alnedex.hmreader.app.biz.oppact;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import java.util.List;

/**
 * 运营位
 */
public abstract class OppPosition {

    /**
     * 运营位ID
     */
    public int positionId;

    /**
     * 运营位展示的内容，如果有内容即可展示了，改变状态
     */
    public List<OppContent> contents;

    /**
     * 显示的方式，1：弹框，2：View
     */
    public int displayType;

    /**
     * 状态，运营位的状态一直在变化，默认是“准备展示”状态
     *
     * @see #onReady();
     * @see #setContents(List);
     * @see #onClosed();
     */
    public int status = STATUS_READY;

    public static final int STATUS_READY = 1;         // 准备展示（相当于未展示）
    public static final int STATUS_SHOWN = 3;         // 已经展示
    public static final int STATUS_REMOVED = 4;       // 运营位已经被移除

    /**
     * 监听
     */
    public Listener listener;

    public abstract boolean isPopup();

    /**
     * Contents are stored even when display is refused. Status becomes shown before display runs,
     * so a subclass whose display defers showing has to reset it itself, as the popup slot does
     * while a delay is pending.
     */
    public void setContents(List<OppContent> contents) {
        this.contents = contents;

        if (canDisplay()) {
            status = STATUS_SHOWN;
            display();
        } else {
            Logging.e("IOppModule", "运营位：" + describe(positionId) + "不满足展示的条件，无法展示");
        }
    }

    /**
     * 准备展示
     */
    public void onReady() {
    }

    /**
     * 子类重写
     */
    protected abstract void display();

    /**
     * 当前条件是否可以展示运营位
     */
    protected boolean canDisplay() {
        return true;
    }

    /**
     * Closing does not clear contents; a later setContents call can show the slot again.
     */
    public void onClosed() {
        status = STATUS_READY;
        Logging.d("IOppModule", "运营位：" + describe(positionId) + "被关闭了，状态：STATUS_READY");
    }

    public void onUnregistered() {
        status = STATUS_REMOVED;
        Logging.d("IOppModule", "运营位：" + describe(positionId) + "反注册了，状态：STATUS_REMOVED");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Maps a slot id to a readable log label using the Opp constants; an unmatched id falls back
     * to a label carrying the raw id.
     */
    public static String describe(int positionId) {
        if (positionId == Opp.POS_ID_TYPE_SIGN) {
            return "书架签到运营位(ID:1)";
        } else if (positionId == Opp.POS_ID_TYPE_DIALOG) {
            return "弹框运营位(ID:2)";
        } else if (positionId == Opp.POS_ID_TYPE_SPLASH) {
            return "闪屏运营位(ID:3)";
        } else if (positionId == Opp.POS_ID_TYPE_SHELF_BOOKS) {
            return "书架书籍运营位(ID:4)";
        } else if (positionId == Opp.POS_ID_TYPE_SHELF_BANNER) {
            return "书架Banner运营位(ID:5)";
        } else if (positionId == Opp.POS_ID_FLOAT_WINDOW) {
            return "悬浮窗运营位(ID:21)";
        } else {
            return "未知运营位(ID:" + positionId + ")";
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two slots with the same id compare equal regardless of subclass or content.
        return o instanceof OppPosition && ((OppPosition) o).positionId == positionId;
    }

    /**
     * 监听运营位的事件
     */
    public interface Listener {

        /**
         * 展示
         */
        void onShown(OppPosition position, OppContent content);

        /**
         * 点击
         */
        void onClicked(OppPosition position, OppContent content);

        /**
         * 关闭
         */
        void onDismissed(OppPosition position, OppContent content);
    }

}
