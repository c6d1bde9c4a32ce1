/*
 * Shows one past customer visit, passed in as the serializable "bean" extra, and lets the user
 * drill into its parts. onCreate reads the Visit and initViews fills every field from it, then
 * wires the click handlers. The voice row and the photo strip appear only when the visit summary
 * holds a voice file or vouchers. Each of the six count rows shows only when its count is
 * non-zero. A tap on the voice row plays the cached copy of the recording, or first downloads it
 * through VoiceDownloadTask. A photo tap opens a full-screen pager popup, and the map and count
 * rows start other activities keyed by customer id and sign-out time.
 */
package com.zenmeza.cn.activity.visit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.Visit;
import com.zenmeza.cn.net.SessionManager;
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

public class SeeCustomHitoryDetail extends BaseActivity {

	/**
	 * Rows for the six per-visit counts; each row and its divider are hidden when that count is
	 * zero.
	 */
	RelativeLayout  exhibitLayout, competeLayout, promoteLayout,orderLayout,saleLayout,storeLayout;//巡店layout
	
	View listContainer;
	private FrameLayout voiceLayout;
	private TextView voiceTimeText;
	private MediaPlayer mediaPlayer;
	
	private LinearLayout recordToLayout, recordOutLayout;
	
	/**
	 * Every view in initViews and every click handler reads from this object, so it must be set
	 * before initViews runs.
	 */
	Visit visit;
	
	TextView custNameText, signinTimeText, signinMapText, signoutTimeText, signoutMapText,
			typeText, stayTimeText, userNameText;
	
	EmojiTextView summaryText;
	
	HorizontalListView photoList;
	
	HackyViewPager photoPager;
	
	TextView exhibitText, competeText, promoteText,orderText,saleText,storeText;
	View exhibitDivider, competeDivider, promoteDivider,orderDivider,saleDivider,storeDivider,voiceContainer;
	
	/**
	 * Rebuilt on each photo tap; it holds the popup most recently shown.
	 */
	private PopupWindow popupWindow = null;
	
	private View popupView = null;
	
	Bitmap[] bitmaps = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews can look up views by id.
		setContentView(R.layout.layout_history_detail);
		
		initBackButton();
		
		// The cast assumes the launching intent put a Visit under "bean"; initViews dereferences
		// it straight away.
		visit = (Visit) getIntent().getSerializableExtra("bean");
		
