/*
 * Holds one cache entry as a data stream plus a description byte array, an integrity flag and a
 * byte length, each returned unchanged through the CacheEntity getters.
 */
package com.alibaba.wukong.im;

import com.alibaba.doraemon.cache.CacheEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteCacheEntity implements CacheEntity {
    private InputStream cacheStream;
    private byte[] cacheDescription;
    private boolean integrity;
    private long dataLength;

    public ByteCacheEntity(byte[] data, byte[] description) {
        super();

        // Mark is a no-op and marks are reported as unsupported, so reset() on this stream always
        // rewinds to the start of the array.
        this.cacheStream = new ByteArrayInputStream(data) {
            @Override
            public synchronized void mark(int readlimit) {
                // NOP
            }

            @Override
            public boolean markSupported() {
                return false;
            }
        };
        this.cacheDescription = description;
        integrity = true;
        dataLength = data.length;
    }

    /**
     * The caller supplies the length and integrity flag; the stream is kept as given and is not
     * read or measured here.
     */
    public ByteCacheEntity(InputStream data, byte[] description, long length, boolean integrity) {
        this.cacheStream = data;
        this.cacheDescription = description;
        this.dataLength = length;
        this.integrity = integrity;
    }

    @Override
    public InputStream getCacheData() {
        return cacheStream;
    }

    @Override
    public byte[] getCacheDescription() {
        return cacheDescription;
    }

    @Override
    public boolean isIntegrity() {
        return integrity;
    }

    @Override
    public long length() {
        return dataLength;
    }

}
