/*
 * Pairs an int type tag with an arbitrary Object payload.
 */
package com.alnedex.hmreader.app.bean;

public class TypeObject {
    public int mType;
    public Object mData;

    public TypeObject() {}

    public TypeObject(int type, Object data) {
        this.mType = type;
        this.mData = data;
    }
}
