/*
 * Holds one play-time report's fields as plain getters and setters. Positions, stuck count, player
 * type and IP are Strings, while realWatchTime and totalStuckTime are long values in ms that the
 * filler can compute with before the report is built.
 */
package com.lanvezo.vr.player.entity;

/**
 * 播放时长上报信息 (ReportUtil.doPlayTimeReport fills it, getplayTimeReport sends it).
 * realWatchTime holds the play start time (ms) until the report replaces it by the watch time.
 */
public class PlayTimeReportInfo {
	private String infoHashID;
	private String startPos;
	private String endPos;
	/**
	 * A start time in ms while playing and a watch duration afterwards, so reading it tells which
	 * only by where the report is in its work.
	 */
	private long realWatchTime;
	private String totalStuckNumber;
	private long totalStuckTime;
	private String playerType;
	private String userIP;

	public String getInfoHashID() {
		return infoHashID;
	}

	public void setInfoHashID(String infoHashID) {
		this.infoHashID = infoHashID;
	}

	public String getStartPos() {
		return startPos;
	}

	public void setStartPos(String startPos) {
		this.startPos = startPos;
	}

	public String getEndPos() {
		return endPos;
	}

	public void setEndPos(String endPos) {
		this.endPos = endPos;
	}

	public long getRealWatchTime() {
		return realWatchTime;
	}

	public void setRealWatchTime(long realWatchTime) {
		this.realWatchTime = realWatchTime;
	}

	public String getTotalStuckNumber() {
		return totalStuckNumber;
	}

	public void setTotalStuckNumber(String totalStuckNumber) {
		this.totalStuckNumber = totalStuckNumber;
	}

	public long getTotalStuckTime() {
		return totalStuckTime;
	}

	public void setTotalStuckTime(long totalStuckTime) {
		this.totalStuckTime = totalStuckTime;
	}

	public String getPlayerType() {
		return playerType;
	}

	public void setPlayerType(String playerType) {
		this.playerType = playerType;
	}

	public String getUserIP() {
		return userIP;
	}

	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}
}
