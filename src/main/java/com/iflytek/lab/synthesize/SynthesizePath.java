/*
 * Builds resource descriptors of the form "fo|path|offset|length" for synthesis resource files,
 * joining a common one and a specific one with ";". A plain 1024-byte file at /a/b.bin gives
 * "fo|/a/b.bin|0|1024". A path that is missing or not a regular file yields null.
 */
package com.iflytek.lab.synthesize;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import java.io.File;

/**
 * sdk中合成相关的地址组装
 */
public class SynthesizePath {

	public static String getResourcePath(Context context, String commonSosPath, String sosPath) {

		// StringBuffer.append writes "null" for a null argument, so a missing file shows up as
		// that text in its slot, e.g. "null;fo|...".
		String resourcePath = new StringBuffer().append(parseCommonResourcePath(commonSosPath)).append(";")
				.append(parseResourcePath(sosPath)).toString();
		return resourcePath;
	}

	private static String parseAssetsPath(Context context, String fileName) {
		String ret = null;

		if (!TextUtils.isEmpty(fileName)) {
			String packagePath = context.getPackageResourcePath();

			AssetFileDescriptor afd = null;
			try {
				afd = context.getAssets().openFd(fileName);
				// Points into the installed package file at the asset's start offset, which
				// AssetFileDescriptor gives only for assets stored uncompressed; any exception
				// leaves the result null.
				ret = new StringBuffer().append("fo|").append(packagePath).append("|").append(afd.getStartOffset())
						.append("|").append(afd.getLength()).toString();
			} catch (Exception e) {
			} finally {
				if (afd != null) {
					try {
						afd.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return ret;
	}

	private static String parseResourcePath(String resourcePath) {
		String ret = null;

		File file = new File(resourcePath);
		if (file.exists() && file.isFile()) {
			ret = new StringBuffer().append("fo|").append(resourcePath).append("|").append(0).append("|")
					.append(file.length()).toString();
		}
		return ret;
	}

	private static String parseCommonResourcePath(String resourcePath) {
		String ret = null;

		File file = new File(resourcePath);
		if (file.exists() && file.isFile()) {
			ret = new StringBuffer().append("fo|").append(resourcePath).append("|").append(0).append("|")
					.append(file.length()).toString();
		}
		return ret;
	}

}
