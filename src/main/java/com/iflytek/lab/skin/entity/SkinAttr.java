package com.iflytek.lab.skin.entity;

/**
 * One skinned attribute of a view: the attribute's name ("textColor", "background", ...) and the
 * resource it takes, by id, entry name and type name ("color", "drawable", ...).
 */
public class SkinAttr {
    public String mAttrName;
    public int mAttrValueRefId;
    /**
     * The entry name used to find the resource in a skin package. When it is null, the app's
     * resource is always used.
     */
    public String mAttrValueRefName;
    public String mAttrValueTypeName;

    public SkinAttr(String attrName, int refId, String refName, String typeName) {
        mAttrName = attrName;
        mAttrValueRefId = refId;
        mAttrValueRefName = refName;
        mAttrValueTypeName = typeName;
    }
}
