/*
 * Shows one push notice: the title, time and source fill the header, and the HTML content goes
 * into a WebView. onCreate first renders the notice passed in the Intent under "bean".
 * NoticeLoadTask then fetches the same notice by user id and push message id, and showNotice
 * renders the server's copy. A null notice hides the title bar and shows the error layout instead.
 */
package com.zenmeza.cn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.SystemNotice;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;

/**
 * 推送消息详情页面，用web展示
 *
 */
public class SystemNoticeInfoActivity extends BaseActivity  {
	
	private SystemNotice notice;
	private WebView webView;
	private LinearLayout errorLayout,
						 titleBarLayout;
	private TextView titleView,
					timeView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice_info);
		initBackButton();
		
		// getPushMsgId is called on this bean below, so the Intent must carry it.
		notice = (SystemNotice) getIntent().getSerializableExtra("bean");
		initViews();
		
		new NoticeLoadTask().execute(userId, notice.getPushMsgId());
	}
	
	private void initViews(){
		titleView = (TextView)findViewById(R.id.notice_titleName);
		timeView = (TextView)findViewById(R.id.notice_time);
		errorLayout = (LinearLayout)findViewById(R.id.notice_countError);
		titleBarLayout = (LinearLayout)findViewById(R.id.title_bar_layout);
		webView =  (WebView)findViewById(R.id.notice_webview);
		showNotice(notice);
	}

	public void showNotice(SystemNotice info){
		if(info != null){
			titleBarLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			titleView.setText(info.getTitle());
			// An empty source leaves only the creation time; otherwise the source follows the time
			// after two spaces.
			if(TextUtils.isEmpty(info.getSource())){
				timeView.setText(info.getCreateTime());
			}else{
				timeView.setText(info.getCreateTime()+"  "+info.getSource());
			}
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setBackgroundColor(0);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			if(!TextUtils.isEmpty(info.getContent())){
				// The base URL passed below is null, so relative /mfile paths in the content would
				// not resolve; each one is replaced with an absolute prefix. Empty content leaves
				// the WebView as it was.
				String html = info.getContent().replaceAll("/mfile", "https://app.example:9999/service//mfile");
				webView.loadDataWithBaseURL(null,html,"text/html","utf-8",null);
			}
		}else{
			titleBarLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public class NoticeLoadTask extends AsyncTask<String, Void, String> {
		
		private LoadingDialog loadingDialog;

		@Override
		protected String doInBackground(String... params) {
            // 在后台线程进行网络请求，获取系统通知消息详情的JSON数据
            return requestNotice(params);
        }

		@Override
		protected void onPostExecute(String json) {
            // 处理系统通知消息详情的结果
            handleNoticeResponse(json);
		}

		@Override
		protected void onPreExecute() {
            // 在执行网络请求之前执行的准备工作
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(SystemNoticeInfoActivity.this);
		}
		
		/**
         * @param params 方法的参数，由网络请求的参数组成，主要包括用户ID和推送消息ID
         * @return 获取系统通知消息详情的JSON数据
         */
        protected String requestNotice(String... params) {
            // 获取系统通知消息详情的JSON数据
            return ApiRequests.readPushMessage(params[0], params[1]);
        }
        
        /**
        * @param json 处理系统通知消息详情的结果
        */
		protected void handleNoticeResponse(String json) {
            // 处理系统通知消息详情的结果
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			try{
				if (SessionManager.getInstance().handleResponseCode(SystemNoticeInfoActivity.this,json)) {
						Gson gson = new Gson();
						// This local notice shadows the field, so the field keeps the Intent's
						// bean. A parse failure is caught below, and the first rendering stays on
						// screen.
						SystemNotice notice = gson.fromJson(json, SystemNotice.class);
						showNotice(notice);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
