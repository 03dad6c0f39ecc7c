/*
 * Invite-friends activity data: an id, a name, icon and poster image addresses, and the inviter's
 * gift type. inviterGiftType is a plain int, meant to match one of the INVITER_GIFT_TYPE
 * constants, but nothing here checks it.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

@Keep
public class InviteFriendsActivityInfo {

  //无
  public static final int INVITER_GIFT_TYPE_NOTING = 0;
  //礼券
  public static final int INVITER_GIFT_TYPE_VOU = 2;
  //VIP天数
  public static final int INVITER_GIFT_TYPE_VIP = 4;

  public long id;
  //活动名称
  public String marking;
  //活动图片地址
  public String iconUrl;
  //海报图片地址(分享二维码海报)
  public String posterIconUrl;
  //'0'：无 '2':礼券 '4':VIP天数
  public int inviterGiftType;

  /**
   * Prints every field for logging and quotes the string ones.
   */
  @Override
  public String toString() {
    return "InviteFriendsActivityInfo{"
            + "id=" + id
            + ", marking='" + marking + '\''
            + ", iconUrl='" + iconUrl + '\''
            + ", posterIconUrl='" + posterIconUrl + '\''
            + ", inviterGiftType=" + inviterGiftType
            + '}';
  }
}
