package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.os.Bundle;

import com.alnedex.hmreader.R;

/**
 * The launched form of AudioCatalogActivity: sets the layout and then builds the page.
 */
public final class AudioCatalogActivity_ extends AudioCatalogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_catalog);
        initViews();
    }
}
