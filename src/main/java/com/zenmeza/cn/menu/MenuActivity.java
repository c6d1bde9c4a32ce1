/*
 * Shows a non-scrolling grid menu built from the items MenuManager returns, with each known name
 * paired to its icon and a fixed settings entry at the end. onCreate binds the views first, then
 * sets up the manager and the list, and calls loadMenuItems last because it reads all three. A
 * result whose request and result codes are both 1 rebuilds the grid, and Back finishes with
 * RESULT_OK.
 */
package com.zenmeza.cn.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.data.MenuManager;
import com.zenmeza.cn.main.MainActivity;
import com.zenmeza.cn.widget.GrapeGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuActivity extends BaseActivity {

	private GrapeGridView gridView;
	/** 菜单管理器 */
	MenuManager menuManager;
	/**
	 * Backing list for the adapter, cleared and refilled on each reload.
	 */
	List<Map<String, Object>> menuItems;
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);

		initActivity();
		initViews();
		menuManager = MenuManager.getInstance(MenuActivity.this);
		menuItems = new ArrayList<Map<String, Object>>();
		loadMenuItems();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		gridView = (GrapeGridView) findViewById(R.id.gridview);
		TextView close = (TextView) findViewById(R.id.menu_close);
		
		gridView.setOnItemClickListener(new MenuItemClickListener(MenuActivity.this));
		close.setOnClickListener(new MenuCloseListener(MenuActivity.this));
	}

	/**
	 * 加载菜单选项
	 */
	private void loadMenuItems() {
		List<MenuItem> viewItems = menuManager.getItems();
		// On a reload an adapter already exists, so the old entries are cleared first. Without
		// this, the new items and a second settings entry would be appended after the previous
		// set.
		if (adapter != null) {
			adapter = null;
			menuItems.clear();
		}
		int arrayLength = viewItems.size();
		for (int i = 0; i < arrayLength; i++) {
			String name = viewItems.get(i).getName();
			Map<String, Object> menu = null;

			int code = Integer.valueOf(viewItems.get(i).getCode());
			menu = new HashMap<String, Object>();
			// Names outside this list get no "image" key and show only their text.
			if (name.equals("新建客户")) {
				menu.put("image", R.drawable.menu_add_kh_bg);
			} else if (name.equals("新建联系人")) {
				menu.put("image", R.drawable.menu_add_lxr_bg);
			} else if (name.equals("新建商机")) {
				menu.put("image", R.drawable.menu_add_sj_bg);
			} else if (name.equals("发布分享")) {
				menu.put("image", R.drawable.menu_add_dt_bg);
			} else if (name.equals("移动签到")) {
				menu.put("image", R.drawable.menu_add_qd_bg);
			} else if (name.equals("促销申请")) {
				menu.put("image", R.drawable.menu_cuxiaoshenqing_bg);
			} else if (name.equals("新增日程")) {
				menu.put("image", R.drawable.menu_add_rc_bg);
			} else if (name.equals("新建密令")) {
				menu.put("image", R.drawable.menu_add_zzml_bg);
			} else if (name.equals("新增回款计划")) {
				menu.put("image", R.drawable.menu_add_huikuan_plan_bg);
			} else if (name.equals("新增回款记录")) {
				menu.put("image", R.drawable.menu_add_huikuan_record_bg);
			}
			menu.put("text", name);
			menuItems.add(menu);
		}
		
		// Settings is always added after the manager's items, so two items give a grid of three
		// cells with settings last.
		Map<String, Object> setting = new HashMap<String, Object>();
		setting.put("image", R.drawable.menu_main_set_bg);
		setting.put("text", "设置");
		menuItems.add(setting);
		
		// SimpleAdapter pairs these arrays by position, binding key "image" to R.id.image and
		// "text" to R.id.text.
		String[] fromArr = { "image", "text" };
		int[] toArr = { R.id.image, R.id.text };
		adapter = new SimpleAdapter(this, menuItems,
				R.layout.activity_main_menu_item, fromArr, toArr);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 1) {
			loadMenuItems();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first down event of a held key acts, so auto-repeat cannot finish the
			// activity twice.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent(MenuActivity.this, MainActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
		// Returns false for every key, so the event is reported as not handled.
		return false;
	}
}
