/*
 * Sets the layout from getLayoutId, wires the back button, binds ButterKnife fields and then calls
 * initViews, in that order, so the lookups and initViews see the inflated layout and bound fields;
 * onDestroy unbinds after the base teardown.
 */
package com.zenmeza.cn.base;

import android.os.Bundle;

import butterknife.ButterKnife;

/**
 * 使用ButterKnife绑定视图的界面基类
 */
public abstract class BaseBindActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initBackButton();
        ButterKnife.bind(this);
        initViews();
    }

    public abstract int getLayoutId();

    public void initViews() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
