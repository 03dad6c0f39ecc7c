/*
 * Fixed authority and content URI for the downloaded provider, which DownloadController queries
 * and clears by URL.
 */
package com.alnedex.hmreader.common.download;

import android.net.Uri;
import android.provider.BaseColumns;

public class DownloadedContract implements BaseColumns {
	public static String authority;
	public static Uri contentUri;

	static {
		authority = "com.alnedex.hmreader.downloaded.provider";
		contentUri = Uri.parse("content://" + authority + "/downloaded");
	}
}
