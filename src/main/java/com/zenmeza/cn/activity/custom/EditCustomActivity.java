/*
 * Edits an existing customer that arrives in the launching intent under "custom": the user can
 * change name, phone, type, value rank, industry, follow-up users, address and server-defined
 * extra fields, and the updated object is then posted to the server. Sub-screens report back
 * through onActivityResult by request code (1 address, 2 phone, 10 follow-up users, any other code
 * an extra field). The industry picker reports back through a String event on EventBus. Network
 * calls run on plain threads or AsyncTasks and report to resultHandler, whose message codes pick
 * the outcome: 0 type list, 1 value list, 2 saved, 4 rejected by server, 5 response check failed.
 * The Custom object is shared mutable state that every path writes into; a successful save
 * broadcasts it on EventBus and returns it to the caller as "bean".
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.common.FormFieldLauncher;
import com.zenmeza.cn.activity.custom.source.CustomIndustrySelectionActivity;
import com.zenmeza.cn.adapter.DynamicFormAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.CustomTypeDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomTypeAndRank;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCustomActivity extends BaseActivity
{
	private LinearLayout rankLayout = null;
	private LinearLayout typeLayout = null;
	private TextView rankView = null;
	private TextView typeView = null;

	/**
	 * typeList is filled by resultHandler case 0 and valueList by LoadCustomValuesTask; each is
	 * cleared before refilling, so reopening a picker never shows duplicate rows.
	 */
	private List<CustomTypeAndRank> typeList = new ArrayList<CustomTypeAndRank>();
	private List<CustomTypeAndRank> valueList = new ArrayList<CustomTypeAndRank>();
	/**
	 * These snapshots are copied from the views when save is tapped; isFormFilled reads them to
	 * decide whether back exits without asking.
	 */
	private String custName = null; // 顾客名称
	private String custRank = null; // 客户价值
	private String custType = null; // 客户分类
	private String custPhone = null; // 联系电话
	private String memo;
	private TextView phoneView = null; // 联系电话
	/**
	 * Read from the intent in initViews and replaced wholesale when the follow-up picker returns
	 * with request code 10.
	 */
	private Custom custom = null; // 顾客对象
	private Intent intent = null;
	EditText nameEdit = null; // 客户名称输入框

	private CustomTypeDialog selectDialog = null;
	private ListView expandListView; //扩展字段的listview
	TextView followHintView; //跟进人
	TextView addressHintView; //客户地址

	TextView usernameIconView; //查询

	String industry; // 所属行业
	TextView professionView; // 所属行业控件
	String placeholder = ""; //用来占位
	private Button saveButton; //保存按钮
	private VisitSummaryHintDialog bottomDialog;

	private DynamicFormAdapter expandAdapter; //扩展字段的适配器
	/**
	 * The row last tapped in the extra-field list; a returning result is applied to this bean, so
	 * a result always maps to the most recently tapped row.
	 */
	private DynimacFormBean expandForm; //扩展字段当前点击的对象
	private List<DynimacFormBean> expandForms = new ArrayList<DynimacFormBean>(); //扩展字段集合

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user);
		initBackButton( );
		EventBus.getDefault( ).register(this);
		// initViews must run before the task is started, because custom is only read from the
		// intent there and its id is passed to the request.
		initViews( );
		//获取扩展字段
		new LoadExpandFormsTask().execute(new String[]{userId, custom.getCustId()});
	}

	@Override
	protected void onDestroy( )
	{
		super.onDestroy( );
		// Matches the registration in onCreate so the bus stops delivering industry strings to a
		// destroyed screen.
		EventBus.getDefault( ).unregister(this);
	}

	/*
	 * 初始化控件
	 */
	void initViews( )
	{
		intent = getIntent( );
		custom = (Custom) intent.getSerializableExtra("custom");
		industry = custom.getIndustry( );
		nameEdit = (EditText) findViewById(R.id.et_userName);
		phoneView = (TextView) findViewById(R.id.et_userPhone);
		rankLayout = (LinearLayout) findViewById(R.id.l_rank);
		typeLayout = (LinearLayout) findViewById(R.id.l_type);
		professionView = (TextView) findViewById(R.id.l_chose_profession_tv);

		followHintView = (TextView) findViewById(R.id.tv_follow_hint);
		addressHintView = (TextView) findViewById(R.id.tv_adress_hint);
		saveButton = (Button) findViewById(R.id.add_save);

		saveButton.setOnClickListener(this);
		usernameIconView = (TextView) findViewById(R.id.iv_username_icon);
		usernameIconView.setOnClickListener(this);
		rankLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		rankView = (TextView) findViewById(R.id.userrank);
		typeView = (TextView) findViewById(R.id.usertype);
		rankView.setOnClickListener(this);
		typeView.setOnClickListener(this);

		if (custom != null)
		{
			nameEdit.setText(custom.getCustName( ));
			phoneView.setText(custom.getCustPhone( ));
			typeView.setText(custom.getCustTypeDisplay( ));
			rankView.setText(custom.getCustValueDisplay( ));
			professionView.setText(custom.getIndustry( ));
			followHintView.setText(joinUserNames(custom.getFollowUser()));
			addressHintView.setText(custom.getCustAddr());

			professionView.setText(custom.getIndustry());
		}

		expandListView = (ListView) findViewById(R.id.expand_listview);
		// The extra-field heading and divider appear only when the passed-in customer already
		// carries forms; LoadExpandFormsTask shows them again once the server returns a non-empty
		// list.
		if (custom.getExpandForms()!=null&&custom.getExpandForms().size()>0){
			findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
		}
		expandListView.setOnItemClickListener(new ExpandFormItemClickListener());
		// The adapter is built once over the customer's form list; later server data reaches it
		// through setBeans rather than a new adapter.
		if (expandAdapter == null) {
			expandAdapter = new DynamicFormAdapter(context, custom.getExpandForms());
		} else {
			expandAdapter.notifyDataSetChanged();
		}
		expandListView.setAdapter(expandAdapter);
	}

	//拼接跟进人姓名
	private String joinUserNames(List<User> users){
		String joins = "";
		if (users == null){
			return joins;
		}
		for (int i = 0; i < users.size(); i++) {
			joins = joins + users.get(i).getUserName() + ",";
		}
		return StringUtil.isEmpty(joins) ? "" : joins.substring(0, joins.length() - 1);
	}

	//接收行业选择页面返回的数据
	public void onEventMainThread(String industry)
	{
		this.industry = industry;

		professionView.setText(this.industry);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only RESULT_OK results are applied; an exception in any branch is printed and swallowed,
		// leaving whatever was updated before the failing step.
		if (resultCode == RESULT_OK)
		{
			try {
				if (requestCode == 1 )
				{
					String lon =intent.getStringExtra( "lon" );
					String address =intent.getStringExtra( "location" );
					String lat =intent.getStringExtra( "lat" );
					String city =intent.getStringExtra( "city" );
					String province =intent.getStringExtra( "province" );
					// The location is accepted only when both coordinate strings are longer than
					// three characters and the address text is not empty.
					if(String.valueOf(lon).length()>3&&String.valueOf(lat).length()>3&&address.length()>0){
						// Province and city are prefixed unless the address already contains one
						// of them, e.g. province "P", city "C", address "Road 5" gives "PCRoad 5";
						// the combined text is what gets stored below.
						if(address.contains(province)||address.contains(city)){
							addressHintView.setText(address);
						}else{
							if(StringUtil.isNotEmpty(province)&&StringUtil.isNotEmpty(city)){
								addressHintView.setText(province+city+address);
								address = province+city+address;
							}else{
								addressHintView.setText(address);
							}
						}
						custom.setCustAddr(address);
						custom.setLatitude(lat);
						custom.setLongitude(lon);
						custom.setCity(city);
						custom.setProvince(province);
					}
				}
				else if (requestCode == 2)
				{
					String str = intent.getStringExtra("flag");
					custPhone = str;
					TextView numberText = (TextView) findViewById(R.id.et_userPhone);
					numberText.setText(str);
				}
				else if (requestCode == 10)
				{
					//更新跟进人
					String str = intent.getStringExtra("flag");
					followHintView.setText(str);
					// The returned bean replaces custom, so the extra-field list currently
					// displayed is taken from the old object and set on the new one before the
					// swap loses it.
					List<DynimacFormBean> shownForms = custom.getExpandForms( );
					custom = (Custom) intent.getSerializableExtra("bean");
					custom.setExpandForms(shownForms);
					List<User> user = custom.getFollowUser( );
					String followPeoId = "";
					String followPeoName = "";
					String followPeoPhoto = "";
					if (user != null && user.size( ) > 0)
					{
						// Builds comma-joined ids, names and photos; the last pass trims the
						// trailing comma, e.g. ids 3 and 7 become "3,7," then "3,7".
						for (int i = 0; i < user.size( ); i++)
						{
							followPeoId = (followPeoId + user.get(i).getUserId( )) + ",";
							followPeoName = (followPeoName + user.get(i).getUserName( )) + ",";
							followPeoPhoto = (followPeoPhoto + user.get(i).getMinPhoto( )) + ",";

							if (i == user.size( ) - 1)
							{
								followPeoName = followPeoName.substring(0, followPeoName.length( ) - 1).toString( ).trim( );
								followPeoId = followPeoId.substring(0, followPeoId.length( ) - 1).toString( ).trim( );
								followPeoPhoto = followPeoPhoto.substring(0, followPeoPhoto.length( ) - 1).toString( ).trim( );
							}
						}
					}
					custom.setExUserId(followPeoId);
					custom.setExUserName(followPeoName);
					// Replaces the text set above with a head count such as "2人".
					followHintView.setText(user.size()+ "人");
				}else {
					// Any other request code belongs to an extra-field editor opened by
					// FormFieldLauncher; the result is written into expandForm and the list is
					// redrawn.
					expandForm = FormFieldLauncher.applyFormResult(requestCode, resultCode, intent, expandForm);
					if (expandAdapter != null) {
						expandAdapter.notifyDataSetChanged();
					}
				}
			}catch (Exception e){
				e.printStackTrace( );
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// 保存自动提交
		if (v.getId( ) == R.id.add_save)
		{
			// Values are re-read from the views on every save so the snapshot matches what is on
			// screen.
			custName = nameEdit.getText( ).toString( ).trim( );
			custRank = rankView.getText( ).toString( ).trim( );
			custType = typeView.getText( ).toString( ).trim( );
			custPhone = phoneView.getText( ).toString( ).trim( );

			// Validation runs before the network check, so an empty name is reported even when
			// offline.
			if (validateForm() && NetworkUtil.getInstance().checkNetworkOrToast(this))
			{
				submitCustom( );
			}
		}
		else if (v == rankView || v == rankLayout || v.getId( ) == R.id.l_custrank)
		{
			if (NetworkUtil.getInstance().checkNetworkOrToast(this))
			{
				new LoadCustomValuesTask().execute(new String[]{UserCache.getUser(this).getUserId()});
			}
		}
		else if (v == typeView || v == typeLayout || v.getId( ) == R.id.l_custtype)
		{
			if (NetworkUtil.getInstance().checkNetworkOrToast(this))
			{
				showLoadingDialog( );

				// The message is obtained before the request and sent even after an IO error, so
				// handler case 0 always runs and dismisses the dialog, in that case with no
				// response text.
				new Thread( ) {

					@Override
					public void run( )
					{
						Message msg = resultHandler.obtainMessage(0);
						try
						{
							String string = ApiRequests.checkVerifyCode(ApiUrls.sysDictList, AppConstants.CUST_TYPE_KEY, userId);
							System.out.println("--custType--" + string);
							msg.obj = string;
						}
						catch (ClientProtocolException e)
						{
							e.printStackTrace( );
						}
						catch (IOException e)
						{
							e.printStackTrace( );
						}
						msg.sendToTarget( );
					}
				}.start( );
			}
		}
		else if (v.getId( ) == R.id.ll_follow||v.getId( ) == R.id.l_follow)
		{
			Intent toAddFollowsPeo = null;
			// Only the customer's owner, found by comparing the current user id with the
			// customer's user id as strings, may open the follow-up picker.
			if (userId != null && userId.equals(String.valueOf(custom.getUserId( ))))
			{//判断自己是否是负责人
				toAddFollowsPeo = new Intent(this, AddCustomFollowPeoActivity.class);
				toAddFollowsPeo.putExtra("select_type", "0"); //传0说明选择跟进人
				toAddFollowsPeo.putExtra("bean", custom);
				startActivityForResult(toAddFollowsPeo, 10);
			}
			else
			{//自己不是负责人，不能选择跟进人
				ToastUtil.showShortToastNoGravity(this, "您不是该客户的负责人,不能选择跟进人");
			}
		}
		else if (v.getId( ) == R.id.ll_address||v.getId( ) == R.id.l_address)
		{
			Intent toAddAddress = null;
			// Opens the map with the current address and coordinates; request code 1 routes the
			// answer to the address branch of onActivityResult.
			toAddAddress = new Intent(this, CustomMapActivity.class);
			toAddAddress.putExtra("location", custom.getCustAddr());
			toAddAddress.putExtra("lon", custom.getLongitude());
			toAddAddress.putExtra("lat", custom.getLatitude());
			toAddAddress.putExtra("flag", "0");
			startActivityForResult(toAddAddress, 1);
		}
		else if (v.getId( ) == R.id.et_userPhone || v.getId()==R.id.l_custPhone)
		{
			// Opens a generic text editor prefilled with the current phone, limited to 16
			// characters; request code 2 routes the answer back.
			Intent toInput = new Intent(this, EditInputActivity.class);
			toInput.putExtra("title", "联系电话");
			toInput.putExtra("limit", "16");
			toInput.putExtra("flag", ResourceUtils.getInstance().getTextViewText(this, R.id.et_userPhone));
			startActivityForResult(toInput, 2);
		} else if (v.getId() ==R.id.iv_username_icon){ //加号点击
			Intent intent = new Intent( EditCustomActivity.this,  FuzzySearchActivity.class );
			intent.putExtra("custName",nameEdit.getText().toString()) ;
			startActivity(intent);
		}else if (v.getId( ) == R.id.l_chose_profession || v.getId( )==R.id.l_chose_profession_l|| v.getId( )==R.id.l_chose_profession_tv ){ // 选择所属行业
			// The chosen industry comes back as an EventBus String, not through onActivityResult.
			CustomIndustrySelectionActivity.start(context, "行业选择");//跳转到行业选择页面
		}
	}

	// 校验客户名称和扩展字段的必填项
	private boolean validateForm()
	{

		// Passes only when the name is non-empty and the negated result of
		// FormUtils.checkRequiredFields is true; an empty name shows a toast and skips the field
		// check.
		boolean passed = false;
		if (TextUtils.isEmpty(custName))
		{
			ToastUtil.showLongToast(this, "客户名称不能为空");
		}else {
			passed = !FormUtils.checkRequiredFields(custom.getExpandForms());
		}
		return passed;
	}

	/**
	 * 提交客户修改
	 */
	private void submitCustom()
	{
		showProgressDialog("正在提交，请稍候...");
		new Thread( ) {

			@Override
			public void run( )
			{
				// The edited values are written into custom on the worker thread just before the
				// request, so the object sent and later returned carries them.
				Message msg = resultHandler.obtainMessage( );
				String json;
				try
				{
					custom.setCustName(custName);
					custom.setCustPhone(custPhone);
					if (memo != null) {
						custom.setMemo(memo);
					}
					custom.setIndustry(industry);
					json = ApiRequests.updateCustomer(ApiUrls.customerUpdate, custom, UserCache.getUser(EditCustomActivity.this).getUserId());
					// The reply is parsed only after SessionManager accepts it; it must hold "msg"
					// and a boolean "result", which choose message code 2 or 4.
					if (SessionManager.getInstance( ).handleResponseCode(EditCustomActivity.this, json)) {
						JSONObject obj = new JSONObject(json);
						String msg1 = obj.getString("msg");
						boolean result = obj.getBoolean("result");
						if (result)
						{
							msg.what = 2;
							msg.obj = msg1;
						} else {
							msg.obj = msg1;
							msg.what = 4;
						}
					}else{
						msg.what = 5;
						// 服务器获取数据失败,请重试
					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace( );
				}
				catch (Exception e)
				{
					e.printStackTrace( );
				}
				msg.sendToTarget( );
			}
		}.start( );
	}
	// 用户销毁的时候需要手动判断是否信息填完整
	private boolean isFormFilled( )
	{
		// True only when name, phone, type, rank and memo are all non-empty.
		return !(StringUtil.isEmpty(custName) || StringUtil.isEmpty(custPhone)
				|| StringUtil.isEmpty(custType) || StringUtil.isEmpty(custRank) || StringUtil.isEmpty(memo));
	}
	// 用户点击返回的时候统一调用此方法
	// 需要判断用户信息是否填写完整 有可能数据没有保存上传
	@Override
	public void onBackPressed( )
	{
		// A filled form exits directly; otherwise a bottom dialog asks for confirmation first.
		if (isFormFilled( ))
		{
			finish( );
		}
		else
		{
			showExitConfirm( );
		}
	}
	private void showExitConfirm( )
	{
		// The dialog is created once and reused; its window is placed at the bottom centre and
		// animated on every show.
		if (bottomDialog == null)
		{
			bottomDialog = new VisitSummaryHintDialog(this, R.style.popup_dialog_style);
		}
		Window w = bottomDialog.getWindow( );
		w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		w.setWindowManager(wm, null, null);
		bottomDialog.setCanceledOnTouchOutside(true);
		w.setWindowAnimations(R.style.ContactAnimationPreview);
		bottomDialog.show( );
		bottomDialog.setClickListener(new View.OnClickListener( ) {
			@Override
			public void onClick(View v)
			{
				// dialog_call closes the screen, dialog_cancle only closes the dialog and keeps
				// editing.
				switch (v.getId( ))
				{
					case R.id.dialog_call:
						finish( );
						bottomDialog.dismiss( );
						break;
					case R.id.dialog_cancle:
						bottomDialog.dismiss( );
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * Raw AsyncTask: execute receives a String[] as its varargs array, which is why params can be
	 * cast back to String[]; index 0 is the user id.
	 */
	private class LoadCustomValuesTask  extends AsyncTask  {
		@Override
		protected Object doInBackground(Object[] params) {
			return requestCustomValues((String[]) params);
		}
		@Override
		protected void onPostExecute(Object o) {
			parseCustomValues((String) o);
		}
		@Override
		protected void onPreExecute( ) {
			progressDialog = DialogManager.getInstance( ).showDialog(EditCustomActivity.this); //加载圈
		}
		/**
		 * The list is cleared first, so a failed check or parse leaves it empty and the handler
		 * shows the failure toast; the finally block always sends message 1 and removes the
		 * spinner, each row mapping custValue to key, custValueName to text and custValueStar to
		 * the star value.
		 */
		protected void parseCustomValues( String json ) {
			try {
				valueList.clear( );
				if(SessionManager.getInstance().handleResponseCode(EditCustomActivity.this, json)) {

					List<CustomTypeAndRank> list =  new ArrayList<CustomTypeAndRank>();
					JSONArray jsonArray = new JSONArray( json );
					for ( int i = 0 ; i < jsonArray.length( ) ; i++ ) {
						JSONObject profObj = jsonArray.getJSONObject( i );
						CustomTypeAndRank customTypeAndRank = new CustomTypeAndRank( );
						String textkey = profObj.getString( "custValue" );
						String textValue = profObj.getString( "custValueName" );
						String custValueStar = profObj.getString( "custValueStar" );
						customTypeAndRank.setKey(textkey);
						customTypeAndRank.setText(textValue );
						customTypeAndRank.setCustValueStar(custValueStar);
						list.add( customTypeAndRank );
					}
					valueList.addAll( list );
				}
			} catch ( JSONException e ) {
				e.printStackTrace( );
			} finally {
				resultHandler.obtainMessage( 1 ).sendToTarget( );
				DialogManager.getInstance( ).dismissDialog( progressDialog );
			}
		}
		protected String requestCustomValues(String... params) {
			// 请求 客户价值的接口
			return ApiRequests.queryUserSchedules( params[0] );
		}
	}
	/**
	 * Created on the main thread, so every message is handled there; each one first copies the
	 * current name into custom and dismisses the progress dialog before the code-specific work.
	 */
	private Handler resultHandler = new Handler( )
	{
		public void handleMessage(Message msg)
		{

			custName = nameEdit.getText( ).toString( );
			custom.setCustName(custName);

			dismissProgressDialog( );
			if (msg.what == 0)
			{
				typeList.clear( );
				String urlStr = (String) msg.obj;
				if (SessionManager.getInstance( ).handleResponseCode(EditCustomActivity.this, urlStr))
				{
					try
					{
						// Dictionary rows map key, memo, dictName, orderBy, state, text, code,
						// compId and dictId onto one entry; a parse error mid-array keeps the rows
						// read so far.
						JSONArray jsonArray = new JSONArray(urlStr);
						for (int i = 0; i < jsonArray.length( ); i++)
						{
							JSONObject vo = jsonArray.getJSONObject(i);
							CustomTypeAndRank customTypeAndRank = new CustomTypeAndRank( );
							customTypeAndRank.setKey(vo.getString("key"));
							customTypeAndRank.setMemo(vo.getString("memo"));
							customTypeAndRank.setName(vo.getString("dictName"));
							customTypeAndRank.setOrderby(vo.getString("orderBy"));
							customTypeAndRank.setState(vo.getString("state"));
							customTypeAndRank.setText(vo.getString("text"));
							customTypeAndRank.setCode(vo.getString("code"));
							customTypeAndRank.setCompId(vo.getString("compId"));
							customTypeAndRank.setDictId(vo.getString("dictId"));
							typeList.add(customTypeAndRank);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace( );
					}
				}

				// typeList is never null here; a non-empty list opens the picker in type mode 0.
				if (typeList != null && typeList.size( ) > 0)
				{
					showSelectDialog(typeList, "请选择客户类型", 0);
				}
				else
				{
					ToastUtil.showLongToast(EditCustomActivity.this, "获取客户类型失败");
				}
			}
			else if (msg.what == 1)
			{
				dismissProgressDialog( );
				if (valueList != null && valueList.size( ) > 0)
				{
					showSelectDialog(valueList, "请选择客户价值", 1);
				}
				else
				{
					ToastUtil.showLongToast(EditCustomActivity.this, "获取客户价值失败");
				}
			}
			else if (msg.what == 2)
			{
				dismissProgressDialog( );
				String str = (String) msg.obj;
				ToastUtil.showLongToast(EditCustomActivity.this.getApplicationContext( ), str);
				// The saved customer is posted on EventBus and returned as "bean" with RESULT_OK
				// before the screen closes.
				EventBus.getDefault( ).post(custom);
				Intent intent = new Intent( );
				intent.putExtra("bean",custom);
				setResult(RESULT_OK, intent);
				finish( );
			}
			else if (msg.what == 3)
			{
				ToastUtil.showLongToast(EditCustomActivity.this, "信息不能为空");
			}
			else if (msg.what == 4)
			{
				String str = (String) msg.obj;
				ToastUtil.showLongToast(EditCustomActivity.this, str);
			} else if (msg.what == 5 ){
				ToastUtil.showLongToast(EditCustomActivity.this, "服务器获取数据失败,请重试");
			}
		}
	};
	/**
	 * The dialog instance is shared between type and value picking; its item list and listener are
	 * replaced on every call, so a tap applies to the items and mode of the latest call.
	 */
	private void showSelectDialog(final List<CustomTypeAndRank> items, String title, final int type)
	{
		if (selectDialog == null)
		{
			selectDialog = new CustomTypeDialog(this, R.style.popup_dialog_style);
		}
		Window w = selectDialog.getWindow( );
		w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		w.setWindowManager(wm, null, null);
		selectDialog.setCanceledOnTouchOutside(true);
		w.setWindowAnimations(R.style.ContactAnimationPreview);
		selectDialog.show( );
		selectDialog.setTypes(items, type);
		selectDialog.setTitleText(title);
		selectDialog.setItemClickListener(new AdapterView.OnItemClickListener( ) {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				if (items != null && items.size( ) > 0)
				{
					CustomTypeAndRank customTypeAndRank = items.get(position);
					String text = customTypeAndRank.getText( );
					String key = customTypeAndRank.getKey( );
					String custValueStar = customTypeAndRank.getCustValueStar( );
					// Mode 0 stores the picked key and label as the customer type; mode 1 stores
					// key, star value and label as the customer value.
					if (type == 0)
					{ // 客户类型
						custom.setCustType(key);
						custom.setCustTypeDisplay(text);
						typeView.setText(text);
					}
					else if (type == 1)
					{ // 客户价值
						custom.setCustValue(key);
						custom.setCustValueStar(custValueStar);
						custom.setCustValueDisplay(text);
						rankView.setText(text);
					}
				}
				selectDialog.dismiss( );
			}
		});
	}
	/**
	 * 获取扩展字段任务
	 */
	private class LoadExpandFormsTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return requestExpandForms((String[]) params);
		}
		@Override
		protected void onPostExecute(Object o) {
			handleExpandFormsResult((String) o);
		}
		protected String requestExpandForms(String... params) {
			String custId = params[1];
			String userId = params[0];
			return ApiRequests.queryCustomerSales(userId, custId);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		protected void handleExpandFormsResult(String json) {
			dismissProgressDialog();
			try {
				if (SessionManager.getInstance().handleResponseCode(context, json)) {
					// A non-empty reply replaces expandForms and the same list is set on the
					// customer and the adapter, so edits made through the adapter are what gets
					// saved; a null or empty reply keeps the current forms.
					List<DynimacFormBean> list = (List<DynimacFormBean>) JsonUtils.fromJson(json, new TypeToken<List<DynimacFormBean>>(){}.getType());
					if (list != null && list.size() > 0) {
						expandForms.clear();
						expandForms.addAll(list);
						findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
						findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
						custom.setExpandForms(expandForms);
						expandAdapter.setBeans(expandForms);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 扩展字段条目点击
	 */
	public class ExpandFormItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			expandForm = expandAdapter.getBean(position);
			FormFieldLauncher.launchInputForm(EditCustomActivity.this, expandAdapter, expandForm);
		}
	}
	/**
	 * 解决 EditText失去焦点的问题
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down, the keyboard is hidden when a focused EditText is touched outside
		// its bounds; the event is always passed on so the touch still reaches the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Bounds come from getLocationInWindow and the comparisons are strict, e.g. with left 100 and
	 * width 200, x 150 is inside while x 300 is outside; a null or non-EditText focus returns
	 * false.
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击 EditText的事件，忽略它
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是 EditText,则忽略它
		return false;
	}
	private void hideKeyboard(IBinder token) {
		// A null token means no window to act on, so nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event, with repeat count 0, calls onBackPressed; the event is
		// still handed to super afterward.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