		initViews();
	}
	
	/**
	 * Filled once from the voucher list in initViews; both the thumbnail adapter and the popup
	 * pager read from it.
	 */
	private List<String> photoPaths = new ArrayList<String>();
	
	private GalleryAdapter2 photoAdapter = null;
	
	/**
	 * Stays null unless the summary has a voice path with a positive duration; the voice click
	 * handler checks it before building a cache path.
	 */
	private String voicePath = null;
	
	@SuppressWarnings("deprecation")
	private void initViews() {
		custNameText = (TextView) findViewById(R.id.see_history_detail_cust_name);
		signinTimeText = (TextView) findViewById(R.id.see_history_detail_signin_time);
		signinMapText = (TextView) findViewById(R.id.see_history_detail_signin_map);
		signoutTimeText = (TextView) findViewById(R.id.see_history_detail_signout_time);
		signoutMapText = (TextView) findViewById(R.id.see_history_detail_signout_map);
		typeText = (TextView) findViewById(R.id.see_history_detail_type);
		stayTimeText = (TextView) findViewById(R.id.see_history_detail_timeLong);
		userNameText = (TextView) findViewById(R.id.see_history_detail_user_name);
		
		summaryText = (EmojiTextView) findViewById(R.id.see_history_detail_summary);
		voiceLayout = (FrameLayout) findViewById(R.id.fl_history_voice);
		voiceContainer = findViewById(R.id.history_detail_voice);
		listContainer = findViewById(R.id.history_detail_listview);
		voiceTimeText = (TextView) findViewById(R.id.tv_history_voicetime);
		
		voiceDefaultIcon = (ImageView) findViewById(R.id.iv_voice_defalut);
		voiceAnimIcon = (ImageView) findViewById(R.id.iv_voice_anim);
		// The cast needs the icon's drawable in the layout to be an AnimationDrawable; stopVoice
		// later stops it.
		voiceAnimation = (AnimationDrawable) voiceAnimIcon.getDrawable();
		
		//巡店 item
		exhibitText = (TextView) findViewById(R.id.history_detail_tv1);
		competeText = (TextView) findViewById(R.id.history_detail_tv2);
		promoteText = (TextView) findViewById(R.id.history_detail_tv3);
		orderText = (TextView) findViewById(R.id.history_detail_tv4);
		saleText = (TextView) findViewById(R.id.history_detail_tv5);
		storeText = (TextView) findViewById(R.id.history_detail_tv6);
		
		exhibitDivider = findViewById(R.id.history_detail_view1);
		competeDivider= findViewById(R.id.history_detail_view2);
		promoteDivider= findViewById(R.id.history_detail_view3);
		orderDivider= findViewById(R.id.history_detail_view4);
		saleDivider= findViewById(R.id.history_detail_view5);
		storeDivider= findViewById(R.id.history_detail_view6);

		//巡店列表layout
		exhibitLayout = (RelativeLayout) findViewById(R.id.layout1);
		competeLayout = (RelativeLayout) findViewById(R.id.layout2);
		promoteLayout = (RelativeLayout) findViewById(R.id.layout3);
		orderLayout = (RelativeLayout) findViewById(R.id.layout4);
		saleLayout = (RelativeLayout) findViewById(R.id.layout5);
		storeLayout = (RelativeLayout) findViewById(R.id.layout6);
		
		exhibitText.setOnClickListener(this);
		competeText.setOnClickListener(this);
		promoteText.setOnClickListener(this);
		orderText.setOnClickListener(this);
		saleText.setOnClickListener(this);
		storeText.setOnClickListener(this);
		
		
		
		recordToLayout = (LinearLayout) findViewById(R.id.ll_recordto);
		recordOutLayout = (LinearLayout) findViewById(R.id.ll_recordout);
		
		recordOutLayout.setOnClickListener(this);
		recordToLayout.setOnClickListener(this);
		signinMapText.setOnClickListener(this);
		signoutMapText.setOnClickListener(this);

		photoList = (HorizontalListView) findViewById(R.id.see_history_detail_listview);
		photoList.setVerticalFadingEdgeEnabled(false);
		photoList.setHorizontalFadingEdgeEnabled(false);

		
		// This first inflation is replaced each time showPhotoPopup runs.
		popupView = LayoutInflater.from(this).inflate(R.layout.visitsummary_popitem_no_del, null);

		custNameText.setText(visit.getCustName());
		// An empty sign-in time shows as blank instead of going through the date formatter; the
		// sign-out time below follows the same rule.
		signinTimeText.setText(TextUtils.isEmpty(visit.getSignto()) ? "" : DateUtils
				.formatShortDateMinute(visit.getSignto()));
		signinMapText.setText(visit.getTolocation());
		
		signoutTimeText.setText(TextUtils.isEmpty(visit.getSignout()) ? "" : DateUtils
				.formatShortDateMinute(visit.getSignout()));
		signoutMapText.setText(visit.getOutlocation());
		stayTimeText.setText(visit.getStayminute() + "分钟");
		
		// A plan id of "0" or "" counts as a temporary visit. Any other value, including null,
		// falls to the else branch and reads as a planned visit.
		String typeStr = visit.getVisitplanId();
		if((typeStr != null && typeStr.equals("0")) || (typeStr != null && typeStr.equals(""))) {
			typeText.setText("临时拜访");
		} else {
			typeText.setText("计划拜访");
		}
		
		userNameText.setText(visit.getUserName());
		String summaryStr = visit.getVisitsummary().getSummaryContent();
		summaryText.setText(summaryStr);
		
		// The voice row appears only when both checks pass: the path is non-empty and the duration
		// parses to more than zero. The label then gets the duration plus the 秒 suffix, which the
		// click handler later looks for.
		if(!StringUtil.isEmpty((Object) visit.getVisitsummary().getVoicePath()) 
				&& Integer.parseInt(visit.getVisitsummary().getVoiceDuration()) > 0) {
			voicePath = visit.getVisitsummary().getVoicePath();
			
			voiceLayout.setVisibility(View.VISIBLE);
			voiceContainer.setVisibility(View.VISIBLE);
			voiceTimeText.setText(visit.getVisitsummary().getVoiceDuration()+"秒");
		} else {
			voiceLayout.setVisibility(View.GONE);
			voiceContainer.setVisibility(View.GONE);
		}
		
		// Each voucher's path is copied in order, so list position i in the strip matches pager
		// page i in showPhotoPopup. With no vouchers, the strip and its container are hidden.
		if (visit.getVisitsummary().getVoucherList() != null && visit.getVisitsummary().getVoucherList().size() != 0) {
			for (int i = 0; i < visit.getVisitsummary().getVoucherList().size(); i++) {
				photoPaths.add(visit.getVisitsummary().getVoucherList().get(i).getPath());
			}
			photoAdapter = new GalleryAdapter2(this, photoPaths);
			photoList.setAdapter(photoAdapter);
		} else {
			photoList.setVisibility(View.GONE);
			listContainer.setVisibility(View.GONE);
		}
		
		// Positions come from the strip adapter built on photoPaths, so the index passed on picks
		// the same photo in the pager.
		photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (photoPaths != null && photoPaths.size() > 0) {
					showPhotoPopup(position);
				}
			}

		});
		
		voiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler acts only while the label carries the seconds suffix, which
				// initViews writes only when a recording exists.
				String timeStr = voiceTimeText.getText().toString().trim();
				if(timeStr.contains("秒")) {
					if(StringUtil.isEmpty((Object) voicePath)) {
						ToastUtil.showShortToastNoGravity(SeeCustomHitoryDetail.this, "录音文件不存在");
						stopVoice();
					} else {
						// The cache path is cacheDir plus the file-name part of the stored path.
						// downloadVoice and handleDownloadResult build the same string, so all
						// three must stay in step.
						String destPath = FileUtils2.cacheDir + "/"
								+ FileUtils2.getFileNameFromPath(voicePath);
						boolean isExsits = new File(destPath).exists();
						if(isExsits) {
							Intent intent = new Intent(SeeCustomHitoryDetail.this, VoicePlayActivity.class);
							intent.putExtra("voice_url", destPath);
							intent.putExtra("duration", visit.getVisitsummary().getVoiceDuration());
							startActivity(intent);
						} else {
							// On a cache miss the download task runs, and the task itself opens
							// the player once the file is in place.
							new VoiceDownloadTask().execute(voicePath);
						}
					}
				}
			}
		});
		
		// The same pattern repeats for all six counts. Zero hides the row and its divider;
		// otherwise the label becomes the title with the count in brackets, and the count is
		// colored by highlightCount.
		int exhibitNum = visit.getExhibitNum();
		if(exhibitNum == 0) {
			exhibitLayout.setVisibility(View.GONE);
			exhibitDivider.setVisibility(View.GONE);
		} else {
			exhibitLayout.setVisibility(View.VISIBLE);
			exhibitDivider.setVisibility(View.VISIBLE);
			exhibitText.setText(highlightCount("巡店检查"+"("+exhibitNum+")"));
		}
		
		int competeNum = visit.getCompeteNum();
		if(competeNum == 0) {
			competeLayout.setVisibility(View.GONE);
			competeDivider.setVisibility(View.GONE);
		} else {
			competeLayout.setVisibility(View.VISIBLE);
			competeDivider.setVisibility(View.VISIBLE);
			competeText.setText(highlightCount("上报竞品"+"("+competeNum+")"));
		}
		
		int promoteNum = visit.getPromoteNum();
		if(promoteNum==0) {
			promoteLayout.setVisibility(View.GONE);
			promoteDivider.setVisibility(View.GONE);
		} else {
			promoteLayout.setVisibility(View.VISIBLE);
			promoteDivider.setVisibility(View.VISIBLE);
			promoteText.setText(highlightCount("促销活动"+"("+promoteNum+")"));
		}
		
		int orderNum = visit.getOrderNum();
		if(orderNum==0) {
			orderLayout.setVisibility(View.GONE);
			orderDivider.setVisibility(View.GONE);
		} else {
			orderLayout.setVisibility(View.VISIBLE);
			orderDivider.setVisibility(View.VISIBLE);
			orderText.setText(highlightCount("新建订单"+"("+orderNum+")"));
		}
		
		int saleNum = visit.getSaleNum();
		if(saleNum==0) {
			saleLayout.setVisibility(View.GONE);
			saleDivider.setVisibility(View.GONE);
		} else {
			saleLayout.setVisibility(View.VISIBLE);
			saleDivider.setVisibility(View.VISIBLE);
			saleText.setText(highlightCount("上报销量"+"("+saleNum+")"));
		}
		
		int storeNum = visit.getStoreNum();
		if(storeNum==0) {
			storeLayout.setVisibility(View.GONE);
			storeDivider.setVisibility(View.GONE);
		} else {
			storeLayout.setVisibility(View.VISIBLE);
			storeDivider.setVisibility(View.VISIBLE);
			storeText.setText(highlightCount("库存盘点"+"("+storeNum+")"));
		}
	}
	
	 /**
	  * Colors blue the text between the first "(" and the first ")". For "巡店检查(12)", "(" sits at
	  * index 4 and ")" at 7, so the span covers indices 5 to 7, which is "12".
	  */
	 SpannableStringBuilder highlightCount(String countStr) {  
		 
		 SpannableStringBuilder style= new SpannableStringBuilder(countStr);  
		 
		 int formIndex = countStr.indexOf("(");
		 int toIndex = countStr.indexOf(")");
		 
		 if(formIndex != -1 && toIndex != -1) {
			 style.setSpan(new ForegroundColorSpan(Color.BLUE), formIndex+1, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 } else {
			 // Without both brackets the method returns null rather than plain text, so callers
			 // must always pass a bracketed string.
			 style = null;
		 }
	     return style;  
	 } 


	/**
	 * 点击图片列表，放大显示
	 * 
	 */
	private void showPhotoPopup(int index) {
		// A new view, and so a new pager, is inflated on every tap, so no adapter state carries
		// over from an earlier popup.
		popupView = LayoutInflater.from(this).inflate(R.layout.visitsummary_popitem_no_del, null);
		photoPager = (HackyViewPager) popupView.findViewById(R.id.expanded_image);
		photoPager.setVisibility(View.VISIBLE);

		
		// The popup fills the screen and takes focus. The transparent background drawable lets
		// outside touches reach the outside-touchable setting.
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
		popupWindow.setAnimationStyle(R.style.popupBottomAnimation);
		popupWindow.showAtLocation(photoList, Gravity.CENTER, 0, -1);

		// Any touch on the popup's root view removes focus and dismisses it; the touch is consumed
		// so it goes no further.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return true;
			}
		});
		// The adapter gets the popup, the pager and the strip as well as the paths; mode "0" and
		// the root view are set before the adapter is attached.
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(SeeCustomHitoryDetail.this, photoPaths, popupWindow,
				photoPager, photoList);
		adapter.setMode("0");
		adapter.setRootView(popupView);

		photoPager.setAdapter(adapter);
		// Opens on the tapped photo instead of the first one.
		photoPager.setCurrentItem(index);
		// Keeps up to two pages on each side of the current one loaded.
		photoPager.setOffscreenPageLimit(2);
	}
	
	
	
	private ImageView voiceDefaultIcon = null;
	
	private ImageView voiceAnimIcon = null;
	
	private AnimationDrawable voiceAnimation = null;
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			stopVoice();
		}
		
	};
	
	
	/**
	 * Stops the voice animation first. If a player exists it is stopped only while it is playing,
	 * and the reference is then dropped so a later call finds null.
	 */
	private void stopVoice() {
		
		voiceAnimation.stop();
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer = null;
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Stops any playback and animation before the normal back handling closes the screen.
		stopVoice();
		super.onBackPressed();
	}
	
	/**
	 * onPreExecute shows a loading dialog, doInBackground fetches the file into the cache, and
	 * onPostExecute passes the result string to handleDownloadResult on the UI thread.
	 */
	private class VoiceDownloadTask extends AsyncTask<String, Object, Object> {

		private LoadingDialog loadingDialog = null;
		@Override
		protected String doInBackground(String... params) {

			return downloadVoice(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			
			handleDownloadResult((String) result);
		}

		/**
		 * Streams the remote file into the cache in 1024-byte chunks. Success is judged only by
		 * whether the cache file exists afterwards: "200" if it does, null otherwise.
		 */
		protected String downloadVoice(String... params) {
			String fileName = params[0];
			URL url;
			try {
				// The request URL is a fixed media base with the stored voice path appended as-is.
				url = new URL("https://media.example:8888/" + fileName);
				URLConnection connection = url.openConnection();
				InputStream inputStream = connection.getInputStream();
				
				byte []  buffer = new byte[1024];
				int size = -1;
				
				FileOutputStream outStream = new FileOutputStream(FileUtils2.cacheDir + "/"
						+ FileUtils2.getFileNameFromPath(fileName));
				
				// read returns -1 at end of stream; each pass writes only the size bytes actually
				// read.
				while((size = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, size);
				}
				inputStream.close();
				outStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// On a general I/O error the partly written cache file is deleted, so the
				// existence check below reports failure.
				e.printStackTrace();
				new File(FileUtils2.cacheDir + "/"
						+ FileUtils2.getFileNameFromPath(fileName)).delete();
			}
			
			boolean isExsits = FileUtils2.fileExists(FileUtils2.cacheDir + "/"
					+ FileUtils2.getFileNameFromPath(fileName));
			
			return isExsits ? "200" : null;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is kept in a field so handleDownloadResult can dismiss it whatever the
			// outcome.
			loadingDialog = DialogManager.getInstance().showTipDialog(SeeCustomHitoryDetail.this,
					"加载中, 请稍候...");
		}
		
		protected void handleDownloadResult(String result) {
			
			// The dialog is dismissed first, before the result is checked.
			if(loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			// Only when SessionManager accepts the result and it equals "200" does the player
			// open, with the same cache path as the click handler. Otherwise a load-failure toast
			// is shown and playback state is reset.
			if(SessionManager.getInstance().handleResponseCode(SeeCustomHitoryDetail.this, result)) {
				if(result.equals("200")) {
					Intent intent = new Intent(SeeCustomHitoryDetail.this, VoicePlayActivity.class);
					intent.putExtra("voice_url", FileUtils2.cacheDir + "/"
							+ FileUtils2.getFileNameFromPath(voicePath));
					intent.putExtra("duration", visit.getVisitsummary().getVoiceDuration());
					startActivity(intent);
				}
			} else {
				ToastUtil.showShortToastNoGravity(SeeCustomHitoryDetail.this, "录音文件加载失败");
				stopVoice();
			}
		}
	}

	/**
	 * Four views open the visit map and six count labels open list screens. Ids not listed here do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.see_history_detail_signin_map:
		case R.id.see_history_detail_signout_map:
		case R.id.ll_recordto:
		case R.id.ll_recordout:
		{
			// The map gets sign-in and sign-out points, each as "latitude,longitude", plus both
			// addresses joined by a comma.
			Intent viewMap = new Intent(this, VisitMapActivity.class);
			viewMap.putExtra("to", visit.getTolatitude()+","+visit.getTolongitude());
			viewMap.putExtra("out", visit.getOutlatitude()+","+visit.getOutlongitude());
			viewMap.putExtra("address", visit.getTolocation()+","+visit.getOutlocation());
			startActivity(viewMap);
			break;
		}

		// Each count screen gets the customer id and the sign-out time reformatted by
		// DateUtils.reformatDate, which narrows its list to this visit's customer and time.
		case R.id.history_detail_tv1: {
			Intent intent = new Intent(this, ExhibitCustomListActivity.class);
			intent.putExtra("customId", visit.getCustId());
			intent.putExtra("outTime", DateUtils.reformatDate(visit.getSignout()));
			startActivity(intent);
			break;
		}
		case R.id.history_detail_tv2: {
			Intent intent = new Intent(this, HitoryVisityRecordList.class);
			intent.putExtra("customId", visit.getCustId());
			intent.putExtra("outTime", DateUtils.reformatDate(visit.getSignout()));
			startActivity(intent);
			break;
		}
		case R.id.history_detail_tv3: {
			Intent intent = new Intent(this, SeeCustomDetailCXList.class);
			intent.putExtra("customId", visit.getCustId());
			intent.putExtra("outTime", DateUtils.reformatDate(visit.getSignout()));
			startActivity(intent);
			break;
		}
		case R.id.history_detail_tv4: {
			Intent intent = new Intent(this, HitoryOrderVisity.class);
			intent.putExtra("customId", visit.getCustId());
			intent.putExtra("outTime", DateUtils.reformatDate(visit.getSignout()));
			startActivity(intent);
			break;
		}
		case R.id.history_detail_tv5:{
			Intent intent = new Intent(this, HistoryVisitReportList.class);
			intent.putExtra("customId", visit.getCustId());
			intent.putExtra("outTime", DateUtils.reformatDate(visit.getSignout()));
			startActivity(intent);
			break;
		}
		case R.id.history_detail_tv6:{
			Intent intent = new Intent(this, HitoryVisityCheckListActivity.class);
			intent.putExtra("customId", visit.getCustId());
			intent.putExtra("outTime", DateUtils.reformatDate(visit.getSignout()));
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
}
