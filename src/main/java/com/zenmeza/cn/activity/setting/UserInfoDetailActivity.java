/*
 * Shows a colleague's profile. onCreate reads the User passed as the "bean" extra, starts
 * LoadUserInfoTask with its userId and binds the layout's views. The task posts the id from a
 * background thread, then on the UI thread checks the reply through SessionManager, parses it into
 * a User with Gson, replaces selectedUser and fills the views in showUserInfo. Tapping any of the
 * phone entries opens a bottom dialog to dial or text the number, and tapping the head image opens
 * a full-screen pager popup of the photo.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.PhotoPagerAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.phontoview.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserInfoDetailActivity extends BaseActivity {
	
	/**
	 * Starts as the User from the intent; once the task parses the server reply it is replaced, so
	 * the phone check in onClick then uses the fetched data.
	 */
	User selectedUser;
	private Intent intent = null;
	
	TextView nameView, compNameView, phoneView, postView, dutiesView, sexView, emailView;
	ImageView headView;
	CustomPhoneDialog contactDialog;
	HackyViewPager viewPager;
	private PopupWindow photoPopup = null;
	private View popupView = null;
	User loginUser;

	/**
	 * 创建方法(公共的业务处理)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		initBackButton();
		intent = getIntent();
		// Must not be null, because its userId is read on the very next line to start the request.
		selectedUser = (User)intent.getSerializableExtra("bean");
		// 获取同事详细信息
		new LoadUserInfoTask().execute(selectedUser.getUserId());
		
		// It is fine to set this after the task starts: onPostExecute runs later on the UI thread,
		// after onCreate returns, so loginUser and the views from initViews are ready by then.
		loginUser = UserCache.getUser(this);
		 
		initViews();
	}
	
	/**
	 * Must run before showUserInfo, which writes to all of these fields.
	 */
	void initViews(){
		headView = (ImageView)findViewById(R.id.user_head);
		nameView = (TextView)findViewById(R.id.tv_name);
		compNameView = (TextView)findViewById(R.id.tv_compName);
		postView = (TextView)findViewById(R.id.tv_post);
		phoneView = (TextView)findViewById(R.id.tv_phone);
		sexView = (TextView)findViewById(R.id.tv_sex);
		dutiesView = (TextView)findViewById(R.id.tv_dutiesname);
		emailView = (TextView)findViewById(R.id.tv_email);
	}
	
	/**
	 * 显示用户信息
	 */
	public void showUserInfo(User user) {
		// The thumbnail path from the User is appended to a fixed server base before loading it
		// into the round head view.
		ImageLoaderHelper.loadHeadImage(this, "https://files.example:8888/"+user.getMinPhoto(), headView);
		nameView.setText(user.getUserName());
		// Each hint of "暂无" is visible only when the text set just above is null or empty.
		nameView.setHint("暂无");
		// The company name comes from the logged-in user in UserCache, not from the fetched
		// colleague.
		compNameView.setText(loginUser.getCompName());
		compNameView.setHint("暂无");
		postView.setText(user.getDepartName());
		postView.setHint("暂无");
		phoneView.setText(user.getPhone());
		phoneView.setHint("暂无");
		String sex = user.getSex();
		// Sex code mapping: null or "" leaves the hint, "1" shows 男, and any other non-empty
		// value, e.g. "0" or "2", shows 女.
		if(sex==null || sex.equals("")){
			sexView.setHint("暂无");
		}else{
			if(sex.equals("1")){
				sexView.setText("男");
			}else{
				sexView.setText("女");
			}
		}
		// The phone icon is hidden when there is no number; onClick also refuses an empty number
		// for the other phone views.
		if(TextUtils.isEmpty(user.getPhone())) {
			findViewById(R.id.image_tel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.image_tel).setVisibility(View.VISIBLE);
		}
		emailView.setText(user.getEmail());
		emailView.setHint("暂无");
		dutiesView.setText(user.getPost());
		dutiesView.setHint("暂无");
		
		// Holds a single entry, the same thumbnail path, so the popup pager has one page; it is
		// final so the listener can capture it.
		final List<String> photoUrls = new ArrayList<String>();
        photoUrls.add(user.getMinPhoto());
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(photoUrls);
            }
        });
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Four different views lead to the same contact dialog, and only when the current
		// selectedUser has a non-empty phone.
		if(v.getId() == R.id.image_tel ||
				v.getId() == R.id.l_tell || 
				v.getId() == R.id.ll_tell ||
				v.getId() == R.id.tv_phone) {
			if(selectedUser != null && StringUtil.isNotEmpty(selectedUser.getPhone())) {
				showContactDialog(selectedUser.getPhone());
			}
		}
	}
	
	private void showContactDialog(final String phone) {
		// The dialog is built once and reused; every call re-applies the window settings and
		// installs a new listener bound to the given phone.
		if(contactDialog == null) {
			contactDialog = new CustomPhoneDialog(this, R.style.popup_dialog_style);
		}
		
		Window dialogWindow = contactDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);  
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		dialogWindow.setWindowManager(windowManager, null, null);
		contactDialog.setCanceledOnTouchOutside(true); 
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);  //添加动画 
		contactDialog.show(); 

		// Text and listener are set after show, so a reused dialog always shows the latest number.
		contactDialog.setCallText(phone);
		contactDialog.setMessageText(phone);
		contactDialog.setClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_call:
					// Compares with the cached logged-in user; calling yourself shows a toast
					// instead. ACTION_DIAL only opens the dialer with the number filled in, it
					// does not place the call.
					if(selectedUser.getUserId().equals(UserCache.getUser(UserInfoDetailActivity.this).getUserId())) {
						ToastUtil.showShortToastNoGravity(UserInfoDetailActivity.this, "不能联系给自己打电话");
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
						startActivity(intent);
					}
					contactDialog.dismiss();
					break;
				case R.id.dialog_message:
	                // A "smsto:" URI with SENDTO opens a messaging app addressed to this number.
	                Intent intent = new Intent();
		            intent.setAction(Intent.ACTION_SENDTO);
		            intent.setData(Uri.parse("smsto:" + phone));
		            startActivity(intent);
					contactDialog.dismiss();
					break;
				case R.id.dialog_cancle:
					contactDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});	
	}
	
	private void showImagePopup(List<String> photoUrls) {
		// A new view, pager and popup are built on every tap of the head image.
		popupView = LayoutInflater.from(this).inflate(R.layout.visitsummary_popitem_no_del, null);
		viewPager = (HackyViewPager) popupView.findViewById(R.id.expanded_image);
		viewPager.setVisibility(View.VISIBLE);
		
		photoPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		photoPopup.setFocusable(true);
		photoPopup.setOutsideTouchable(true);
		// The colour 0 gives a fully transparent background behind the pager.
		photoPopup.setBackgroundDrawable(new ColorDrawable(0));
		photoPopup.setAnimationStyle(R.style.popupBottomAnimation);
		photoPopup.showAtLocation(popupView, Gravity.CENTER, 0, -1);
		// Any touch on the popup content closes it and consumes the event.
		photoPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
	        photoPopup.setFocusable(false);
	        photoPopup.dismiss();
                return true;
            }
        });
		
		// The adapter gets the popup, the pager and, next, the root view so it can work with the
		// shown popup.
		PhotoPagerAdapter mViewPagerAdapter = new PhotoPagerAdapter(this, photoUrls, photoPopup, viewPager, null);
		mViewPagerAdapter.setMode("0");
		mViewPagerAdapter.setRootView(popupView);
		viewPager.setAdapter(mViewPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(2);
	}
	
	/**
	 * Takes the userId as its only parameter and hands the raw response string to the UI thread.
	 */
	public class LoadUserInfoTask extends AsyncTask<String, Integer, String> {
		private LoadingDialog progressDialog = null;

		/**
		 * 运行在子线程中, 不能直接更新UI, 类似于run方法
		 */
		@Override
		protected String doInBackground(String... params) {
			return requestUserInfo(params);
		}

		/**
		 * 在doInBackground执行完后, 系统会自动调用, 运行在UI线程中，可以更新UI
		 */
		@Override
		protected void onPostExecute(String result) {
			handleUserInfoResponse(result);
		}

		/**
		 * 请求服务器获取信息
		 */
		protected String requestUserInfo(String... params) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userId", params[0]));
			// 设置请求的url
			String url = ApiUrls.userGetByUserId;
			return ApiClient.postRequest(url, nameValuePairs);
		}

		/**
		 * 解析服务器返回的信息
		 */
		protected void handleUserInfoResponse(String result) {
			// The loading dialog is closed first, so it also goes away when the reply is rejected
			// or fails to parse.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Views are filled only when SessionManager accepts the reply; a parse exception is
			// printed and leaves the views as found by initViews.
			if (SessionManager.getInstance().handleResponseCode(UserInfoDetailActivity.this, result)) {
				try {
					Gson gson = new Gson();
					selectedUser = gson.fromJson(result,User.class);
					showUserInfo(selectedUser);
				} catch (Exception e) { 
					e.printStackTrace(); 
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/** 显示加载进度对话框 **/
			progressDialog = DialogManager.getInstance().showTipDialog(UserInfoDetailActivity.this, "正在加载数据, 请稍候...");
		}
	}
}
