/*
 * Holds the target of a QR code: a video's code, type, URL, name and episode number. The
 * constructor starts every string at "" and the episode at 0. The string setters pass their values
 * through VRTextUtil.getNonnullString.
 */
package com.lanvezo.vrcinema.model;

import com.lanvezo.vrcinema.util.VRTextUtil;

public class QRCodeInfo {

	private String videoCode;
	private String videoType;
	private String videoURL;
	private String videoName;
	
	private int episodeNum;

	public QRCodeInfo() {
		this.videoCode = "";
		this.videoType = "";
		this.videoURL = "";
		this.videoName = "";
		this.episodeNum = 0;
	}

	public String getVideoCode() {
		return videoCode;
	}

	public void setVideoCode(String videoCode) {
		this.videoCode = VRTextUtil.getNonnullString(videoCode);
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = VRTextUtil.getNonnullString(videoType);
	}

	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = VRTextUtil.getNonnullString(videoURL);
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = VRTextUtil.getNonnullString(videoName);
	}

	public int getEpisodeNum() {
		return episodeNum;
	}

	/**
	 * Any int is accepted unchecked, including zero and negative values.
	 */
	public void setEpisodeNum(int episodeNum) {
		this.episodeNum = episodeNum;
	}
}
