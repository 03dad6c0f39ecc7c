/*
 * Shared integer error codes plus a string success code; the download listeners return or report
 * these, with SUCCESS as 0 and ERROR_UNKNOWN as -1 for caught exceptions.
 */
package com.iflytek.drip.filetransfersdk.http.common;

public interface ErrorCodes {

	public static final int SUCCESS = 0;

	public static final String SUCCESS_CODE = "000000";

	public static final int ERROR_UNKNOWN = -1;

	public static final int ERROR_CODE_801701 = 801701;

	public static final int ERROR_CODE_801702 = 801702;

	public static final int ERROR_CODE_801703 = 801703;

	public static final int ERROR_CODE_801710 = 801710;

	public static final int ERROR_CODE_801704 = 801704;

	public static final int ERROR_CODE_801705 = 801705;

	public static final int ERROR_CODE_801706 = 801706;

	public static final int ERROR_CODE_801707 = 801707;

	public static final int ERROR_CODE_801801 = 801801;

	/**
	 * Returned by the download start step when free space is less than the bytes still to fetch.
	 */
	public static final int ERROR_NOT_ENOUGH_SPACE = 801802;

	public static final int ERROR_CODE_801803 = 801803;

	public static final int ERROR_CODE_801811 = 801811;

	public static final int ERROR_CODE_801812 = 801812;

	public static final int ERROR_CODE_801813 = 801813;

	public static final int ERROR_CODE_801814 = 801814;

	public static final int ERROR_CODE_801815 = 801815;

	/**
	 * Returned by the download start step when the save directory or the file name cannot be
	 * prepared.
	 */
	public static final int ERROR_FILE_PREPARE = 801816;

	public static final int ERROR_CODE_801817 = 801817;

	public static final int ERROR_CODE_801818 = 801818;

	public static final int ERROR_CODE_901817 = 901817;
}
