/*
 * Lets the user choose up to four shortcut menu entries from MenuInfoDao. The upper list shows
 * entries stored with type "1" (chosen) and the lower list shows those with type "2" (candidates).
 * Tapping a row or its button writes the new type for that menu id and userId, and then both lists
 * are rebuilt from the database. Each adapter's constructor replaces the activity's selectedItems
 * or candidateItems field, so click handlers index whatever the current adapter shows.
 */
package com.zenmeza.cn.menu;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.database.MenuInfoDao;

import java.util.List;

public class MenuListActivity extends BaseBindActivity{


	private MenuInfoDao menuConfigManager;
	// 已添加的菜单
	private List<MenuItem2> selectedItems;
	// 候选菜单
	private List<MenuItem2> candidateItems;
	private SelectedAdapter selectedAdapter;
	private CandidateAdapter candidateAdapter;
	@Bind(R.id.menu_list_text_one) public TextView listtextone;
	@Bind(R.id.listView1) public ListView lvone;
	@Bind(R.id.listView2) public ListView lvtwo;

	@Override
	public int getLayoutId() {
		return R.layout.menu_list_main;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initViews() {

		// Must come first, because both refresh calls and every click handler use
		// menuConfigManager.
		initMenuManager();
		lvone.setDivider(null);
		lvtwo.setDivider(null);
		refreshSelectedList();
		refreshCandidateList();
		
		lvone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes selectedItems, which the current SelectedAdapter set, so it
				// matches the tapped row.
				int menuId = selectedItems.get(position).getId();
				// 更新数据库，1=已选中 2=未选中
				menuConfigManager.updateMenuType(menuId, "2",userId);
				refreshSelectedList();
				refreshCandidateList();
			}
		});
		
		lvtwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The cap is checked against the database count before the write: with 3 chosen
				// the tap proceeds and makes 4, while with 4 it only shows the toast. The label is
				// updated in both cases.
				int m = menuConfigManager.getMenusOfType1Sorted(userId).size();
				listtextone.setText("已选择"+m+"/4");
				if(m<4){
					int menuId = candidateItems.get(position).getId();
					String string=String.valueOf(m);
					menuConfigManager.updateMenuType(menuId, "1",userId); // 更新数据库，1=已选中 2=未选中
					refreshSelectedList();
					refreshCandidateList();
				}else{
					Toast.makeText(MenuListActivity.this, "快捷建最多只能选择4个", Toast.LENGTH_SHORT).show();
				}

			}
		});

	
	}


	private void initMenuManager() {
		menuConfigManager = MenuInfoDao.getInstance(this);
	}

	/**
	 * Rebuilds the upper list from the type "1" rows and sets the label to their count over 4; for
	 * example, two rows show 2/4.
	 */
	private void refreshSelectedList() {
		// 已选中的菜单
		List<MenuItem2> itemList =menuConfigManager.getMenusOfType1Sorted(userId);
		String s=String.valueOf(itemList.size());
		listtextone.setText("已选择"+s+"/4");
		if (selectedAdapter != null)
			selectedAdapter = null;
		selectedAdapter = new SelectedAdapter(itemList);
		lvone.setAdapter(selectedAdapter);
	}

	private void refreshCandidateList() {
		List<MenuItem2> itemList = menuConfigManager.getMenusOfType2(userId);
		if (candidateAdapter != null)
			candidateAdapter = null;
		candidateAdapter = new CandidateAdapter(itemList);
		lvtwo.setAdapter(candidateAdapter);
	}

	/**
	 * Sets RESULT_OK with an empty intent on every close that goes through finish.
	 */
	@Override
	public void finish() {
		Intent retIntent = new Intent();
		setResult(RESULT_OK, retIntent);
		super.finish();
	}

	/**
	 * Adapter for chosen entries; its constructor stores the list in the outer selectedItems
	 * field, which getCount, getItem and the row buttons all read.
	 */
	class SelectedAdapter extends BaseAdapter {

		public SelectedAdapter(List<MenuItem2> items) {
			selectedItems = items;
		}

		@Override
		public int getCount() {
			return selectedItems.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused, so the image and click listener are set on every call to tie them
			// to the current position rather than the one the row first had.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.menu_list_item, null);
			}
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.menu_btn);
			imageView
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn_delete_bg));
			((TextView) convertView.findViewById(R.id.menu_name))
					.setText(selectedItems.get(position).getName());
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int menuId = selectedItems.get(position).getId();
					// 更新数据库，1=已选中 2=未选中
					menuConfigManager.updateMenuType(menuId, "2",userId);
					refreshSelectedList();
					refreshCandidateList();
				}
			});
			return convertView;
		}
	}

	/**
	 * Adapter for candidate entries; its constructor stores the list in candidateItems, and its
	 * add button repeats the four-entry cap check used by the lower list's item click.
	 */
	class CandidateAdapter extends BaseAdapter {

		public CandidateAdapter(List<MenuItem2> items) {
			candidateItems = items;
		}

		@Override
		public int getCount() {
			return candidateItems.size();
		}

		@Override
		public Object getItem(int position) {
			return candidateItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.menu_list_item, null);
			}
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.menu_btn);
			imageView
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn_add_bg));
			((TextView) convertView.findViewById(R.id.menu_name))
					.setText(candidateItems.get(position).getName());
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int m = menuConfigManager.getMenusOfType1Sorted(userId).size();
					listtextone.setText("已选择"+m+"/4");
					if(m<4){
						int menuId = candidateItems.get(position).getId();
						String string=String.valueOf(m);
						menuConfigManager.updateMenuType(menuId, "1",userId); // 更新数据库，1=已选中 2=未选中
						refreshSelectedList();
						refreshCandidateList();
					}else{
						Toast.makeText(MenuListActivity.this, "快捷建最多只能选择4个", Toast.LENGTH_SHORT).show();
					}

				}
			});
			return convertView;
		}
	}
}
