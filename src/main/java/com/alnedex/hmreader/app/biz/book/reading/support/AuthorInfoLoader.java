/*
 * Fetches an author through AuthorApi and relays each callback stage to an AuthorInfoView: start,
 * success with the Author, failure with the exception, and finish. Every relay first checks that
 * the view is not null.
 */
package com.alnedex.hmreader.app.biz.book.reading.support;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.domain.Author;
import com.alnedex.hmreader.app.biz.book.reading.data.remote.AuthorApi;
import com.alnedex.hmreader.app.biz.book.reading.view.AuthorInfoView;

public class AuthorInfoLoader {

    private AuthorApi authorService;

    private AuthorInfoView authorView;

    public AuthorInfoLoader(AuthorInfoView authorView) {
        this.authorView =  authorView;
        authorService = new AuthorApi();
    }

    public void loadAuthorInfo(String authorId) {
        authorService.loadAuthor(authorId, new ActionCallback() {
            @Override
            public void onResponse(Object response) {
                // The response is cast without a check, so a response that is not an Author throws
                // ClassCastException inside the callback.
                notifyAuthorLoaded((Author)response);
            }

            // A plain helper on the anonymous callback, called only from onResponse.
            public void notifyAuthorLoaded(Author author) {
                if (authorView != null) {
                    authorView.onLoadAuthorInfoSuccess(author);
                }
            }

            @Override
            public void onStart() {
                if (authorView != null) {
                    authorView.onLoadAuthorInfoStart();
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                if (authorView != null) {
                    authorView.onLoadAuthorInfoFailed(exception);
                }
            }

            @Override
            public void onFinish() {
                if (authorView != null) {
                    authorView.onLoadAuthorInfoEnd();
                }
            }
        });
    }


}
