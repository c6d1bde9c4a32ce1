/*
 * Builds a fixed-height strip in code: a horizontal row holding a spinner and a column of hint and
 * time text. Subclasses give the height and the hint for each state; setState shows the spinner
 * only while refreshing or loading and swaps the hint, and the owning pull view reads
 * getContentSize to know how far the strip sits out of sight.
 */
package com.zenmeza.cn.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeza.cn.pulltorefresh.PullConstants.State;

/**
 * The strip shown above (header) or below (footer) a pull-to-refresh view: a spinner, a hint
 * that follows the state, and an optional "last updated" line.
 */
public abstract class LoadingLayout extends FrameLayout {

    protected LinearLayout container;
    protected ProgressBar progressBar;
    protected TextView hintView;
    protected TextView timeView;
    private State state = State.NONE;
    /**
     * The strip's height in pixels, fixed at construction.
     */
    private final int contentSize;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getContentHeightDp and, through setState, getHintText run inside this constructor before
        // any subclass field is set, so overrides must not depend on such fields.
        contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getContentHeightDp(),
                getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        // The spinner is a square half the strip's height, e.g. 30dp in a 60dp strip.
        int bar = contentSize / 2;
        container.addView(progressBar, new LinearLayout.LayoutParams(bar, bar));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(hintView);
        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setVisibility(View.GONE);
        texts.addView(timeView);
        container.addView(texts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(container, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentSize));
        // state starts at NONE, so this change always goes through and sets the first hint with
        // the spinner hidden.
        setState(State.RESET);
    }

    /** Height of the strip in dp. */
    protected abstract float getContentHeightDp();

    /** Hint text for a state; 0 keeps the hint hidden. */
    protected abstract int getHintText(State state);

    public int getContentSize() {
        // A hidden strip reports 0, so a pull view reading this leaves no room for it.
        return container.getVisibility() == View.VISIBLE ? contentSize : 0;
    }

    /** A disabled strip takes no room and shows nothing. */
    public void setLoadEnabled(boolean enabled) {
        container.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        if (TextUtils.isEmpty(label)) {
            timeView.setVisibility(View.GONE);
        } else {
            // The label is appended after the localized prefix string.
            timeView.setText(getResources().getString(com.zenmeza.cn.R.string.ptr_last_updated) + label);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        // Repeating the current state does nothing, so the many moves of one drag do not reset the
        // views.
        if (this.state == state) {
            return;
        }
        this.state = state;
        progressBar.setVisibility(state == State.REFRESHING || state == State.LOADING ? View.VISIBLE : View.GONE);
        int text = getHintText(state);
        // A 0 id leaves the previous hint text in place.
        if (text != 0) {
            hintView.setText(text);
        }
    }
}
