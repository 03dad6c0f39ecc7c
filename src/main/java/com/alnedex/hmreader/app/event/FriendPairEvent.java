/*
 * Event with two public User fields, both null until assigned.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;
import com.alnedex.hmreader.app.bean.User;

public class FriendPairEvent extends BaseEvent {

    public User fromUser, toUser;

}
