/*
 * A single shared instance, given a ContentResolver through init, queries every external image's
 * file path and folder name, newest first, and groups them into AlbumFolder objects. The result is
 * cached until getAlbumFolders is asked to refresh or release clears it.
 */
package com.zenmeza.cn.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the device pictures from the media store, grouped by folder, newest first. */
public class AlbumManager {

    /**
     * Created lazily by getInstance; init must be called on it before the first load, or load
     * finds no resolver and returns no folders.
     */
    private static AlbumManager instance;
    private ContentResolver resolver;
    private List<AlbumFolder> folders;

    public static synchronized AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    public void init(Context context) {
        resolver = context.getContentResolver();
    }

    /** The folders; refresh reads the media store again instead of reusing the last result. */
    public List<AlbumFolder> getAlbumFolders(boolean refresh) {
        // The cached list itself is returned, so changes a caller makes to it are seen by later
        // callers.
        if (folders == null || refresh) {
            folders = load();
        }
        return folders;
    }

    private List<AlbumFolder> load() {
        // Insertion order is kept, so folders come out in the order of their newest picture, since
        // rows arrive by date added, newest first.
        Map<String, AlbumFolder> byName = new LinkedHashMap<String, AlbumFolder>();
        if (resolver != null) {
            String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Rows without a file path are skipped.
                        if (path == null) {
                            continue;
                        }
                        String bucket = cursor.getString(1);
                        // Pictures with no folder name all go into one folder with an empty name.
                        if (bucket == null) {
                            bucket = "";
                        }
                        AlbumFolder folder = byName.get(bucket);
                        if (folder == null) {
                            folder = new AlbumFolder(bucket);
                            byName.put(bucket, folder);
                        }
                        folder.photos.add(new PhotoItem(path));
                    }
                } finally {
                    // Closed even when reading a row throws.
                    cursor.close();
                }
            }
        }
        return new ArrayList<AlbumFolder>(byName.values());
    }

    /** Drops the cached folders; the next getAlbumFolders reads again. */
    public void release() {
        folders = null;
    }
}
