/*
 * Shows users who refused to join. It reuses the item_secret_join row layout and turns on its
 * refuse_reason view. Rows for users whose state is "2" show the name, creation time and avatar;
 * other or null entries show blank. Tapping the reason view shows the user's memo in a
 * NormalDialog with a single close button, or shows a toast when the memo is empty.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.entity.SecretorderUser;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.List;

/**
 * 拒绝参与人
 */
public class RefusedJoinAdapter extends BaseAdapter {
	/**
	 * Used for inflation, image loading, the dialog and the dialog window's manager.
	 */
	Context context;
	List<SecretorderUser> users;

	private class RefusedJoinHolder {
		ImageView icon;
		TextView userName;
		TextView time;
		TextView refuseReason;
	}

	public RefusedJoinAdapter(Context context, List<SecretorderUser> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RefusedJoinHolder holder;
		if (convertView == null) {
			holder = new RefusedJoinHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_secret_join, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.join_iv_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.join_tv_userName);
			holder.time = (TextView) convertView.findViewById(R.id.join_tv_time);
			holder.refuseReason = (TextView) convertView.findViewById(R.id.refuse_reason);
			convertView.setTag(holder);
		} else {
			holder = (RefusedJoinHolder) convertView.getTag();
		}

		// The row layout is shared with the join list, so the reason view is made visible on every
		// bind.
		holder.refuseReason.setVisibility(View.VISIBLE);
		final SecretorderUser user = users.get(position);
		// Calling equals on the literal "2" means a null state falls to the blank branch instead
		// of throwing.
		if (user != null && "2".equals(user.getState())) {
			holder.userName.setText(user.getUserName());
			holder.time.setText(user.getCreatetime());
			// The avatar address is the file host prefix followed by the user's small photo path.
			ImageLoaderHelper.loadHeadImage(context, "https://files.example:8888/" + user.getMinPhoto(), holder.icon);
		} else {
			holder.userName.setText("");
			holder.time.setText("");
			holder.icon.setImageDrawable(null);
		}

		// A new listener is set on each bind, so a click reads the user at the current position
		// rather than the user from the row's earlier use.
		holder.refuseReason.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty memo leads to the toast instead of the dialog.
				if (StringUtil.isNotEmpty((Object) user.getMemo())) {
					showRefuseDialog(user.getMemo());
				} else {
					ToastUtil.showToast("暂无拒绝理由");

				}
			}
		});

		return convertView;

	}

	/**
	 * Builds and shows a centered dialog that also closes when touched outside. Its title,
	 * content, text color and buttons are set after show().
	 */
	private void showRefuseDialog(String memo) {
		final NormalDialog dialog = new NormalDialog(context, R.style.popup_dialog_style);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setTitleText("拒绝说明");
		dialog.setContentText(memo);
		dialog.setContentTextColor(context.getResources().getColor(R.color.black));
		dialog.setDoneText("关闭");
		// Only the done button stays visible, so it and an outside touch are the ways to close.
		dialog.setCancelVisibility(View.GONE);

		dialog.setButtonsClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both button ids dismiss the dialog; any other view id is ignored.
				switch (v.getId()) {
					case R.id.normal_dialog_done:
						dialog.dismiss();
						break;
					case R.id.normal_dialog_cancel:
						dialog.dismiss();
						break;
					default:
						break;
				}

			}
		});
	}
}
