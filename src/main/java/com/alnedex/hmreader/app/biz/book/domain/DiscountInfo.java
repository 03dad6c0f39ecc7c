/*
 * Serializable holder for a single discount value kept as a string.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class DiscountInfo implements Serializable {
    public String discount;
}
