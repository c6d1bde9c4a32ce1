/*
 * Shows the participant list for the item passed in the intent, marking who has read it. initViews
 * reads the Memorandum extra and starts ParticipantsTask, which posts afficheId, userId and
 * viewType to the participant-list endpoint off the main thread. Back on the main thread, the task
 * closes its loading dialog and checks the response through SessionManager. It then parses the
 * JSON array into AfficheUser objects, puts the count in the title and installs a
 * ParticipantAdapter on the inherited listview. createAdapter returns null, so the list gets its
 * adapter only from showParticipants.
 */
package com.zenmeza.cn.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseListActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.AfficheUser;
import com.zenmeza.cn.entity.Memorandum;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerActivity extends BaseListActivity{
	@Override
	public int getLayoutId() {
		return R.layout.activity_partner;
	}
	
	@Override
	public void initViews() {
		super.initViews();
		// The intent must carry a Serializable Memorandum under "morandumme"; otherwise item is
		// null and the next line throws.
		Memorandum item = (Memorandum)getIntent().getSerializableExtra("morandumme");
		ParticipantsTask participantsTask = new ParticipantsTask();
		// The three arguments reach fetchParticipants as params[0], params[1] and params[2] in
		// this order. viewType is turned into a String because the task takes String parameters.
		participantsTask.execute(item.getAfficheId(), userId, item.getViewType()+"");
	}
	
	@Override
	public BaseAdapter createAdapter() {
		return null;
	}
	
	class ParticipantsTask extends AsyncTask<String, Void, Object>{
		 /**
		  * Shown in onPreExecute and dismissed in showParticipants, both on the main thread.
		  */
		 LoadingDialog loadingDialog;
		@Override
		protected Object doInBackground(String... params) {
			return fetchParticipants(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showParticipants((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(context);
		}
		
		/**
		 * Runs on the background thread. It returns the raw response body, or null when
		 * postRequest throws; the value reaches showParticipants unchanged.
		 */
		protected String fetchParticipants(String... params){
			String response = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("afficheId", params[0]));
			nameValuePairs.add(new BasicNameValuePair("userId", params[1]));
			nameValuePairs.add(new BasicNameValuePair("viewType", params[2]));
			
			try {
				response = ApiClient.postRequest(ApiUrls.afficheUserList ,nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		
		protected void showParticipants(String response){
			// Dismissed before any check so the dialog closes on both the success and the failure
			// path.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(
					PartnerActivity.this.context, response)) {
				List<AfficheUser> afficheUsers = new ArrayList<AfficheUser>();
					try {
						// The response must be a top-level JSON array. A missing key in any
						// element throws JSONException, which ends parsing before the title and
						// adapter are set.
						JSONArray jsonArray = new JSONArray(response);
						for(int i =0; i < jsonArray.length(); i++){
							AfficheUser afficheUser = new AfficheUser();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							afficheUser.setDepartName(jsonObject.getString("departName"));
							afficheUser.setMinPhoto(jsonObject.getString("minPhoto"));
							afficheUser.setPost(jsonObject.getString("post"));
							afficheUser.setSkimState(jsonObject.getInt("skimState"));
							afficheUser.setSkimTime(jsonObject.getString("skimTime"));
							afficheUser.setUserName(jsonObject.getString("userName"));
							afficheUser.setUserId(jsonObject.getLong("userId"));
							afficheUsers.add(afficheUser);
						}
						// For example, three parsed entries give the title "参与人详情(3)".
						PartnerActivity.this.setTitleText(String.format("参与人详情(%d)", afficheUsers.size()));
						ParticipantAdapter participantAdapter = new ParticipantAdapter(PartnerActivity.this.context,afficheUsers);
						listview.setAdapter(participantAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			} else {
				ToastUtil.showShortToastNoGravity(PartnerActivity.this.context,
						"获取数据失败");
			}
		}
	}
	
	/**
	 * Binds each AfficheUser to a participationpeople_item row. It reuses recycled rows through a
	 * ViewHolder2 stored as the view's tag.
	 */
	public class ParticipantAdapter extends BaseAdapter {
		List<AfficheUser> users;
		Context context;

		public ParticipantAdapter(Context context, List<AfficheUser> users) {
			this.context = context;
			this.users = users;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder = null;
			// A row is inflated only when no recycled view is given. The looked-up child views are
			// cached in the holder, so later calls skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.participationpeople_item, null);
				viewHolder = new ViewHolder2();
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.contact_title_tv1);
				viewHolder.headImage = (ImageView) convertView
						.findViewById(R.id.participation_head);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.participation_name);
				viewHolder.companyView = (TextView) convertView
						.findViewById(R.id.participation_companyName);
				viewHolder.stateView = (TextView) convertView
						.findViewById(R.id.participation_submit);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.read_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			viewHolder.titleView.setVisibility(View.GONE);
			// The stored photo path is appended to a fixed host prefix to form the image address.
			ImageLoaderHelper.loadHeadImage(context, "https://www.server.example:8888/"+getUser(position).getMinPhoto(), viewHolder.headImage);
			viewHolder.nameView.setText(getUser(position).getUserName());
			AfficheUser afficheUser = getUser(position);
			// When both values are non-empty, they are joined with "-": "Sales" and "Manager" give
			// "Sales-Manager". Either one alone is shown by itself. Neither clears the text, so a
			// recycled row never keeps the previous user's line.
			if(!TextUtils.isEmpty(afficheUser.getDepartName()) && !TextUtils.isEmpty(afficheUser.getPost())){
				viewHolder.companyView.setText(afficheUser.getDepartName()+"-"+afficheUser.getPost());
			} else if (!TextUtils.isEmpty(afficheUser.getDepartName()) && TextUtils.isEmpty(afficheUser.getPost())){
				viewHolder.companyView.setText(afficheUser.getDepartName());
			} else if (TextUtils.isEmpty(afficheUser.getDepartName()) && !TextUtils.isEmpty(afficheUser.getPost())){
				viewHolder.companyView.setText(afficheUser.getPost());
			} else {
				viewHolder.companyView.setText("");
			}
			
			// The time text changes only for a non-empty skimTime; whether it is visible is
			// decided below.
			if(StringUtil.isNotEmpty((Object) afficheUser.getSkimTime())){
				viewHolder.timeView.setText(DateUtils.formatTimeAgoFromString(afficheUser.getSkimTime()));
			}
			// A skimState of 1 shows the "已读" label and the read time. Any other value hides both.
			if (getUser(position).getSkimState() == 1) {
				viewHolder.stateView.setVisibility(View.VISIBLE);
				viewHolder.stateView.setText("已读");
				viewHolder.timeView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.timeView.setVisibility(View.GONE);
				viewHolder.stateView.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return users == null ? 0 : users.size();
		}

		public AfficheUser getUser(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}
		
		private class ViewHolder2 {
	        TextView titleView;
	        ImageView headImage;
	        TextView nameView;
	        TextView companyView;
	        TextView stateView;
	        TextView timeView;
	    }

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

	}
}
