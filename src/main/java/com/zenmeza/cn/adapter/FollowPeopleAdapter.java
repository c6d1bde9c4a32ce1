/*
 * Drives a grid of a Business's follow users with two extra trailing cells: an add button at index
 * followUsers.size() and a delete-mode toggle at size()+1. Both buttons are hidden unless the
 * signed-in user is the business owner. The toggle flips editMode so member cells show a delete
 * button. Tapping that button runs RemoveFollowUserTask, which calls the server and, on success,
 * drops the user from the business's list, updates the hosting EditFollowPeoActivity and redraws.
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
import com.zenmeza.cn.activity.business.AddBusinessFollowPeoActivity;
import com.zenmeza.cn.activity.business.EditFollowPeoActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FollowPeopleAdapter extends BaseAdapter {

	Context context;
	EditFollowPeoActivity activity;
	Business business;
	LoadingDialog dialog;
	
	private User currentUser = null;
	private String ownerUserId = null;
	private List<User> followUsers;

	boolean editMode = false;

	/**
	 * The context must be an EditFollowPeoActivity, since it is cast to one here. That activity's
	 * business field and updateFollowCount are used after each removal.
	 */
	public FollowPeopleAdapter(Context context, Business business) {
		activity = (EditFollowPeoActivity) context;
		this.context = context;
		this.business = business;
		// The owner id is kept as a string so getView can compare it with the signed-in user's
		// string id.
		ownerUserId = String.valueOf(business.getUserId());
		followUsers = business.getFollowUser();
		currentUser = UserLoginDao.getInstance(context).getUser();
	}

	@Override
	public int getCount() {
		// The count is two more than the number of followers. With 3 followers, positions 0 to 2
		// are members, 3 is the add cell and 4 is the toggle.
		return followUsers == null ? 2 : followUsers.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return followUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FollowPeopleViewHolder holder = null;
		if (followUsers == null) {
			followUsers = new ArrayList<User>();
		}
		// Every call inflates a new view and ignores convertView, since the three kinds of cell
		// use different layouts.
		if (followUsers.size() == position) {
			// 点击添加联系人按钮
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_grid_add_layout, null);
			Button addBtn = (Button) convertView.findViewById(R.id.grid_add_Btn);
			addBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AddBusinessFollowPeoActivity.class);
					// The map passed to the picker holds the current followers plus the signed-in
					// user, keyed by user id. The result comes back to the activity under request
					// code 1.
					Map<String, User> userMap = new HashMap<String, User>();
					for (int i = 0; i < followUsers.size(); i++) {
						userMap.put(followUsers.get(i).getUserId(),
								followUsers.get(i));
					}
					userMap.put(currentUser.getUserId(), currentUser);
					intent.putExtra("userMap", (HashMap<String, User>) userMap);
					intent.putExtra("bean", business);
					intent.putExtra("select_type", "1");
					((Activity) context).startActivityForResult(intent, 1);
				}
			});
			
			// The add button stays visible only when the signed-in user's id equals the owner id.
			if(currentUser.getUserId().equals(ownerUserId)){
			}
			else{
				addBtn.setVisibility(View.GONE);
			}

		} else if (followUsers.size() + 1 == position) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_grid_remove_layout, null);
			Button removeBtn = (Button) convertView
					.findViewById(R.id.grid_remove_Btn);
			removeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 切换删除联系人模式
					if (editMode) {
						setEditMode(false);
						notifyDataSetChanged();
					} else {
						setEditMode(true);
						notifyDataSetChanged();
					}
				}
			});

			if(currentUser.getUserId().equals(ownerUserId)){
			}
			else{
				removeBtn.setVisibility(View.GONE);
			}

		} else {
			holder = new FollowPeopleViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grid_list_view, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.grid_item_iv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.grid_item_tv);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.grid_item_del_btn);
			convertView.setTag(holder);

			if (editMode && followUsers.size() > 0) {
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}

			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String userIds = "";
						for (int i = 0; i < business.getFollowUser().size(); i++) {
							if (i != position) {
								userIds += business.getFollowUser().get(i).getUserId()
										+ ",";
							}
						}
						String delUserId = business.getFollowUser().get(position)
								.getUserId();
						// The task gets four strings: the position, the current user id, the
						// business's getChanceId value and the removed user's id.
						new RemoveFollowUserTask().execute("" + position, ""
								+ currentUser.getUserId(), ""
								+ business.getChanceId(), delUserId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			if (followUsers != null && followUsers.size() > 0) {
				ImageLoaderHelper.loadHeadImage(
						context,
						AppConstants.ApiUrlBuilder.buildApiUrl(followUsers.get(
								position).getMinPhoto()), holder.imageView);
				holder.nameView.setText(followUsers.get(position).getUserName());
			}
		}
		return convertView;
	}
	
	public void setEditMode(boolean editMode){
		this.editMode = editMode;
	}
	
	private class FollowPeopleViewHolder {
		private TextView nameView;
		private ImageView imageView;
		private Button deleteButton;
	}
	
	private void showDialog(String msg){
		dialog = DialogManager.getInstance().showTipDialog(context, msg);
	}
	
	private void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	private class RemoveFollowUserTask extends AsyncTask<String, Void, String> {

		/**
		 * 该任务的标记，表明是哪个联系人
		 */
		int removeIndex;

		@Override
		protected String doInBackground(String... params) {

			// The index is parsed on the background thread and kept in the task, so the result
			// handler removes the same entry that was sent.
			removeIndex = Integer.parseInt(params[0]);
			return ApiRequests.updateChanceFollower(params[1], params[2],
					params[3], "0");
		}

		@Override
		protected void onPostExecute(String result) {
			handleRemoveResult(result);
		}

		@Override
		protected void onPreExecute() {
			showDialog("");
			super.onPreExecute();
		}

		protected void handleRemoveResult(String result) {
			// 处理业务
			if (SessionManager.getInstance().handleResponseCode(context, result)) {

				try {
					JSONObject jsonObj = new JSONObject(result);
					String resultMsg = jsonObj.getString("msg");
					boolean success = jsonObj.getBoolean("result");

					// On success, the entry at removeIndex is removed from
					// business.getFollowUser(), activity.business is set to this business, the
					// activity recounts and the grid redraws. The server's msg is toasted whether
					// result is true or false.
					if (success) {

						business.getFollowUser().remove(removeIndex);
						activity.business = business;
						activity.updateFollowCount();

						notifyDataSetChanged();
					}
					ToastUtil.showLongToast(context, resultMsg);
				} catch (Exception e) {
					// A response that is not JSON, or that lacks msg or result, ends here without
					// a toast.
					e.printStackTrace();
				} finally {
					// The dialog is closed here when handleResponseCode accepts the result.
					dismissDialog();
				}
			} else {
				dismissDialog();
			}
			super.onPostExecute(result);
		}

	}

}
