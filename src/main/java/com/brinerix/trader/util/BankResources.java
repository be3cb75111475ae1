/*
 * Maps numeric bank ids to a display name, an icon and a color, and maps bank name text to icons,
 * all built once in the constructor. Id lookups go through getBankName and getBankIcon, which fall
 * back to generic resources for unknown ids. colorMap, nameToIconMap and cornerShape are public
 * and read directly.
 */
package com.brinerix.trader.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.brinerix.trader.R;

import java.util.HashMap;

public final class BankResources {
	/**
	 * Keyed by the same eleven bank ids as the name and icon maps, so an id outside them gets null
	 * from get.
	 */
	public HashMap<Long, Integer> colorMap;
	/**
	 * Keyed by bank name text rather than id; it holds several spellings for some banks and three
	 * banks that have no id entry in the other maps.
	 */
	@Deprecated
	public HashMap<Object, Integer> nameToIconMap;
	/**
	 * Solid rounded rectangle with radius 12 on every corner.
	 */
	public RoundRectShape cornerShape;
	private HashMap<Long, Integer> nameResMap;
	private HashMap<Long, Integer> iconResMap;
	
	public BankResources() {
		HashMap<Long, Integer> nMap;
		HashMap<Long, Integer> iMap;
		HashMap<Long, Integer> cMap;
		HashMap<Object, Integer> n2iMap;
		float[] outerRadii;

		// Keys must be Long values such as 16L, because lookups box the long bank id to Long and
		// an Integer key would never match.
		nMap = new HashMap<Long, Integer>();
		nMap.put(16L, R.string.bank_pab);
		nMap.put(1L, R.string.bank_boc);
		nMap.put(2L, R.string.bank_icbc);
		nMap.put(3L, R.string.bank_cmb);
		nMap.put(4L, R.string.bank_ccb);
		nMap.put(5L, R.string.bank_abc);
		nMap.put(7L, R.string.bank_cib);
		nMap.put(8L, R.string.bank_gdb);
		nMap.put(10L, R.string.bank_bcm);
		nMap.put(11L, R.string.bank_cncb);
		nMap.put(13L, R.string.bank_ceb);
		nameResMap = nMap;
		
		iMap = new HashMap<Long, Integer>();
		iMap.put(16L, R.drawable.icon_bank_pab);
		iMap.put(1L, R.drawable.icon_bank_boc);
		iMap.put(2L, R.drawable.icon_bank_icbc);
		iMap.put(3L, R.drawable.icon_bank_cmb);
		iMap.put(4L, R.drawable.icon_bank_ccb);
		iMap.put(5L, R.drawable.icon_bank_abc);
		iMap.put(7L, R.drawable.icon_bank_cib);
		iMap.put(8L, R.drawable.icon_bank_gdb);
		iMap.put(10L, R.drawable.icon_bank_bcm);
		iMap.put(11L, R.drawable.icon_bank_cncb);
		iMap.put(13L, R.drawable.icon_bank_ceb);
		iconResMap = iMap;
		
		// ARGB colors per bank id
		cMap = new HashMap<Long, Integer>();
		cMap.put(16L, -857058300);
		cMap.put(1L, -861462990);
		cMap.put(2L, -859963392);
		cMap.put(3L, -860810739);
		cMap.put(4L, -872388941);
		cMap.put(5L, -872376190);
		cMap.put(7L, -872399204);
		cMap.put(8L, -860880896);
		cMap.put(10L, -872139141);
		cMap.put(11L, -859236835);
		cMap.put(13L, -865462396);
		colorMap = cMap;
		
		n2iMap = new HashMap<Object, Integer>();
		n2iMap.put("中国农业银行", R.drawable.icon_bank_abc);
		n2iMap.put("农业银行", R.drawable.icon_bank_abc);
		n2iMap.put("中国交通银行", R.drawable.icon_bank_bcm);
		n2iMap.put("交通银行", R.drawable.icon_bank_bcm);
		n2iMap.put("中国银行", R.drawable.icon_bank_boc);
		n2iMap.put("中国建设银行", R.drawable.icon_bank_ccb);
		n2iMap.put("建设银行", R.drawable.icon_bank_ccb);
		n2iMap.put("中国光大银行", R.drawable.icon_bank_ceb);
		n2iMap.put("兴业银行", R.drawable.icon_bank_cib);
		n2iMap.put("招商银行", R.drawable.icon_bank_cmb);
		n2iMap.put("中信银行", R.drawable.icon_bank_cncb);
		n2iMap.put("中信实业银行", R.drawable.icon_bank_cncb);
		n2iMap.put("广东发展银行", R.drawable.icon_bank_gdb);
		n2iMap.put("平安银行", R.drawable.icon_bank_pab);
		n2iMap.put("中国工商银行", R.drawable.icon_bank_icbc);
		n2iMap.put("工商银行", R.drawable.icon_bank_icbc);
		n2iMap.put("北京银行", R.drawable.icon_bank_bob);
		n2iMap.put("民生银行", R.drawable.icon_bank_cmbc);
		n2iMap.put("邮储银行", R.drawable.icon_bank_psbc);
		nameToIconMap = n2iMap;
		
		// The eight values are the x and y radius for each of the four corners, and null inset and
		// inner radii make the shape solid.
		outerRadii = new float[] { 12, 12, 12, 12, 12, 12, 12, 12 };
		cornerShape = new RoundRectShape(outerRadii, null, null);
	}
	
	/**
	 * For example, id 3 resolves through R.string.bank_cmb, while an id such as 6, absent from the
	 * map, returns the bank_other string.
	 */
	public final String getBankName(final Context context, final long bankId) {
		if (nameResMap.containsKey(bankId))
			return context.getString(nameResMap.get(bankId));
		else
			return context.getString(R.string.bank_other);
	}
	
	/**
	 * Uses the same id lookup as getBankName and returns the icon_bank_default drawable for ids
	 * outside the map.
	 */
	public final Drawable getBankIcon(final Context context, final long bankId) {
		if (iconResMap.containsKey(bankId))
			return context.getResources().getDrawable(iconResMap.get(bankId));
		else
			return context.getResources().getDrawable(R.drawable.icon_bank_default);
	}
}
