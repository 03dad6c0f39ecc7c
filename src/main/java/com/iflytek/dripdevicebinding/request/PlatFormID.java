/*
 * Push platforms and their byte ids, sent as text, e.g. BAIDU_PUSH as "2".
 */
package com.iflytek.dripdevicebinding.request;

public enum PlatFormID {
    UMENG_PUSH((byte) 1), BAIDU_PUSH((byte) 2);
    private byte mId;

    PlatFormID(byte id) {
        this.mId = id;
    }

    public byte getId() {
        return mId;
    }
}
