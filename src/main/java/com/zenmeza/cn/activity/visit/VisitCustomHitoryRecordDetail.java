/*
 * Shows the details of one past customer visit, loaded from the server. launch passes a customer
 * id, a visit date and a creating user id. onCreate builds the views, shows a loading dialog and
 * runs RecordLoadTask, whose result parseRecord copies into shared fields before showRecord fills
 * the screen and hides every activity section whose count is zero. Clicking a section label opens
 * a list filtered by the parsed customer id, and the sign-in or sign-out rows open a map with both
 * points. Voucher taps open a full-screen pager, and the voice row plays a cached recording or
 * first downloads it with VoiceDownloadTask.
 */
package com.zenmeza.cn.activity.visit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.custom.ExhibitCustomListActivity;
import com.zenmeza.cn.activity.custom.HitoryVisityCheckListActivity;
import com.zenmeza.cn.activity.custom.HitoryVisityRecordList;
import com.zenmeza.cn.activity.order.HitoryOrderVisity;
import com.zenmeza.cn.activity.sales.SeeCustomDetailCXList;
import com.zenmeza.cn.adapter.PhotoPagerAdapter;
import com.zenmeza.cn.adapter.GalleryAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.MyPlanRecordBean;
import com.zenmeza.cn.entity.Visitsummary;
import com.zenmeza.cn.entity.VoucherList;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitCustomHitoryRecordDetail extends BaseActivity{
	TextView custNameText ;
	TextView signInTimeText ;
	TextView signInMapText ;
	TextView signOutTimeText ;
	TextView signOutMapText ;
	TextView visitTypeText ;
	TextView stayTimeText ;
	TextView userNameText ;
	EmojiTextView summaryText;
	HorizontalListView voucherListView;
	
	HackyViewPager imagePager ;
	
	
	/**
	 * Customer id as returned by the server, not the customId extra; onClick passes this one to
	 * every section list, so it stays null until parseRecord succeeds.
	 */
	private String custId = null;;//custid
	/**
	 * Read from a "bean" extra, which launch never sets, then rebuilt by parseRecord from the
	 * response; each of the four map click cases does nothing while it is null.
	 */
	private MyPlanRecordBean recordBean = null;
	private String userId = null;
	private String visitPlanId = null;
	private String custName = null;
	private String userName = null;
	private String visitRecordId = null;
	private String signOut = null;
	private String signTo = null;
	private String outLocation = null;
	private String toLocation = null;
	/**
	 * Parsed into visitSummary only when longer than five characters.
	 */
	private String visitSummaryJson = null;//拜访总结数据
	private String state = null;
	private Visitsummary visitSummary = null;//拜访总结
	/**
	 * Voucher image paths appended in parseRecord; the gallery adapter, the popup pager adapter
	 * and the bottom-bar check all read this one list, so positions agree between them.
	 */
	private List<String> voucherPaths = new ArrayList<String>();
	private GalleryAdapter2 galleryAdapter = null;
	private String stayMinute = null;//拜访时长
	
	private LoadingDialog loadingDialog = null ; //加载框
	private PopupWindow imagePopup = null;//放大图片
	private View popupView = null;
	
	/****** 语音 *******/
	private FrameLayout voiceLayout ;	
	private TextView voiceTimeText ;
	/**
	 * Set in showRecord only for a voice with a positive duration; the voice click and
	 * onVoiceReady derive the cached file name from it.
	 */
	private String voicePath = null;

	
	private MediaPlayer mediaPlayer ;
	/**
	 * Starts as "0" but onCreate overwrites it with the "flag" extra, which launch does not set,
	 * so it is null on that path.
	 */
	private String flag = "0";
	private ImageView voiceAnimImage = null;
	
	RelativeLayout  exhibitLayout,competeLayout,promoteLayout,orderLayout,saleLayout,storeLayout;
	View  exhibitDivider,competeDivider,promoteDivider,orderDivider,saleDivider,storeDivider;
	/**
	 * Per-section counts from the response; showRecord hides the matching row and divider when a
	 * count is zero.
	 */
	private int exhibitNum,competeNum,promoteNum,orderNum,saleNum,storeNum;
	private AnimationDrawable voiceAnim = null ;
	/**
	 * These three extras come from launch and are sent, in this order, as the request parameters
	 * of RecordLoadTask; dynamicCreateUserId is also passed as userId to each section list.
	 */
	String customId = "";
	String visitDate = "";
	String dynamicCreateUserId = "";
	
	private LinearLayout recordToLayout,recordOutLayout,bottomLayout;
	private TextView signInAddressText,signOutAddressText;
	TextView exhibitText,competeText,promoteText,orderText,saleText,storeText;
	
	 
	
	 
	/** 页面进入 */
	public static void launch(Context startingActivity,String custid,String tiemStr,String flag){
		// The caller's flag argument is stored under the dynamicCreateUserId key, not under
		// "flag".
		Intent intent = new Intent(startingActivity,VisitCustomHitoryRecordDetail.class);
		intent.putExtra("customId",custid);
		intent.putExtra("visitDate",tiemStr);
		intent.putExtra("dynamicCreateUserId",flag);
		startingActivity.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_history_record_detail);
		initBackButton();
		Intent intent = this.getIntent();
		recordBean = (MyPlanRecordBean)intent.getSerializableExtra("bean");
		customId = intent.getStringExtra("customId");
		visitDate = intent.getStringExtra("visitDate");
		dynamicCreateUserId = intent.getStringExtra("dynamicCreateUserId");
		flag = intent.getStringExtra("flag");
		
        if(flag!=null&&!flag.equals("1")){
        	if(recordBean!=null){
		    }
        }
		// Must run before the task starts, because showRecord writes to the views looked up here
		// and dismisses the dialog shown here.
		initViews();
		// Without a connection only a toast appears and no request is made, so every field keeps
		// its initial value.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new RecordLoadTask().execute(new String[] { customId,visitDate,dynamicCreateUserId });
		} else {
			ToastUtil.showShortToastNoGravity(this, "网络连接异常，请检查您的网络");
		}
	}
	
	private void initViews(){
		custNameText = (TextView)findViewById(R.id.see_history_detail_cust_name);
		signInTimeText = (TextView)findViewById(R.id.see_history_detail_signin_time);
		signInMapText = (TextView)findViewById(R.id.see_history_detail_signin_map);
		signOutTimeText =  (TextView)findViewById(R.id.see_history_detail_signout_time);
		signOutMapText = (TextView)findViewById(R.id.see_history_detail_signout_map);
		visitTypeText = (TextView)findViewById(R.id.see_history_detail_type);// 拜访类型
		stayTimeText  =(TextView)findViewById(R.id.see_history_detail_timeLong);//时长
		userNameText = (TextView)findViewById(R.id.see_history_detail_user_name);//拜访用户
		summaryText =(EmojiTextView)findViewById(R.id.see_history_detail_summary);//拜访总结
		voiceLayout = (FrameLayout)findViewById(R.id.fl_history_voice);//语音控件
		voiceTimeText = (TextView)findViewById(R.id.tv_history_voicetime);//时长
		voiceAnimImage = (ImageView) findViewById(R.id.iv_voice_anim);
		// The image's drawable must be an AnimationDrawable in the layout or this cast throws;
		// stopVoice stops this animation.
		voiceAnim = (AnimationDrawable)voiceAnimImage.getDrawable();//播放动画
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);//语音按钮 布局
		/************************************************/
		exhibitText = (TextView)findViewById(R.id.history_detail_tv1);//巡店检查
		 competeText = (TextView)findViewById(R.id.history_detail_tv2);//上报竞品
		 promoteText = (TextView)findViewById(R.id.history_detail_tv3);//促销活动
		 orderText = (TextView)findViewById(R.id.history_detail_tv4);//合同、订单
		 saleText = (TextView)findViewById(R.id.history_detail_tv5);//上报销量
		 storeText = (TextView)findViewById(R.id.history_detail_tv6);//库存盘点
		
		exhibitDivider = findViewById(R.id.history_detail_view1);//巡店检查
		competeDivider = findViewById(R.id.history_detail_view2);//上报竞品
		promoteDivider = findViewById(R.id.history_detail_view3);//促销活动
		orderDivider = findViewById(R.id.history_detail_view4);//合同、订单
		saleDivider = findViewById(R.id.history_detail_view5);//上报销量
		storeDivider = findViewById(R.id.history_detail_view6);//库存盘点
		
		
		exhibitLayout = (RelativeLayout)findViewById(R.id.layout1);//巡店检查
		competeLayout = (RelativeLayout)findViewById(R.id.layout2);//上报竞品
		promoteLayout = (RelativeLayout)findViewById(R.id.layout3);//促销活动
		orderLayout = (RelativeLayout)findViewById(R.id.layout4);//合同、订单
		saleLayout = (RelativeLayout)findViewById(R.id.layout5);//上报销量
		storeLayout = (RelativeLayout)findViewById(R.id.layout6);//库存盘点
		/************************************************/
		exhibitText.setOnClickListener(this);//巡店检查
		competeText.setOnClickListener(this);//上报竞品
		promoteText.setOnClickListener(this);//促销活动
		orderText.setOnClickListener(this);//合同、订单
		saleText.setOnClickListener(this);//上报销量
		storeText.setOnClickListener(this);//库存盘点
		/**************************/		
		signInAddressText = (TextView)findViewById(R.id.see_history_detail_signin_map);//签到地址
		signOutAddressText = (TextView)findViewById(R.id.see_history_detail_signout_map);//签退地址
		recordToLayout = (LinearLayout)findViewById(R.id.ll_recordto);//签到 linear
		recordOutLayout= (LinearLayout)findViewById(R.id.ll_recordout);//签退linear
		// These go to onClick below, where both rows and both address texts open the map.
		recordOutLayout.setOnClickListener(this);
		recordToLayout.setOnClickListener(this);

		signInAddressText.setOnClickListener(this);
		signOutAddressText.setOnClickListener(this);
		
		
		
		voucherListView = (HorizontalListView)findViewById(R.id.see_history_detail_listview);
		//凭证点击事件
		voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The position indexes voucherPaths, the same list the gallery adapter shows.
				if(voucherPaths!=null&&voucherPaths.size()>0)
					showVoucherPopup(position);
			}
		});
		//语音点击事件
		voiceLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Reacts only after showRecord has written the duration with the seconds suffix,
				// which it does only for a voice with a positive duration.
				if(voiceTimeText.getText().toString().trim().contains("秒")){
					if(!StringUtil.isEmpty(voicePath)){
						// If a file with the path's file name is already in cacheDir it plays at
						// once; otherwise VoiceDownloadTask fetches it and opens the player when
						// done.
						if(new File(FileUtils2.cacheDir + "/"
								+ FileUtils2.getFileNameFromPath(voicePath)).exists()){
							Intent intent = new Intent();
							intent.setClass(VisitCustomHitoryRecordDetail.this, VoicePlayActivity.class);
							intent.putExtra(
									"voice_url",
									FileUtils2.cacheDir
											+ "/"
											+ FileUtils2.getFileNameFromPath(voicePath));
							intent.putExtra("duration",visitSummary.getVoiceDuration());
							startActivity(intent);
						}else{
							new VoiceDownloadTask().execute(voicePath);
						}
					}else{
						// An empty path stops any playback and shows a missing-recording toast.
						stopVoice() ;
						ToastUtil.showShortToastNoGravity(VisitCustomHitoryRecordDetail.this, "录音文件不存在");
					}
				}
			}
			
		});
		// Stays up until showRecord dismisses it after the request returns.
		loadingDialog = DialogManager.getInstance().showTipDialog(this, "");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Each of the six section labels opens its list with the same three extras: custId from
		// the response, dynamicCreateUserId as userId, and the sign-out time reformatted by
		// DateUtils.
		case R.id.history_detail_tv1:
			Intent intent3 = new Intent(VisitCustomHitoryRecordDetail.this,ExhibitCustomListActivity.class);
			intent3.putExtra("customId", custId);
			intent3.putExtra("userId", dynamicCreateUserId);
			intent3.putExtra("outTime",DateUtils.reformatDate(signOut));
			startActivity(intent3);
			break;
		case R.id.history_detail_tv2:
			Intent intent2 = new Intent(VisitCustomHitoryRecordDetail.this,HitoryVisityRecordList.class);
			intent2.putExtra("customId", custId);
			intent2.putExtra("userId", dynamicCreateUserId);
			intent2.putExtra("outTime",DateUtils.reformatDate(signOut));
			startActivity(intent2);
			break;
		case R.id.history_detail_tv3:
			Intent intent1 = new Intent(VisitCustomHitoryRecordDetail.this,SeeCustomDetailCXList.class);
			intent1.putExtra("customId", custId);
			intent1.putExtra("userId", dynamicCreateUserId);
			intent1.putExtra("outTime",DateUtils.reformatDate(signOut));
			startActivity(intent1);
			break;
		case R.id.history_detail_tv4:
			Intent intent = new Intent(VisitCustomHitoryRecordDetail.this,HitoryOrderVisity.class);
			intent.putExtra("customId", custId);
			intent.putExtra("userId", dynamicCreateUserId);
			intent.putExtra("outTime",DateUtils.reformatDate(signOut));
			startActivity(intent);
			break;
		case R.id.history_detail_tv5:
			Intent intent6 = new Intent(VisitCustomHitoryRecordDetail.this,HistoryVisitReportList.class);
			intent6.putExtra("customId", custId);
			intent6.putExtra("userId", dynamicCreateUserId);
			intent6.putExtra("outTime",DateUtils.reformatDate(signOut));
			startActivity(intent6);
			break;
		case R.id.history_detail_tv6:
			Intent intent5 = new Intent(VisitCustomHitoryRecordDetail.this,HitoryVisityCheckListActivity.class);
			intent5.putExtra("customId", custId);
			intent5.putExtra("userId", dynamicCreateUserId);
			intent5.putExtra("outTime",DateUtils.reformatDate(signOut));
			startActivity(intent5);
			break;
						
			
		// The four map cases are identical. They pass the sign-in point as "to" and the sign-out
		// point as "out", each as "lat,lon" (a latitude of 31.2 and a longitude of 121.5 give
		// "31.2,121.5"), plus both addresses joined by a comma.
		case R.id.ll_recordto:
			//地图导航
			if (recordBean == null) {
				break;
			}
			Intent intent4 = new Intent(VisitCustomHitoryRecordDetail.this,
					VisitMapActivity.class);
			intent4.putExtra("to", recordBean.getTolat() + "," + recordBean.getTolon());
			intent4.putExtra("out", recordBean.getOutlat() + "," + recordBean.getOutlon());
			intent4.putExtra("address", recordBean.getTolocation() + ","
					+ recordBean.getOutlocation());
			startActivity(intent4);
			break;
			
		case R.id.see_history_detail_signin_map:
			//地图导航
			if (recordBean == null) {
				break;
			}
			Intent signInMapIntent = new Intent(VisitCustomHitoryRecordDetail.this,
					VisitMapActivity.class);
			signInMapIntent.putExtra("to", recordBean.getTolat() + "," + recordBean.getTolon());
			signInMapIntent.putExtra("out", recordBean.getOutlat() + "," + recordBean.getOutlon());
			signInMapIntent.putExtra("address", recordBean.getTolocation() + ","
					+ recordBean.getOutlocation());
			startActivity(signInMapIntent);
			break;
			//地图导航
		case R.id.ll_recordout:
			if (recordBean == null) {
				break;
			}
			Intent recordOutMapIntent = new Intent(VisitCustomHitoryRecordDetail.this,
					VisitMapActivity.class);
			recordOutMapIntent.putExtra("to", recordBean.getTolat() + "," + recordBean.getTolon());
			recordOutMapIntent.putExtra("out", recordBean.getOutlat() + "," + recordBean.getOutlon());
			recordOutMapIntent.putExtra("address", recordBean.getTolocation() + ","
					+ recordBean.getOutlocation());
			startActivity(recordOutMapIntent);
			break;
		
		case R.id.see_history_detail_signout_map:
			if (recordBean == null) {
				break;
			}
			Intent signOutMapIntent = new Intent(
					VisitCustomHitoryRecordDetail.this,
					VisitMapActivity.class);
			signOutMapIntent.putExtra("to", recordBean.getTolat() + "," + recordBean.getTolon());
			signOutMapIntent.putExtra("out", recordBean.getOutlat() + "," + recordBean.getOutlon());
			signOutMapIntent.putExtra("address", recordBean.getTolocation() + "," + recordBean.getOutlocation());
			startActivity(signOutMapIntent);
			break;		
		
		}
	}
	
	/**
	 * getString and getInt throw when a key is missing, and parseDouble throws on non-numeric
	 * text. Any exception is only printed, so fields set before the failure keep their new values
	 * and later ones keep their old values.
	 */
	private void parseRecord(String result){
		try {
			// showRecord checks the same result before calling this, so the response code is
			// checked twice per load.
			if (SessionManager.getInstance().handleResponseCode(this, result)) {
			JSONObject jo = new JSONObject(result);
			signOut = jo.getString("signout");//签退时间
			signTo = jo.getString("signto");//签到时间
			custId = jo.getString("custId");
			userId = jo.getString("userId");
			custName = jo.getString("custName");
			visitPlanId = jo.getString("visitplanId");//拜访类型
			state = jo.getString("state");
			stayMinute = jo.getString("stayminute");
			userName = jo.getString("userName");
			outLocation = jo.getString("outlocation");//签退地址
			toLocation = jo.getString("tolocation");//签到地址
			
			visitRecordId = jo.getString("visitrecordId");
			// tople and tople_ hold the sign-out latitude and longitude, and toto and toto_ the
			// sign-in ones, matching the out and to setters below.
			String  tople = jo.getString("outlatitude");//签退纬度
			String tople_ = jo.getString("outlongitude");
			String  toto = jo.getString("tolatitude");//签到纬度
			String toto_ = jo.getString("tolongitude");
			
			recordBean = new MyPlanRecordBean();
			recordBean.setCustId(custId);
			recordBean.setSignout(signOut);
			recordBean.setSignto(signTo);
			recordBean.setCustUserId(userId);
			recordBean.setCustName(custName);
			recordBean.setVisit_planId(visitPlanId);
			recordBean.setOutlocation(outLocation);
			recordBean.setTolocation(toLocation);
			recordBean.setVisit_recordId(visitRecordId);
			recordBean.setTolat(Double.parseDouble(toto));
			recordBean.setTolon(Double.parseDouble(toto_));
			recordBean.setOutlat(Double.parseDouble(tople));
			recordBean.setOutlon(Double.parseDouble(tople_));
			
			// Both arms of each conditional give the same getInt value, so each count is simply
			// the response number.
			exhibitNum = jo.getInt("exhibitNum")==0?0:jo.getInt("exhibitNum");
			competeNum = jo.getInt("competeNum")==0?0:jo.getInt("competeNum");
			promoteNum = jo.getInt("promoteNum")==0?0:jo.getInt("promoteNum");
			orderNum = jo.getInt("orderNum")==0?0:jo.getInt("orderNum");
			saleNum = jo.getInt("saleNum")==0?0:jo.getInt("saleNum");
			storeNum = jo.getInt("storeNum")==0?0:jo.getInt("storeNum");
			visitSummaryJson = jo.getString("visitsummary");//拜访总结
			
			// A shorter value such as "{}" counts as no summary: visitSummary stays null,
			// summaryText is not set and the voice setup in showRecord is skipped.
			if(visitSummaryJson!=null&&visitSummaryJson.length()>5){
				JSONObject jo2 = new JSONObject(visitSummaryJson);
				visitSummary = new Visitsummary();
				visitSummary.setSummaryContent(jo2.getString("summaryContent"));//总结内容
				visitSummary.setSummaryId(jo2.getString("summaryId"));//总结id
				visitSummary.setCreateUser(jo2.getString("createUser"));//create
				visitSummary.setVisitrecordId(jo2.getString("visitrecordId"));//拜访记录id
				
				visitSummary.setVoicePath(jo2.getString("voicePath"));//语音链接
				visitSummary.setVoiceDuration(jo2.getString("voiceDuration"));//语音时长
				
				// voucherList is read as text and parsed again as an array. Each entry adds a
				// VoucherList object and its path, in response order, which fixes the gallery and
				// pager order.
				String voucherLists = jo2.getString("voucherList");//凭证集合
				JSONArray ja = new JSONArray(voucherLists);
				List<VoucherList> vl = new ArrayList<VoucherList>();
				for(int s = 0;s<ja.length();s++){
					VoucherList v = new VoucherList();
					JSONObject jo3 = ja.getJSONObject(s);
					v.setCreateTime(jo3.getString("createTime"));
					v.setPath(jo3.getString("path"));
					v.setSummaryId(jo3.getString("summaryId"));
					v.setUserId(jo3.getString("userId"));
					v.setVoucherId(jo3.getString("voucherId"));
					vl.add(v);
					voucherPaths.add(jo3.getString("path"));
				}
				visitSummary.setVoucherList(vl);
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the record on a background thread and renders it on the UI thread; params are
	 * customId, visitDate and dynamicCreateUserId in that order.
	 */
	private class RecordLoadTask extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			return requestRecord(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showRecord(result);
		}
		
		protected String requestRecord(String... params){
			return ApiRequests.queryVisitDate(ApiUrls.visitRecordDetailNew, params[0],params[1],params[2]);
		}
		
		protected void showRecord(String result){
			// Parsing comes first because every setText below reads fields that parseRecord fills.
			if(SessionManager.getInstance().handleResponseCode(VisitCustomHitoryRecordDetail.this, result)){
				parseRecord(result);
				custNameText.setText(custName);
				signInTimeText.setText(signTo);
				signInMapText.setText(toLocation);
				signOutTimeText.setText(signOut);
				signOutMapText.setText(outLocation);
				
				// A nonzero count shows the row and its divider and labels it with the count in
				// brackets: exhibitNum 3 gives a label ending in "(3)" with the 3 colored. Zero
				// hides both the row and the divider.
				if(exhibitNum!=0){
					exhibitLayout.setVisibility(View.VISIBLE);
					exhibitDivider.setVisibility(View.VISIBLE);
					exhibitText.setText(highlightBrackets("巡店检查"+"("+exhibitNum+")"));
				}else{
					exhibitLayout.setVisibility(View.GONE);
					exhibitDivider.setVisibility(View.GONE);
				}
				if(competeNum!=0){
					competeLayout.setVisibility(View.VISIBLE);
					competeDivider.setVisibility(View.VISIBLE);
					competeText.setText(highlightBrackets("上报竞品"+"("+competeNum+")"));
				}else{
					competeLayout.setVisibility(View.GONE);
					competeDivider.setVisibility(View.GONE);
				}
				if(promoteNum!=0){
					promoteLayout.setVisibility(View.VISIBLE);
					promoteDivider.setVisibility(View.VISIBLE);
					promoteText.setText(highlightBrackets("促销活动"+"("+promoteNum+")"));
				}else{
					promoteLayout.setVisibility(View.GONE);
					promoteDivider.setVisibility(View.GONE);
				}
				if(orderNum!=0){
					orderLayout.setVisibility(View.VISIBLE);
					orderDivider.setVisibility(View.VISIBLE);
					orderText.setText(highlightBrackets("合同/订单"+"("+orderNum+")"));
				}else{
					orderLayout.setVisibility(View.GONE);
					orderDivider.setVisibility(View.GONE);
				}
				if(saleNum!=0){
					saleLayout.setVisibility(View.VISIBLE);
					saleDivider.setVisibility(View.VISIBLE);
					saleText.setText(highlightBrackets("上报销量"+"("+saleNum+")"));
				}else{
					saleLayout.setVisibility(View.GONE);
					saleDivider.setVisibility(View.GONE);
				}
				if(storeNum!=0){
					storeLayout.setVisibility(View.VISIBLE);
					storeDivider.setVisibility(View.VISIBLE);
					storeText.setText(highlightBrackets("库存盘点"+"("+storeNum+")"));
				}else{
					storeLayout.setVisibility(View.GONE);
					storeDivider.setVisibility(View.GONE);
				}
				
				// visitPlanId "0" or empty gives the temporary-visit label; any other value,
				// including null, gives the planned-visit label.
				if (visitPlanId != null && visitPlanId.equals("0")||visitPlanId != null && visitPlanId.equals("")) {
					visitTypeText.setText("临时拜访");
				}else{
					visitTypeText.setText("计划拜访");
				}
				stayTimeText.setText(stayMinute+"分钟");
				userNameText.setText(userName);
				if(visitSummary!=null)
					summaryText.setText(visitSummary.getSummaryContent());
				// With no voucher paths the strip is hidden; otherwise the adapter shows them in
				// voucherPaths order.
				if(voucherPaths!=null&&voucherPaths.size()>0){
					galleryAdapter = new GalleryAdapter2(VisitCustomHitoryRecordDetail.this,voucherPaths);
					voucherListView.setAdapter(galleryAdapter);
				} else {
					voucherListView.setVisibility(View.GONE);
				}
				// The voice row appears only for a non-empty path and a duration above zero. The
				// duration has to be whole-number text, since parseInt runs outside any try.
				// Setting voicePath here is what the voice click depends on.
				if(visitSummary!=null&&!StringUtil.isEmpty(visitSummary.getVoicePath())&&Integer.parseInt(visitSummary.getVoiceDuration())>0){
					voicePath = visitSummary.getVoicePath();
					voiceLayout.setVisibility(View.VISIBLE);
					voiceTimeText.setText(visitSummary.getVoiceDuration()+"秒");
				}
			}
			// Dismissed whether or not the response was accepted.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The bottom bar shows when there is a voice path or at least one voucher; unlike the
			// voice row, it does not check the duration.
			if((visitSummary!=null&&!StringUtil.isEmpty(visitSummary.getVoicePath())||(voucherPaths!=null&&voucherPaths.size()>0))){
				bottomLayout.setVisibility(View.VISIBLE);
			}else{
				bottomLayout.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Builds a new full-screen popup on each call and opens its pager at the tapped voucher.
	 */
	private void showVoucherPopup(int position){
		popupView = LayoutInflater.from(this).inflate(R.layout.visitsummary_popitem_no_del, null);
		imagePager = (HackyViewPager)popupView.findViewById(R.id.expanded_image);
		imagePager.setVisibility(View.VISIBLE);
		imagePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		imagePopup.setFocusable(true);
		imagePopup.setOutsideTouchable(true);
		// A transparent background drawable lets the popup, with outside touches enabled, be
		// dismissed by touching outside it.
		imagePopup.setBackgroundDrawable(new ColorDrawable(0));
		imagePopup.setAnimationStyle(R.style.popupBottomAnimation);
		imagePopup.showAtLocation(popupView, Gravity.CENTER, 0, -1);// 显示在指定位置
		// A touch that reaches the content view's own listener dismisses the popup and is
		// consumed.
		imagePopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imagePopup.setFocusable(false);
				imagePopup.dismiss();
				return true;
			}
		});
		
		PhotoPagerAdapter vca = null;
		// The adapter gets the popup, the pager and the gallery along with the same path list, and
		// is set up by setMode and setRootView before it is attached.
		vca = new PhotoPagerAdapter(VisitCustomHitoryRecordDetail.this,voucherPaths,imagePopup,imagePager,voucherListView);
		vca.setMode("0");
		vca.setRootView(popupView);
		imagePager.setAdapter(vca);
		// Set after setAdapter so the pager opens on the tapped voucher; the offscreen limit of 2
		// keeps up to two pages loaded on each side of the current one.
		imagePager.setCurrentItem(position);
		imagePager.setOffscreenPageLimit(2);
	}
	
	/**
	 * Downloads the recording into cacheDir on a background thread behind its own dialog, then
	 * opens the player if the file is present.
	 */
	private class VoiceDownloadTask extends AsyncTask<String,Void,String>{
		private LoadingDialog downloadDialog = null ;
		@Override
		protected String doInBackground(String... params) {
			return downloadVoice(params);
		}
		@Override
		protected void onPreExecute() {
			downloadDialog = DialogManager.getInstance().showTipDialog(
					VisitCustomHitoryRecordDetail.this, "加载中, 请稍候...");
		}
		@Override
		protected void onPostExecute(String result) {
			onVoiceReady(result);
		}
		protected String downloadVoice(String... params) {
			String fa_url = params[0];
			try {
				// The server path is appended to a fixed base URL. The file is written under
				// cacheDir with the path's file name, the same name the voice click and
				// onVoiceReady look up.
				URL url = new URL("https://www.server.example:8888/"+fa_url);
				URLConnection connection = url.openConnection();  
		        InputStream inputStream = connection.getInputStream();  
		        byte[] buffer = new byte[1024];  
		        int len = 0;  
		        FileOutputStream outputStream = new FileOutputStream(FileUtils2.cacheDir + "/"+ FileUtils2.getFileNameFromPath(fa_url));
		        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
		        // stream.
		        while ((len = inputStream.read(buffer)) != -1) {  
		            outputStream.write(buffer, 0, len);  
			    }  
		        inputStream.close();  
		        outputStream.close(); 
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Only this branch removes a partly written file. FileNotFoundException is itself
				// an IOException but is caught in its own branch above, which deletes nothing.
				new File(FileUtils2.cacheDir + "/"+ FileUtils2.getFileNameFromPath(fa_url)).delete();
			} 
			// Success depends on whether the file exists, not on how the transfer went: "200" if
			// it exists, otherwise null.
			return FileUtils2.fileExists(FileUtils2.cacheDir + "/"+ FileUtils2.getFileNameFromPath(fa_url))?"200":null;
		}
		/**
		 * Closes the download dialog, then lets handleResponseCode vet the "200" or null result.
		 * Only an accepted "200" opens VoicePlayActivity with the cached path and the summary
		 * duration; a rejected result shows a load-failed toast and stops playback.
		 */
		protected void onVoiceReady(String result) {
			if (downloadDialog != null && downloadDialog.isShowing()) {downloadDialog.dismiss();}	    	
	    	if ( SessionManager.getInstance().handleResponseCode(VisitCustomHitoryRecordDetail.this, result)){
	    		if(result.equals("200")){
	    			Intent intent = new Intent();
					intent.setClass(VisitCustomHitoryRecordDetail.this, VoicePlayActivity.class);
					intent.putExtra(
							"voice_url",
							FileUtils2.cacheDir
									+ "/"
									+ FileUtils2.getFileNameFromPath(voicePath));
					intent.putExtra("duration",visitSummary.getVoiceDuration());
					startActivity(intent);
	    		}
	    	}else{
				ToastUtil.showShortToastNoGravity(VisitCustomHitoryRecordDetail.this, "录音文件加载失败");
				stopVoice() ;
	    	}		
	    }
	}
	/**
	 * Resets the animation and player through stopVoice when playback finishes.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer arg0) {
			stopVoice();
		}
	};
	/**
	 * Stops the voice animation, halts the player if it is playing and drops its reference. When
	 * no player exists, only the animation is stopped.
	 */
	private void stopVoice(){
		voiceAnim.stop();
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop() ;
			mediaPlayer = null ;
		}
	}
	@Override
	public void onBackPressed() {
		// Playback and animation are stopped before the activity finishes.
		stopVoice();
		super.onBackPressed();
	}
	/**
	 * Colors the text between the first "(" and the first ")" blue. For "上报销量(12)", "(" is at 4
	 * and ")" at 7, so indices 5 and 6, the digits, are colored. Without both brackets it returns
	 * null, and setText then shows no text.
	 */
	SpannableStringBuilder highlightBrackets(String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int start = text.indexOf("(");
		int end = text.indexOf(")");
		if (start == -1 || end == -1) {
			return null;
		}
		// 这里，只是简单示范如何高亮，并没有处理多高亮多组的情况，这个可自行添加。
		ssb.setSpan(new ForegroundColorSpan(Color.BLUE), start + 1, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
}
