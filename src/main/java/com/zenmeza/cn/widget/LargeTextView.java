/*
 * Text block that shows a string and, when it is longer than maxLength characters (200 unless set
 * by attribute), also shows a link that opens LargeTextViewActivity with the whole text and a
 * title in the intent extras "text" and "title".
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.LargeTextViewActivity;

public class LargeTextView extends LinearLayout{
	private TextView contentView;
	private TextView forwardView;
	private int maxLength = 200;
	private String defaultTitle = "";
	Context context;
	
	public LargeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateViews();

		// Styleable index 0 sets maxLength and index 1 the title passed to the full-text screen.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LargerTextView);
		maxLength=a.getInt(0, maxLength);
		defaultTitle=a.getString(1);
		a.recycle();
	}
	public LargeTextView(Context context, AttributeSet attrs, int defStyle) {		
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public LargeTextView(Context context) {
		super(context);
		this.context = context;
		inflateViews();
	}
	
	public void inflateViews() {
		View v = View.inflate(context, R.layout.widget_large_textview, null);
		contentView = (TextView) v.findViewById(R.id.large_content);
		forwardView = (TextView) v.findViewById(R.id.large_content_forword);
		addView(v);		
	}
	/**
	 * 设置长文本
	 */
	public void setText(String text){
		//超过 maxLength 时显示查看全文入口
		if(text.length()>maxLength){
			// Only over-limit text gets a click handler; shorter text hides the link.
			forwardView.setVisibility(View.VISIBLE);
			forwardView.setOnClickListener(new FullTextClickListener(defaultTitle, text));
		}else{
			forwardView.setVisibility(View.GONE);
		}
		contentView.setText(text);
	}
	
	public void setText(int id){
		String text = context.getResources().getString(id);
		if(text.length()>maxLength){
			forwardView.setVisibility(View.VISIBLE);
			// Unlike setText(String), the full-text screen gets an empty title here.
			forwardView.setOnClickListener(new FullTextClickListener("", text));
		}else{
			forwardView.setVisibility(View.GONE);
		}
		contentView.setText(id);
	}
	public class FullTextClickListener implements OnClickListener {
		String text;
		String title;
		public FullTextClickListener(String title,String text) {
			this.text = text;
			this.title = title;
		}

		public void onClick(View v) {
			// Starts the activity from the view's context, carrying the text and title this
			// listener was built with.
			Intent intent = new Intent(context,
					LargeTextViewActivity.class);
			intent.putExtra("text", text);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}
	}
}
