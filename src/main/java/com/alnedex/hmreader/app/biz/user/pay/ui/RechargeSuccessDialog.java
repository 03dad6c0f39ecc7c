/*
 * Shows a dialog after a successful recharge with the number of tokens bought. When the order
 * includes a gift, it also shows either a bonus token amount or a coupon with its expiry date.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.user.domain.RechargeAmount;
import com.alnedex.hmreader.app.biz.user.domain.RechargeOrder2;

public class RechargeSuccessDialog extends VolumeKeyDialog {

    public RechargeSuccessDialog(Activity context, RechargeOrder2 rechargeOrder) {
        super(context, R.style.dialog);
        bindOrder(rechargeOrder);
    }

    private void bindOrder(RechargeOrder2 order){
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recharge_success);
        //礼包
        ViewGroup giftLayout = (ViewGroup) findViewById(R.id.gift_layout);
        ViewGroup giftMoneyLayout = (ViewGroup)findViewById(R.id.gift_money_layout);
        ViewGroup giftCouponLayout = (ViewGroup)findViewById(R.id.gift_coupon_layout);
        TextView moneyText = (TextView) findViewById(R.id.money);
        TextView giftMoneyText = (TextView) findViewById(R.id.gift_money);
        TextView giftCouponText = (TextView)findViewById(R.id.gift_coupon);
        TextView expiryDateText = (TextView)findViewById(R.id.expiry_date);

        moneyText.setText(getContext().getString(R.string.recharge_success_tip,order.amount.bookToken));
        // A gift amount of zero hides the whole gift section, whatever the gift type.
        if(order.amount.giveBookToken == 0){
            giftLayout.setVisibility(View.GONE);
        }else{
            giftLayout.setVisibility(View.VISIBLE);
            // A money gift hides the coupon row and shows the amount; a coupon gift hides the
            // money row and shows the amount with its expiry date. Either way, only one gift row
            // stays visible.
            if(order.amount.giftType == RechargeAmount.GIFT_TYPE_MONEY){
                giftCouponLayout.setVisibility(View.GONE);
                giftMoneyText.setText(String.valueOf(order.amount.giveBookToken));
            }else if(order.amount.giftType == RechargeAmount.GIFT_TYPE_COUPON){
                giftMoneyLayout.setVisibility(View.GONE);
                giftCouponText.setText(String.valueOf(order.amount.giveBookToken));
                expiryDateText.setText(getContext().getString(R.string.expiry_date, order.amount.giftExpiryDate));
            }else{
                //未知的礼包类型
                giftLayout.setVisibility(View.GONE);
            }
        }

    }

}
