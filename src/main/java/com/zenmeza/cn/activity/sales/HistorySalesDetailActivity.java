/*
 * Shows one promotion's records: a text field and five horizontal strips of photos, fetched by the
 * id passed in the launching intent. onCreate sets the layout, then initViews finds every view,
 * ties each strip to its own item list through an adapter and click listener, and, when the
 * network check passes, shows a loading dialog and calls loadData. loadData's worker thread posts
 * the server reply to messageHandler. The handler runs parseDetail to sort images by type into the
 * five lists, builds each strip's URL list, shows each strip or its error text, and closes the
 * dialog. Tapping a thumbnail opens a full-screen pager over that strip's URLs.
 */
package com.zenmeza.cn.activity.sales;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ActivityImageAdapter;
import com.zenmeza.cn.adapter.PhotoPagerAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ActivityCXXQ;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields come in five parallel groups, one per photo strip, each with a list view, a URL list, an
 * item list, an adapter, an error text and a layout. The item list is the adapter's data, and the
 * URL list feeds the full-screen pager.
 */
public class HistorySalesDetailActivity extends BaseActivity {
	
	private Intent intent=null;
	
	private String salesType=null;
	private String detailId=null;
	
	private LoadingDialog loadingDialog=null;
	
	private ActivityImageAdapter xcAdapter=null;
	private PopupWindow popupWindow=null;
	private View popupView=null;
	
	//现场反馈相关
	private HorizontalListView xcListView=null;
	/**
	 * Large-image URLs built from xcItems by refreshXc; index i matches item i, so a tapped strip
	 * position maps straight to the same pager page.
	 */
	private List<String> xcImageUrls=new ArrayList<String>();
	/**
	 * Filled by parseDetail with images of type "1" and passed to xcAdapter when it is built, so
	 * later additions here show once the adapter is notified.
	 */
	private List<ActivityCXXQ> xcItems=new ArrayList<ActivityCXXQ>();
	
	//人员执行相关
	private HorizontalListView personListView=null;
	private List<String> personImageUrls=new ArrayList<String>();
	private List<ActivityCXXQ> personItems=new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter personAdapter=null;
	
	//陈列执行相关
	private HorizontalListView dtListView=null;
	private List<String> dtImageUrls=new ArrayList<String>();
	private List<ActivityCXXQ> dtItems=new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter dtAdapter=null;
	
	//dj
	private HorizontalListView djListView=null;
	private List<String> djImageUrls=new ArrayList<String>();
	private List<ActivityCXXQ> djItems=new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter djAdapter=null;
	
	//pop
	private HorizontalListView popListView=null;
	private List<String> popImageUrls=new ArrayList<String>();
	private List<ActivityCXXQ> popItems=new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter popAdapter=null;
	
	List<ActivityCXXQ> allItems=new ArrayList<ActivityCXXQ>();
	/**
	 * Taken from the promote object's execTxt field; shown in tv_lookwrite when non-empty, and it
	 * also counts toward whether the screen has any content at all.
	 */
	public String execText=null;
	
	private LinearLayout hideLayout=null;
	private HackyViewPager viewPager = null;
	
	ScrollView mainLayout=null;
	TextView historyErrorText=null;
	
	TextView xcErrorText=null;
	RelativeLayout xcLayout=null;
	
	TextView personErrorText=null;
	RelativeLayout personLayout=null;
	
	TextView dtErrorText=null;
	RelativeLayout dtLayout=null;
	
	TextView djErrorText=null;
	RelativeLayout djLayout=null;
	
