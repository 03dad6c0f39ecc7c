/*
 * Serializable pair of a name and a text content, kept intact by @Keep.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AudioText implements Serializable {

    public String name;
    public String content;
}
