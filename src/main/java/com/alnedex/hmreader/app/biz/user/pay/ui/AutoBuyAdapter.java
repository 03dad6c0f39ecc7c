/*
 * Binds each auto-buy entry into auto_buy_list_item, showing only its book name; HolderAdapter
 * calls bindView for each row.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Context;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;

import java.util.List;

/**
 * 自动购买的书籍列表
 */
public class AutoBuyAdapter extends HolderAdapter<AutoBuyInfo> {

    public AutoBuyAdapter(Context context, List<AutoBuyInfo> data) {
        super(context, data, R.layout.auto_buy_list_item);
    }

    @Override
    public void bindView(ViewHolder holder, AutoBuyInfo data, int index) {
        holder.setText(R.id.book_name, data.getBookName());
    }
}
