/*
 * Lets the user pick competing products from a list loaded from the server and hands the picks
 * back to the calling screen. The list can hold all products except the excluded ids, products
 * that match a keyword, or the result of a barcode scan. onCreate reads the select mode and the
 * exclusion ids from the intent and starts a full load. The search box, the search button and a
 * scan result each start an AsyncTask whose onPostExecute clears the shared competes and
 * checkedCompetes lists, refills competes and resets the adapter's check states. Item taps keep
 * checkedCompetes in step with the adapter and the row checkboxes, and save returns
 * checkedCompetes and dataFlag through setResult.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CompleteSelectAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Compete;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择竞品的Activity类
 */
public class CompleteSelectActivity extends BaseActivity {

	/**
	 * Rows come from competeAdapter, which initViews builds over competes.
	 */
	ListView competeListView;

	Button searchButton;
	Button saveButton;
	EditText searchInput;
	TextView errorView;
	LinearLayout errorLayout;
	LinearLayout contentLayout;

	/**
	 * Shown while the search box is empty; searchButton takes its place once text is typed.
	 */
	ImageView barcodeButton;

	/**
	 * Rows from the latest load. Loads clear and refill this same list in place; the field is
	 * never reassigned.
	 */
	List<Compete> competes;

	/**
	 * The selection that save returns; the tap handlers add and remove entries here alongside the
	 * adapter's own check state.
	 */
	List<Compete> checkedCompetes;

	CompleteSelectAdapter competeAdapter;

	LoadingDialog loadingDialog;

	/**
	 * Keyword for a type 1 CompeteLoadTask; only the search button sets it.
	 */
	String queryString = "";
	// 查询类型，是单选还是可以多选
	int selectMode = -1;
	// 是否有附加全部竞品的选项
	private String flag = null;
	/**
	 * Set to 1 while one of the two extra rows is checked; it is returned on save and lets save
	 * proceed with checkedCompetes empty.
	 */
	private int dataFlag = 0;
	/**
	 * Index into competes, with the two extra rows already subtracted, of the last compete tapped
	 * when flag is "1"; -1 until then. Single mode uses it to uncheck that row when an extra row
	 * is chosen.
	 */
	private int selectedPosition = -1;

