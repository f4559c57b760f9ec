/*
 * Describes one playable movie with non-null defaults: every string starts as "" and the numbers
 * as 0 or false. isEpisode derives the series flag from the episode number.
 */
package com.lanvezo.vrcinema.model;

/**
 * One movie to play. An episode number above 0 marks an episode of a series.
 */
public class MovieInfo {

    /**
     * The "" defaults mean a getter returns null only if a setter was given null.
     */
    private String code = "";
    private String type = "";
    private String playUrl = "";
    private String name = "";
    /**
     * 0 means not part of a series until setEpisode is called.
     */
    private int episode = 0;
    private boolean vipFlag = false;
    private int playLimit = 0;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEpisode(int episodeNum) {
        this.episode = episodeNum;
    }

    public boolean isEpisode() {
        // For example, 3 gives true, while 0 or a negative number gives false.
        return episode > 0;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public int getPlayLimit() {
        return playLimit;
    }
}
