/*
 * Snapshot of a user's VIP and price data for one book, with checks for VIP book type, a free
 * promotion and VIP user status.
 */
package com.alnedex.hmreader.app.biz.user.bean;

import android.support.annotation.Keep;

import com.iflytek.lab.util.NumberUtils;

import java.io.Serializable;

@Keep
public class UserBookInfoSnapshot implements Serializable {

  public String userId;
  public String bookId;
  public int vipUserType;
  public int vipBookType;//1：免费。2：折扣
  public String bookPrice;
  public String bookPromotionPrice;
  public String bookPromotionEndTime;
  public String bookChargeMode;

  /**
   * Turning the int into a string and comparing it with "1" gives the same result as vipBookType
   * == 1.
   */
  public boolean isBookVipFree() {
    return "1".equals(String.valueOf(vipBookType));
  }

  public boolean isBookVipDiscount() {
    return "2".equals(String.valueOf(vipBookType));
  }

  /**
   * True when the charge mode is not "0", ignoring case, and the parsed promotion price is 0 or
   * less. For example, mode "2" with price "0" gives true.
   */
  public boolean isBookFreePromotion() {
    int promotionPrice = NumberUtils.parseInt(bookPromotionPrice, 1);
    return !"0".equalsIgnoreCase(bookChargeMode) && promotionPrice <= 0;
  }

  public boolean isVipUser() {
    return vipUserType == 1;
  }
}
