/*
 * Compound LinearLayout that inflates customer_textview into itself and keeps its two TextViews.
 * Its setters either fill one of them with styled text or apply the same size, colour, width or
 * height to both.
 */
package com.zenmeza.cn.customlistview;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class CustomerTextView extends LinearLayout {
	private TextView textView1, textView2;

	/**
	 * Inflating with this as root attaches the layout's children before findViewById runs, and
	 * findViewById must find tv1 and tv2 or the later setters throw. attrs may be null, as
	 * MarketListView passes it.
	 */
	public CustomerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.customer_textview, this);
		textView1 = (TextView) findViewById(R.id.tv1);
		textView2 = (TextView) findViewById(R.id.tv2);
	}

	public void setTextViewText1(Spanned text) {
		textView1.setText(text);
	}

	public void setTextViewText2(Spanned text) {
		textView2.setText(text);
	}

	public void setTextSize(float size) {
		textView1.setTextSize(size);
		textView2.setTextSize(size);
	}

	public void setTextColor(int color) {
		textView1.setTextColor(color);
		textView2.setTextColor(color);
	}

	public void setWidth(int width) {
		textView1.setWidth(width);
		textView2.setWidth(width);
	}

	public void setHeight(int height) {
		textView1.setHeight(height);
		textView2.setHeight(height);
	}
}
