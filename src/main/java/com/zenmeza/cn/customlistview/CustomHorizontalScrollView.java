/*
 * Mirrors this HorizontalScrollView's offset onto one linked partner. Every scroll change is
 * forwarded through scrollTo while syncing is on and a partner is set. Two instances linked to
 * each other move together, and the echo ends because the partner's scrollTo to an unchanged
 * offset fires no further callback.
 */
package com.zenmeza.cn.customlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可以和其他ScrollView进行联动的HorizontalScrollView，
 * 滚动时在 onScrollChanged() 方法中让联动的ScrollView滚动到相同的位置
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	private CustomHorizontalScrollView linkedScrollView;

	/**
	 * 系列构造方法
	 */
	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if(touchEnabled){
			if (linkedScrollView != null) {
				linkedScrollView.scrollTo(l, t);
			}
		}
	}

	/**
	 * 对该类进行联动的ScrollView
	 */
	public void setLinkageHorizontalScrollView(CustomHorizontalScrollView ScrollView) {
		this.linkedScrollView = ScrollView;
	}

	/**
	 * Starts true, so a linked partner is synced even if setTouchAble is never called.
	 */
	private boolean touchEnabled = true;//是否让联动的ScrollView同步滚动

	public void setTouchAble(boolean able){
		touchEnabled = able;
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

}
