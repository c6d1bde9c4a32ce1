/*
 * Shows the surveys the server returns for request type 3 and the given user as a paged
 * pull-to-refresh list, and opens the detail screen for a tapped item. Loaded items and the
 * server's total count live in the host activity's third cache, so a rebuilt view restores them
 * without a request. A pull-down starts a task that replaces the list with page one, and scrolling
 * on appends the next page. Each result updates the local list, the adapter and the activity
 * cache, then records page number and item count in preferences and ends the spinners.
 */
package com.zenmeza.cn.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.QuestionAnsweresItemDetailActivity;
import com.zenmeza.cn.activity.QuestionnaireMainActivity;
import com.zenmeza.cn.adapter.QuestionAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Question;
import com.zenmeza.cn.entity.QuestionMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功    能: 问卷调查列表
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class QuestionSurveyedFragment extends Fragment implements 
						OnItemClickListener, OnRefreshListener<ListView> {
	private View rootView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	
	// questions is the adapter's backing list of all loaded items; pageQuestions holds only the
	// latest page and is emptied before each result is read.
	private List<Question> questions, pageQuestions;
	private QuestionAdapter adapter;
	private TextView countText, errorText;
	
	private QuestionnaireMainActivity activity;
	
	// Turns false when a page holds fewer than ten items; only a pull-down sets it back to true.
	private boolean hasMoreData = true;
	// Chosen by the pull that starts the task: true replaces the list, false appends to it.
	private boolean isRefresh = true;
	
	private String userId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_question_answered, container, false);
		// Cleared so the new view binds a new adapter to the new questions list.
		adapter = null;
		// Must precede initViews, which fills the questions list created here.
		initData();
		initViews();
		return rootView;
	}
	
	private void initData() {
		// Without arguments, userId stays null yet is still sent in the request and the detail
		// intent.
		if(getArguments() != null)
			userId = getArguments().getString("userId");
		
		questions = new ArrayList<Question>();
		pageQuestions = new ArrayList<Question>();
	}
	
	private void initViews() {
		countText = (TextView)rootView.findViewById(R.id.order_list_count);
		errorText = (TextView)rootView.findViewById(R.id.tv_question_error);
		refreshListView = (PullToRefreshListView)rootView.findViewById(R.id.question_answered_lv);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		refreshListView.setOnRefreshListener(this); // 添加拉动事件
		listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(this);
		
		// 预处理，如果为0，说明第一页，则进行网络请求。否则直接取第一页缓存数据
		if(activity.getQuestionsThird().size() == 0)
			refreshListView.doPullRefreshing(true, 500);
		else {
			// The cache already holds as many items as the server reported, so no page is missing.
			if (activity.getQuestionsThird().size() == activity.getThirdPosition())
				refreshListView.setHasMoreData(false);
			questions.addAll(activity.getQuestionsThird()); // 加上缓存数据
			
			// 存储参数
			int pageNo = 0;
			// For a load-more with 40 cached items, the stored page is 40 / 10 + 1 = 5; otherwise
			// it is 1.
			if(!isRefresh)
				pageNo = questions.size() / 10;
			AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo + 1);
			AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, questions.size());
			
			if (adapter == null) {
				adapter = new QuestionAdapter(getActivity(), questions, 1);
				listView.setAdapter(adapter);
			}
			refreshListView.setVisibility(View.VISIBLE);
			// Shows the server's total from the activity rather than the cached item count.
			countText.setText("共有" + activity.getThirdPosition() + "条数据");
			refreshListView.onPullDownRefreshComplete();		// 隐藏头部刷新View
			refreshListView.onPullUpRefreshComplete(); // 隐藏底部刷新View
			// hasMoreData carries over within this fragment instance and starts true.
			refreshListView.setHasMoreData(hasMoreData);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onItemClick uses; an OK result from the detail screen triggers
		// a fresh first-page load.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
    		case 1: // 重新刷新
				refreshListView.doPullRefreshing(true, 500);
    			break;
    		default:
				break;
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Needed before onCreateView, since initViews reads the third cache; any host other than
		// QuestionnaireMainActivity makes the cast throw.
		this.activity = (QuestionnaireMainActivity)activity;
		super.onAttach(activity);
	}
	
	/**
	 * 打印最后刷新时间
	 */
	private void updateLastUpdatedTime() {
		// Month-day with 24-hour time, in the default locale and time zone.
		String time = (new SimpleDateFormat("MM-dd HH:mm")).format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(time);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Question question = adapter.getQuestion(position);
		// The same detail screen as the answered list is opened, with the survey's id, counts,
		// name, creator and memo as extras.
		Intent intent = new Intent(getActivity(), QuestionAnsweresItemDetailActivity.class);
		intent.putExtra("surveyId", question.getSurveyId());
		intent.putExtra("userId", userId);
		intent.putExtra("endTime", question.getEndTime());
		intent.putExtra("allUserNum", question.getSurveyUserNum());
		intent.putExtra("submitUserNum", question.getSurveiedUserNum());
		intent.putExtra("surveyName", question.getSurveyName());
		intent.putExtra("createrName", question.getCreaterName());
		intent.putExtra("beizhu", question.getMemo());
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without network the error text is shown and the list stays pullable; only the header
		// completion is signalled.
		if(NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// Set again because a fresh first page may hold more items than the last load did.
			hasMoreData = true;
			isRefresh = true;
			new QuestionSurveyedTask().execute();
		} else {
			countText.setText("共有" + questions.size() + "条数据");
			errorText.setText(R.string.net_error);
			errorText.setVisibility(View.VISIBLE);
			refreshListView.onPullDownRefreshComplete();
		}
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// hasMoreData is not reset, so an earlier short page still stops loading.
			isRefresh = false;
			new QuestionSurveyedTask().execute();
		} else {
			refreshListView.onPullUpRefreshComplete();
		}
	}
	
	// requestPage runs off the main thread; handleResult runs on it and is the only place this
	// task changes fragment or activity state.
	public class QuestionSurveyedTask extends AsyncTask<String, Void, String> {
		protected String requestPage(String...params) {
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			// Type 3 picks this list from the same endpoint the answered list calls with type 2.
			params2.add(new BasicNameValuePair("type", "3"));
			params2.add(new BasicNameValuePair("userId", userId));
			
			// 分页初始化
			int pageNo = 1;
			// A refresh sends pageNo 1. With 20 items loaded, load-more sends 3.
			if(!isRefresh)
				pageNo = questions.size() / 10 + 1;
			// Here pageNo already includes the +1, while the finally block adds it only when
			// saving.
			params2.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
			return ApiClient.postRequest(ApiUrls.surveyList, params2);
		}
	
		@Override
		protected String doInBackground(String... params) {
			return requestPage(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		protected void handleResult(String result) {
			try {
				QuestionMessage questionMessage = null;
				pageQuestions.clear();
				// On a failed check, nothing is parsed, the page stays empty, and the error text
				// and list visibility are unchanged.
				if(SessionManager.getInstance().handleResponseCode(getActivity(), result)) {
					questionMessage = new Gson().fromJson(result, QuestionMessage.class);
					
					pageQuestions.addAll(questionMessage.getSurveylist());
					errorText.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
				}
				
				// Any page under ten items, including an empty one from a failed response, stops
				// further loading.
				if(pageQuestions.size() < 10)
					hasMoreData = false;
				
				if(isRefresh) {
					// A failed refresh shows a total of 0 and empties the list and the cache.
					String count = questionMessage == null ? "0" : questionMessage.getCount();
					// parseInt throws on a non-numeric count, skipping the clearing and appending,
					// though the finally block still runs.
					activity.setThirdPosition(Integer.parseInt(count));
					questions.clear();	// 清掉以前的数据
					activity.getQuestionsThird().clear();
					countText.setText("共有" + count + "条数据");
				}
				
				questions.addAll(pageQuestions);	// 加上当前页数据
				
				// The first result on a new view creates the adapter; later results only notify
				// it, because it reads the same questions list.
				if(adapter == null) {
					adapter = new QuestionAdapter(getActivity(), questions, 1);
					listView.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
				
				// The cache gets the same page, so a rebuilt view can show every item loaded so
				// far.
				activity.getQuestionsThird().addAll(pageQuestions);
			} catch (Exception e) {
				// Errors are only printed; the finally block still ends both spinners so pulls
				// keep working.
				e.printStackTrace();
			} finally {
				int pageNo = 0;
				// Taken after the new page has been added: 20 items on a load-more store page 3,
				// and a refresh stores page 1.
				if(!isRefresh)
					pageNo = questions.size() / 10;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo + 1);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, questions.size());
				
				refreshListView.onPullDownRefreshComplete();		// 隐藏头部刷新View
				refreshListView.onPullUpRefreshComplete(); // 隐藏底部刷新View
				// Applies the flag set in this result, so loading stops after a short page.
				refreshListView.setHasMoreData(hasMoreData);
				updateLastUpdatedTime();
			}
		}

	}
}
