package com.alnedex.hmreader.app.biz.book.catalog.ui;

/**
 * The launched form of AudioCatalogActivity, under the name that the reading statistics know.
 */
public final class AudioCatalogActivity_ extends AudioCatalogActivity {
}
