/*
 * Shows the participants of a schedule in a grid. The list comes from the userListBean extra, or
 * falls back to the logged-in user. The save button returns the current list as userList with
 * RESULT_OK on the intent that started the screen. A result for request code 1 rebuilds the list
 * from currentUser plus the returned users and refreshes the grid.
 */
package com.zenmeza.cn.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.UserGridAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程参与人
 * 
 */
public class SchedulePartakeUserActivity extends BaseActivity {
	Button saveButton;
	GridView gridView;
	List<User> users;
	UserGridAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_partake_user);
		initBackButton();
		@SuppressWarnings("unchecked")
		ArrayList<User> list = (ArrayList<User>) getIntent()
				.getSerializableExtra("userListBean");
		users = new ArrayList<User>();
		// Runs before the adapter is attached because it looks up gridView.
		initViews();
		// When no list or an empty list is passed, the logged-in user from UserLoginDao becomes
		// the only participant.
		if (null != list && list.size() > 0) {
			users.addAll(list);
		} else {
			User user = UserLoginDao.getInstance(this).getUser();
			users.add(user);
		}
		adapter = new UserGridAdapter(this, users);
		gridView.setAdapter(adapter);
	}

	private void initViews() {
		saveButton = (Button) findViewById(R.id.schedule_partak_save_btn);
		gridView = (GridView) findViewById(R.id.schedule_partak_user_gv);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// users is always an ArrayList here, so the cast holds and the list travels as a
				// Serializable extra on the original intent.
				intent.putExtra("userList", (ArrayList<User>) users);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				ArrayList<User> userList = (ArrayList<User>) data
						.getSerializableExtra("userList");
				// A missing or empty returned list shows a toast and keeps the current
				// participants.
				if (null == userList || userList.size() <= 0) {
					ToastUtil.showShortToastNoGravity(context, "添加用户失败");
					return;
				}
				users.clear();
				// The rebuilt list always starts with currentUser, followed by the returned users
				// in their order.
				users.add(currentUser);
				users.addAll(userList);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
