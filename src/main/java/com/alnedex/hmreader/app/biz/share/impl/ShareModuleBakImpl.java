/*
 * Share module that shows share dialogs directly in the given context, with no setup step. init
 * does nothing, so no call order is needed before sharing, and supportModule always reports true.
 */
package com.alnedex.hmreader.app.biz.share.impl;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.Author;
import com.alnedex.hmreader.app.biz.share.RawShare;
import com.alnedex.hmreader.app.biz.share.ShareModule;
import com.alnedex.hmreader.app.biz.share.model.ShareRequest;
import com.alnedex.hmreader.app.biz.share.dialog.ShareAuthorDialog;
import com.alnedex.hmreader.app.biz.share.dialog.ShareBookDialog;

/**
 * @deprecated 备用的分享实现
 */
@Keep
@Deprecated
public class ShareModuleBakImpl implements ShareModule {

    @Override
    public void init(Application application) {

    }

    @Override
    public boolean supportModule() {
        return true;
    }

    @Override
    public void shareAuthor(Context context, String module, Author author) {
        // The module argument is ignored here and in shareBook; only the context and the author or
        // book reach the dialog.
        ShareAuthorDialog shareAuthorDialog = new ShareAuthorDialog(context, author);
        shareAuthorDialog.show();
    }

    @Override
    public void shareBook(Context context, String module, IBook book) {
        ShareBookDialog shareBookDialog = new ShareBookDialog(context, book);
        shareBookDialog.show();
    }

    @Override
    public RawShare createRawShare(Context context, ShareRequest shareRequest) {
        // Each call returns a new RawShareImpl built from the context and the request.
        return new RawShareImpl(context, shareRequest);
    }
}
