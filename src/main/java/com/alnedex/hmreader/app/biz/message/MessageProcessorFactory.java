/*
 * Maps a message's scene number to a new BaseMessageHandler subclass, so every call returns a
 * fresh handler object. Scenes 0 to 4, 6 to 8 and 10 to 13 each get their own handler. Any other
 * scene, including 5 and 9, falls to MainMessageHandler. The result is never null, but the message
 * must be non-null because its scene is read directly.
 */
package com.alnedex.hmreader.app.biz.message;

import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.message.impl.AnchorStoreMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.BaseMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.BookMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.ChapterMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.MainMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.MessageCenterHandler;
import com.alnedex.hmreader.app.biz.message.impl.MyVoiceMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.OppActMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.PersonalVoiceMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.VipMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.VoiceManageMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.VoucherMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.WebPageFallbackMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.WebPageMessageHandler;

/**
 * Desc: 消息处理器工厂
 * <p>
 */

public class MessageProcessorFactory {

    /**
     * 创建消息处理器
     */
    public static BaseMessageHandler createProcessor(Message message) {
        // This null is always overwritten, since the switch has a default branch.
        BaseMessageHandler processor = null;
        // Example: scene 6 yields OppActMessageHandler, while scene 9 matches no case and gets
        // MainMessageHandler. A handler for a new scene also needs that scene in
        // SceneMessageFilter's allowed list, or that filter rejects such messages.
        switch (message.scene) {
            case 0:
                processor = new ChapterMessageHandler();
                break;
            case 1:
                processor = new VipMessageHandler();
                break;
            case 2:
                processor = new VoucherMessageHandler();
                break;
            case 3:
                processor = new WebPageFallbackMessageHandler();
                break;
            case 4:
                processor = new WebPageMessageHandler();
                break;
            case 6:
                processor = new OppActMessageHandler();
                break;
            case 7:
                processor = new PersonalVoiceMessageHandler();
                break;
            case 8:
                processor = new VoiceManageMessageHandler();
                break;
            case 10:
                processor = new AnchorStoreMessageHandler();
                break;
            case 11:
                processor = new MyVoiceMessageHandler();
                break;
            case 12:
                processor = new MessageCenterHandler();
                break;
            case 13:
                processor = new BookMessageHandler();
                break;
            // The default branch also serves scene 5, which SceneMessageFilter allows but no case
            // here names.
            default:
                processor = new MainMessageHandler();
                break;
        }
        return processor;
    }
}
