package com.lanvezo.ott.thumbnail;

/**
 * One local video as Unity reads it from MediaUtil.getVideos(): the field names are the JSON keys.
 */
public class MediaInfo {
    private String name;
    private String code;
    private String type;
    private String playUrl;
    private String horizontalPic;

    public MediaInfo(String name, String code, String type, String playUrl, String horizontalPic) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.playUrl = playUrl;
        this.horizontalPic = horizontalPic;
    }

    public String getCode() {
        return code;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }

    public void setHorizontalPic(String horizontalPic) {
        this.horizontalPic = horizontalPic;
    }
}
