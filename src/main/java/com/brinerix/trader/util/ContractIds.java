/*
 * Reads fields from the decimal digits of a contract id.
 */
package com.brinerix.trader.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class ContractIds {
	public static final DateFormat dateFormat;
	
	public static int invalidValue = -1;
	
	static {
		dateFormat = new SimpleDateFormat("yyyyMMdd");
	}
	
	/**
	 * Returns invalidValue when the id has fewer than 11 digits or the tail fails to parse; for
	 * example, 20140925001 takes the digits from index 9, "01", and gives 1.
	 */
	public static int getSequence(long contractId) {
		int value = invalidValue;
		String str = String.valueOf(contractId);
		if (str.length() >= 11)
			try {
				value = Integer.parseInt(str.substring(9));
			} catch (Exception e) {
			}
		return value;
	}
	
	/**
	 * For 20140925001, the digit at index 8 is 0, so the label is BTC followed by digits 4 to 7,
	 * giving BTC0925; any nonzero digit gives LTC.
	 */
	public static String getContractType(long contractId) {
		String str = String.valueOf(contractId);
		if (str.length() < 9)
			return "";
		int type = 0;
		try {
			type = Integer.parseInt(str.substring(8, 9));
		} catch (Exception e) {
		}
		return (type == 0 ? "BTC" : "LTC") + str.substring(4, 8);
	}
}
