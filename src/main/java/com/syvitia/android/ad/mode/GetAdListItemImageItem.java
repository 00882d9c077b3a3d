package com.syvitia.android.ad.mode;

/**
 * One media file of an ad: type 1 image, 2 video; url and thumb are paths relative to the ad domain.
 */
public class GetAdListItemImageItem {

    private int type;
    private String url;
    private String thumb;
    private int duration;
    private String video_path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVideo_path() {
        return video_path;
    }

}
