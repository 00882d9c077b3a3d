package com.syvitia.note.core.module.note.model;

/**
 * <p>Description: 文件对象</p>
 */
public class FileInfo {
    public String path; // 文件路径
    /**
     * A long holds sizes beyond the int range of about 2 GB.
     */
    public long size;  // 文件大小
}
