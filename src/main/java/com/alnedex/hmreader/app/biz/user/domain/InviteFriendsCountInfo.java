/*
 * Holds the number of invited users and a system time, with a toString that prints both.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

@Keep
public class InviteFriendsCountInfo {

  //邀请用户数
  public int total;
  //系统时间
  public long sysTime;

  @Override
  public String toString() {
    return "InviteFriendsCountInfo{"
            + "total=" + total
            + ", sysTime=" + sysTime
            + '}';
  }
}
