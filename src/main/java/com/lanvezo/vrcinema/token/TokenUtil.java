/*
 * Reads and writes login session values in the SharedData store under fixed keys, and sorts query
 * strings. Getters turn an empty or missing value into "", and setters ignore an empty argument
 * after printing to stderr, so a stored value cannot be cleared through them. setLocalLogout
 * clears four profile keys directly by writing "", leaving TOKEN and LOGIN_TYPE as they were.
 */
package com.lanvezo.vrcinema.token;

import com.lanvezo.vrcinema.util.SharedData;
import com.lanvezo.vrcinema.util.StringTool;

import java.util.Arrays;

/**
 * @description 获取和设置当前请求的token、uuid等用户信息
 */

public class TokenUtil {

	public static String getToken() {
		String token = SharedData.getInstance().getString("TOKEN");
		if (StringTool.isEmpty(token)) {
			token = "";
		}
		return token;
	}

	/**
	 * An empty token leaves the previously stored token in place.
	 */
	public static void setToken(String token) {
		if (StringTool.isEmpty(token)) {
			System.err.println("set token can not null");
		} else {
			SharedData.getInstance().set("TOKEN", token);
		}
	}

	public static String getUUID() {
		String uuid = SharedData.getInstance().getString("UUID");
		if (StringTool.isEmpty(uuid)) {
			uuid = "";
		}
		return uuid;
	}

	public static void setUUID(String uuid) {
		if (StringTool.isEmpty(uuid)) {
			System.err.println("uuid is null");
		} else {
			SharedData.getInstance().set("UUID", uuid);
		}
	}

	public static String getLoginType() {
		String loginType = SharedData.getInstance().getString("LOGIN_TYPE");
		if (StringTool.isEmpty(loginType)) {
			loginType = "";
		}
		return loginType;
	}

	public static void setLoginType(String loginType) {
		if (StringTool.isEmpty(loginType)) {
			System.err.println("loginTYpe is null");
		} else {
			SharedData.getInstance().set("LOGIN_TYPE", loginType);
		}
	}

	public static String getUserInfo() {
		String userInfo = SharedData.getInstance().getString("USER_INFO");
		if (StringTool.isEmpty(userInfo)) {
			userInfo = "";
		}
		return userInfo;
	}

	public static void setUserInfo(String userInfo) {
		if (StringTool.isEmpty(userInfo)) {
			System.err.println("loginTYpe is null");
		} else {
			SharedData.getInstance().set("USER_INFO", userInfo);
		}
	}

	public static String getNickName() {
		String nickName = SharedData.getInstance().getString("NICK_NAME");
		if (StringTool.isEmpty(nickName)) {
			nickName = "";
		}
		return nickName;
	}

	public static void setNickName(String nickName) {
		if (StringTool.isEmpty(nickName)) {
			System.err.println("loginTYpe is null");
		} else {
			SharedData.getInstance().set("NICK_NAME", nickName);
		}
	}

	public static String getCellPhone() {
		String cellPhone = SharedData.getInstance().getString("CELL_PHONE");
		if (StringTool.isEmpty(cellPhone)) {
			cellPhone = "";
		}
		return cellPhone;
	}

	public static void setCellPhone(String cellPhone) {
		if (StringTool.isEmpty(cellPhone)) {
			System.err.println("loginTYpe is null");
		} else {
			SharedData.getInstance().set("CELL_PHONE", cellPhone);
		}
	}

	public static void setLocalLogout() {
		SharedData db = SharedData.getInstance();

		// Written directly because the setters refuse empty values.
		db.set("UUID", "");
		db.set("NICK_NAME", "");
		db.set("CELL_PHONE", "");
		db.set("USER_INFO", "");
	}
	
	/**
	 * 对content排序，并去掉值为空的参数
	 *
	 * @param content
	 * @return
	 */
	public static String sortContentParams(String content) {
		// Sorts whole key=value pairs as strings and keeps only those whose second '='-separated
		// part is non-empty; for example, "b=2&a=1&c=" sorts to a=1, b=2, c= and returns
		// "a=1&b=2".
		if (StringTool.isEmpty(content)) {
			return "";
		} else {
			try {
				String[] cnts = content.split("&");
				// A string made only of '&' splits to an empty array and is returned unchanged.
				if (cnts == null || cnts.length < 1) {
					return content;
				}
				
				Arrays.sort(cnts);
				StringBuilder builder = new StringBuilder();
				for (String str : cnts) {
					// "a=b=c" splits into three parts and is kept whole, since only the second
					// part is tested.
					String[] strs = str.split("=");
					if (strs == null || strs.length < 2
							|| StringTool.isEmpty(strs[1])) {
						continue;
					} else {
						builder.append(str).append("&");
					}
				}
				
				// Removes the trailing '&'; if every pair was dropped the builder is empty,
				// substring throws, and the catch leads to "" being returned.
				return builder.toString().substring(0, builder.toString().length() - 1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return "";
	}
}
