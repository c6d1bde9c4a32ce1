/*
 * Lets the user bind this phone to a user for sign-in, and links to two sign-in setting pages. On
 * start, BindStatusTask fetches the binding state and fills the two text views and the isBind flag
 * from the reply. Tapping the bind row then either runs BindActionTask to bind the phone or, when
 * the phone is already bound, shows bindMessage in a toast. Both tasks show the loading dialog
 * before the request, then dismiss it on the main thread before parsing the reply.
 */
package com.zenmeza.cn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.setting.SystemCommonSignListActivity;
import com.zenmeza.cn.activity.setting.SystemNearPointSignDistanceActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import org.json.JSONObject;

public class SignInSettingActivity extends BaseBindActivity {
	@Bind(R.id.sitting_sp_down_name)
	TextView mBindView;
	@Bind(R.id.sign_setting_layout)
	LinearLayout signSettingLayout;
	@Bind(R.id.setting_up_down)
	TextView setting_up_down;
	/**
	 * Becomes true once the server reports a binding. It decides whether a tap on the bind row
	 * sends a bind request or only shows bindMessage.
	 */
	private boolean isBind = false;
	/**
	 * Fallback text for the toast. It is replaced with the server's msg when the status reply has
	 * type 1 or 2.
	 */
	private String bindMessage = "当前手机已绑定其他用户，请联系管理员或更换其他手机";

	@Override
	public int getLayoutId() {
		return R.layout.activity_sign_in_setting;
	}

	@Override
	public void initViews() {
		// Only admins get the section switched to visible; for other users its visibility is
		// whatever the layout sets.
		if (currentUser.isAdmin()) {
			// 仅管理员显示签到设置
			signSettingLayout.setVisibility(View.VISIBLE);
		}
		// Without a network the status request is skipped, so the texts keep their layout values
		// and isBind stays false.
		if (isNetworkAvailable()) {
			new BindStatusTask().execute();
		}
	}

	@OnClick({ R.id.sign_setting_see_bind_layout, R.id.common_sign_layout, R.id.near_sign_layout })
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.sign_setting_see_bind_layout:
				if (!isBind) {
					if (isNetworkAvailable()) {
						new BindActionTask().execute();
					}
				} else {
					if (!TextUtils.isEmpty(bindMessage)) {
						ToastUtil.showToast(context, bindMessage);
					}
				}
				break;
			case R.id.common_sign_layout:
				startActivity(new Intent(context, SystemCommonSignListActivity.class));
				break;
			case R.id.near_sign_layout:
				startActivity(new Intent(context, SystemNearPointSignDistanceActivity.class));
				break;
		}
	}

	private class BindStatusTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... voids) {
            // 执行后台操作，获取绑定状态数据
            return ApiRequests.unbindDevice(userId, DeviceUtils.getDeviceId(context));
		}

		@Override
		protected void onPreExecute() {
            // 在执行后台操作之前执行的准备工作
            // 这里可以显示加载对话框
			showLoadingDialog();
		}

		@Override
		protected void onPostExecute(String json) {
            // 处理获取绑定状态的结果
            handleBindStatus(json);
		}

		/**
         * @param json 处理绑定状态的数据
         */
		protected void handleBindStatus(String json) {
            // 处理获取绑定状态的结果
			dismissProgressDialog();
			// The reply is parsed only when SessionManager accepts its response code.
			if (SessionManager.getInstance().handleResponseCode(context,json)) {
				try {
					JSONObject obj = new JSONObject(json);
					String stype = obj.getString("type");
					// bindInfo is read for every type, including type 0, which does not use it. A
					// reply without bindInfo therefore throws here and leaves the views unchanged.
					// bindInfo itself is a JSON string that is parsed into a second object.
					String bindInfos = obj.getString("bindInfo");
					JSONObject infosInfo = new JSONObject(bindInfos);
					// Any type other than 0, 1 or 2 leaves the views and isBind as they were.
					if (stype.equals("1")) {
						// 已绑定，显示绑定信息中的用户
						bindMessage = obj.getString("msg");
						setting_up_down.setText("绑定用户");
						mBindView.setText(infosInfo.getString("userName") + "(" + infosInfo.getString("phone") + ")");
						isBind = true;
					} else if (stype.equals("0")) {
						// 当前手机没有绑定用户，可进行绑定操作
						setting_up_down.setText("当前还未绑定用户");
						mBindView.setText("立即绑定");
						isBind = false;
					} else if (stype.equals("2")) {
						// 已绑定，显示当前用户
						bindMessage = obj.getString("msg");
						setting_up_down.setText("绑定用户");
						// Type 2 shows the logged-in user rather than the user named in bindInfo.
						mBindView.setText(currentUser.getUserName() + "(" + currentUser.getPhone() + ")");
						isBind = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class BindActionTask extends AsyncTask<Void, Void, String> {

        // 重写 doInBackground 方法，执行后台操作
		@Override
        protected String doInBackground(Void... voids) {
            // 执行后台操作，请求绑定当前设备
            return ApiRequests.bindAttendDevice(userId, DeviceUtils.getDeviceId(context));
        }

		@Override
		protected void onPreExecute() {
            // 在执行后台操作之前执行的准备工作
			showLoadingDialog();
		}

		@Override
		protected void onPostExecute(String json) {
            // 处理绑定操作的结果
            handleBindResult(json);
		}

		/**
         * @param json 处理绑定操作的数据
         */
		protected void handleBindResult(String json) {
            // 处理绑定操作的结果
			dismissProgressDialog();
			if (SessionManager.getInstance().handleResponseCode(context,json)) {
				try {
					JSONObject obj = new JSONObject(json);
					String msg = obj.getString("msg");
					// msg is read before result, so a reply without msg throws before any view
					// changes.
					if (obj.getBoolean("result")) {
						// 绑定成功
						setting_up_down.setText("绑定用户");
						mBindView.setText(currentUser.getUserName() + "(" + currentUser.getPhone() + ")");
						isBind = true;
						if (StringUtil.isNotEmpty((Object) msg)) {
							ToastUtil.showToast(context, msg);
						}
					} else {
						// 绑定失败
						setting_up_down.setText("当前还未绑定用户");
						mBindView.setText("立即绑定");
						isBind = false;
						if (StringUtil.isNotEmpty((Object) msg)) {
							ToastUtil.showToast(context, msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
