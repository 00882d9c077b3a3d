/*
 * Holds plan-limit settings as pairs, where each free_ value has a pro_ counterpart for the same
 * limit: storage size, several note and task limits, history, voice-to-text, sharing, recycle and
 * categories. InitInfo carries it as its config part. Every value is a String, so callers must
 * parse numbers or flags themselves.
 */
package com.syvitia.note.core.module.account.model;

public class ConfigInfo {

    /**
     * No field has a default, so any value the source leaves out stays null and its getter returns
     * null.
     */
    private String free_size;
    private String pro_size;
    private String free_task_note_todo_limit;
    private String pro_task_note_todo_limit;
    private String free_note_history_limit;
    private String pro_note_history_limit;
    private String free_voice_to_text;
    private String pro_voice_to_text;
    private String free_share_limit;
    private String pro_share_limit;
    private String free_task_note_limit;
    private String pro_task_note_limit;
    private String free_recycle;
    private String pro_recycle;
    private String free_category_limit;
    private String pro_category_limit;

    /**
     * Accessors only read or set their field, with no checks or conversion.
     */
    public String getFree_size() {
        return free_size;
    }

    public void setFree_size(String free_size) {
        this.free_size = free_size;
    }

    public String getPro_size() {
        return pro_size;
    }

    public void setPro_size(String pro_size) {
        this.pro_size = pro_size;
    }

    public String getFree_task_note_todo_limit() {
        return free_task_note_todo_limit;
    }

    public void setFree_task_note_todo_limit(String free_task_note_todo_limit) {
        this.free_task_note_todo_limit = free_task_note_todo_limit;
    }

    public String getPro_task_note_todo_limit() {
        return pro_task_note_todo_limit;
    }

    public void setPro_task_note_todo_limit(String pro_task_note_todo_limit) {
        this.pro_task_note_todo_limit = pro_task_note_todo_limit;
    }

    public String getFree_note_history_limit() {
        return free_note_history_limit;
    }

    public void setFree_note_history_limit(String free_note_history_limit) {
        this.free_note_history_limit = free_note_history_limit;
    }

    public String getPro_note_history_limit() {
        return pro_note_history_limit;
    }

    public void setPro_note_history_limit(String pro_note_history_limit) {
        this.pro_note_history_limit = pro_note_history_limit;
    }

    public String getFree_voice_to_text() {
        return free_voice_to_text;
    }

    public void setFree_voice_to_text(String free_voice_to_text) {
        this.free_voice_to_text = free_voice_to_text;
    }

    public String getPro_voice_to_text() {
        return pro_voice_to_text;
    }

    public void setPro_voice_to_text(String pro_voice_to_text) {
        this.pro_voice_to_text = pro_voice_to_text;
    }

    public String getFree_share_limit() {
        return free_share_limit;
    }

    public void setFree_share_limit(String free_share_limit) {
        this.free_share_limit = free_share_limit;
    }

    public String getPro_share_limit() {
        return pro_share_limit;
    }

    public void setPro_share_limit(String pro_share_limit) {
        this.pro_share_limit = pro_share_limit;
    }

    public String getFree_task_note_limit() {
        return free_task_note_limit;
    }

    public void setFree_task_note_limit(String free_task_note_limit) {
        this.free_task_note_limit = free_task_note_limit;
    }

    public String getPro_task_note_limit() {
        return pro_task_note_limit;
    }

    public void setPro_task_note_limit(String pro_task_note_limit) {
        this.pro_task_note_limit = pro_task_note_limit;
    }

    public String getFree_recycle() {
        return free_recycle;
    }

    public void setFree_recycle(String free_recycle) {
        this.free_recycle = free_recycle;
    }

    public String getPro_recycle() {
        return pro_recycle;
    }

    public void setPro_recycle(String pro_recycle) {
        this.pro_recycle = pro_recycle;
    }

    public String getFree_category_limit() {
        return free_category_limit;
    }

    public void setFree_category_limit(String free_category_limit) {
        this.free_category_limit = free_category_limit;
    }

    public String getPro_category_limit() {
        return pro_category_limit;
    }

    public void setPro_category_limit(String pro_category_limit) {
        this.pro_category_limit = pro_category_limit;
    }
}
