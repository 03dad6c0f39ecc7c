package com.alnedex.hmreader.app.biz.user.options;

import java.io.Serializable;

/**
 * Options a purchase flow hands on to its pay dialog (EpubPurchaseFlow to DownloadEpubDialog).
 * The flows name none yet.
 */
public class PayOptions implements Serializable {
}
