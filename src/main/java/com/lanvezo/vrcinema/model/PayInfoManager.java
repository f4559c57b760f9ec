/*
 * Lazily created single list of PayInfo entries. GetPayInfos returns the live list, so a change
 * made through it is seen by every caller; entries are never removed, and duplicates are kept.
 */
package com.lanvezo.vrcinema.model;

import java.util.ArrayList;

public class PayInfoManager {

	private ArrayList<PayInfo> payInfos;
	
	private static PayInfoManager instance = null;

	public static synchronized PayInfoManager getInstance() {
		if(instance == null) {
			instance = new PayInfoManager();
		}
		return instance;
	}


	private PayInfoManager() {
		this.payInfos = new ArrayList<PayInfo>();
	}

	public void AddPayInfo(PayInfo payInfo) {
		this.payInfos.add(payInfo);
	}

	public ArrayList<PayInfo> GetPayInfos() {
		return this.payInfos;
	}


}
