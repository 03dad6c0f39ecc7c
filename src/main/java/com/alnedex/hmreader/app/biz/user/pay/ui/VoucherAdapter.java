/*
 * Binds one voucher row: it parses the available and total amounts to pick a full-amount or
 * partial-balance display, formats the validity dates, then picks background and badge from
 * typeVoucher. A scope link that opens the voucher book screen is added when skipType allows it.
 * The type step runs after the amount step and overrides part of it for type 3, so the two blocks
 * must stay in this order. Rows come from the list the fragment passes in or swaps in through
 * updateData.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.biz.user.domain.VoucherInfo;
import com.alnedex.hmreader.app.biz.user.voucher.VoucherBookActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 红包优惠券
 */
public class VoucherAdapter extends HolderAdapter<VoucherInfo> {

    /**
     * Kept so the scope link's click listener has a context to start VoucherBookActivity with.
     */
    private Context context;

    public VoucherAdapter(Context context, List<VoucherInfo> data, int resource) {
        super(context, data, resource);
        this.items = data;
        this.context = context;
    }

    /**
     * Only replaces the list reference; the caller must call notifyDataSetChanged afterwards, as
     * VoucherFragment.refreshAdapter does.
     */
    public void updateData(List<VoucherInfo> items) {
        this.items = items;
    }

    @Override
    public void bindView(ViewHolder viewHolder, VoucherInfo objItem, int position) {
        LinearLayout layout = viewHolder.findView(R.id.voucher_layout);
        RelativeLayout leftLayout = viewHolder.findView(R.id.left_layout);
        RelativeLayout amountCombin = viewHolder.findView(R.id.voucher_amount_combin);
        RelativeLayout surplusCombin = viewHolder.findView(R.id.surplus_combin);
        TextView detailView = (TextView) layout.findViewById(R.id.voucher_detail);
        TextView totalView = (TextView) layout.findViewById(R.id.voucher_total);
        TextView nowView = (TextView) layout.findViewById(R.id.voucher_now);
        TextView timeView = (TextView) layout.findViewById(R.id.voucher_time);
        ImageView expireView = (ImageView) layout.findViewById(R.id.about_to_expire);
        TextView detailAmountView = (TextView) layout.findViewById(R.id.voucher_detail_amount);
        TextView surplusTextView = (TextView) layout.findViewById(R.id.surplus_text);
        TextView surplusUnitView = (TextView) layout.findViewById(R.id.surplus_unit);
        TextView scopeView = (TextView) layout.findViewById(R.id.tv_use_scope);


        // Both amounts go through parseBigDecimal with a null default; if either comes back null,
        // the whole amount block is skipped.
        BigDecimal avlcontent = NumberUtils.parseBigDecimal("" + objItem.avlBookToken, null);
        BigDecimal conent = NumberUtils.parseBigDecimal(objItem.content, null);

        if (avlcontent != null && conent != null) {
            // Partial balance: for available 5 and total 10, the total and currency label are
            // dimmed to 0.25 alpha and the remaining 5 is shown in the surplus group.
            if (avlcontent.compareTo(BigDecimal.ZERO) > 0 && avlcontent.compareTo(conent) < 0) {
                totalView.setText(conent + "");
                detailAmountView.setText(R.string.pay_currency_name);
                detailAmountView.setAlpha(0.25f);
                totalView.setAlpha(0.25f);
                amountCombin.setVisibility(View.VISIBLE);
                surplusTextView.setText(R.string.residue_voucher);
                surplusUnitView.setText(R.string.pay_currency_name);
                nowView.setText(avlcontent + "");
                surplusCombin.setVisibility(View.VISIBLE);
            } else if (avlcontent.compareTo(conent) == 0 || avlcontent.compareTo(BigDecimal.ZERO) == 0) {
                totalView.setText("" + conent);
                detailAmountView.setText(R.string.pay_currency_name);
                detailAmountView.setAlpha(1f);
                totalView.setAlpha(1f);
                amountCombin.setVisibility(View.VISIBLE);
                surplusCombin.setVisibility(View.GONE);
            }
        }

        if (!StringUtils.isBlank(objItem.source)) {
            detailView.setText(objItem.source);
        }

        // Both times are passed to Date(long) as epoch milliseconds and printed as
        // "yyyy.MM.dd-yyyy.MM.dd" in the default time zone; if either is null the time text is not
        // set.
        if (objItem.beginTime != null && objItem.endTime != null) {
            Date startDate = new Date(objItem.beginTime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            Date endDate = new Date(objItem.endTime);
            String start = format.format(startDate);
            String end = format.format(endDate);
            timeView.setText(start + "-" + end);
        }

        // Type 1 uses the normal background, and its badge shows only when expireFlag is 1. Types
        // 2 and 3 use the used background, each with its own badge. Any other value changes
        // neither background nor badge.
        if (objItem.typeVoucher == 1) {
            leftLayout.setBackgroundResource(R.drawable.voucher_background);
            if (objItem.expireFlag == 1) {
                expireView.setVisibility(View.VISIBLE);
                expireView.setImageResource(R.drawable.about_to_expire);
            } else {
                expireView.setVisibility(View.GONE);
            }
        } else if (objItem.typeVoucher == 2) {
            leftLayout.setBackgroundResource(R.drawable.voucher_background_used);
            expireView.setVisibility(View.VISIBLE);
            expireView.setImageResource(R.drawable.voucher_consumed);
        } else if (objItem.typeVoucher == 3) {
            leftLayout.setBackgroundResource(R.drawable.voucher_background_used);
            expireView.setVisibility(View.VISIBLE);
            // Type 3 resets alpha and hides the surplus group, undoing a partial-balance display
            // set above.
            detailAmountView.setAlpha(1f);
            totalView.setAlpha(1f);
            surplusCombin.setVisibility(View.GONE);
            expireView.setImageResource(R.drawable.voucher_out_of_data);
        }

        // Only the enabled skip type gets a trailing ">" and a click handler; every other value
        // shows the plain scope text and marks it not clickable.
        if (objItem.skipType == VoucherInfo.ENABLE_SKIP) {
            scopeView.setText(objItem.scope + ">");
            scopeView.setClickable(true);
            scopeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoucherBookActivity.start(context);
                }
            });
        } else {
            scopeView.setText(objItem.scope);
            scopeView.setClickable(false);
        }

    }


}