	/** 需要排除的竞品 */
	String exclCompeteIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_select);

		initBackButton();

		// The tap handler treats 0 as multi-select and 1 as single-select; any other value,
		// including the -1 default, leaves the selection unchanged on tap.
		selectMode = getIntent().getIntExtra("type", -1);
		competes = new ArrayList<Compete>();
		checkedCompetes = new ArrayList<Compete>();

		// 初始化排除指定id的竞品
		exclCompeteIds = getIntent().getStringExtra("exclCompeteIds");
		initViews();

		// Without a network no load task starts, and the error layout replaces the list.
		if (NetworkUtil.getInstance().checkNetworkOrToast(CompleteSelectActivity.this)) {
			new CompeteLoadTask(0).execute();
		} else {
			errorView.setText(R.string.net_error);
			contentLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}

	}

	private void initViews() {
		
		// Read before the adapter is built, because setHeaderFlag must get it; "1" puts two extra
		// rows ahead of the competes and shifts every tap position by 2.
		flag = getIntent().getStringExtra("flag");
		competeListView = (ListView) findViewById(R.id.complete_select_lv);
		barcodeButton = (ImageView) findViewById(R.id.catalogue_barcode_btn);
		searchButton = (Button) findViewById(R.id.complete_select_search_btn);
		searchInput = (EditText) findViewById(R.id.complete_select_search_input);
		saveButton = (Button) findViewById(R.id.complete_select_title_save);

		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		contentLayout = (LinearLayout) findViewById(R.id.contact_content);
		errorView = (TextView) findViewById(R.id.tv_error);

		competeAdapter = new CompleteSelectAdapter(this, competes);
		competeAdapter.setHeaderFlag(flag);
		competeListView.setAdapter(competeAdapter);
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Example: nothing checked and dataFlag 0 gives a toast and the screen stays open;
				// with an extra row checked (dataFlag 1) the empty list is returned.
				if (checkedCompetes.size() == 0 && dataFlag != 1) {
					ToastUtil.showShortToastNoGravity(CompleteSelectActivity.this, "请选择竞品!");
					return;
				}

				Intent intent = new Intent();
				Bundle bd = new Bundle();
				// ArrayList is Serializable, so the cast succeeds for the list built in onCreate.
				bd.putSerializable("checkList", (Serializable) checkedCompetes);
				// The caller's own typeName extra is echoed back unchanged so it can tell which
				// request this answers.
				bd.putInt("typeName", getIntent().getIntExtra("typeName", -1));
				bd.putInt("dataFlag", dataFlag);
				intent.putExtras(bd);
				CompleteSelectActivity.this.setResult(RESULT_OK, intent);
				CompleteSelectActivity.this.finish();
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each time the text becomes empty, the selection is dropped and the full list is
				// reloaded with a type 0 task.
				if (searchInput.getText().toString().length() > 0) {
					barcodeButton.setVisibility(View.GONE);
					searchButton.setVisibility(View.VISIBLE);
				} else {
					barcodeButton.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
					checkedCompetes.clear();
					competes.clear();
					competeAdapter.notifyDataSetChanged();
					new CompeteLoadTask(0).execute();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Trimmed first, so input of only spaces counts as empty and gets the toast.
				String inuptStr = searchInput.getText().toString().trim();
				if (inuptStr.length() > 0) {
					checkedCompetes.clear();
					competes.clear();
					competeAdapter.notifyDataSetChanged();
					queryString = inuptStr;
					new CompeteLoadTask(1).execute();
				} else {
					ToastUtil.showShortToastNoGravity(CompleteSelectActivity.this, "请输入搜索关键字!");
				}
			}

		});

		barcodeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(CompleteSelectActivity.this, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is the case onActivityResult handles for scan results.
				startActivityForResult(intent, 1);
			}
		});
		competeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (flag != null && flag.equals("1")) {
					// 前两行为附加选项，竞品从第三行开始
					if(position > 1){
						// Example: with flag "1", tapping position 5 selects competes index 3.
						selectedPosition = position-2;
						dataFlag = 0;
						Compete compete = competeAdapter.getCompete(position - 2);
						CheckBox cb = (CheckBox) view.findViewById(R.id.select_up_checkbox);
						// Multi-select: flips the adapter's state and the row checkbox, then adds
						// the compete or removes it by identity.
						if (selectMode == 0) {
							competeAdapter.toggleItem(position - 2);
							if (cb.isChecked()) {
								cb.setChecked(false);
								// Compares with ==, so only the same Compete instance is removed,
								// not an equal copy.
								for (int i = 0; i < checkedCompetes.size(); i++) {
									if (checkedCompetes.get(i) == compete) {
										checkedCompetes.remove(i);
									}
								}
							} else {
								cb.setChecked(true);
								checkedCompetes.add(compete);
							}
						} else if (selectMode == 1) {
							// Single-select: the adapter updates its states across competes, and
							// checkedCompetes is emptied so it ends up holding at most the tapped
							// compete.
							competeAdapter.toggleItemWithList(position - 2, competes);
							checkedCompetes.clear();
							if (cb.isChecked()) {
								cb.setChecked(false);
								checkedCompetes.remove(compete);
							} else {
								cb.setChecked(true);
								checkedCompetes.add(compete);
							}
						}
					}else{
						// A tap that checks one of the two extra rows sets dataFlag to 1, so save
						// succeeds with an empty checkedCompetes; a tap that unchecks it sets 0
						// again. Either way any compete selection is dropped.
						dataFlag = 1;
						CheckBox cb = (CheckBox) view.findViewById(R.id.select_up_checkbox);
						if (cb.isChecked()) {
							cb.setChecked(false);
							dataFlag = 0;
						} else {
							cb.setChecked(true);
						}
						// Multi-select: unchecks each previously picked compete's row, found by
						// its index in competes, before the selection is cleared.
						if (selectMode == 0) {
							for (Compete c : checkedCompetes)
								competeAdapter.uncheckItem(competes.indexOf(c));
						} else if (selectMode == 1) {
							// Single-select: only the last tapped row can be checked, so only
							// selectedPosition is unchecked.
							if(selectedPosition != -1)
							competeAdapter.uncheckItem(selectedPosition);
						}
						checkedCompetes.clear();
						
					}

				} else {
					// No extra rows here, so the position is the index into competes directly.
					Compete compete = competeAdapter.getCompete(position);
					CheckBox cb = (CheckBox) view.findViewById(R.id.select_up_checkbox);
					if (selectMode == 0) {
						competeAdapter.toggleItem(position);
						if (cb.isChecked()) {
							cb.setChecked(false);
							for (int i = 0; i < checkedCompetes.size(); i++) {
								if (checkedCompetes.get(i) == compete) {
									checkedCompetes.remove(i);
								}
							}
						} else {
							cb.setChecked(true);
							checkedCompetes.add(compete);
						}
					} else if (selectMode == 1) {
						competeAdapter.toggleItemWithList(position, competes);
						checkedCompetes.clear();
						if (cb.isChecked()) {
							cb.setChecked(false);
						} else {
							cb.setChecked(true);
							checkedCompetes.add(compete);
						}
					}

				
				}

			}

		});

	}

	/**
	 * 扫码回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled scans do nothing; case 1 is the scanner started by barcodeButton.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle bd = data.getExtras();
				String strResult = bd.getString("result");
				if (strResult != null && !strResult.equals("")) {
					// userId and the scanned code reach the task as params[0] and params[1].
					new BarcodeLoadTask().execute(userId, strResult);
				} else {
					ToastUtil.showShortToastNoGravity(CompleteSelectActivity.this, "扫描信息加载出错, 请重新扫描");
					contentLayout.setVisibility(View.GONE); // 设置内容视图不可见
					errorLayout.setVisibility(View.VISIBLE);
					errorView.setText(R.string.net_error);
				}
				break;
			}
		}
	}

	/**
	 * 条码扫描任务类
	 */
	private class BarcodeLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the raw response string goes to onPostExecute.
			String data = fetchCompeteByBarcode(params);
			return data;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(CompleteSelectActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			showCompeteByBarcode(result);
		}

		protected String fetchCompeteByBarcode(String... params) {
			// Argument order matches execute(userId, strResult).
			String data = ApiRequests.queryStockByBarCode(params[0], params[1]);
			return data;
		}

		protected void showCompeteByBarcode(String result) {
			try {
				checkedCompetes.clear();
				competes.clear();
				// When handleResponseCode reports failure, a timeout message replaces the list;
				// any old rows were cleared above.
				if (!SessionManager.getInstance().handleResponseCode(CompleteSelectActivity.this, result)) {
					contentLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					errorView.setText(R.string.connect_server_out_time);
				} else {
					try {
						// The response must be a JSON array of objects that each carry all seven
						// string fields; a missing field throws JSONException and shows the
						// failure text.
						JSONArray businesses = new JSONArray(result);
						if (businesses.length() > 0) {
							for (int i = 0; i < businesses.length(); i++) {
								JSONObject businessObj = new JSONObject(businesses.get(i).toString());
								Compete compete = new Compete();

								String competeId = businessObj.getString("competeId");
								String competeName = businessObj.getString("competeName");
								String memo = businessObj.getString("memo");
								String brand = businessObj.getString("brand");
								String compId = businessObj.getString("compId");
								String unit = businessObj.getString("unit");
								String spec = businessObj.getString("spec");

								compete.setCompeteId(competeId);
								compete.setCompeteName(competeName);
								compete.setCompId(compId);
								compete.setMemo(memo);
								compete.setBrand(brand);
								compete.setUnit(unit);
								compete.setSpec(spec);

								competes.add(compete);

							}

							errorLayout.setVisibility(View.GONE);
							contentLayout.setVisibility(View.VISIBLE);

							// Check states are rebuilt for the new rows, so checks from an earlier
							// list don't carry over by position.
							competeAdapter.clearCheckStates();
							competeAdapter.initCheckStates(competes);
							competeAdapter.notifyDataSetChanged();

						} else {
							contentLayout.setVisibility(View.GONE);
							errorLayout.setVisibility(View.VISIBLE);
							errorView.setText("暂无该竞数据...");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						contentLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						errorView.setText("获取数据失败");
					}
				}
			} finally {
				// In a finally block, so the dialog closes even when parsing throws something
				// other than JSONException.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

		}
	}

	/**
	 * Loads the list either in full (type 0) or by keyword (type 1); taskType picks the request
	 * and the empty-result message.
	 */
	private class CompeteLoadTask extends AsyncTask<String, Integer, String> {
		int taskType = -1; // 两种类型

		public CompeteLoadTask(int type) {
			this.taskType = type;
		}

		@Override
		protected String doInBackground(String... params) {
			String data = fetchCompetes(params);
			return data;
		}

		@Override
		protected void onPreExecute() {
			// Replaces the shared loadingDialog field; onPostExecute dismisses whichever dialog
			// the field holds at that point.
			loadingDialog = DialogManager.getInstance().showDialog(CompleteSelectActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			showCompetes(result);
		}

		protected String fetchCompetes(String... params) {
			String retData = null;
			if (taskType == 0) { // 加载全部竞品数据
				// exclCompeteIds comes straight from the intent and may be null when the caller
				// sent none.
				retData = ApiRequests.queryCompetitorsExcluding(userId, exclCompeteIds);
			} else if (taskType == 1) { // 按关键字搜索竞品
				List<NameValuePair> allParam = new ArrayList<NameValuePair>();
				allParam.add(new BasicNameValuePair("userId", userId));
				allParam.add(new BasicNameValuePair("queryString", queryString));
				allParam.add(new BasicNameValuePair("exclCompeteIds", exclCompeteIds));

				try {
					// Any exception is only printed; retData stays null and is passed on to
					// handleResponseCode.
					retData = ApiClient.postRequest(ApiUrls.competeQueryByKey, allParam);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return retData;
		}

		protected void showCompetes(String result) {

			try {
				// When this returns false, neither list nor layout changes here; only the dialog
				// is dismissed below.
				if (SessionManager.getInstance().handleResponseCode(CompleteSelectActivity.this, result)) {
					JSONArray businesses = new JSONArray(result);
					// Cleared only after the response parses as an array, so malformed JSON leaves
					// the previous rows and selection in place.
					checkedCompetes.clear();
					competes.clear();
					if (businesses.length() != 0) {
						for (int i = 0; i < businesses.length(); i++) {
							JSONObject template = businesses.getJSONObject(i);
							Compete compete = new Compete();

							String competeId = template.getString("competeId");
							String competeName = template.getString("competeName");
							String memo = template.getString("memo");
							String brand = template.getString("brand");
							String compId = template.getString("compId");
							String unit = template.getString("unit");
							String spec = template.getString("spec");

							compete.setCompeteId(competeId);
							compete.setCompeteName(competeName);
							compete.setCompId(compId);
							compete.setMemo(memo);
							compete.setBrand(brand);
							compete.setUnit(unit);
							compete.setSpec(spec);

							competes.add(compete);
						}

						errorLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);

						// 更新数据, 重置Item的选中状态
						competeAdapter.clearCheckStates();
						competeAdapter.initCheckStates(competes);
						competeAdapter.notifyDataSetChanged();
					} else {
						contentLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						// The empty message depends on the load type: no products at all, versus
						// no keyword match.
						if (taskType == 0) {
							errorView.setText("暂无竞品数据, 通过后台录入竞品信息");
						} else if (taskType == 1) {
							errorView.setText(R.string.search_no_data);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Outside the try, so the dialog is also dismissed after a JSONException.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

}
