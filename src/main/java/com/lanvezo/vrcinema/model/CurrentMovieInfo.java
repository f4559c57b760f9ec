/*
 * Process-wide holder for the movie currently selected, plus a scan flag. Every getter except
 * getScanFlag forwards to the stored MovieInfo. movieInfo starts null, so updateInfo or reset must
 * run before those getters are used. reset replaces only the MovieInfo and leaves scanFlag
 * unchanged.
 */
package com.lanvezo.vrcinema.model;

public class CurrentMovieInfo {

	private MovieInfo movieInfo;

	private boolean scanFlag = false;

	// 单例模式
	private static CurrentMovieInfo instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CurrentMovieInfo getInstance() {
		if(instance == null) {
			instance = new CurrentMovieInfo();
		}
		return instance;
	}

	private CurrentMovieInfo() {
	}

	public String getVideoCode() {return this.movieInfo.getCode();}

	public String getVideoType() {return this.movieInfo.getType();}

	public String getVideoURL() {
		return this.movieInfo.getPlayUrl();
	}

	public String getVideoName() {return this.movieInfo.getName();}

	public boolean checkIfEpisode(){
		return this.movieInfo.isEpisode();
	}

	public boolean getScanFlag(){
		return this.scanFlag;
	}

	public boolean getVIPFlag(){
		return this.movieInfo.isVipFlag();
	}

	public int getPlayLimit() {
		return movieInfo.getPlayLimit();
	}

	public void updateInfo(MovieInfo movieInfo, boolean scanFlag){
		this.movieInfo = movieInfo;
		this.scanFlag = scanFlag;
	}

	public void reset() {
		this.movieInfo = new MovieInfo();
	}

}
