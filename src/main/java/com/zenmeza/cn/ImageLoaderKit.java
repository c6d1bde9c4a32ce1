/*
 * Builds Universal Image Loader display options that use one placeholder drawable for the loading,
 * empty-URI and failure states.
 */
package com.zenmeza.cn;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for the Universal Image Loader (initialised in MainApplication).
 */
public class ImageLoaderKit {

	/** Shows placeholder while loading and when the image is empty or fails; caches in memory and on disk. */
	public static DisplayImageOptions createPlaceholderOptions(int placeholder) {
		// A new options object is built on every call, and the placeholder is a drawable resource
		// id.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
