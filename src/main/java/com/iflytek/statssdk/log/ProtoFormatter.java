package com.iflytek.statssdk.log;

import com.google.protobuf.nano.MessageNano;

public final class ProtoFormatter {

    private ProtoFormatter() {
    }

    /** The message's fields as text, for the debug log. */
    public static String toJson(MessageNano message) {
        // Double quotes and newlines are replaced so the text fits in one quoted string; null
        // gives a bare null.
        return message == null ? "null" : "\"" + message.toString().replace("\"", "'").replace("\n", " ") + "\"";
    }
}
