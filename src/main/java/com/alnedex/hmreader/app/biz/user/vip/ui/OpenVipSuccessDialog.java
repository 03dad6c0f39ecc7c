/*
 * Builds a one-shot confirmation dialog shown after a VIP purchase. The constructor inflates the
 * layout right away and fills it from the order: the VIP length in day or month wording and, when
 * the order carries a positive gift amount, a gift row with its unit. Tapping anywhere on the root
 * view closes the dialog. A null order or null VIP item only logs an error and leaves the layout
 * as inflated.
 */
package com.alnedex.hmreader.app.biz.user.vip.ui;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.user.domain.OpenVIPOrder;

public class OpenVipSuccessDialog extends VolumeKeyDialog {

    /**
     * Content is built here in the constructor, so the dialog is filled in before show() is ever
     * called.
     */
    public OpenVipSuccessDialog(Activity act, OpenVIPOrder order) {
        super(act, R.style.dialog);
        fillOrderInfo(act, order);
    }

    private void fillOrderInfo(Activity act, OpenVIPOrder order) {
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.open_vip_success_dialog);

        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (order != null && order.vip != null) {
            TextView unitTipsTv = (TextView) findViewById(R.id.unit_tips_tv);
            // Any unit other than the day constant falls through to the month wording, with cycle
            // as the count, so cycle 3 with a month unit reads as three months.
            if (order.vip.unit == OpenVIPOrder.VIPItem.UNIT_DAY) {//day
                unitTipsTv.setText(Html.fromHtml(act.getString(R.string.open_vip_success_day_tips, order.vip.cycle)));
            } else {//month
                unitTipsTv.setText(Html.fromHtml(act.getString(R.string.open_vip_success_month_tips, order.vip.cycle)));
            }

            View dottedLine = findViewById(R.id.dotted_line);
            LinearLayout giftAmountLayout = (LinearLayout) findViewById(R.id.gift_amount_layout);
            TextView giftAmountTv = (TextView) findViewById(R.id.gift_amount_tv);

            // A zero or negative gift amount hides both the gift row and the dotted separator
            // above it.
            if (order.vip.giftAmount > 0) {
                dottedLine.setVisibility(View.VISIBLE);
                giftAmountLayout.setVisibility(View.VISIBLE);
                giftAmountTv.setText(String.valueOf(order.vip.giftAmount));

                TextView giftAmountUnitTv = (TextView) findViewById(R.id.gift_amount_unit_tv);
                // A gift type outside these three leaves the unit text as the layout defines it.
                if (order.vip.giftType == OpenVIPOrder.VIPItem.GIFT_TYPE_MONEY) {
                    giftAmountUnitTv.setText(R.string.pay_currency_name);
                } else if (order.vip.giftType == OpenVIPOrder.VIPItem.GIFT_TYPE_COUPON) {
                    giftAmountUnitTv.setText(R.string.coupon);
                } else if (order.vip.giftType == OpenVIPOrder.VIPItem.GIFT_TYPE_VIP) {
                    giftAmountUnitTv.setText(R.string.gift_vip);
                }
            } else {
                dottedLine.setVisibility(View.GONE);
                giftAmountLayout.setVisibility(View.GONE);
            }
        } else {
            Logging.e("devuser", "open vip order is null or open vip order item is null");
        }
    }

}
