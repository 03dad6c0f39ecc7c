/*
 * Its class object is the lock BookBuyStatusStore takes when opening preferences.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache;

import android.content.SharedPreferences;

public class BuyStatusPrefsHolder {

    private static SharedPreferences buyStatusPrefs = null;
}
