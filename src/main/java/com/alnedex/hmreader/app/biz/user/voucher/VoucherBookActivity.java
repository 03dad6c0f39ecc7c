/*
 * Shows the books that accept vouchers as a web page inside a BrowserFragment. The page address
 * comes from AppConfigHelper, resolved from a relative path.
 */
package com.alnedex.hmreader.app.biz.user.voucher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

/**
 * 代金券可用的书籍，网页展示。
 */
public class VoucherBookActivity extends HMBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, VoucherBookActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_book);
        String title = getString(R.string.voucher_books);
        setTitle(title);
        // The address is resolved from a relative page path rather than stored as a full address.
        String url = AppConfigHelper.resolvePageUrl("pages/sub/gift/voucher_books.html");
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // it, and adding another would stack two browsers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, BrowserFragment.newInstance(title, url, getLogBundle())).commit();
        }
    }
}
