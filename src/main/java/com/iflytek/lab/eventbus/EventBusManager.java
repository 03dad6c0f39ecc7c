/*
 * Keeps one greenrobot EventBus for each integer type and creates it the first time that type is
 * asked for. Every register, unregister, post and check goes through getEventBus, so any int,
 * including one not in EventType, gets its own separate bus. Subscribers and events on different
 * types never meet, even when the event classes are the same.
 */
package com.iflytek.lab.eventbus;

import android.util.SparseArray;

import org.greenrobot.eventbus.EventBus;

/**
 * [事件总线类] <br/>
 * 通过事件的声明 来实现各个事件处理
 */
public class EventBusManager {

  /**
   * 可以实现一个多主题的事件总线
   */
  private static SparseArray<EventBus> sEventBuses = new SparseArray<EventBus>();

  /**
   * 同步锁
   */
  private static final byte[] sLock = new byte[]{};

  /**
   * 获取事件总线
   * 
   * @param type，默认用：EventType
   */
  public static EventBus getEventBus(int type) {
    // The lock makes the lookup and the insert one step, so two threads asking for a new type both
    // get the same bus.
    synchronized (sLock) {
      EventBus eventBus = sEventBuses.get(type);
      if (eventBus == null) {
        eventBus = EventBus.builder().build();
        sEventBuses.put(type, eventBus);
      }
      return eventBus;
    }
  }

  /**
   * 注册
   */
  public static void register(Object subscriber, int... types) {
    for (int type : types) {
      // EventBus throws if a subscriber is registered twice on one bus, so each type is checked
      // first.
      if (!isRegistered(subscriber, type)) {
        getEventBus(type).register(subscriber);
      }
    }
  }

  /**
   * 退订
   */
  public static void unregister(Object subscriber, int... types) {
    for (int type : types) {
      if (isRegistered(subscriber, type)) {
        getEventBus(type).unregister(subscriber);
      }
    }
  }

  /**
   * 往总线发送消息
   */
  public static void post(int type, BaseEvent event) {
    // Posting to a type with no bus yet creates an empty one, and the event reaches no subscriber.
    getEventBus(type).post(event);
  }

  /**
   * 发送粘性事件
   */
  public static void postSticky(int type, BaseEvent event){
    getEventBus(type).postSticky(event);
  }

  /**
   * 判断当前事件总线是否注册过
   */
  public static boolean isRegistered(Object subscriber, int type) {
    return getEventBus(type).isRegistered(subscriber);
  }

  /**
   * 安全的注册，不会被重复注册
   */
  public static void registerSafe(Object subscriber, int... types) {
    for (int type : types) {
      if (!isRegistered(subscriber, type)) {
        register(subscriber, type);
      }
    }
  }

  /**
   * 安全的反注册，当且仅曾经被注册过即会被退订
   */
  public static void unregisterSafe(Object subscriber, int... types) {
    for (int type : types) {
      if (isRegistered(subscriber, type)) {
        unregister(subscriber, type);
      }
    }
  }
}
