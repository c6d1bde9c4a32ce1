/*
 * Builds a search box from an inflated layout: an input field plus one button whose role depends
 * on an immediate flag read from XML attributes. Text changes go through SearchTextWatcher, which
 * shows or hides the button and calls the registered OnSearchListener. In immediate mode every
 * non-empty edit triggers onSearch; otherwise only a button click does.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class SearchView extends LinearLayout {

	private EditText searchInput;
	private TextView searchButton;

	public Context context;
	private boolean immediate;


	/**
	 * Last trimmed input, kept for the button click; null until the text first changes.
	 */
	private String searchText;
	OnSearchListener listener;

	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}

	public interface OnSearchListener {
		public void onClear();
		public void onSearch(String searchText);
	}

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
		searchInput = (EditText) findViewById(R.id.new_search_et_input);
		searchButton = (TextView) findViewById(R.id.new_search_btn);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
		// The hint comes from styleable index 15 and the immediate flag from index 16, which
		// defaults to false.
		CharSequence hintText = ta.getText(15);
		boolean searchImmediately = ta.getBoolean(16, false);
		if (hintText != null)
			searchInput.setHint(hintText);
		// All reads must finish before recycle hands the array back.
		ta.recycle();
		// Runs after searchButton is looked up, since it sets that button's label and click
		// handler.
		setSearchImmediately(searchImmediately);
		searchInput.addTextChangedListener(new SearchTextWatcher());
	}

	public class SearchTextWatcher  implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			// Trimming makes input of only spaces count as empty, so the button hides and onClear
			// fires.
			searchText = s.toString().trim();
			if (searchText != null && searchText.length()>0) {
				searchButton.setVisibility(View.VISIBLE);
				if (immediate && listener != null)
					listener.onSearch(searchText );

			} else {
				searchButton.setVisibility(View.GONE);
				if (listener != null)
					listener.onClear();

			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * In immediate mode the button empties the input, and the watcher then reports onClear;
	 * otherwise a click sends the stored searchText, which is null if nothing was typed yet.
	 */
	private void setSearchImmediately(boolean immediate) {
		this.immediate = immediate;
		if (immediate) {
			searchButton.setText("取消");
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					searchInput.setText("");
				}
			});
		} else {
			searchButton.setText("搜索");
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener!=null) {
						listener.onSearch(searchText);
					}
				}
			});
		}
	}

	public void hideKeyboard() {
		// The hide request runs 100 ms later on the UI thread, not at once.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); // 隐藏键盘
			}
		}, 100);
	}
}
