/*
 * Full-screen image viewer that pages through a list of image paths passed in the launching
 * intent's extras. The static start helpers bundle the paths, an optional thumbnail map and a
 * starting index, and initViews reads them back under the same keys. A background thread then
 * posts message 0 to uiHandler, which builds the PicPagerAdapter on the main thread and jumps to
 * the starting page. Pages load a local file or remote image into a zoomable PhotoView; a tap
 * closes the screen and a long press offers a save dialog. onDestroy recycles the shared bitmap
 * list and drops pending handler work.
 */
package com.zenmeza.cn.activity.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.Animator;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.phontoview.PhotoView;
import com.zenmeza.cn.phontoview.PhotoViewAttacher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetPicShowActivity extends BaseActivity {

	private Intent intent = null;
	private HackyViewPager viewPager = null;
	private android.widget.LinearLayout hideLayout = null;

	private List<String> picPaths = null;
	private Map<String, String> thumbPaths = null;
	/**
	 * Index of the first page shown; stays 0 when the "item" extra is absent, as with startSingle,
	 * because Bundle.getInt falls back to 0.
	 */
	int initialItem = 0;

	/**
	 * Shared by reference with the adapter; because it starts non-null, the adapter takes its
	 * progress-bar page branch.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * Only what == 0 is acted on; it must be handled after picPaths and initialItem have been read
	 * in initViews.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				PicPagerAdapter picPagerAdapter = new PicPagerAdapter(NetPicShowActivity.this, picPaths, bitmaps, viewPager);
				viewPager.setAdapter(picPagerAdapter);
				// ViewPager raises limits below 1 to 1, so neighbouring pages are still kept
				// alive.
				viewPager.setOffscreenPageLimit(0);
				// Must follow setAdapter; ViewPager clamps an index past the end to the last page.
				viewPager.setCurrentItem(initialItem);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keys must match those read in initViews; both collections must really be Serializable or the
	 * casts throw ClassCastException.
	 */
	public static void start2(Context context, List<String> imgUrls, Map<String, String> thumbUrls, int item) {
		Intent intent = new Intent(context, NetPicShowActivity.class);
		Bundle ba = new Bundle();
		ba.putSerializable("listPath", (Serializable) imgUrls);
		ba.putSerializable("listThumbPath",  (Serializable) thumbUrls);
		ba.putInt("item", item);
		intent.putExtras(ba);
		context.startActivity(intent);
	}

	/**
	 * Wraps one path in a one-element list and sends no thumbnail map or index, so thumbPaths ends
	 * up null and initialItem 0.
	 */
	public static void startSingle(Context context, String imgUrl) {
		List urlList = new ArrayList();
		urlList.add(imgUrl);
		Intent intent = new Intent(context, NetPicShowActivity.class);
		Bundle ba = new Bundle();
		ba.putSerializable("listPath", (Serializable) urlList);
		intent.putExtras(ba);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_show);
		initBackButton();
		initViews();
	}

	private void initViews() {
		intent = getIntent();
		hideLayout = (LinearLayout) findViewById(R.id.hide_layout);
		findViewById(R.id.pic_frame_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Bundle sa = intent.getExtras();
		// Extras are expected to come from start2 or startSingle, which set these keys.
		picPaths = (List<String>) sa.getSerializable("listPath");
		thumbPaths = (Map<String, String>) sa.getSerializable("listThumbPath");

		initialItem = intent.getExtras().getInt("item");
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// When the thumbnail map is non-empty the loop walks picPaths, so picPaths must be
		// non-null in that case.
		new Thread() {
			@Override
			public void run() {
				if (thumbPaths != null && thumbPaths.size() > 0) {
					for (int i = 0; i < picPaths.size(); i++) {
						String p = thumbPaths.get(picPaths.get(i));
					}
				}
				// The adapter is built in uiHandler rather than on this thread, because the
				// pager's views may only be touched on the main thread.
				uiHandler.obtainMessage(0).sendToTarget();

			}
		}.start();
	}

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// Removing its own callbacks drops any further queued copies of this runnable.
			hideLayout.setVisibility(View.GONE);
			uiHandler.removeCallbacks(hideRunnable);
		}
	};

	/**
	 * Builds one fresh page per path on demand and returns the page view itself as the key object.
	 */
	class PicPagerAdapter extends PagerAdapter {
		private List<Bitmap> bitmaps;
		private List<String> paths = new ArrayList<String>();
		private Drawable failedDrawable;
		private int duration = 300;
		private Context context = null;
		HackyViewPager viewPager;

		public PicPagerAdapter(Context context, List<String> paths, List<Bitmap> bitmaps, HackyViewPager viewPager) {
			this.context = context;
			this.viewPager = viewPager;
			this.paths = paths;
			this.bitmaps = bitmaps;
			this.failedDrawable = this.context.getResources().getDrawable(R.drawable.url_image_failed);

		}

		@Override
		public int getCount() {
			// Null or empty paths give 0 pages; startSingle gives exactly 1.
			if (paths != null && paths.size() > 0) {
				return paths.size();
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the view it added.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createPage(container, position);
			return view;
		}

		public View createPage(ViewGroup container, final int position) {
			if (bitmaps != null) {
				final View view = View.inflate(container.getContext(), R.layout.layout_loading_progress, null);
				final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
				if (ImageLoaderHelper.isExternalPath(paths.get(position))) {
					ImageLoaderHelper.loadImageWithProgress(NetPicShowActivity.this, "file://" + paths.get(position), photoView, progressBar);
				} else {
					ImageLoaderHelper.loadImageWithProgress(NetPicShowActivity.this, "https://images.example:8888/" + paths.get(position), photoView, progressBar);
				}

				container.addView(view, -1, -1);
				photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View tappedView, float x, float y) {
						// animator is null-checked because the shown code does not assign it.
						if (animator != null) {
							animator.cancel();
						}
						onBackPressed();
					}
				});

				photoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NetPicShowActivity.this.onBackPressed();
					}
				});
				photoView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Rebuilds the same URL used for loading, so the saved image matches the
						// one shown; returning false reports the long press as not consumed.
						showSaveDialog(ImageLoaderHelper.isExternalPath(paths.get(position)) ? "file://" + paths.get(position) : "https://images.example:8888/" + paths.get(position));
						return false;
					}
				});
				return view;
			} else {
				// Fallback page without a progress bar or long-press menu; it always uses the
				// remote base URL, even for local paths.
				final PhotoView photoView = new PhotoView(container.getContext());
				ImageLoaderHelper.loadImageWithDefaultPlaceholder(NetPicShowActivity.this, "https://images.example:8888/" + paths.get(position), photoView);

				container.addView(photoView, -1, -1);
				photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View tappedView, float x, float y) {
						if (animator != null) {
							animator.cancel();
						}
						onBackPressed();
					}
				});
				return photoView;
			}
		}

		private Animator animator;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that createPage added for this position.
			container.removeView((View) object);
		}

		/**
		 * Shows a full-width dialog pinned to the bottom of the screen. Save starts
		 * ImageUtils2.saveImageAsync with the given path and then dismisses the dialog; cancel
		 * only dismisses it.
		 */
		public void showSaveDialog(final String path) {
			final Dialog dialog = new Dialog(NetPicShowActivity.this, R.style.popup_dialog_style);
			View view = View.inflate(NetPicShowActivity.this, R.layout.layout_sava_image_dialog, null);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

			WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			dialogWindow.setWindowManager(m, null, null);
			dialog.setCanceledOnTouchOutside(true);// 设置在点外外部时可以取消Dialog

			dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
			view.findViewById(R.id.dialog_save).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageUtils2.saveImageAsync(NetPicShowActivity.this, path);
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.dialog_cancle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles each non-null bitmap, then clears the list and nulls the field; an empty list
		// is skipped and stays non-null.
		if (bitmaps != null && bitmaps.size() > 0) {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null) {
					bitmaps.get(i).recycle();
				}
			}
			bitmaps.clear();
			bitmaps = null;
			System.gc();
		}

		// Passing null removes every pending message and callback, so a message 0 still queued
		// from the loader thread cannot build an adapter after the activity is destroyed.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
