/*
 * Holds a typed identifier, a type and id pair added through OPFMetaData.addUid.
 */
package com.iflytek.epub.bean;

public class UID {

    public String type, id;

    @Override
    public String toString() {
        return "UID{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
