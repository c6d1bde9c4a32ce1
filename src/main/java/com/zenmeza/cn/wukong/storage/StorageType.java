/*
 * Names the chat's storage folders, each with a relative path that starts and ends with a slash.
 */
package com.zenmeza.cn.wukong.storage;

/**
 * The chat's storage folders under the storage root.
 */
public enum StorageType {
    TYPE_AUDIO("/audio/"),
    TYPE_IMAGE("/image/"),
    TYPE_FILE("/file/"),
    TYPE_TEMP("/temp/");

    private final String relativePath;

    StorageType(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getRelativePath() {
        return relativePath;
    }
}
