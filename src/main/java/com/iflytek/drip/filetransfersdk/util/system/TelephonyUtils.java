/*
 * Reads SIM and cell details from TelephonyManager and derives operator codes and a cell key from
 * them. getSimMcc and getSimMnc slice the SIM operator string, getOperatorType maps those codes
 * onto OperatorType, and getCellInfo combines them with the current CellLocation. Most getters
 * return null for a null Context.
 */
package com.iflytek.drip.filetransfersdk.util.system;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

public final class TelephonyUtils {
	public enum OperatorType {
		NULL, CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM, UNKNOWN;
		public static OperatorType fromName(String name){
		    return Enum.valueOf(OperatorType.class, name);
		}
		public static OperatorType[] copyValues(){
		    return OperatorType.values().clone();
		}
	}

	private TelephonyUtils() {
	}

	public static String getSimMcc(Context context) {
		String mcc = null;
		String operator = getSimOperator(context);
		// The operator string is the 3-digit MCC followed by the MNC, so '46001' gives '460' here
		// and '01' from getSimMnc. Strings shorter than 5 characters give null.
		if (operator != null && operator.length() >= 5) {
			mcc = operator.substring(0, 3);
		}
		return mcc;
	}

	public static String getSimMnc(Context context) {
		String mnc = null;
		String operator = getSimOperator(context);
		if (operator != null && operator.length() >= 5) {
			// Only two MNC digits are taken, so a six-digit operator such as '310260' yields '26'.
			mnc = operator.substring(3, 5);
		}
		return mnc;
	}

	public static CellLocation getCellLocation(Context context) {
		return context == null ? null : getTelephonyManager(context).getCellLocation();
	}

	public static String getSimOperator(Context context) {
		return context == null ? null : getTelephonyManager(context).getSimOperator();
	}

	public String getSimOperatorName(Context context) {
		return context == null ? null : getTelephonyManager(context).getSimOperatorName();
	}

	public static int getSimState(Context context) {
		return context == null ? TelephonyManager.SIM_STATE_UNKNOWN : getTelephonyManager(context).getSimState();
	}

	public static OperatorType getOperatorType(Context context) {
		String strMcc = TelephonyUtils.getSimMcc(context);
		// Only MCC '460' is classified. MNCs 00/02/07, then 01, then 03/05 map to the three
		// operator constants in declaration order. Any other MCC or MNC gives UNKNOWN.
		if (strMcc != null && strMcc.equals("460")) {
            String strMnc = TelephonyUtils.getSimMnc(context);
            if (TextUtils.isEmpty(strMnc)) {
            	return OperatorType.NULL;
			} else if (strMnc.equals("00") || strMnc.equals("02") || strMnc.equals("07")) {
				return OperatorType.CHINA_MOBILE;
			} else if (strMnc.equals("01")) {
				return OperatorType.CHINA_UNICOM;
			} else if (strMnc.equals("03") || strMnc.equals("05")) {
				return OperatorType.CHINA_TELECOM;
			}
		}
		return OperatorType.UNKNOWN;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getSubscriberId(Context context) {
		String subscriberId = null;
		if (context != null) {
			try {
				// A SecurityException, thrown when the phone-state permission is missing, leaves
				// the result null.
				subscriberId = getTelephonyManager(context).getSubscriberId();
			} catch (SecurityException ignore) {

			}
		}
		return subscriberId;
	}

	public static String getNetworkOperatorName(Context context) {
		return context == null ? null : getTelephonyManager(context).getNetworkOperatorName();
	}

    /**
     * 获取移动网络基站信息
     */
    public static CellInfo getCellInfo(Context context) {
		CellInfo cellInfo = null;

		try {
			// Any exception from readCellInfo, such as a missing permission or a malformed
			// operator string, yields null.
			cellInfo = readCellInfo(context);
		} catch (Exception ignore) {
		}

		return cellInfo;
	}

	private static CellInfo readCellInfo(Context context) {
		CellInfo cellInfo = null;

		if (getSimState(context) == TelephonyManager.SIM_STATE_READY) {
			cellInfo = new CellInfo();
			// get mcc and mnc
			String operator = getSimOperator(context);
			// Parsing drops leading zeros, so MNC '01' is stored as 1.
			cellInfo.mcc = Integer.parseInt(operator.substring(0, 3));
			cellInfo.mnc = Integer.parseInt(operator.substring(3, 5));

			// get cellId and areaCode
			CellLocation location = getCellLocation(context);
			// With no location, the cell fields stay 0 and networkType stays 0, which equals
			// TYPE_GSM.
			if (location != null) {
				if (location instanceof GsmCellLocation) {
					GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
					cellInfo.areaCode = gsmCellLocation.getLac();
					cellInfo.cellId = gsmCellLocation.getCid();
					cellInfo.networkType = CellInfo.TYPE_GSM;
				} else {
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
					cellInfo.areaCode = cdmaCellLocation.getNetworkId();
					cellInfo.cellId = cdmaCellLocation.getBaseStationId();
					cellInfo.systemId = cdmaCellLocation.getSystemId();
					cellInfo.networkType = CellInfo.TYPE_CDMA;
				}
			}
		}

		return cellInfo;
	}

	public static class CellInfo {
		public static final int TYPE_GSM = 0;
		public static final int TYPE_CDMA = 1;
		private static final String SEPARATOR = "|";

		public int mcc;
		public int mnc;
		/** 位置区域码 */
		public int areaCode;
		/** 系统识别码 */
		public int systemId;
		/** 基站id */
		public int cellId;
		/** 网络类型 */
		public int networkType;

		/**
		 * Joins the fields with '|', using areaCode for GSM and systemId otherwise. For example,
		 * mcc 460, mnc 1, areaCode 4321, cellId 12345 on GSM gives '460|1|4321|12345|0'.
		 */
		public String toKeyString() {
			StringBuilder sb = new StringBuilder();
			sb.append(mcc);
			sb.append(SEPARATOR);

			sb.append(mnc);
			sb.append(SEPARATOR);

			if (networkType == CellInfo.TYPE_GSM) {
				sb.append(this.areaCode);
			} else {
				sb.append(this.systemId);
			}
			sb.append(SEPARATOR);

			sb.append(cellId);
			sb.append(SEPARATOR);

			sb.append(networkType);

			return sb.toString();
		}
	}

}
