/*
 * Drives a grid of the users following up a customer. Each follower gets a cell with an avatar, a
 * name and a delete button. Two cells follow them: an add cell, then a remove cell that toggles
 * edit mode. Only the customer's owner sees the add and remove cells. Add hands the current
 * followers to a picker activity. Delete sends the remaining follower ids to the server in
 * DeleteFollowTask. After a reported success, it drops that follower locally and writes the
 * customer back to the hosting activity.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.AddCustomFollowPeoActivity;
import com.zenmeza.cn.activity.custom.EditCustomFollowPeoActivity;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.config.AppConstants.ApiUrlBuilder;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户跟进员
 *
 */
public class CustomFollowAdapter extends BaseAdapter {
	Context context;
	private List<User> followUsers;
	Custom custom;

	/**
	 * When true and there are followers, each follower cell shows its delete button; it is toggled
	 * by the remove cell.
	 */
	boolean editMode = false;

	EditCustomFollowPeoActivity activity;
	
	LoadingDialog dialog;
	/**
	 * currentUser is the logged-in user, and currentUserId actually holds the customer's owner id;
	 * comparing the two decides whether the add and remove cells stay visible.
	 */
	private User currentUser = null;
	private String currentUserId = null;

	/**
	 * The context must be an EditCustomFollowPeoActivity, or the cast throws; both casts to
	 * Activity elsewhere rely on this too.
	 */
	public CustomFollowAdapter(Context context, Custom custom) {
		this.activity = (EditCustomFollowPeoActivity)context;
		this.context = context;
		this.custom = custom;
		currentUserId = String.valueOf(custom.getUserId());
		followUsers = custom.getFollowUser();
		currentUser = UserLoginDao.getInstance(context).getUser();
	}

