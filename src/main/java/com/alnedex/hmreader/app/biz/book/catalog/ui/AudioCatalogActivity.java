package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogPageFragment;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 听书目录页：列出音频章节，点选一章后从该章开始听
 */
public class AudioCatalogActivity extends HMBaseActivity implements CatalogPageFragment.PageSelectListener {

    /**
     * 播放状态变化时刷新目录中的播放标记
     */
    public interface PlayStateListener {
        void onPlayStateChanged(int state);
    }

    private IBook book;

    public static void start(HMBaseActivity activity, IBook book, Bundle logBundle) {
        Intent intent = new Intent(activity, AudioCatalogActivity.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra("book", book);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_catalog);
        book = (IBook) getIntent().getSerializableExtra("book");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.catalog_fragment, AudioCatalogFragment.newInstance(getIntent(), this))
                .commit();
    }

    @Override
    public void onPageSelected(int groupId, int itemId) {
        BookReadListenActivity.listenBook(this, book, groupId, itemId, "from_catalog", getLogBundle());
        finish();
    }
}
