package com.alnedex.hmreader.app.biz.user;

/**
 * A QueryCallback under the name the shelf code uses.
 */
public interface NeedUserIdCallback extends QueryCallback {
}
