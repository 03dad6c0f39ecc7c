/*
 * Shows a recommended-book list in an activity that slides in from the bottom. The start methods
 * put optional log extras and an anchor result into the Intent. onCreate reads the anchor back and
 * hands it to a new BookListFragment, and finish slides the screen out downward.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;

public class RecommendListenBookActivity extends HMBaseActivity {


    public static void startRecommendForListen(Context context, Bundle logBundle) {
        startRecommendForListen(context, null, logBundle);
    }


    public static void startRecommendForListen(Context context, VirtualResult anchorInfo, Bundle logBundle) {
        Intent intent = new Intent(context, RecommendListenBookActivity.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        // Uses the same "anchor" key that onCreate reads. Without an anchor the extra is absent,
        // and the fragment gets null.
        if (anchorInfo != null) {
            intent.putExtra("anchor", anchorInfo);
        }
        context.startActivity(intent);

        // The transition override needs an Activity. From another Context the default animation is
        // used.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.enter_from_bottom_anim, R.anim.activity_none);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_listen);
        VirtualResult as;
        // Any failure to read or cast the extra counts as no anchor, so
        // BookListFragment.newInstance still runs with null.
        try {
            as = (VirtualResult) getIntent().getSerializableExtra("anchor");
        } catch (Throwable t) {
            as = null;
        }
        BookListFragment bookListFragment = BookListFragment.newInstance(as);
        getSupportFragmentManager().beginTransaction().add(R.id.recommend_listen_book_fragment,
                bookListFragment).commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit animation replaces the default one for this close.
        overridePendingTransition(R.anim.activity_none, R.anim.exit_to_bottom_anim);
    }
}
