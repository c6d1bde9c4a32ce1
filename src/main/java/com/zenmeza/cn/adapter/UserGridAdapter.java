/*
 * Drives a grid of chosen users followed by two extra cells. The add cell opens
 * PartakeUserSelectActivity with the current list, and the remove cell toggles delete mode. In
 * delete mode, every member except the logged-in user shows a delete button that removes that
 * member from the caller's list. The deleteMode flag is shared by all cells, so changing it and
 * calling notifyDataSetChanged redraws the whole grid. Every cell is inflated anew on each getView
 * call, because the three cell kinds use different layouts.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.PartakeUserSelectActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class UserGridAdapter extends BaseAdapter {

	List<User> users;
	Context context;
	// 删除模式
	boolean deleteMode = false;

	public UserGridAdapter(Context context, List<User> users) {
		super();
		this.users = users;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Two cells follow the users. With 3 users the count is 5: position 3 is the add cell and
		// position 4 the remove cell.
		return users.size()+2;
	}

	@Override
	public Object getItem(int position) {
		// Only positions below users.size() map to a user; the two trailing cells have no item.
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(users.size()==position){
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_grid_add_layout, null);
			
			Button addBtn = (Button) convertView.findViewById(R.id.grid_add_Btn);
			addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PartakeUserSelectActivity.class);
					// The list is cast to Serializable for the extra, so the concrete list type
					// must be serializable. Opening the picker also leaves delete mode.
					intent.putExtra("users", (Serializable) users);
					((Activity)context).startActivityForResult(intent, 1);
					deleteMode = false;  //设置该GridView不是删除模式
				}
			});
		}else if(users.size()+1==position){
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_grid_remove_layout, null);
			
			Button removeBtn = (Button) convertView.findViewById(R.id.grid_remove_Btn);
			removeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap flips the mode and redraws, so member cells show or hide their
					// delete buttons together.
					if(deleteMode){
						setDeleteMode(false);
						notifyDataSetChanged();
					}else{
						setDeleteMode(true);
						notifyDataSetChanged();
					}
				}
			});
		}else{
			final User user = users.get(position);
			
			// The logged-in user is fetched for each member cell to compare user IDs.
			User currentUser = UserLoginDao.getInstance(context).getUser();
			
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_grid_list_view, null);
			
			ImageView itemIv = (ImageView) convertView.findViewById(R.id.grid_item_iv);
			Button itemDelBtn = (Button) convertView.findViewById(R.id.grid_item_del_btn);
			// The logged-in user, matched by userId, never gets a delete button, so no one can
			// remove themselves.
			if(deleteMode && !user.getUserId().equals(currentUser.getUserId())){
				itemDelBtn.setVisibility(View.VISIBLE);
			}else{
				itemDelBtn.setVisibility(View.GONE);
			}
			
			ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto()), itemIv);
			
			TextView itemTv = (TextView) convertView.findViewById(R.id.grid_item_tv);
			itemTv.setText(user.getUserName());
			
			itemDelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtil.showShortToastNoGravity(context, "成员删除成功");
					// position is the value captured when this cell was bound.
					// notifyDataSetChanged then rebinds every cell, so later listeners capture the
					// shifted positions.
					UserGridAdapter.this.users.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		
		return convertView;
	}


	//设置该GridView是否是删除模式
		public void setDeleteMode(boolean deleteMode){
			this.deleteMode = deleteMode;
		}

}
