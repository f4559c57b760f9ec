package com.lanvezo.vr.player.entity;

/**
 * Per-playback counters and stream facts that the player fills while playing and ReportUtil reads
 * for the first-buffer and play-time reports (which clear the counters).
 */
public class ReportAssistant {
	public int stuckNum = 0;
	public int pauseNum = 0;
	public long totalPauseTime = 0;
	public long totalStuckTime = 0;

	private String infoHashId;
	private String serverIP;
	private long startPostion;
	private long endPostion;
	private String playerType;

	public String getInfoHashId() {
		return infoHashId;
	}

	public void setInfoHashId(String infoHashId) {
		this.infoHashId = infoHashId;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public long getStartPostion() {
		return startPostion;
	}

	public void setStartPostion(long startPostion) {
		this.startPostion = startPostion;
	}

	public long getEndPostion() {
		return endPostion;
	}

	public void setEndPostion(long endPostion) {
		this.endPostion = endPostion;
	}

	public String getPlayerType() {
		return playerType;
	}

	public void setPlayerType(String playerType) {
		this.playerType = playerType;
	}
}
