/*
 * Filled by Gson from the server's JSON. Fields with only a getter, such as sub_type,
 * button_content, media_list and the effective times, get their values only from parsing. The
 * client fills unitId, last_req_time, the video and image urls, thumb, duration and imageList
 * after parsing. Because the whole object is kept as JSON, those client fields are stored with it.
 * splashTheme is transient, so Gson skips it and an item read back from preferences has it null.
 */
package com.syvitia.android.ad.mode;

import java.util.List;

/**
 * One ad as the ad server sends it (type 2 interstitial, 3 native, 4 reward; media paths relative to
 * the ad domain), plus the fields the client fills in: unit id, fetch time, and the video, image,
 * thumb and duration copied out of media_list. The whole object is kept as JSON in preferences.
 */
public class GetAdListItem {

    private int type;
    private int sub_type;
    private String name;
    private String poster_id;
    private String ad_feature;
    private String online_time;
    private String category;
    private String title;
    private String content;
    private String button_content;
    private String icon;
    private List<GetAdListItemImageItem> media_list;
    private long effective_start_time;
    private long effective_end_time;
    private String game_id;
    private String game_ad_position;
    private String app_ad_position;
    /**
     * Stays 0 until a caller sets it after parsing.
     */
    private int unitId;
    /**
     * Write-only here; it is only stored with the rest of the item.
     */
    private long last_req_time;
    private String videoUrl;
    /**
     * Has a setter but no getter in this class.
     */
    private String videoUrlMp4;
    private String thumb;
    private String imageUrl;
    private int duration;
    /**
     * Uses the same element type as media_list, but is filled by the client rather than parsed.
     */
    private List<GetAdListItemImageItem> imageList;
    /** Set by the caller of a splash show; not stored with the item. */
    private transient SplashTheme splashTheme;

    /**
     * Explicit no-arg constructor, which Gson calls when it builds items from JSON.
     */
    public GetAdListItem() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSub_type() {
        return sub_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoster_id() {
        return poster_id;
    }

    public void setPoster_id(String poster_id) {
        this.poster_id = poster_id;
    }

    public String getAd_feature() {
        return ad_feature;
    }

    public void setAd_feature(String ad_feature) {
        this.ad_feature = ad_feature;
    }

    public String getOnline_time() {
        return online_time;
    }

    public void setOnline_time(String online_time) {
        this.online_time = online_time;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButton_content() {
        return button_content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<GetAdListItemImageItem> getMedia_list() {
        return media_list;
    }

    public long getEffective_start_time() {
        return effective_start_time;
    }

    public long getEffective_end_time() {
        return effective_end_time;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_ad_position() {
        return game_ad_position;
    }

    public void setGame_ad_position(String game_ad_position) {
        this.game_ad_position = game_ad_position;
    }

    public String getApp_ad_position() {
        return app_ad_position;
    }

    public void setApp_ad_position(String app_ad_position) {
        this.app_ad_position = app_ad_position;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setLast_req_time(long last_req_time) {
        this.last_req_time = last_req_time;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoUrlMp4(String videoUrlMp4) {
        this.videoUrlMp4 = videoUrlMp4;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<GetAdListItemImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<GetAdListItemImageItem> imageList) {
        this.imageList = imageList;
    }

    public SplashTheme getSplashTheme() {
        return splashTheme;
    }

    public void setSplashTheme(SplashTheme splashTheme) {
        this.splashTheme = splashTheme;
    }

    /**
     * The image a banner shows: the first image (type 1) of media_list, or null when there is none.
     */
    public GetAdListItemImageItem getBannerItem() {
        // A missing media_list means no banner image.
        if (media_list == null) {
            return null;
        }
        // Null entries are skipped. Example: [type 2, null, type 1 A, type 1 B] returns A.
        for (GetAdListItemImageItem item : media_list) {
            if (item != null && item.getType() == 1) {
                return item;
            }
        }
        return null;
    }
}
