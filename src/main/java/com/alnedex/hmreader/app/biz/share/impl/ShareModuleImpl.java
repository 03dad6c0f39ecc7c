/*
 * Builds share content for books, authors, invitations, activation reminders and a configured
 * promotional image, then opens a share dialog for it. Each method fills a ShareContent builder
 * with a numeric type, and sometimes a mode, then creates ShareDialog or GiftAnchorShareDialog. It
 * hides some targets and shows the dialog at once. Book and author links are a configured prefix
 * plus query parameters from buildShareLinkUrl. createRawShare skips the dialog and returns a
 * RawShareImpl, so the caller triggers platforms directly.
 */
package com.alnedex.hmreader.app.biz.share.impl;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.Author;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.share.RawShare;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.dialog.GiftAnchorShareDialog;
import com.alnedex.hmreader.app.biz.share.dialog.ShareDialog;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;

@Keep
public class ShareModuleImpl implements IShareModule {

    @Override
    public void init(Application application) {
        // Only logs the class loader of this module; no state is set up here.
        Log.d("ShareModuleImpl", "classloader: " + CommonUtils.getObjectClassLoader(this));
    }

    @Override
    public boolean supportModule() {
        return true;
    }

    @Override
    public void shareBook(Context context, String userId, IBook book, String sharerName) {
        // With a null book nothing is shown.
        if (book != null) {
            // The prefix ends in ?bookId=, so buildShareLinkUrl only has to add the id and the
            // fixed parameters after it.
            String sharePrefix = AppConfigHelper.getConfigInfo().getShareBookUrl() + "?bookId=";
            String url = buildShareLinkUrl(context, userId, sharePrefix, book.getBookId());

            // The sharerName argument goes to setImageUrl and the book's author to setSite; the
            // caption text is fixed.
            ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder()
                    .setSource(book.getBookId()).setTitle(book.getName()).setText("明星主播为我朗读，快来围观").setImageUrl(sharerName).setType(1).setSite(book.getAuthor()).setUrl(url);
            new ShareDialog(context, builder.build()).show();
        }
    }

    @Override
    public void shareUserMyVoiceListenBook(Context context, String listenAuthorName, IBook book, String userId, String userName, String bookSharer) {
        // book must not be null. The link comes from AppConfigHelper.buildShareBookUrl instead of
        // buildShareLinkUrl, and userName is also set as the sharer name.
        String url = AppConfigHelper.buildShareBookUrl(context,book.getBookId(),listenAuthorName,userId,userName);

        ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder()
                .setSource(book.getBookId()).setTitle(book.getName()).setText("这本书不错，我觉得你会喜欢，快来听听").setImageUrl(bookSharer).setSharerName(userName).setType(6).setSite(book.getAuthor()).setUrl(url);
        new ShareDialog(context, builder.build()).show();
    }

    @Override
    public void shareAuthor(Context context, String userId, Author author) {
        // author must not be null; the link is built as in shareBook but with ?authorId=.
        String sharePrefix = AppConfigHelper.getConfigInfo().getShareAuthorUrl() + "?authorId=";
        String url = buildShareLinkUrl(context, userId, sharePrefix, author.getAuthorId());

        // setImageUrl is called twice, first with the author id, then with the icon URL resolved
        // against the OSS base; which value is kept depends on the builder.
        ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder()
                .setImageUrl(author.getAuthorId())
                .setTitle(author.getName())
                .setText(author.getSummary())
                .setImageUrl(author.absoluteIconUrl(AppConfigHelper.getOssUrl()))
                .setType(3)
                .setUrl(url);
        new ShareDialog(context, builder.build()).show();
    }

    @Override
    public RawShare createRawShare(Context context, ShareContent content, ShareCallback callback) {
        // The caller gets a RawShareImpl with its own PlatformSharer and picks the platform by
        // calling its methods.
        return new RawShareImpl(context, content, callback);
    }

    @Override
    public void share(Context context, ShareContent shareContent, ShareCallback callback) {
        new ShareDialog(context, shareContent, callback).show();
    }

    /**
     * flags is ignored; this overload always hides the copy-link option.
     */
    @Override
    public void share(Context context, ShareContent shareContent, int flags, ShareCallback callback) {
        ShareDialog dialog = new ShareDialog(context, shareContent, callback);
        dialog.hideCopyLink();
        dialog.show();
    }

    @Override
    public void shareImage(Context context, ShareCallback callback) {
        String imageUrl = AppConfigHelper.getLsPicUrl();
        String shareUrl = AppConfigHelper.getLsActivityUrl();
        ShareContent content = new ShareContent.ShareContentBuilder().setImageUrl(imageUrl).setUrl(shareUrl).setMode(2).setType(5).build();
        ShareDialog dialog = new ShareDialog(context, content, callback);
        dialog.hideCopyLink();
        dialog.show();
    }

    @Override
    public void shareGiftAnchor(Context context, ShareContent shareContent, ShareCallback callback) {
        // The gift-anchor dialog hides its link layout rather than a copy-link option.
        GiftAnchorShareDialog dialog = new GiftAnchorShareDialog(context,shareContent,callback);
        dialog.hideLinkLayout();
        dialog.show();
    }

    @Override
    public void shareInviteFriends(Context context, String shareUrl, String targetUrl, ShareCallback callback) {
        // targetUrl is used as the image and shareUrl as the link.
        ShareContent content = new ShareContent.ShareContentBuilder()
                .setTitle("送你一张会员特权卡，万本图书免费看、免费听")
                .setText("快来和我一起读书吧")
                .setType(7)
                .setMode(2)
                .setImageUrl(targetUrl)
                .setUrl(shareUrl)
                .build();
        ShareDialog dialog = new ShareDialog(context, content, callback);
        dialog.hideCopyLink();
        dialog.show();
    }

    @Override
    public void shareActivationReminder(Context context, String shareUrl, ShareCallback callback) {
        ShareContent content = new ShareContent.ShareContentBuilder()
                .setTitle("送你一张会员特权卡，免费看小说，要快点激活哦")
                .setText("快来和我一起读书吧")
                .setType(8)
                .setMode(2)
                .setUrl(shareUrl)
                .build();
        // Hides QQ, QZone, WeChat Moments and Sina Weibo as well as copy link, more than
        // shareInviteFriends, which hides only copy link.
        ShareDialog dialog = new ShareDialog(context, content, callback);
        dialog.hideCopyLink();
        dialog.hideQqLayout();
        dialog.hideQzoneLayout();
        dialog.hideWechatMomentsLayout();
        dialog.hideSinaLayout();
        dialog.show();
    }

    /**
     * Values are appended as they are, and a null userId appears as the text null. Example: prefix
     * P?bookId=, id 7, user 9 and channel C give
     * P?bookId=7&userId=9&channelId=C&osType=2&v=14&appId=43.
     */
    private static String buildShareLinkUrl(Context context, String userId, String appendUrl, String paramValue) {
        StringBuilder shareUrl = new StringBuilder();
        return shareUrl.append(appendUrl).append(paramValue)
                .append("&userId=").append(userId).append("&channelId=")
                .append(IflyHelper.getChannelId(context))
                .append("&osType=2&v=14&appId=43")
                .toString();
    }

}
