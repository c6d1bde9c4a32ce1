/*
 * Pairs a folder name with its pictures, kept in the order added; the list starts empty.
 */
package com.zenmeza.cn.photo;

import java.util.ArrayList;
import java.util.List;

/** One folder (bucket) of device pictures. */
public class AlbumFolder {
    public String name;
    public List<PhotoItem> photos = new ArrayList<PhotoItem>();

    public AlbumFolder(String name) {
        this.name = name;
    }
}
