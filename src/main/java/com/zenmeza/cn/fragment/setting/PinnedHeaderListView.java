/*
 * ListView that draws one detached header view over its rows and keeps it in step with scrolling.
 * Each scroll and layout pass calls configureHeaderView with the first visible position. That
 * method asks PinnedHeaderAdapter.getPinnedHeaderState for state 0, 1 or 2, then hides, pins or
 * shifts the header and passes an alpha to the adapter. onMeasure sizes the header, onLayout
 * places it, and dispatchDraw paints it last.
 */
package com.zenmeza.cn.fragment.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
	
	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	
	private View mHeaderView;

	private boolean mHeaderViewVisible;

	private int mHeaderViewWidth;

	private int mHeaderViewHeight;
	
    private boolean mShouldPin = true;
    
    private View mListHeaderView;//头部view
    
    private int mCurrentSection = 0;
	
	/**
	 * Unlike the other two constructors this one skips init, so the list is not its own scroll
	 * listener and the header is updated only on layout.
	 */
	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOnScrollListener(this);
	}

	public View getPinnedHeaderView() {
		return mHeaderView;
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter type is rejected with a RuntimeException, because configureHeaderView
		// relies on the cast mAdapter.
		if (!(adapter instanceof PinnedHeaderAdapter))
			throw new RuntimeException(
					"Adapter not instance of PinnedHeader");
		mCurrentHeader = null;
		super.setAdapter(adapter);
		mAdapter = (PinnedHeaderAdapter)adapter;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not one of the adapter's rows, so it is measured here with the list's
			// own specs. Its size is cached for layout and repositioning.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}
	
	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		super.addHeaderView(v, data, isSelectable);
		mListHeaderView = v;//添加头信息
	}
	
	@Override
	public void addHeaderView(View v) {
		super.addHeaderView(v);
		mListHeaderView = v;//添加头信息
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
		}
		// Recomputed after every layout so the header matches rows that moved without a scroll
		// event.
		configureHeaderView(getFirstVisiblePosition());
	}

	/**
	 * 配置悬浮View
	 * @param position
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		
		// Turns the list position into an adapter position by removing ordinary list headers. With
		// two headers, list position 2 becomes adapter position 0, and positions inside the
		// headers become negative.
		position -= getHeaderViewsCount();
		int state = PinnedHeaderAdapter.getPinnedHeaderState(position);
		switch (state) {
		// header hidden
		case 0: {
			mHeaderViewVisible = false;
			break;
		}
		// header pinned at the top
		case 1: {
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// Re-laid out only when state 2 has shifted it, so it is not laid out on every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		}
		// header being pushed up by the next section
		case 2: {
			View firstView = getChildAt(0);
			// With no child laid out yet, mHeaderViewVisible keeps its previous value.
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int itemHeight = firstView.getHeight();
				int headerHeight = mHeaderView.getHeight();
				int y;
				int alpha;
				// When the first row's bottom rises above the header height, the header moves up
				// by the difference and fades in proportion. For a 40 px header and bottom 30, y
				// is -10 and alpha is 255 * 30 / 40 = 191 with integer division.
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
					alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
					
				} else {
					y = 0;
					alpha = MAX_ALPHA;
				}
				mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				}
				mHeaderViewVisible = true;
			}
			break;
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after super.dispatchDraw so it covers the rows beneath it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	public void setPinHeaders(boolean shouldPinHeaders) {
        mShouldPin = shouldPinHeaders;
    }
	
	private View mCurrentHeader;
	private float mHeaderOffset;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	        final int visibleItemCount, final int totalItemCount) {
		configureHeaderView(firstVisibleItem);
		
	}
}
