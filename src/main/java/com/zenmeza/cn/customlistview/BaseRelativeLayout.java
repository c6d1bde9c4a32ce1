/*
 * Base RelativeLayout for the custom table views. Subclasses call init from their own constructors
 * to keep the context and apply a light background. The view acts as its own click listener and
 * also holds a separately stored OnViewClickListener.
 */
package com.zenmeza.cn.customlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseRelativeLayout extends RelativeLayout implements View.OnClickListener{
	protected Context context;
	protected OnViewClickListener listener;
	
	public BaseRelativeLayout(Context context) {
		super(context);
	}
	
	public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    protected  void init(Context context){
        this.context = context;
        setDefaultBackground();
    }
    
    @SuppressLint("ResourceAsColor")
	protected void setDefaultBackground(){
    	int value = getResources().getColor(android.R.color.background_light);
    	setBackgroundColor(value);
    }

    public interface OnViewClickListener extends OnClickListener{
    	void onClick(View v);
    }
    
	@Override
	public void onClick(View v) {
	
	}
	
	/**
	 * Overloads the inherited setter by parameter type. It only keeps the listener in the field
	 * and registers nothing with the view.
	 */
	public void setOnClickListener(OnViewClickListener listener) {
		this.listener = listener;
	}
}
