package com.alnedex.hmreader.app.biz.stat;

/**
 * Base of the statistics of one part of the app: its events go out through logEvent.
 */
public class BaseStat extends StatHelper {
}
