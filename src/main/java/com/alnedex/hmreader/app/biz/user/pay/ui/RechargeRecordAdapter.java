/*
 * Binds recharge records into list rows through the shared holder adapter.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Context;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.biz.user.domain.RechargeInfo;

import java.util.List;

public class RechargeRecordAdapter extends HolderAdapter<RechargeInfo> {

    public RechargeRecordAdapter(Context context, List<RechargeInfo> data) {
        super(context, data, R.layout.activity_recharge_list_item);
    }

    @Override
    public void bindView(ViewHolder holder, RechargeInfo data, int index) {
        if (data != null) {
            // An empty channel name falls back to a string resource; the token amount and time are
            // shown as given.
            if (!StringUtils.isEmpty(data.payChannelName)) {
                holder.setText(R.id.payChannelName, data.payChannelName);
            } else {
                holder.setTextResource(R.id.payChannelName, R.string.recharge_type_empty);
            }
            holder.setText(R.id.payNumber, data.bookToken);
            holder.setText(R.id.payTime, data.createTime);
            // A blank expiry is written as an empty string rather than left untouched, so a
            // recycled row does not show an earlier record's expiry.
            if(StringUtils.isNotBlank(data.expiry)) {
                holder.setText(R.id.expiry_tv, data.expiry);
            }else{
                holder.setText(R.id.expiry_tv, "");
            }
        } else {
            holder.setText(R.id.payChannelName, "-");
            holder.setText(R.id.payNumber, "-");
            holder.setText(R.id.payTime, "-");
            holder.setText(R.id.expiry_tv, "-");
        }
    }
}
