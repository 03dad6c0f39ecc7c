/*
 * Binds consume records into list rows through the shared holder adapter, using the row layout
 * passed to its superclass.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Context;
import android.view.View;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.biz.user.domain.ConsumeInfo;

import java.util.List;

public class ConsumeRecordAdapter extends HolderAdapter<ConsumeInfo> {

    public ConsumeRecordAdapter(Context context, List<ConsumeInfo> data) {
        super(context, data, R.layout.activity_consume_list_item);
    }

    @Override
    public void bindView(ViewHolder holder, ConsumeInfo data, int index) {
        // A present record shows its charge detail, or a fallback string when that is empty, plus
        // the token amount and creation time. A null record gets a dash in each field.
        if (data != null) {
            if (!StringUtils.isEmpty(data.chargeDetail)) {
                holder.setText(R.id.chargeDetail, data.chargeDetail);
            } else {
                holder.setTextResource(R.id.chargeDetail, R.string.consume_type_empty);
            }
            holder.setText(R.id.payNumber, data.bookToken);
            holder.setText(R.id.payTime, data.createTime);
            // The gift line is shown only when its text has non-whitespace content and is hidden
            // otherwise, so a recycled row does not keep an earlier record's gift text visible.
            if(StringUtils.isNotBlank(data.giftChargeDetail)){
                holder.setVisibility(R.id.gift_charge_detail,View.VISIBLE);
                holder.setText(R.id.gift_charge_detail,data.giftChargeDetail);
            }else{
                holder.setVisibility(R.id.gift_charge_detail,View.GONE);
            }
        } else {
            holder.setText(R.id.chargeDetail, "-");
            holder.setText(R.id.payNumber, "-");
            holder.setText(R.id.payTime, "-");
            holder.setText(R.id.gift_charge_detail, "-");
        }
    }
}
