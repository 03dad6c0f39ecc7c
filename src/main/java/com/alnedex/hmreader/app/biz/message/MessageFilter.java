/*
 * Predicate applied to one Message: true lets it through, false drops it.
 */
package com.alnedex.hmreader.app.biz.message;

import com.alnedex.hmreader.app.bean.Message;

public interface MessageFilter {
    boolean accept(Message message);
}
