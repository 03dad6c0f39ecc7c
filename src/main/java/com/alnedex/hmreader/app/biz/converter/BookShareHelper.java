/*
 * Builds the share payload for a book. The title, cover image, author and source id come from the
 * book, the text is a fixed promotional line, and the link joins the configured share base URL
 * with book, user and channel query parameters.
 */
package com.alnedex.hmreader.app.biz.converter;

import android.content.Context;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;

/**
 * 构建书籍分享内容
 */
public class BookShareHelper {

    public static final ShareContent buildBookShare(Context context, IBook book){
        ShareContent shareContent = new ShareContent();
        shareContent.setSource(book.getBookId());
        shareContent.setTitle(book.getName());
        shareContent.setText("明星主播为我朗读，快来围观");
        shareContent.setImageUrl(ImageUrlUtils.getCoverUrl(0, 0, book));
        shareContent.setType(1);
        shareContent.setSite(book.getAuthor());
        // The link is the configured base followed by a query string. The bookId value is read
        // back from the source set above, so it is the same id stored as the content's source. The
        // osType, v and appId values are fixed literals.
        String url = AppConfigHelper.getConfigInfo().getShareBookUrl() + "?bookId=";
        shareContent.setUrl(url + shareContent.getSource()
                + "&userId=" + ModuleRegistry.getUserModule().getUserId()
                + "&channelId=" + IflyHelper.getChannelId(context)
                + "&osType=2" + "&v=14" + "&appId=43");
        return shareContent;
    }
}
