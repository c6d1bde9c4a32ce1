/*
 * Shows the photos passed in the "pics" extra as full-screen zoomable pages that can be swiped
 * through. All bitmaps are decoded up front in onCreate, each wrapped in a black PhotoView by
 * addPageView, and the finished view list is handed to PhotoPagerAdapter, whose page count is then
 * fixed. The activity registers itself with MainApplication on create and removes itself on
 * destroy.
 */
package com.zenmeza.cn.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.phontoview.PhotoView;

import java.io.IOException;
import java.util.ArrayList;

public class GalleryActivity extends Activity {
	
	private ViewPagerFixed viewPager;
	private PhotoPagerAdapter pagerAdapter;
	
	private ImageView backButton;
	private ArrayList<View> pageViews = null;
	private ArrayList<PhotoItem> photos = null;
	private Bitmap bitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
        MainApplication.getInstance().pushActivity(this);
		// Expects the ArrayList placed by AlbumActivity's preview button.
		photos = (ArrayList<PhotoItem>) getIntent().getSerializableExtra("pics");
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new BackClickListener());
		viewPager = (ViewPagerFixed)findViewById(R.id.gallery01);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// One IOException ends the loop, so only photos decoded before it get pages.
		try {
			for (int i=0; i<photos.size(); i++) {
				bitmap = BitmapLoader.loadBitmap(photos.get(i).getPath());
		        addPageView(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no pages added, pageViews stays null and the adapter reports zero pages.
		pagerAdapter = new PhotoPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		//设置viewPager的页间距
		viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.historyscore_tb));
	}
	
    private void addPageView(Bitmap bitmap){
    	if (pageViews == null)
    		pageViews = new ArrayList<View>();
        PhotoView view = new PhotoView(GalleryActivity.this);
        view.setBackgroundColor(Color.BLACK);
        view.setImageBitmap(bitmap);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        pageViews.add(view);
    }
	
    private class PhotoPagerAdapter extends PagerAdapter{
    	private ArrayList<View> views;
    	private int count;
    	
       public PhotoPagerAdapter(ArrayList<View> views){
            this.views = views;
            // The count is taken once here; later changes to the list are not reflected.
            count = views == null ? 0 : views.size();
        }
       
        @Override
		public int getCount() {
			return count;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
			// and rebuild them.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPagerFixed)container).removeView(views.get(position % count));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Inserts the page at child index 0; any exception while adding, such as a view that
			// already has a parent, is swallowed and the view is still returned as the page key.
			try {
				((ViewPagerFixed)container).addView(views.get(position % count), 0);
			} catch (Exception e) {
			}
			return views.get(position % count);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, so identity comparison is enough.
			return view == object;
		}
    }

    // 当滑动状态改变时调用
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
    };
    
    @Override
    public void onBackPressed() {
        finish();
    	super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getInstance().popActivity(this);
    }
    
    private class BackClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
    }
}
