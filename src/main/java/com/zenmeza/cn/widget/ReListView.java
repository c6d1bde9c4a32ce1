package com.zenmeza.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

@SuppressWarnings("deprecation")
public class ReListView extends ListView {

	public ReListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReListView(Context context) {
		super(context);
	}

	// Measure every row so the list can sit inside a scrolling container
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by two keeps the size within the bits a MeasureSpec keeps for size. AT_MOST
		// lets the list report its whole content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
