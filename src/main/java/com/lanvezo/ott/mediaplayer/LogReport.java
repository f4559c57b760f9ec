package com.lanvezo.ott.mediaplayer;

/**
 * Figures of one play() of BesTVMediaPlayer: times in ms (begin/end as wall clock), counts, the
 * error code, the P2P task and the CDN host. The rate figures stay 0: the player sees no download.
 */
public class LogReport {
    public long beginTime;
    public long endTime;
    public long pauseSumTime;
    public int pauseCount;
    public long firstLoadingTime;
    public long loadingTime;
    public int loadingCount;
    public int downAvgRate;
    public int downMaxRate;
    public int downMinRate;
    public int downRateShake;
    public int errorCode;
    public String taskID = "";
    public int playAvgRate;
    public int playMaxRate;
    public int playMinRate;
    public int playRateShake;
    public int playRateShakeCount;
    /** 1 first load of an element, 2 buffering */
    public int loadingType;
    public String cdnSource = "";
}
