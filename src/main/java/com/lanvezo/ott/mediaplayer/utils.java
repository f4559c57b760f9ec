/*
 * Provides logging wrappers around android.util.Log, each switched by a constant flag, plus byte
 * helpers that write an int big-endian, copy a string's bytes with truncation, and format bytes as
 * hex text.
 */
package com.lanvezo.ott.mediaplayer;

import android.util.Log;

public class utils {
	
	/**
	 * All four flags are true, so every LOG method forwards to Log; a false flag makes that method
	 * return 0.
	 */
	static final boolean mbLOGD = true;
	static final boolean mbLOGE = true;
	static final boolean mbLOGI = true;
	static final boolean mbLOGW = true;
	
	public static int LOGD(String tag, String msg) {
		if(false == mbLOGD) {
			return 0;
		}
		return Log.d(tag, msg);
	}

	public static int LOGI(String tag, String msg) {
		if(false == mbLOGI) {
			return 0;
		}
		return Log.i(tag, msg);
	}

	public static int LOGW(String tag, String msg) {
		if(false == mbLOGW) {
			return 0;
		}
		return Log.w(tag, msg);
	}

	public static int LOGE(String tag, String msg) {
		if(false == mbLOGE) {
			return 0;
		}
		return Log.e(tag, msg);
	}
	
	/**
	 * Writes the most significant byte first: 0x01020304 becomes 01 02 03 04 from start onward.
	 */
	public static void intToByteArray(int src, byte[] dest, int start) {
		if(null == dest) {
			return ;
		}
		
		if(dest.length < (start + 4)) {
			throw new IndexOutOfBoundsException();
		}

		
		dest[start + 0] = (byte)((src >> 24) & 0xFF);
		dest[start + 1] = (byte)((src >> 16) & 0xFF);
		dest[start + 2] = (byte)((src >>  8) & 0xFF);
		dest[start + 3] = (byte)((src >>  0) & 0xFF);
	}
	
	/**
	 * Uses the platform default charset, and src must be non-null. Example: "abcdef" into an
	 * 8-byte array at start 4 copies 4 bytes and returns 4.
	 */
	public static int stringToByteArray(String src, byte[] dest, int start) {
		byte[] tmpDest = src.getBytes();
		int nLen = tmpDest.length;
		if((null == dest) || (nLen <= 0)) {
			return 0;
		}
		
		if(dest.length < (nLen + start)) {
			nLen = dest.length - start;
		}
		
		for(int i=0; i < nLen; ++i) {
			dest[i + start] = tmpDest[i];
		}
		
		return nLen;
	}
	
	public static String ByteArrayToPrintString(byte[] src, int start, int length) {
		String str = "";
		if(null == src) {
			return "";
		}
		int nLen = src.length;
		if(nLen <= 0) {
			return "";
		}
		
		// Stops at the array end as well as after length bytes. {0x0a, (byte)0xff} gives "0a ff ".
		for(int i = start; i < nLen && i < (start + length); ++i) {
			str += String.format("%02x ", src[i]);
		}
		
		return str;
	}

}
