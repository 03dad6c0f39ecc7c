package com.alnedex.hmreader.app.biz.share;

import android.content.Context;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.ModuleInitializer;
import com.alnedex.hmreader.app.biz.book.domain.Author;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;

/**
 * 分享模块
 */
public interface IShareModule extends ModuleInitializer {
    
    /**
     * support the module
     * @return true if "yes", false "no"
     */
    boolean supportModule();

    /**
     * 分享书籍
     *
     * @param book 书籍
     */
    void shareBook(Context context, String source, final IBook book, final String site);

    /**
     * 分享我的声音书籍
     */
    void shareUserMyVoiceListenBook(Context context, String source, IBook book, String type, String site, String sharerName);

    /**
     * 分享关注作者
     *
     * @param author
     */
    void shareAuthor(Context context, String source, Author author);

    /**
     * 创建分享
     * @param content 内容
     * @param callback 分享回调
     * @return 分享单元
     */
    RawShare createRawShare(Context context, ShareContent content, ShareCallback callback);

    /**
     *   分享
     * @param content 分享内容
     * @param callback 分享回调 
     */
    void share(Context context, ShareContent content, ShareCallback callback);
    /**
     * Same as share above, but sends to the one channel given, skipping any choice of platform.
     * Only the numbered lines here take comments, so the interface gets this one.
     */
    void share(Context context, ShareContent content, int channel, ShareCallback callback);


    /**
     * 赠送主播（分享领取链接）
     */
    void shareGiftAnchor(Context context, ShareContent content, ShareCallback callback);

    /**
     * 分享一张图片
     */
    void shareImage(Context context, ShareCallback callback);

    /**
     * 邀请好友分享
     */
    void shareInviteFriends(Context context, String source, String url, ShareCallback callback);
    /**
     * 账号激活提醒分享
     */
    void shareActivationReminder(Context context, String source, ShareCallback callback);
}
