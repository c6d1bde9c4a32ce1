/*
 * Shows one customer's visit history for a time taken from the launching intent, loading either of
 * two report types from the server into a list. RecordsLoadTask fetches JSON off the main thread
 * using the type it was built with. showRecords then checks the response through SessionManager,
 * and parseRecords turns the JSON array into Records objects appended to the shared records list
 * that the adapter displays. Tapping the title opens a popup whose two rows clear the list, set
 * the title and start a load of type 0 or 1; tapping a list row opens the detail screen with that
 * Records as a serializable extra. The title arrow points up while the popup is open and down
 * again once it closes.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.HistoryCompleteListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.BusinessObject;
import com.zenmeza.cn.entity.FormField2;
import com.zenmeza.cn.entity.FormFieldInstList;
import com.zenmeza.cn.entity.FormFieldItemList;
import com.zenmeza.cn.entity.Records;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HitoryVisityRecordList extends BaseActivity{
	/**
	 * Set in the task's onPreExecute and dismissed in showRecords, so it refers to the dialog of
	 * the most recently started load.
	 */
	LoadingDialog loadingDialog;
	HistoryCompleteListAdapter adapter;
	/**
	 * Shared list backing the adapter; parseRecords appends to it and the popup handlers clear it,
	 * so every change must be followed by notifyDataSetChanged for the list to match.
	 */
	List<Records> records;
	ListView listView;
	LinearLayout contentLayout, errorLayout, customLayout, customDownLayout;
	TextView errorText, titleView;
	/**
	 * Both come from the launching intent and are sent with every request, together with the
	 * intent's userId.
	 */
	String customId, outTime;
	 private View popupView;
	 private PopupWindow popupWindow;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_history_visity_record_list);
		initBackButton();
		records = new ArrayList<Records>();
		// If the extras are absent these are null and are passed to the request as they are.
		customId = getIntent().getStringExtra("customId");
		outTime = getIntent().getStringExtra("outTime");
		initViews();
		// The first load asks for type 0; with no network only a toast is shown and the list stays
		// empty.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new RecordsLoadTask(0).execute();
		}
	}

	private void initViews() {
		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		contentLayout = (LinearLayout) findViewById(R.id.contact_content);
		errorText = (TextView) findViewById(R.id.tv_error);
		titleView = (TextView) findViewById(R.id.title);
		// The popup is inflated once with no parent and reused for every tap on the title.
		popupView = LayoutInflater.from(this).inflate(R.layout.historyrecord_pop, null);
		customLayout = (LinearLayout) popupView.findViewById(R.id.my_custom);
		customDownLayout = (LinearLayout) popupView.findViewById(R.id.my_customdown);
		popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.see_history_list);
		adapter = new HistoryCompleteListAdapter(this, records);
		listView.setAdapter(adapter);
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.ic_angle_down), null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(HitoryVisityRecordList.this, HitoryRecordDetailActivity.class);
				Bundle bundle = new Bundle();
				// Cast to Serializable so the Records object can travel in the bundle under the
				// key "bean".
				bundle.putSerializable("bean", (Serializable)adapter.getItem(arg2));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		customLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing before the load matters because parseRecords appends rather than
				// replaces; without it, rows of the other report type would stay in the list.
				records.clear();
				adapter.notifyDataSetChanged();
				popupWindow.dismiss();
				titleView.setText("竞品基本上报");
				contentLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.ic_angle_down), null);
				if (NetworkUtil.getInstance().checkNetworkOrToast(HitoryVisityRecordList.this)) {
					new RecordsLoadTask(0).execute();
				}
			}
			
		});
		customDownLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				records.clear();
				adapter.notifyDataSetChanged();
				titleView.setText("竞品促销上报");
				// Unlike the other row, this one hides the content area; showRecords makes it
				// visible again on an accepted response.
				contentLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.ic_angle_down), null);
				if (NetworkUtil.getInstance().checkNetworkOrToast(HitoryVisityRecordList.this)) {
					new RecordsLoadTask(1).execute();
				}
			}
			
		});
		// Restores the down arrow however the popup closes, including a touch outside it.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.ic_angle_down), null);
			}
		});

		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to the up arrow before showing, and the dismiss listener switches it
				// back.
				titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.ic_angle_up), null);
				showPopupMenu();
			}
		});
	}

	private void showPopupMenu() {
		// A background is set so the focusable popup closes on outside touches; ColorDrawable(0)
		// is fully transparent.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		// Anchored below the title, shifted 30 pixels to the left.
		popupWindow.showAsDropDown(titleView, -30, 0);
		// Touches on the popup content that its rows do not consume close the popup and are
		// consumed here.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 popupWindow.dismiss();
				return true;
			}
		});
	}
	
	/**
	 * 解析数据
	 * @param result
	 */
	void parseRecords(String result){
		// Expects a JSON array of records. Each nested businessObject, formFieldInstList,
		// formField and formFieldItemList is read with getString and parsed again, which works
		// whether the server sends nested JSON or JSON-encoded strings, since getString returns a
		// nested value's text. Any missing required key or wrong type throws a JSONException,
		// caught below; records added before the failure stay in the list and the rest are
		// skipped.
		try {
			JSONArray jsonArray = new JSONArray(result);
			if (jsonArray.length() != 0) {
				for(int i = 0; i< jsonArray.length(); i++){
					Records record = new Records();
					JSONObject json = jsonArray.getJSONObject(i);
					record.setBusinessId(json.getString("businessId"));
					// business
					BusinessObject businessObject = new BusinessObject();
					JSONObject json_business = new JSONObject(json.getString("businessObject"));
					businessObject.setBarCode(json_business.getString("barCode"));
					businessObject.setBrand(json_business.getString("brand"));
					businessObject.setCompeteId(json_business.getString("competeId"));
					businessObject.setCompeteName(json_business.getString("competeName"));
					businessObject.setCompId(json_business.getString("compId"));
					businessObject.setExclCompeteIds(json_business.getString("exclCompeteIds"));
					businessObject.setMemo(json_business.getString("memo"));
					businessObject.setSpec(json_business.getString("spec"));
					businessObject.setSubmitFilter(json_business.getString("submitFilter"));
					// optString yields an empty string when the key is missing, so this is the
					// only field that may be absent without ending the parse.
					businessObject.setSubmitUserFilter(json_business.optString("submitUserFilter"));
					businessObject.setUnit(json_business.getString("unit"));
					record.setBusinessObject(businessObject);
					record.setBusinessType(json.getString("businessType"));
					record.setCompId(json.getString("compId"));
					record.setCreateTime(json.getString("createTime"));
					record.setFormDefId(json.getString("formDefId"));
					JSONArray json_formFieldInstLists = new JSONArray(json.getString("formFieldInstList"));
					List<FormFieldInstList> formFieldInstLists = new ArrayList<FormFieldInstList>();
					for(int p = 0; p < json_formFieldInstLists.length(); p++){
						JSONObject json_formFieldInstList = json_formFieldInstLists.getJSONObject(p);
						FormFieldInstList formFieldInstList = new FormFieldInstList();
						formFieldInstList.setFieldId(json_formFieldInstList.getString("fieldId"));
						formFieldInstList.setFieldVal(json_formFieldInstList.getString("fieldVal"));
						formFieldInstList.setFormInstId(json_formFieldInstList.getString("formInstId"));
						FormField2 formField = new FormField2();
						JSONObject json_formField = new JSONObject(json_formFieldInstList.getString("formField"));
						// getInt also accepts numeric strings, so "3" becomes 3, but it throws on
						// non-numeric text.
						formField.setDataType(json_formField.getInt("dataType"));
						formField.setFieldId(json_formField.getString("fieldId"));
						formField.setFieldVal(json_formField.getString("fieldVal"));
						formField.setFormat(json_formField.getString("format"));
						formField.setFormDefId(json_formField.getString("formDefId"));
						formField.setInputType(json_formField.getInt("inputType"));
						formField.setLabel(json_formField.getString("label"));
						formField.setMaxVal(json_formField.getInt("maxVal"));
						formField.setMinVal(json_formField.getInt("minVal"));
						formField.setPositionIndex(json_formField.getString("positionIndex"));
						formField.setRequired(json_formField.getInt("required"));
						List<FormFieldItemList> formFieldItemLists = new ArrayList<FormFieldItemList>();
						JSONArray json_formFieldItemLists = new JSONArray(json_formField.getString("formFieldItemList"));
						// An empty item array leaves an empty list on the field rather than null.
						if (json_formFieldItemLists.length() != 0) {
							for (int j = 0; j < json_formFieldItemLists.length(); j++) {
								JSONObject json_formFieldItemList = json_formFieldItemLists.getJSONObject(j);
								FormFieldItemList formFieldItemList = new FormFieldItemList();
								formFieldItemList.setFieldId(json_formFieldItemList.getInt("fieldId"));
								formFieldItemList.setFormDefId(json_formFieldItemList.getInt("formDefId"));
								formFieldItemList.setItemId(json_formFieldItemList.getString("itemId"));
								formFieldItemList.setItemLabel(json_formFieldItemList.getString("itemLabel"));
								formFieldItemLists.add(formFieldItemList);
							}
						}
						formField.setFormFieldItemList(formFieldItemLists);
						formFieldInstList.setFormField(formField);
						formFieldInstLists.add(formFieldInstList);
					}
					record.setFormFieldInstList(formFieldInstLists);
					records.add(record);
				}
			} else {
				// An empty array clears earlier rows and swaps the content area for the no-data
				// message; this overrides the visibility showRecords set just before calling here.
				records.clear();
				contentLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText("暂时没有数据");
			}
		} catch (Exception e) {
			// Errors are only printed, so a malformed response leaves the content area shown with
			// whatever was parsed before the failure.
			e.printStackTrace();
		}

	}
	
	private class RecordsLoadTask extends AsyncTask<String, Void, String> {
		/**
		 * 0 calls queryCustomerDateRecords and 1 calls queryCustomerDateSummary; any other value
		 * makes fetchRecords return null.
		 */
		int requestType;
		
		public RecordsLoadTask(int requestType){
			this.requestType = requestType;
		}

		@Override
		protected String doInBackground(String... arg0) {
			return fetchRecords(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			showRecords(result);
		}

		protected String fetchRecords(String... params) {
			String result = null;
			if(requestType == 0){
				// userId is read from the intent here on the background thread at call time, not
				// stored in a field.
				result = ApiRequests.queryCustomerDateRecords(customId, outTime, getIntent().getStringExtra("userId"));
			} else if(requestType == 1){
				result = ApiRequests.queryCustomerDateSummary(customId, outTime, getIntent().getStringExtra("userId"));
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(HitoryVisityRecordList.this);
		}

		protected void showRecords(String result) {
			// The reference can be null if DialogManager returned no dialog, hence the check
			// before dismissing.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Only a response accepted by SessionManager is parsed; otherwise the list keeps its
			// rows and the timeout text is shown.
			if (SessionManager.getInstance().handleResponseCode(HitoryVisityRecordList.this, result)) {
				contentLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				parseRecords(result);
				System.out.println(records);
				// Refreshes the list even when parsing stopped part way, so rows added before the
				// exception appear.
				adapter.notifyDataSetChanged();
			} else {
				contentLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText(R.string.connect_server_out_time);
			}
		}

	}
}
