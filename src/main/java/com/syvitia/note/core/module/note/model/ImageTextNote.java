package com.syvitia.note.core.module.note.model;

import java.util.List;

/**
 * Content of a text (type 1) or picture (type 3) note, stored as its JSON.
 * The field order is the JSON order: images must stay right before letterId, as the picture search
 * matches on images":["...],"letterId.
 */
public class ImageTextNote {

    private String title;
    private String text;
    private String description;
    private List<String> images;
    private long letterId;
    private int colorPos;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public long getLetterId() {
        return letterId;
    }

    public void setLetterId(long letterId) {
        this.letterId = letterId;
    }

    public int getColorPos() {
        return colorPos;
    }

    public void setColorPos(int colorPos) {
        this.colorPos = colorPos;
    }
}
