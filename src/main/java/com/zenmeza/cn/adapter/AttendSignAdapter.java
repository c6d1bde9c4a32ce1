/*
 * Binds a list of Attendsign sign-in records to list rows, showing each record's photo, user name,
 * month-day time, location name and an optional linked customer, contact or business opportunity.
 * Tapping the location opens a map screen and tapping the photo opens a picture viewer. Tapping
 * the linked name starts one of three AsyncTasks that fetch the linked record and open its detail
 * screen with canEditFlag 0. Tasks that show a loading dialog store it in the shared
 * progressDialog field and dismiss it in onPostExecute. The business path chains two requests:
 * BusinessLookupTask resolves a chanceId, then BusinessDetailTask fetches the summary and builds
 * the Business field by field.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.contact.NewLinkManDetailActivity;
import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.activity.custom.SignMapActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Attendsign;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendSignAdapter extends BaseAdapter {
	/**
	 * The list is stored as passed in, not copied, so getCount and getSign read its current
	 * contents on every call.
	 */
	Context context;
	/**
	 * Shared by all task instances: each dialog-showing task overwrites this field in onPreExecute
	 * and dismisses whatever it holds in onPostExecute.
	 */
	private LoadingDialog progressDialog;
	List<Attendsign> signList;
	
	public AttendSignAdapter(Context context, List<Attendsign> signList) {
		this.context = context;
		this.signList = signList;
		
	}
	@Override
	public Object getItem(int position) {
		return getSign(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever records are inserted or removed
		// ahead of this one.
		return position;
	}
	@Override
	public int getCount() {
		return signList.size();
	}
	
	public Attendsign getSign (int position) {
		return signList.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder2;
		// A new row is inflated only when there is no recycled view; the holder caches the child
		// lookups and rides on the row as its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.new_sign_in_item, null);
			holder2 = new ViewHolder2();
			holder2.headImage = (ImageView) convertView.findViewById(R.id.new_sign_in_headImage);
			holder2.nameView = (TextView) convertView.findViewById(R.id.new_sign_in_name);
			holder2.timeView = (TextView) convertView.findViewById(R.id.new_sign_in_time);
			holder2.infoView = (TextView) convertView.findViewById(R.id.attendsign_info);
			holder2.relationLabel = (TextView) convertView.findViewById(R.id.guanlian);
			holder2.relationNameView = (TextView) convertView.findViewById(R.id.guanlian_name);
			holder2.infoLayout = (LinearLayout) convertView.findViewById(R.id.new_sign_in_name_attence_info);
			holder2.relationLayout = (LinearLayout) convertView.findViewById(R.id.guanlian_layout);
			convertView.setTag(holder2);
		}else{
			holder2 = (ViewHolder2) convertView.getTag();
		}
		// Final so the listeners below can capture it; because every listener is reassigned on
		// each bind, a recycled row always acts on the record it currently shows.
		final Attendsign sign = getSign(position);
		// The stored attachment path is expanded into a full URL; icon_product_image shows while
		// it loads or if it fails.
		ImageLoaderHelper.loadImageWithPlaceholder(context,
				AppConstants.ApiUrlBuilder.buildApiUrl(sign.getAttachment()),
				holder2.headImage, R.drawable.icon_product_image);
		holder2.timeView.setText(DateUtils.formatMonthDay(sign.getCreateTime()));
		holder2.nameView.setText(sign.getUserName());
		holder2.infoView.setText(sign.getLocationName());
		// Passes the record's location, longitude, latitude and a fixed title to the map screen
		// under the keys it reads.
		holder2.infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SignMapActivity.class);
				intent.putExtra("location", sign.getLocation());
				intent.putExtra("lon", sign.getLongitude());
				intent.putExtra("lat", sign.getLatitude());
				intent.putExtra("titleName", "签到地址");
				context.startActivity(intent);
			}
		});

		// 1：客户、2：联系人、3：商机
		if("1".equals(sign.getRelationType())) {
			holder2.relationLayout.setVisibility(View.VISIBLE);
			holder2.relationLabel.setText("关联客户: ");
			holder2.relationNameView.setText(sign.getRelationName());
		} else if("2".equals(sign.getRelationType())) {
			holder2.relationLayout.setVisibility(View.VISIBLE);
			holder2.relationNameView.setText(sign.getRelationName());
			holder2.relationLabel.setText("关联联系人: ");
		} else if("3".equals(sign.getRelationType())) {
			holder2.relationLayout.setVisibility(View.VISIBLE);
			holder2.relationLabel.setText("关联商机: ");
			holder2.relationNameView.setText(sign.getRelationName());
		} else {
			holder2.relationLayout.setVisibility(View.GONE);
		}
		
		final List<String> listPath = new ArrayList<String>();
		final Map<String, String> picMap = new HashMap<String, String>();
		if (!("").equals(sign.getAttachment())
				&& sign.getAttachment() != null) {
			listPath.add(sign.getAttachment());
			picMap.put(sign.getAttachment(), sign.getAttachment());
		}

		// Each branch checks connectivity first, which shows a toast and skips the request when
		// offline; the sign's userId and relationId become args[0] and args[1] of the task.
		holder2.relationNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("1".equals(sign.getRelationType())) {
					if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
						new CustomDetailTask().execute(sign.getUserId(), sign.getRelationId());
					}
				} else if ("3".equals(sign.getRelationType())) {
					if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
						new BusinessLookupTask().execute(sign.getUserId(), sign.getRelationId());
					}
				} else if ("2".equals(sign.getRelationType())) {
					if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
						new ContactDetailTask().execute(sign.getUserId(), String.valueOf(sign.getRelationId()));
					}
				}
			}
		});

		// The viewer gets a one-element list holding the attachment exactly as stored, with no
		// empty check.
		holder2.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> path = new ArrayList<String>();
				path.add(sign.getAttachment());
				Intent intent = new Intent(context,
						NetPicShowActivity.class);
				Bundle data = new Bundle();
				// The cast holds because ArrayList implements Serializable, which putSerializable
				// requires.
				data.putSerializable("listPath", (Serializable) path);
				intent.putExtras(data);
				context.startActivity(intent);

			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	private class ViewHolder2{
		ImageView headImage;
		TextView nameView;
		TextView timeView;
		TextView infoView;
		LinearLayout infoLayout;
		TextView relationLabel;
		TextView relationNameView;
		LinearLayout relationLayout;
	}
	
	/**
	 * 商机详情
	 */
	private class BusinessLookupTask extends AsyncTask<String, Void, String> {

		/**
		 * Stores the new dialog in the shared field so onPostExecute can dismiss it.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = DialogManager.getInstance().showDialog(context);
			super.onPreExecute();
		}

		/**
		 * Any exception from the request is printed and swallowed, leaving result null for
		 * onPostExecute to handle.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				result = ApiRequests.queryChanceDynamics(args[0], args[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the response is checked, so it closes on success,
			// error and null result alike.
			if (null != progressDialog && progressDialog.isShowing())
				progressDialog.dismiss();

			// handleResponseCode decides whether the response is usable; only then is it parsed.
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject object = new JSONObject(result);
					// The second request uses the cached user's id, not the sign's userId that was
					// sent to the first one.
					User user = UserCache.getUser(context);
					if (object.getBoolean("result")) {

						Gson gson = new Gson();
						// Only chanceId is taken from the parsed data; the + "" turns it into the
						// String the next task's execute needs.
						Business business = gson.fromJson(
								object.getString("data"), Business.class);
						// The follow-up task shows no dialog of its own, so the summary loads with
						// no visible progress.
						new BusinessDetailTask().execute(user.getUserId(),
								business.getChanceId() + "");

					} else {

						ToastUtil.showToast(object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 商机详情
	 */
	private class BusinessDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			return ApiRequests.queryChanceSummary(args[0], args[1]);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// Unlike the other responses, the summary fields are read from the top level of the
			// object, not from a data wrapper.
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject object = new JSONObject(result);
					Business business = new Business();
					// JSONObject getters throw when a key is missing, so any absent field aborts
					// the whole build; the catch prints it and no detail screen opens.
					Long chanceId = object.getLong("chanceId");
					String chanceContactCounts = object.getString("chanceContactCounts");
					String chanceProductCounts = object.getString("chanceProductCounts");
					String chanceScheduleCounts = object.getString("chanceScheduleCounts");
					String chanceName = object
							.getString("chanceName");
					Long compId = object.getLong("compId");
					String contactId = object.getString("contactId");
					String exUserId = object.getString("exUserId");
					String chanceUserList = object
							.getString("chanceUserList");
					String exUserName = object.getString("exUserName");
					String createtime = object.getString("createtime");
					String chanceSource = object.getString("chanceSource");
					String dealDate = object.getString("dealDate");
					String userName = object.getString("userName");
					String minPhoto = object.getString("minPhoto");
					String custId = object.getString("custId");
					String dealMoney = object.getString("dealMoney");
					String memo = object.getString("memo");
					int stage = object.getInt("stage");
					String custName = object.getString("custName");
					String orderCounts = object.getString("orderCounts");
					String recordCounts = object
							.getString("recordCounts");
					String realName = object.getString("realName");
					business.setMinIcon(minPhoto);
					String chanceSourceDisplay = object.getString("chanceSourceDisplay");
					// 负责人ID
					String userId = object.getString("userId");
					String exUserMinPhoto = object.getString("exUserMinPhoto");
					String stageDisplay = object.getString("stageDisplay");
					String favoriteFlag = object.getString("favoriteFlag");
					String closeReasonDisplay = object.getString("closeReasonDisplay"); // 关闭原因
					List<User> listUser = new ArrayList<User>();
					// chanceUserList is itself a JSON array string; it is parsed only when not
					// empty.
					if (StringUtil.isNotEmpty((Object) chanceUserList)) {
						JSONArray array = new JSONArray(chanceUserList);
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							String userId1 = o.getString("userId");
							String userName1 = o.getString("userName");
							String minPhoto1 = o.getString("minPhoto");
							// Owner is skipped: with owner userId "7" and entries for users "7"
							// and "9", only user "9" is added as a follower.
							if (!userId.equals(userId1)) { // 排除负责人
								User u = new User();
								u.setUserId(userId1);
								u.setUserName(userName1);
								u.setMinPhoto(minPhoto1);
								listUser.add(u);
							}
						}
					}
					business.setLinkManCounts(chanceContactCounts);
					business.setProductCounts(chanceProductCounts);
					business.setScheduleCounts(chanceScheduleCounts);
					business.setFollowUser(listUser);
					business.setChanceId(chanceId);
					business.setExUserMinPhoto(exUserMinPhoto);
					business.setChanceName(chanceName);
					business.setUserName(userName);
					business.setExUserId(exUserId);
					business.setExUserName(exUserName);
					business.setCreatetime(createtime);
					business.setDealDate(dealDate);
					business.setRecordCounts(recordCounts);
					business.setOrderCounts(orderCounts);
					business.setDealMoney(dealMoney);
					business.setCustId(custId);
					business.setMemo(memo);
					business.setRealName(realName);
					business.setCustName(custName);
					business.setChanceSource(chanceSource);
					business.setStage(stage);
					business.setUserId(userId);
					business.setChanceSourceDisplay(chanceSourceDisplay);
					business.setStageDisplay(stageDisplay);
					business.setCompId(compId);
					business.setContactId(contactId);
					business.setFavoriteFlag(favoriteFlag);
					business.setCloseReasonDisplay(closeReasonDisplay);

					// The assembled Business is handed to the detail screen with editing turned
					// off.
					Intent intent = new Intent(context, NewBussinessManageDetailActivity.class);
					intent.putExtra("bean", business);
					intent.putExtra("canEditFlag",0);
					context.startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * 客戶详情
	 */
	private class CustomDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Shows a tip dialog with loading text and stores it in the shared field; super is not
			// called here, which the base AsyncTask method does not require.
			progressDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
		}

		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				// args[0] is the sign's userId and args[1] its relationId; exceptions leave result
				// null.
				result = ApiRequests.queryCustomerDynamics(args[0],args[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// Here the response check sits inside the try, so an exception from handleResponseCode
			// is caught too.
			try {
				if (SessionManager.getInstance().handleResponseCode(context, result)) {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("result")) {
						Gson gson = new Gson();
						// The data string is mapped onto Custom by Gson field names, so unknown
						// keys are ignored and missing ones stay at defaults.
						Custom custom = gson.fromJson(object.getString("data"), Custom.class);

						Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
						intent.putExtra("bean", custom);
						// The flag value "3" and the title text are read by the detail screen to
						// choose how it presents the record.
						intent.putExtra("flag", "3");
						intent.putExtra("valueName", "分享详情");
						intent.putExtra("canEditFlag", 0);
						context.startActivity(intent);
					} else {
						// A false result shows the server's msg as a short toast.
						ToastUtil.showShortToastNoGravity(context, object.getString("msg"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 联系人详情
	 */
	private class ContactDetailTask extends AsyncTask<String, Void, String> {
	
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces any dialog reference left by an earlier task.
			progressDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
		}
		
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				// args[1] arrives as String.valueOf of the relationId from the click handler.
				result = ApiRequests.queryContactDynamics(args[0], args[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(null != progressDialog && progressDialog.isShowing())
				progressDialog.dismiss();

			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("result")) {
						
						// data holds a JSON object encoded as a string, so it is parsed a second
						// time.
						JSONObject o = new JSONObject(object.getString("data"));
						Contact contact = new Contact();
						
						// Each field is required: a missing key makes the getter throw, the catch
						// prints it and no screen opens.
						contact.setBirthday(o.getString("birthday"));
						contact.setCompName(o.getString("compName"));
						// contactId is read as an int, so a non-numeric value also aborts the
						// mapping.
						contact.setContactId(o.getInt("contactId"));
						contact.setCustId(o.getString("custId"));
						contact.setDepart(o.getString("depart"));
						contact.setFavoriteFlag(o.getString("favoriteFlag"));
						contact.setPhone(o.getString("phone"));
						contact.setPinyin(o.getString("pinyin"));
						contact.setPost(o.getString("post"));
						contact.setRealName(o.getString("realName"));
						contact.setSex(o.getString("sex"));
						contact.setTele(o.getString("tele"));
						contact.setUserId(o.getString("userId"));
						
						Intent intent = new Intent(context , NewLinkManDetailActivity.class);
						// Contact is passed as an extra under "bean", so it must be Serializable
						// or Parcelable for putExtra to accept it.
						intent.putExtra("bean", contact);
						intent.putExtra("canEditFlag",0);
						context.startActivity(intent);
					} else {
						ToastUtil.showShortToastNoGravity(context, object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
