/*
 * Draws a vertical index of '#' and A to Z; while touched it shows the letter in a separate
 * TextView and jumps a ListView to that letter's section. setListView and setTextView must be
 * called before any touch. onDraw computes the row height that onTouchEvent uses to map y to a
 * letter, and the touch state set there drives the shaded background and bold letter.
 */
package com.zenmeza.cn.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class SideBar extends View {
	private char[] letters;
	private ListView listView;
	private TextView textView;
	private SectionIndexer sectionIndexer = null;
	private int itemHeight = 0;
	boolean touching = false;
	int selectedIndex = -1;
	private Paint paint = new Paint();
	int screenHeight = 0, screenWidth = 0;

	public SideBar(Context context) {
		super(context);
		init(context);
	}

	public SideBar(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);

	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		letters = new char[] { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
				'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z' };
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

	}

	public void setListView(ListView _list) {
		listView = _list;
		sectionIndexer = (SectionIndexer) _list.getAdapter();
	}

	public void setTextView(TextView mDialogText) {
		this.textView = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int i = (int) event.getY();
		// E.g. y = 500 with rows of 20 gives index 25, 'Y'; indices past either end are clamped to
		// the first or last letter.
		int idx = i / itemHeight;
		if (idx >= letters.length) {
			idx = letters.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			touching = true;
			selectedIndex = idx;
			textView.setVisibility(VISIBLE);
			textView.setText("" + letters[idx]);
			if (sectionIndexer == null) {
				sectionIndexer = (SectionIndexer) listView.getAdapter();
			}
			// The letter is passed as a char, so it widens to its character code and the indexer
			// must map codes, not section numbers; -1 means no match and leaves the list in place.
			int position = sectionIndexer.getPositionForSection(letters[idx]);
			if (position != -1) {
				listView.setSelection(position);
			}
		} else {
			touching = false;
			selectedIndex = -1;
			textView.setVisibility(INVISIBLE);
			invalidate(); 
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (touching) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		float widthCenter = getMeasuredWidth() / 2;
		itemHeight = getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor("#222222"));
			// Large text only on screens over 900 by 600 pixels.
			if (screenHeight > 900 && screenWidth > 600) {
				paint.setTextSize(40);
			} else {
				paint.setTextSize(16);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			if (i == selectedIndex) {
				paint.setFakeBoldText(true);
			}
			// Each letter's baseline sits at the bottom of its row, (i + 1) times itemHeight.
			canvas.drawText(String.valueOf(letters[i]), widthCenter, itemHeight
					+ (i * itemHeight), paint);
			// Resetting clears fake bold, so only the selected letter is drawn bold.
			paint.reset();
		}
		super.onDraw(canvas);
	}

}
