package com.iflytek.lab.eventbus;

/**
 * [事件基类] <br/>
 * 其他放入到EventBus中传输的消息都继承本类, 以区分不同的主题
 */
public class BaseEvent {}
