/*
 * Hosts a ReceiveListFragment for one voice, identified by a batch id carried in the launch
 * intent. Both manage overloads put the id under the same extra key that onCreate reads. onCreate
 * then passes the id on to the fragment; the activity itself only adds an options menu.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

/**
 * 声音管理页面
 * */
public class MyVoiceManageActivity extends HMBaseActivity {

    /**
     * voice must be non-null because its batchId is read. Unlike the String overload, this one
     * sets no NEW_TASK flag for non-Activity contexts.
     */
    public static final void manage(Context context, HMUserVoice voice, Bundle extraPageBundle) {
        Intent intent = new Intent(context, MyVoiceManageActivity.class);
        // Bundle extras go in first, so a batch id key inside the bundle is overwritten by the id
        // put next.
        if (extraPageBundle != null) {
            intent.putExtras(extraPageBundle);
        }
        intent.putExtra("key.user.voice.batch.id", voice.batchId);
        context.startActivity(intent);
    }

    public static final void manage(Context context, String voiceBatchId, Bundle extraPageBundle) {
        Intent intent = new Intent(context, MyVoiceManageActivity.class);
        if (extraPageBundle != null) {
            intent.putExtras(extraPageBundle);
        }
        intent.putExtra("key.user.voice.batch.id", voiceBatchId);
        // Contexts that are not activities, such as a service or the application, need
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_receive_list);
        // This is null when the activity was started without the extra; the value is handed to the
        // fragment unchanged.
        String voiceBatchId = getIntent().getStringExtra("key.user.voice.batch.id");
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, ReceiveListFragment.newInstance(voiceBatchId));
            // A fragment is added only on first creation; after recreation the restored one is kept.
            // This commit does not throw if the state has already been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_myvoice, menu);
        // The menu is inflated here, and the return value is left to the base class.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
