package com.iflytek.lab.eventbus;

/**
 * [描述事件类型]
 */
public abstract class EventType {
  /**
   * 应用内部
   */
  public static final int USER = 0; // minus user

  public static final int MESSAGE = 1; // 信使
  public static final int SPLASH = 2; // 通知闪屏广告是否展示
  public static final int TIMER = 3; // 定时闹钟
  public static final int OPP = 4; // OPP交互
  public static final int APP = 5; // app固定的数据设置/获取，应用启动一开始加载和登出后
  public static final int SHARE = 6; // 分享
  public static final int KEEP_VOICE = 7; // 听书页
  public static final int SYNTHESIZE = 8; // 合成页
  public static final int BOOK = 9;  // 书籍相关事件，如：书籍收藏等
  /**
   * SKIN and BOOK share the value 9, so both resolve to the same bus and their subscribers receive
   * each other's events.
   */
  public static final int SKIN = 9;//换肤的刷新

  /**
   * Values from OTHER upward are used for interaction with outside code, such as H5.
   */
  public static final int OTHER = 1024; // minus other

  /**
   * 与外部交互
   */
  public static final int H5 = 1025; // h5交互
}
