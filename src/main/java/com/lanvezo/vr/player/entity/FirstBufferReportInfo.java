package com.lanvezo.vr.player.entity;

/**
 * 首次缓冲上报信息 (ReportUtil.doFirstBufferReport fills it, playBufferReport sends it).
 * userFbufferDelay holds the buffering start time (ms) until the report replaces it by the delay.
 */
public class FirstBufferReportInfo {
	private String infoHashId;
	private String serverIp;
	// the report is only made once the first buffer is done
	private String bufferOk = "1";
	private String bufferPos;
	private long userFbufferDelay;
	private String downloadRate;
	private String playerType;
	private String userIP;
	private String realFbufferDelay;

	public String getInfoHashId() {
		return infoHashId;
	}

	public void setInfoHashId(String infoHashId) {
		this.infoHashId = infoHashId;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getBufferOk() {
		return bufferOk;
	}

	public String getBufferPos() {
		return bufferPos;
	}

	public void setBufferPos(String bufferPos) {
		this.bufferPos = bufferPos;
	}

	public long getUserFbufferDelay() {
		return userFbufferDelay;
	}

	public void setUserFbufferDelay(long userFbufferDelay) {
		this.userFbufferDelay = userFbufferDelay;
	}

	public String getDownloadRate() {
		return downloadRate;
	}

	public void setDownloadRate(String downloadRate) {
		this.downloadRate = downloadRate;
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

	public String getRealFbufferDelay() {
		return realFbufferDelay;
	}

	public void setRealFbufferDelay(String realFbufferDelay) {
		this.realFbufferDelay = realFbufferDelay;
	}
}
