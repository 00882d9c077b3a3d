/*
 * Holds one task reward: an int type and attribute, plus title, content and image strings.
 */
package com.syvitia.note.core.module.note.model;

/**
 * <p>Description: 任务奖励</p>
 */
public class RewardItem {
    public int type;
    public String title;
    public String content;
    public String image;// 图片
    public int attribute;
}
