/*
 * GridView that cannot be dragged: every ACTION_MOVE is consumed at dispatch, while down and up
 * still reach the grid, so taps select items.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GrapeGridView extends GridView {
    public GrapeGridView(Context context, AttributeSet attrs, int defStyle) {        
        super(context, attrs, defStyle);
    }

    public GrapeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrapeGridView(Context context) {
        super(context);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_MOVE){
            // Returning true marks the move as handled without passing it to the grid or its
            // children.
            return true;//禁止Gridview进行滑动
        }
        return super.dispatchTouchEvent(ev);
    }
}
