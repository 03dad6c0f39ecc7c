/*
 * An IShareModule that performs no sharing: supportModule reports false, each share method returns
 * without touching its arguments, and createRawShare hands back a NoneRawShare. No ShareCallback
 * passed in is ever invoked, so a caller that waits on the callback for a result will not hear
 * back; checking supportModule first avoids that wait.
 */
package com.alnedex.hmreader.app.biz.share;

import android.app.Application;
import android.content.Context;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.Author;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;

/**
 * 
 * ClassName: NoneShareImpl <br/>
  */
public class NoneShareImpl implements IShareModule {
    @Override
    public void init(Application app) {

    }

    @Override
    public boolean supportModule() {
        // False tells callers the share feature is absent, matching the empty bodies of the other
        // methods.
        return false;
    }

    @Override
    public void shareBook(Context context, String source, IBook book, String tag) {

    }

    @Override
    public void shareUserMyVoiceListenBook(Context context, String source, IBook book, String type, String site, String sharerName) {

    }

    @Override
    public void shareAuthor(Context context, String source, Author author) {

    }

    @Override
    public RawShare createRawShare(Context context, ShareContent content, ShareCallback callback) {
        // A fresh object is returned instead of null, so callers can call the RawShare methods
        // without a null check.
        return new NoneRawShare();
    }

    @Override
    public void share(Context context, ShareContent content, ShareCallback callback) {

    }

    @Override
    public void share(Context context, ShareContent content, int channel, ShareCallback callback) {

    }

    @Override
    public void shareGiftAnchor(Context context, ShareContent content, ShareCallback callback) {

    }

    @Override
    public void shareImage(Context context, ShareCallback callback) {

    }

    @Override
    public void shareInviteFriends(Context context, String source, String url, ShareCallback callback) {

    }

    @Override
    public void shareActivationReminder(Context context, String source, ShareCallback callback) {

    }
}
