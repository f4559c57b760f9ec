package com.lanvezo.vr.utils;

public interface Constants {
	/**
	 * Used as path segments after REPORTED_URL; DEV_TYPE is passed to DeviceInfoUtil.getDevice.
	 */
	public static final String PLAY_TIME= "playtm";
	public static final String FF_BUFFER ="fbuffer";
	public static final String DEV_TYPE = "vr";
	/** Start type handed to the bootstrap report: the user started the app. */
	public static final int START_BY_USER = 1;
}
