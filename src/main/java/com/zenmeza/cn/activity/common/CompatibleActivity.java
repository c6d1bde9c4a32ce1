package com.zenmeza.cn.activity.common;

import android.os.Bundle;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;

public class CompatibleActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compatible);
		// initBackButton runs after setContentView, so the title bar views already exist.
		initBackButton();
	}

}
