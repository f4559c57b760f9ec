/*
 * Holds a search message and a growing list of keywords. The list is created in the constructor
 * and returned live by getSearchKeywords. addSearchKeyword stores null and duplicate keywords as
 * given.
 */
package com.lanvezo.vrcinema.model;

import com.lanvezo.vrcinema.util.VRTextUtil;

import java.util.ArrayList;

public class SearchMsgInfo {


	private String searchMsg;
	
	private ArrayList<String> searchKeywords;

	public SearchMsgInfo() {
		this.searchMsg = "";
		this.searchKeywords = new ArrayList<String>();
	}

	public void setSearchMsg(String searchMsg){
		this.searchMsg = VRTextUtil.getNonnullString(searchMsg);
	}
	
	public String getSearchMsg() {
		return searchMsg;
	}

	public void addSearchKeyword(String keyword) {
		this.searchKeywords.add(keyword);
	}
	
	public ArrayList<String> getSearchKeywords() {
		return searchKeywords;
	}

}
