package com.alnedex.hmreader.app.base.statistics;

/**
 * The statistics helper under the name that part of the app imports it by; all of it is in
 * {@link com.alnedex.hmreader.app.base.b.StatHelper}.
 */
public class StatHelper extends com.alnedex.hmreader.app.base.b.StatHelper {
}