	@Override
	public int getCount() {
		// Always two more than the follower count, covering the add and remove cells; with a null
		// follower list, only those two cells exist.
		return followUsers == null ? 2 :followUsers.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for follower indices; the two trailing positions are past the end of the
		// list.
		return followUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	private class ItemHolder {
		private ImageView imageView;
		private TextView titleView;
		private Button deleteButton;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh view and ignores convertView, so a follower cell is never
		// handed a recycled add or remove cell.
		View view = null;
		ItemHolder itemHolder;
		int followCount = followUsers == null ? 0 : followUsers.size();
		if(followCount == position) {
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_grid_add_layout, null);
			Button addBtn = (Button) view.findViewById(R.id.grid_add_Btn);
			
			addBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context, AddCustomFollowPeoActivity.class);  
					// Keyed by userId, so the logged-in user added after the followers replaces a
					// follower entry with the same id instead of duplicating it.
					Map<String, User> userMap = new HashMap<String, User>();
					//已经选择过的跟进人
					for(int i = 0; followUsers != null && i < followUsers.size(); i++){
						userMap.put(followUsers.get(i).getUserId(), followUsers.get(i));
					}
					//加入当前登录的人
					userMap.put(currentUser.getUserId(), currentUser);
					intent.putExtra("userMap", (Serializable)userMap);
					intent.putExtra("bean", custom);
					intent.putExtra("select_type", "1");
					((Activity) context).startActivityForResult(intent, 1);  
					
				}
			});
			//当前登录的人和客户的创始人不同的时候就隐藏添加按钮
			if(!currentUser.getUserId().equals(currentUserId)){
				addBtn.setVisibility(View.GONE);
				notifyDataSetChanged();
			}
			
		} else if (followCount+1 == position){
			// The cell right after the add cell toggles edit mode, redrawing the grid so the
			// delete buttons appear or disappear.
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_grid_remove_layout, null);
			Button removeBtn = (Button) view.findViewById(R.id.grid_remove_Btn);
			
			removeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//切换编辑模式
					if(editMode){
						setEditMode(false);
						notifyDataSetChanged();
					} else {
						setEditMode(true);
						notifyDataSetChanged();
					}
					
				}
			});
			//当前登录的人和客户的创始人不同的时候就隐藏移除按钮
			if(!currentUser.getUserId().equals(currentUserId)){
				removeBtn.setVisibility(View.GONE);
				notifyDataSetChanged();
			}
		} else {
			// Positions below the follower count are follower cells.
			itemHolder = new ItemHolder();  
            view = LayoutInflater.from(this.context).inflate(R.layout.item_grid_list_view, null); 
			
            //头像和姓名
            itemHolder.imageView = (ImageView) view.findViewById(R.id.grid_item_iv);
            itemHolder.titleView = (TextView) view.findViewById(R.id.grid_item_tv);
            
            //删除按钮
            itemHolder.deleteButton = (Button) view.findViewById(R.id.grid_item_del_btn);
            view.setTag(itemHolder);
            
            
            //GridView元素进入多选的编辑模式
            if(editMode && followUsers.size()>0){
            	itemHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
            	itemHolder.deleteButton.setVisibility(View.GONE);
            }
            
			

			// Deleting works by sending the full list of remaining follower ids rather than the
			// removed one.
			itemHolder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					try {
						// Collects every follower id except the one at this position: followers
						// u1, u2, u3 with position 1 give "u1,u3," and then "u1,u3" once the
						// trailing comma is cut; a lone follower leaves an empty string.
						String ids = "";
						for(int i = 0; i < custom.getFollowUser().size(); i++){
							if(i != position){
								ids += custom.getFollowUser().get(i).getUserId()+",";
							}
						}
						
						if(!StringUtil.isEmpty((Object) ids)){
							if(ids.contains(",")){
								ids = ids.substring(0, ids.lastIndexOf(","));
								custom.setExUserId(ids);
							}else{
								custom.setExUserId(ids);
							}
						}else{
							custom.setExUserId(ids);
						}
						
							
						// Parameters are passed in the order the task reads them: position,
						// logged-in user id, customer id, remaining follower ids.
						new DeleteFollowTask().execute(
								position + "",
								UserCache.getUser(context).getUserId(),
								custom.getCustId(),
								custom.getExUserId()
							);
							
						} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Loads the avatar from the follower's small photo path turned into a full API URL.
			if(followUsers != null && followUsers.size() > 0) {
	
				ImageLoaderHelper.loadHeadImage(this.context, ApiUrlBuilder.buildApiUrl(followUsers.get(position).getMinPhoto())
						, itemHolder.imageView);
				
				itemHolder.titleView.setText(followUsers.get(position).getUserName());
			}
			
		}
		return view;
	}
	
	
	/**
	 * 设置是否进入编辑模式
	 * @param flag 标识
	 */
	public void setEditMode(boolean flag){
		// Only stores the flag; callers redraw with notifyDataSetChanged, as the remove cell does.
		editMode = flag;
	}

	private void showLoading(String message) {
		// The returned dialog is kept so that dismissLoading can close it later.
		dialog = DialogManager.getInstance().showTipDialog(context, message);
	}

	private void dismissLoading() {
		// The isShowing check makes repeated calls harmless.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Runs the delete request off the main thread; the loading dialog is shown before it starts
	 * and handled again once the result is back.
	 */
	private class DeleteFollowTask extends AsyncTask<String, Void, String> {

		int position;

		@Override
		protected String doInBackground(String... params) {

			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(String result) {

			handleResult(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			updateProgress(values);
		}

		protected String requestDelete(String... params) {
			// The position is parsed back from its string form here, and kept on the task for
			// handleResult to use on the main thread.
			position = Integer.parseInt(params[0]);
			return  ApiRequests.saveCustomerExUser(
					params[1],
					params[2],
					params[3]
			);
		}


		@Override
		protected void onPreExecute() {

			showLoading("");
			super.onPreExecute();
		}

		protected void updateProgress(Void... values) {

			super.onProgressUpdate(values);
		}

		protected void handleResult(String result) {

			// JSON is parsed only when the session check accepts the response; the server message
			// is toasted whether or not the delete succeeded.
			if (SessionManager.getInstance().handleResponseCode(CustomFollowAdapter.this.context, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.getString("msg");
					boolean status = jsonObject.getBoolean("result");
					//如果删除成功的话
					if (status) {
						// Removes the same index that was left out of the id list, then hands the
						// updated customer to the activity.
						custom.getFollowUser().remove(position);
						activity.custom = custom;
						notifyDataSetChanged();
					}

					ToastUtil.showLongToast(CustomFollowAdapter.this.context, msg);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissLoading();
				}
			}
			// Runs even when the session check fails, so the loading dialog is closed on every
			// path.
			dismissLoading();
			super.onPostExecute(result);
		}
	}
}
