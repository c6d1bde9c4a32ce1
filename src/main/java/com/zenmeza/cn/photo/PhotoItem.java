/*
 * Wraps a picture's file path; equality and hashing use only the path, so two items for the same
 * file count as one in sets and lookups.
 */
package com.zenmeza.cn.photo;

import java.io.Serializable;

/** One picture on the device, picked in AlbumActivity and handed back under "pics". */
public class PhotoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoItem && path != null && path.equals(((PhotoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