	TextView popErrorText=null;
	RelativeLayout popLayout=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_cx);
		initBackButton();

		// Kept in a field because initViews reads the id and flag extras from it, so it has to be
		// set before initViews runs.
		intent=getIntent();
		
		initViews();
	}
	
	private void initViews(){
		detailId=intent.getStringExtra("id");
		// When StringUtil.isEmpty reports the flag extra empty the first title is used, otherwise
		// the second.
		setTitleText(StringUtil.isEmpty((Object) intent.getStringExtra("flag"))?"执行明细详情":"历史促销详情");  
		
		//现场反馈
		xcListView=(HorizontalListView) findViewById(R.id.hl_cxxc);
		//dj
		djListView=(HorizontalListView) findViewById(R.id.hl_cxdj);
		//dt
		dtListView=(HorizontalListView) findViewById(R.id.hl_cxdt);
		//人员执行
		personListView=(HorizontalListView) findViewById(R.id.hl_cxry);
		//pop
		popListView=(HorizontalListView) findViewById(R.id.hl_cxpop);
		
		//现场反馈
		xcListView=(HorizontalListView) findViewById(R.id.hl_cxxc);
		
		//dj
		djListView=(HorizontalListView) findViewById(R.id.hl_cxdj);
		
		//dt
		dtListView=(HorizontalListView) findViewById(R.id.hl_cxdt);
		
		//人员执行
		personListView=(HorizontalListView) findViewById(R.id.hl_cxry);
		
		//pop
		popListView=(HorizontalListView) findViewById(R.id.hl_cxpop);
		
		//整体
		mainLayout=(ScrollView) findViewById(R.id.history_cx_main_layout);
		// Shown in place of the whole scroll view when parseDetail ends with no text and no images
		// in any strip.
		historyErrorText=(TextView) findViewById(R.id.history_cx_error_tv);
		
		//现场反馈
		xcErrorText=(TextView) findViewById(R.id.cx_xc_error_tv);
		xcLayout=(RelativeLayout) findViewById(R.id.cx_xc_layout);
		
		//人员执行
		personErrorText=(TextView) findViewById(R.id.cx_person_error_tv);
		personLayout=(RelativeLayout) findViewById(R.id.cx_person_layout);
		
		//陈列执行
		dtErrorText=(TextView) findViewById(R.id.cx_dt_error_tv);
		dtLayout=(RelativeLayout) findViewById(R.id.cx_dt_layout);
		
		//dj
		djErrorText=(TextView) findViewById(R.id.cx_dj_error_tv);
		djLayout=(RelativeLayout) findViewById(R.id.cx_dj_layout);
		
		//时点活动pop
		popErrorText=(TextView) findViewById(R.id.cx_pop_error_tv);
		popLayout=(RelativeLayout) findViewById(R.id.cx_pop_layout);
		
		// 现场反馈
		xcAdapter = new ActivityImageAdapter(this, xcItems,true);
		// Each adapter wraps its own item list, so parseDetail only has to add entries; the strips
		// are shown or hidden later in the handler.
		bindListView(xcListView, xcAdapter, R.id.hl_cxxc, xcItemClickListener, xcItems);
		
		// 人员执行
		personAdapter = new ActivityImageAdapter(this, personItems,true);
		bindListView(personListView, personAdapter, R.id.hl_cxry, personItemClickListener, personItems);
		
		// 陈列执行
		dtAdapter = new ActivityImageAdapter(this, dtItems,true);
		bindListView(dtListView, dtAdapter, R.id.hl_cxdt, dtItemClickListener, dtItems);
		
		// dj
		djAdapter = new ActivityImageAdapter(this, djItems,true);
		bindListView(djListView, djAdapter, R.id.hl_cxdj, djItemClickListener, djItems);
		
		// 时点活动
		popAdapter = new ActivityImageAdapter(this, popItems,true);
		bindListView(popListView, popAdapter, R.id.hl_cxpop, popItemClickListener, popItems);
		
		//获取数据
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)){
			// The dialog is created only when the network check passes, and case 8 of
			// messageHandler dismisses it after the reply is shown.
			loadingDialog = DialogManager.getInstance().showDialog(this);
			// Every view and adapter must exist before this call, because the reply can reach
			// messageHandler at any time afterwards and it touches all of them.
			loadData(messageHandler);
		}
	}
	
	/**
	 * 查看大图片
	 * @param imageUrls
	 * @param urls
	 * @param adapter
	 * @param pos
	 * @param lv
	 */
	private void showImageViewer(List<String> imageUrls, List<ActivityCXXQ> urls,ActivityImageAdapter adapter, int pos,final HorizontalListView lv) {
		// A new popup view, pager and window are built on every tap and stored in the fields,
		// replacing any earlier ones.
		popupView=LayoutInflater.from(this).inflate(R.layout.item_viewpager, null);
		hideLayout=(LinearLayout)popupView.findViewById(R.id.hide_layout);
		viewPager=(HackyViewPager)popupView.findViewById(R.id.expanded_image);
		viewPager.setVisibility(View.VISIBLE);
		// Full-screen and focusable, so the popup takes input until it is dismissed.
		popupWindow=new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable on older Android versions for outside touches
		// and the back key to close it; colour 0 makes it transparent.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.popupBottomAnimation);
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, -1);
		// A touch that reaches the root content view dismisses the popup and is consumed by
		// returning true.
		popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return true;
			}
		});
		// The pager pages through imageUrls, so pos has to be an index into that list; the window
		// and the source strip are handed over with it.
		PhotoPagerAdapter pagerAdapter=new PhotoPagerAdapter(this, imageUrls, popupWindow, viewPager, lv);
		pagerAdapter.setMode("0");
		pagerAdapter.setRootView(popupView);
		viewPager.setAdapter(pagerAdapter);
		// Keeps two pages on each side of the current one loaded, so swiping to nearby images
		// doesn't rebuild them.
		viewPager.setOffscreenPageLimit(2);
		// Opens on the tapped image; tapping the third thumbnail gives pos 2, and the pager starts
		// on the third URL.
		viewPager.setCurrentItem(pos);
	}

	/**
	 * 绑定ListView
	 * @param lv
	 * @param adapter
	 * @param resourceId
	 * @param listener
	 * @param imageUrls
	 */
	private void bindListView(HorizontalListView lv,ActivityImageAdapter adapter, int resourceId,
			OnItemClickListener listener,List<ActivityCXXQ> imageUrls) {
		// The view is fetched again by resourceId here, so it is the id, not the lv argument, that
		// decides which strip gets set up.
		lv = (HorizontalListView) findViewById(resourceId);
		lv.setVerticalFadingEdgeEnabled(false);			//取消竖直渐变边框
		lv.setHorizontalFadingEdgeEnabled(false);
		lv.setOnItemClickListener(listener);
		lv.setAdapter(adapter);
	}

	// 现场反馈
	OnItemClickListener xcItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The URL list is filled only by refreshXc, which the handler calls only when xcItems
			// is non-empty, so this check keeps the viewer from opening on an empty list.
			if (xcItems != null && xcItems.size() > 0) {
				showImageViewer(xcImageUrls, xcItems, xcAdapter, position,xcListView);
			}
		}
	};

	// 人员
	OnItemClickListener personItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same guard as the feedback strip, applied to the type "2" images.
			if (personItems != null && personItems.size() > 0) {
				showImageViewer(personImageUrls, personItems, personAdapter, position,personListView);
			}
		}
	};
	
	// 陈列执行
	OnItemClickListener dtItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (dtItems != null && dtItems.size() > 0) {
				showImageViewer(dtImageUrls, dtItems, dtAdapter, position,dtListView);
			}
		}
	};
	
	// dj
	OnItemClickListener djItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (djItems != null && djItems.size() > 0) {
				showImageViewer(djImageUrls, djItems, djAdapter, position,djListView);
			}
		}
	};
	
	// pop
	OnItemClickListener popItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (popItems != null && popItems.size() > 0) {
				showImageViewer(popImageUrls, popItems, popAdapter, position,popListView);
			}
		}
	};

	// //////////////////线程方法////////////////////
	Handler messageHandler = new Handler() {
		// The handler is created while the activity is constructed on the main thread, so
		// handleMessage runs there and can touch views even though loadData's thread sends the
		// message.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 8 is the only code handled, and it is the value loadData gives its message.
			case 8:
				//当前返回值
				parseDetail((String) msg.obj);
				
				// A null or empty text leaves whatever tv_lookwrite already shows.
				if(null!=execText&&!"".equals(execText)){
					((TextView) findViewById(R.id.tv_lookwrite)).setText(execText);
				}
				
				//xc
				if(xcItems.size()>0){
					// The URL list is built before the strip becomes visible, so the pager has a
					// URL for every thumbnail.
					refreshXc();
					//错误显示
					xcErrorText.setVisibility(View.GONE);
					xcLayout.setVisibility(View.VISIBLE);
				}else{
					//错误显示
					xcErrorText.setVisibility(View.VISIBLE);
					xcLayout.setVisibility(View.GONE);
				}
				
				//person
				if(personItems.size()>0){
					refreshPerson();
					//错误显示
					personErrorText.setVisibility(View.GONE);
					personLayout.setVisibility(View.VISIBLE);
				}else{
					//错误显示
					personErrorText.setVisibility(View.VISIBLE);
					personLayout.setVisibility(View.GONE);
				}
				
				//dt
				if(dtItems.size()>0){
					refreshDt();
					//错误显示
					dtErrorText.setVisibility(View.GONE);
					dtLayout.setVisibility(View.VISIBLE);
				}else{
					//错误显示
					dtErrorText.setVisibility(View.VISIBLE);
					dtLayout.setVisibility(View.GONE);
				}
				
				//dj
				if(djItems.size()>0){
					refreshDj();
					//错误显示
					djErrorText.setVisibility(View.GONE);
					djLayout.setVisibility(View.VISIBLE);
				}else{
					//错误显示
					djErrorText.setVisibility(View.VISIBLE);
					djLayout.setVisibility(View.GONE);
				}
				
				//pop
				if(popItems.size()>0){
					refreshPop();
					//错误显示
					popErrorText.setVisibility(View.GONE);
					popLayout.setVisibility(View.VISIBLE);
				}else{
					//错误显示
					popErrorText.setVisibility(View.VISIBLE);
					popLayout.setVisibility(View.GONE);
				}
				
				// loadingDialog is non-null here because loadData is called only after the dialog
				// has been created.
				loadingDialog.dismiss();
				
				break;
			}
		}
	};
	
	/**
	 * 解析服务器数据
	 * @param result
	 */
	private void parseDetail(String result) {

		try {
			// Parsing goes ahead only when handleResponseCode accepts the reply; otherwise the
			// lists stay as they are and the finally block decides what is shown.
			if (SessionManager.getInstance().handleResponseCode(this, result)) {
				JSONObject jsonObj = new JSONObject(result);
				// The promote value is read as text and parsed again into its own object before
				// execTxt is taken from it.
				String  promoteActivityJsonString = jsonObj.getString("promote");
				JSONObject PromoteActivityObj = new JSONObject(promoteActivityJsonString);
				// execText belongs to this screen, so a failed load leaves it empty rather than
				// showing another promotion's text.
				execText=PromoteActivityObj.getString("execTxt");

				// 获取图片列表
				String  imgListJsonString = jsonObj.getString("imglist");
				// A length above 2 skips an empty array "[]" and anything shorter before parsing.
				if (imgListJsonString != null && imgListJsonString.length() > 2) {
					JSONArray imgArray = new JSONArray(imgListJsonString);
					for (int i = 0; i < imgArray.length(); ++i) {
						JSONObject object = imgArray.getJSONObject(i);
						// A missing key in any entry throws and ends the loop, and entries already
						// added stay in their lists.
						String type = object.getString("type");
						
						//重新构造对象
						ActivityCXXQ  reportCXXQ = new ActivityCXXQ();
						reportCXXQ.setType(type);
						reportCXXQ.setCreateDate(object.getString("createDate"));
						reportCXXQ.setImgId(object.getString("imgId"));
						reportCXXQ.setMaximg(object.getString("maximg"));
						reportCXXQ.setMining(object.getString("minimg"));
						reportCXXQ.setPromoteId(object.getString("promoteId"));
						
						//根据类型存入不同的数组
						if(type != null && type.equals("1")){
							// Types "1" to "5" pick the strip; an entry of any other type is built
							// but dropped.
							xcItems.add(reportCXXQ);
						}else if(type != null && type.equals("2")){
							personItems.add(reportCXXQ);
						}else if(type != null && type.equals("3")){
							dtItems.add(reportCXXQ);
						}else if(type != null && type.equals("4")){
							djItems.add(reportCXXQ);
						}else if(type != null && type.equals("5")){
							popItems.add(reportCXXQ);
						}
					}
				}
			}
		} catch (Exception e) {
			// After a parse error the screen is still shown if anything was gathered before the
			// failure, for example execText read but imglist malformed.
			if(TextUtils.isEmpty(execText)&&xcItems.size()<=0&&personItems.size()<=0&&dtItems.size()<=0&&djItems.size()<=0&&popItems.size()<=0){
				mainLayout.setVisibility(View.GONE);
				historyErrorText.setVisibility(View.VISIBLE);
			}else{
				mainLayout.setVisibility(View.VISIBLE);
				historyErrorText.setVisibility(View.GONE);
			}
			
		}finally{
			// This also runs on success: with execText empty and all five lists empty, the scroll
			// view is hidden and the single error text is shown instead.
			if(TextUtils.isEmpty(execText)&&xcItems.size()<=0&&personItems.size()<=0&&dtItems.size()<=0&&djItems.size()<=0&&popItems.size()<=0){
				mainLayout.setVisibility(View.GONE);
				historyErrorText.setVisibility(View.VISIBLE);
			}else{
				mainLayout.setVisibility(View.VISIBLE);
				historyErrorText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取数据
	 * @param handler
	 */
	private void loadData(final Handler handler) {
		// The request runs off the main thread, and its reply string travels back in msg.obj to
		// messageHandler.
		new Thread() {
			public void run() {
				try {
					Message msg = handler.obtainMessage();
					msg.what = 8;
					// The call's return value goes straight into obj, and case 8 casts it to
					// String.
					msg.obj = ApiRequests.deletePromote(ApiUrls.promateImgList,
							salesType, detailId);
					msg.sendToTarget();
				} catch (Exception e) {

				}
			}
		}.start();
	}
	
	/**
	 * 刷新现场反馈数据
	 */
	private void refreshXc(){
		// Cleared first, so a second refresh doesn't append duplicates and index i of the URL list
		// keeps matching item i.
		xcImageUrls.clear();
		for (int i = 0; i < xcItems.size(); i++) {
			// The large-image URL, trimmed of surrounding spaces, is what the pager opens for this
			// thumbnail.
			String imageUrl = xcItems.get(i).getMaximg().toString().trim();
			xcImageUrls.add(imageUrl);
		}
		// xcAdapter was built around xcItems, so a notify is enough for it to redraw.
		xcAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 刷新人员
	 */
	private void refreshPerson(){
		personImageUrls.clear();
		for (int i = 0; i < personItems.size(); i++) {
			String imageUrl = personItems.get(i).getMaximg().toString().trim();
			personImageUrls.add(imageUrl);
		}
		// Unlike the feedback strip, this strip and the three below pass their item list to the
		// adapter through setItems.
		personAdapter.setItems(personItems);
	}
	
	/**
	 * 刷新dt
	 */
	private void refreshDt(){
		dtImageUrls.clear();
		for (int i = 0; i < dtItems.size(); i++) {
			String imageUrl = dtItems.get(i).getMaximg().toString().trim();
			dtImageUrls.add(imageUrl);
		}
		dtAdapter.setItems(dtItems);
	}
	
	/**
	 * 刷新dj
	 */
	private void refreshDj(){
		djImageUrls.clear();
		for (int i = 0; i < djItems.size(); i++) {
			String imageUrl = djItems.get(i).getMaximg().toString().trim();
			djImageUrls.add(imageUrl);
		}
		djAdapter.setItems(djItems);
	}
	
	/**
	 * Same steps as the other refresh methods, for the type "5" images.
	 */
	private void refreshPop(){
		popImageUrls.clear();
		for (int i = 0; i < popItems.size(); i++) {
			String imageUrl = popItems.get(i).getMaximg().toString().trim();
			popImageUrls.add(imageUrl);
		}
		popAdapter.setItems(popItems);
	}
}
