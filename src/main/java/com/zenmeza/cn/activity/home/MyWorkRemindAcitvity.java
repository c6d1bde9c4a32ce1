/*
 * The work-circle reminder screen, with four counters and four entries. Each time the screen
 * resumes, CountTask posts the user id to the count endpoint and writes the four counts from the
 * reply into the labels. Tapping an entry opens the matching list screen, and returning here
 * fetches the counts again.
 */
package com.zenmeza.cn.activity.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.AtMyDynamicListActivity;
import com.zenmeza.cn.activity.dynamic.AtMyReplyListActivity;
import com.zenmeza.cn.activity.dynamic.DynamicMyReplyActivity;
import com.zenmeza.cn.activity.dynamic.MyReceiveUpListActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @ClassName: MyWorkRemindAcitvity
 * @Description: 工作圈提醒: @我的分享, @我的回复, 回复我的, 我收到的赞 (push types 120, 124, 122, 123)
 */
public class MyWorkRemindAcitvity extends BaseActivity {

	private TextView atMyDynamicCount;
	private TextView atMyReplyCount;
	private TextView replyMyCount;
	private TextView upMyCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_work_remind);
		initBackButton();
		atMyDynamicCount = (TextView) findViewById(R.id.remind_at_my_dynamic_count);
		atMyReplyCount = (TextView) findViewById(R.id.remind_at_my_reply_count);
		replyMyCount = (TextView) findViewById(R.id.remind_reply_my_count);
		upMyCount = (TextView) findViewById(R.id.remind_up_my_count);
		findViewById(R.id.remind_at_my_dynamic).setOnClickListener(this);
		findViewById(R.id.remind_at_my_reply).setOnClickListener(this);
		findViewById(R.id.remind_reply_my).setOnClickListener(this);
		findViewById(R.id.remind_up_my).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in onResume rather than onCreate, so counts change after a list screen has been
		// viewed and closed.
		new CountTask().execute(userId);
	}

	@Override
	public void onClick(View v) {
		// This activity is the click listener for the four rows registered in onCreate; any other
		// id does nothing here.
		switch (v.getId()) {
		case R.id.remind_at_my_dynamic:
			startActivity(new Intent(this, AtMyDynamicListActivity.class));
			break;
		case R.id.remind_at_my_reply:
			startActivity(new Intent(this, AtMyReplyListActivity.class));
			break;
		case R.id.remind_reply_my:
			startActivity(new Intent(this, DynamicMyReplyActivity.class));
			break;
		case R.id.remind_up_my:
			startActivity(new Intent(this, MyReceiveUpListActivity.class));
			break;
		default:
			break;
		}
	}

	class CountTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("userId", params[0]));
			// Runs off the main thread, and the raw reply string goes to onPostExecute.
			return ApiClient.postRequest(ApiUrls.customerManageAllMyDynamicCount, nvps);
		}

		@Override
		protected void onPostExecute(String json) {
			// If the session check rejects the reply, the labels keep their old values.
			if (SessionManager.getInstance().handleResponseCode(context, json)) {
				try {
					JSONObject jsonobj = new JSONObject(json);
					// getInt throws if a key is missing or not a number. Labels set before that
					// point keep their new values and the rest keep their old ones, because the
					// catch only logs.
					atMyDynamicCount.setText(String.valueOf(jsonobj.getInt("atMyDynamicCount")));
					atMyReplyCount.setText(String.valueOf(jsonobj.getInt("atMyReplyCount")));
					replyMyCount.setText(String.valueOf(jsonobj.getInt("replyMyCount")));
					upMyCount.setText(String.valueOf(jsonobj.getInt("upMyCount")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
