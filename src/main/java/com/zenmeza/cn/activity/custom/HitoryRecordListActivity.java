/*
 * Shows one customer's competitor report records in a pull-to-refresh list, fetched ten per page
 * and filtered by report kind and by chosen competitors. Tapping the title opens a popup that
 * switches between basic reports (recordType 0) and promotion reports (1). The save button opens a
 * selection screen, and onActivityResult rebuilds competeIds from what it returns. Each filter
 * change clears state and calls doPullRefreshing. The pull-down callback starts a RecordLoadTask,
 * which reads refreshing, recordType, competeIds and records off the main thread; showRecords then
 * merges the rows on the UI thread.
 */
package com.zenmeza.cn.activity.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.HistoryCompleteListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Compete;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.RecordMessage;
import com.zenmeza.cn.entity.Records;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史记录列表
 */
@SuppressLint("InflateParams")
public class HitoryRecordListActivity extends BaseActivity{

	/**
	 * Read from the "bean" extra; requestRecords dereferences it, so without it the task throws
	 * inside its try and the load yields null.
	 */
	private Custom customer = null;				// 传给这个页面的客户信息
	private PullToRefreshListView recordListView; // 数据刷新view
	private ListView recordList;				// 记录列表view
	private LinearLayout errorLayout;			// 显示错误信息的layout
	private TextView errorText;					// 显示错误信息
	private HistoryCompleteListAdapter recordAdapter;	// 拜访记录列表适配器
	private List<Records> records;						// 显示拜访记录的集合
	private List<Records> pendingRecords;				// 临时的拜访记录
	/**
	 * Set false once a page returns fewer than ten rows. Only a pull-down refresh sets it back to
	 * true.
	 */
	private boolean hasMoreData = true;			// 标识是否还有更多数据
	/**
	 * True means the next result replaces records and page 1 is requested. False means it is
	 * appended, and the page is derived from records.size().
	 */
	private boolean refreshing = true;			// 标识是刷新还是加载更多
	private List<Compete> selectedCompetes = null;	// 选中所要选择的竞品
	/**
	 * Empty means no competitor filter (the "all competitors" case); otherwise it holds
	 * comma-joined competitor ids sent with every request.
	 */
	private String competeIds = "";				// 筛选竞品时候记录竞品id的字段
	private CheckedTextView titleView;			// 标题目
	private View popupView;						// 弹出界面筛选条件的界面
	private PopupWindow popupWindow;			// 弹出界面
	private LinearLayout customLayout;			// 默认筛选
	private LinearLayout customDownLayout;		// 竞品促销筛选
	private Button saveButton;					// 全部竞品按钮
	/**
	 * Chooses the endpoint in requestRecords; it is also sent to the selection screen as typeName
	 * through the title text.
	 */
	private int recordType = 0;					// 请求记录的类型，0为默认，1为促销 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history_record_list);
        initBackButton();
        records = new ArrayList<Records>();
        pendingRecords = new ArrayList<Records>();
        selectedCompetes = new ArrayList<Compete>();
        customer = (Custom)getIntent().getSerializableExtra("bean");
        initViews();
        bindListeners();
        
    }

    /**
     * 初始化view
     */
    private void initViews() {
    	errorLayout = (LinearLayout)findViewById(R.id.contact_content_error);
    	errorText = (TextView)findViewById(R.id.tv_error);
    	titleView = (CheckedTextView)findViewById(R.id.contact_title);
    	// Inflated without a parent, which is why the class suppresses InflateParams.
    	popupView = LayoutInflater.from(this).inflate(R.layout.historyrecord_pop, null);
    	customLayout = (LinearLayout)popupView.findViewById(R.id.my_custom);
    	customDownLayout = (LinearLayout)popupView.findViewById(R.id.my_customdown);
    	saveButton= (Button)findViewById(R.id.complete_select_title_save);
    	popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
    	recordListView = (PullToRefreshListView)findViewById(R.id.see_history_list);
        recordListView.setPullRefreshEnabled(true);
        recordListView.setPullLoadEnabled(false);
        recordListView.setScrollLoadEnabled(true);
        recordList = recordListView.getRefreshableView();
    }

    /**
     *   绑定事件
     */
    private void bindListeners() {
        // 下拉刷新，上拉加载更多
        recordListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the list is replaced by the error layout, and the spinner is
                // stopped here because no task will stop it.
                if (NetworkUtil.getInstance().checkNetworkOrToast(HitoryRecordListActivity.this)) {
                    refreshing = true;
                    // Reset so that paging works again after a filter change that reached the last
                    // page.
                    hasMoreData = true;
                    new RecordLoadTask().execute();
                } else {
                    recordListView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.net_error);
                    recordListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(HitoryRecordListActivity.this)) {
                    // Appending mode: requestRecords will ask for the page after the rows already
                    // held.
                    refreshing = false;
                    new RecordLoadTask().execute();
                } else {
                	recordListView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    recordListView.onPullUpRefreshComplete();
                }
            }
        });
        
        // 保存按钮,进入竞品选择页面
        saveButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HitoryRecordListActivity.this, HistoryCompleteSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putSerializable("checkList", (Serializable)selectedCompetes);
				// The report kind handed to the selection screen comes from the title text, which
				// the popup sets to this exact string for basic reports; any other title counts as
				// promotion (1).
				if(titleView.getText().equals("竞品基本上报")){
					bundle.putInt("typeName", 0);
				}else{
					bundle.putInt("typeName", 1);
				}
				intent.putExtras(bundle);
				// Request code 1 is the only one onActivityResult acts on.
				HitoryRecordListActivity.this.startActivityForResult(intent, 1);
			}
        	
        });
        
        // 点击列表，详情
        recordList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HitoryRecordListActivity.this,HitoryRecordDetailActivity.class);
				Bundle bundle = new Bundle();
				// The adapter holds the same records list that showRecords fills, so position maps
				// straight to a loaded record.
				bundle.putSerializable("bean", (Serializable)recordAdapter.getItem(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
        	
        });
        
        // 标题栏,弹出筛选条件
        titleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				titleView.setCheckMarkDrawable(R.drawable.ic_angle_up);
				showCompetePopup();
			}
        	
        });
        
        // PopupWindow消失的监听，改变向上的箭头为向下的箭头
        popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				
				titleView.setCheckMarkDrawable(R.drawable.ic_angle_down);
			}
        	
        });
        
        // 默认加载默认筛选的信息
        competeIds = "";
        // The list stays hidden until showRecords makes it visible after the first load.
        recordList.setVisibility(View.GONE);
		recordListView.doPullRefreshing(true, 500);
    }
    
    /**
     * 显示popupWindow
     */
    private void showCompetePopup() {
    	// A background drawable plus focus lets a tap outside the popup, or the back key, dismiss
    	// it, which also fires the dismiss listener that restores the arrow.
    	popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(titleView, -30, 0);
		// Both option listeners are set again each time the popup is shown; the handlers are
		// identical each time.
		customLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// 清空原先的list
				selectedCompetes.clear();
				// Records are cleared at once so rows from the previous report kind do not get
				// appended to the new results.
				records.clear();
				pendingRecords.clear();
				competeIds = "";
				popupWindow.dismiss();
				saveButton.setText(getString(R.string.all_compete));
				titleView.setText("竞品基本上报");
				recordListView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				// Basic reports go to queryCompeteRecords.
				recordType = 0;
				recordListView.setVisibility(View.VISIBLE);
				recordList.setVisibility(View.GONE);
				recordListView.doPullRefreshing(true, 500);
			}
			
		});
		customDownLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// 清空原先的list
				selectedCompetes.clear();
				popupWindow.dismiss();
				records.clear();
				pendingRecords.clear();
				competeIds = "";
				saveButton.setText(getString(R.string.all_compete));
				titleView.setText("竞品促销上报");
				recordListView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				// Promotion reports go to queryCompeteRecordsPaged.
				recordType = 1;
				recordListView.setVisibility(View.VISIBLE);
				recordList.setVisibility(View.GONE);
				recordListView.doPullRefreshing(true, 500);
			}
			
		});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1){
        	selectedCompetes.clear();
        	// Replaces the current selection with the list returned by the selection screen.
        	selectedCompetes = (List<Compete>)data.getSerializableExtra("checkList");
            // 1 means "all competitors"; -1 is the fallback when the extra is absent.
            int allCompete = data.getIntExtra("allComp", -1);
            // 0 selects basic reports; any other value, including a missing extra (-1), selects
            // promotion reports.
            if(data.getIntExtra("typeName", -1) == 0){
            	recordType = 0;
                if(allCompete == 1){//全部竞品
                	saveButton.setText(getString(R.string.all_compete));
                	competeIds = "";
                	recordListView.setVisibility(View.VISIBLE);
                    recordList.setVisibility(View.GONE);
                    recordListView.doPullRefreshing(true, 500);
                }else{
                	// The button shows how many competitors are selected instead of the "all"
                	// label.
                	saveButton.setText(selectedCompetes.size()+ "个竞品");
                    if(selectedCompetes.size() == 1){
                    	competeIds = selectedCompetes.get(0).getCompeteId();
                        recordListView.setVisibility(View.VISIBLE);
                        recordList.setVisibility(View.GONE);
                        recordListView.doPullRefreshing(true, 500);
                    }else{
                    	competeIds = "";
                    	// Joins ids with commas and no trailing separator, e.g. ids A, B, C give
                    	// "A,B,C".
                    	for(int i=0;i<selectedCompetes.size();i++){
                    		if(i == 0){
                    			competeIds = selectedCompetes.get(i).getCompeteId();
                    		}else{
                    			competeIds += ("," + selectedCompetes.get(i).getCompeteId());
                    		}
                    	}
                    	recordListView.setVisibility(View.VISIBLE);
                	    recordList.setVisibility(View.GONE);
                	    recordListView.doPullRefreshing(true, 500);
                    }
                }
            }else{
            	// Same logic as the basic branch, but it sets the promotion record type.
            	recordType = 1;
                if(allCompete == 1){ //全部竞品
                	saveButton.setText(getString(R.string.all_compete));
                	competeIds = "";
                	recordListView.setVisibility(View.VISIBLE);
                    recordList.setVisibility(View.GONE);
                    recordListView.doPullRefreshing(true, 500);
                }else{
                	saveButton.setText(selectedCompetes.size()+ "个竞品");
                    if(selectedCompetes.size() == 1){
                    	competeIds = selectedCompetes.get(0).getCompeteId();
                        recordListView.setVisibility(View.VISIBLE);
                        recordList.setVisibility(View.GONE);
                        recordListView.doPullRefreshing(true, 500);
                    }else{
                    	competeIds = "";
                    	for(int i=0;i<selectedCompetes.size();i++){
                    		if(i == 0){
                    			competeIds = selectedCompetes.get(i).getCompeteId();
                    		}else{
                    			competeIds += ("," + selectedCompetes.get(i).getCompeteId());
                    		}
                    	}
                    	recordListView.setVisibility(View.VISIBLE);
                	    recordList.setVisibility(View.GONE);
                	    recordListView.doPullRefreshing(true, 500);
                    }
                }
            }
        }
    }

    
    @SuppressLint("SimpleDateFormat")
	private void updateLastUpdatedTime() {
        // Month-day and 24-hour time with no year, shown as the list's last-updated label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String date = format.format(new Date(System.currentTimeMillis()));
        String label = date;
        recordListView.setLastUpdatedLabel(label);
    }

    /**
     * Runs one page request. Its outcome depends on the refreshing, recordType and competeIds
     * values in place when it starts.
     */
    public class RecordLoadTask extends AsyncTask<String, Void, RecordMessage>{

        @Override
        protected RecordMessage doInBackground(String... params) {
            RecordMessage selectRecordMessage = requestRecords(params);
            return selectRecordMessage;
        }

        @Override
        protected void onPostExecute(RecordMessage result) {
            showRecords(result);
        }
        
        protected RecordMessage requestRecords(String... params) {
            String response = null;
            try {
            	// Page numbers are 1-based with ten rows per page. A refresh always asks for page
            	// 1. When appending, 20 held rows give 20 / 10 + 1 = page 3.
            	int start = 0;
                if (!refreshing) {
                    start = records.size();
                }
                
                if(recordType == 0){
                	response = ApiRequests.queryCompeteRecords(UserCache.getUser(HitoryRecordListActivity.this).getUserId(),
                			customer.getCustId(), (start / 10 + 1) +"" , competeIds);
                }else{
                	response = ApiRequests.queryCompeteRecordsPaged(UserCache.getUser(HitoryRecordListActivity.this).getUserId(),
                			customer.getCustId(), (start / 10 + 1) +"" , competeIds);
                }
                
                // When the response code check fails, the error view is shown through
                // runOnUiThread because this runs on the background thread. The method still
                // returns null.
                if (SessionManager.getInstance().handleResponseCode(HitoryRecordListActivity.this,response)) {
                	 Gson gson = new Gson();
                     RecordMessage recordMessage = gson.fromJson(response,
                    		 RecordMessage.class);
                     return recordMessage;
                }else{
                	runOnUiThread(new Runnable(){
                		@Override
						public void run() {
                			recordListView.setVisibility(View.GONE);
                        	errorLayout.setVisibility(View.VISIBLE);
                        	errorText.setText(R.string.connect_server_error);
						}
                	});
                }
            } catch (Exception e) {
                // Any failure (null customer, network or JSON error) ends with a null result,
                // which leaves records unchanged.
                e.printStackTrace();
            }
            return null;
        }
        
        /**
         * 展示拜访记录	数据显示
         * @param result
         */
        protected void showRecords(RecordMessage result) {
            try {
                if (result != null) {
                    // 加载新数据时，清空原数据
                    if (refreshing) {
                        // Only a refresh discards old rows; a load-more keeps them and appends.
                        records.clear();
                    }
                    // A short page (fewer than ten rows) marks the end. A null record list throws
                    // here, and the exception is caught below without adding rows.
                    if (result.getRecords().size() < 10) { // 设置已经加载到最后
                        hasMoreData = false;
                    }
                    // 加入新加载的数据
                    records.addAll(result.getRecords());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 保存页码
                int offset = records.size() / 10 + 1;
                // Stores the next page number derived from the row count, e.g. 10 rows give 10 /
                // 10 + 1 = 2. This runs even after a failed load.
                AppPrefs.saveLongValue(HitoryRecordListActivity.this, AppConstants.LIST_PAGE_NO_KEY, offset);
                if (recordAdapter == null) {
                    // The adapter is created once around the shared records list, so later loads
                    // only need a notify.
                    recordAdapter = new HistoryCompleteListAdapter(HitoryRecordListActivity.this, records);
                    recordList.setAdapter(recordAdapter);
                } else {
                    recordAdapter.notifyDataSetChanged();
                }
                // 停止更新效果
                recordList.setVisibility(View.VISIBLE);
                // Both completions are called because this task may have been started by either a
                // pull-down or a load-more.
                recordListView.onPullDownRefreshComplete();
                recordListView.onPullUpRefreshComplete();
                // Tells the view whether further scroll loading is allowed, based on the last page
                // size.
                recordListView.setHasMoreData(hasMoreData);
                updateLastUpdatedTime();
            }
            super.onPostExecute(result);
        }
    }
    
}
