package com.lanvezo.ott.mediaplayer.m3u;

/**
 * One entry of a #BESTV_TAG playlist, filled by M3UParser from the entry's #BESTV_TAG line and the
 * URL line under it. Times are in milliseconds.
 */
public class M3UElement {

    public String url;
    /** 0 AD, 1 MV, 2 PREVIEW, 3 other */
    public int type;
    public int code;
    public int skip_begin;
    public int skip_end;
    public int duration;
    public String relation_url;
    public int seekable;
    /** the raw #BESTV_TAG line */
    public String comment;
}
