/*
 * Shows the surveys the server returns for request type 2 and the given user as a pull-to-refresh
 * list, ten per page, and opens a detail screen for a tapped item. The host
 * QuestionnaireMainActivity keeps a shared cache of loaded items plus the server's total count, so
 * a rebuilt view refills from that cache instead of fetching again. Pulling down reloads from page
 * one and scrolling on fetches the next page. The task's result handler then merges each page into
 * the local list, the adapter and the activity cache, and saves the page number and count in
 * preferences.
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
 * 功    能: 问卷调查，已回答问卷列表
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class QuestionAnsweredFragment extends Fragment implements 
						OnItemClickListener, OnRefreshListener<ListView> {
	private View rootView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	
	// questions backs the adapter and holds every loaded item in order; pageQuestions holds only
	// the page just received and is cleared at the start of each result.
	private List<Question> questions, pageQuestions;
	private QuestionAdapter adapter;
	private TextView countText, errorText;
	private QuestionnaireMainActivity activity;
	
	// Cleared once a page arrives with fewer than ten items, and set again only by a pull-down
	// refresh.
	private boolean hasMoreData = true;
	// Set by each pull before its task starts; the task reads it to choose between replacing the
	// list and appending to it.
	private boolean isRefresh = true;
	
	private String userId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_question_answered, container, false);
		// Reset so that a rebuilt view gets a fresh adapter bound to the new questions list.
		adapter = null;
		// initData must run first, because initViews adds cached items to the questions list that
		// initData creates.
		initData();
		initViews();
		return rootView;
	}
	
	private void initData() {
		// With no arguments, userId stays null and is still sent with the request and the detail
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
		if(activity.getQuestionsSecond().size() == 0)
			refreshListView.doPullRefreshing(true, 500);
		else {
			// The cached items already number the server's total, so every page is held.
			if (activity.getQuestionsSecond().size() == activity.getSecondPosition())
				refreshListView.setHasMoreData(false);
			questions.addAll(activity.getQuestionsSecond()); // 加上缓存数据
			
			// 存储参数
			int pageNo = 0;
			// With 30 cached items and isRefresh false, the stored page number is 30 / 10 + 1 = 4;
			// otherwise it is 1.
			if(!isRefresh)
				pageNo = questions.size() / 10;
			AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo + 1);
			AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, questions.size());
			
			if (adapter == null) {
				adapter = new QuestionAdapter(getActivity(), questions, 1);
				listView.setAdapter(adapter);
			}
			refreshListView.setVisibility(View.VISIBLE);
			// Shows the server total kept by the activity, not the number of cached items.
			countText.setText("共有" + activity.getSecondPosition() + "条数据");
			refreshListView.onPullDownRefreshComplete();		// 隐藏头部刷新View
			refreshListView.onPullUpRefreshComplete(); // 隐藏底部刷新View
			// hasMoreData keeps its last value within this fragment instance and is true for a new
			// one.
			refreshListView.setHasMoreData(hasMoreData);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one used in onItemClick, so an OK return from the detail
		// screen reloads the list from page one.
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
		// Stored before the view is built because initViews reads the activity cache; the cast
		// throws for any other host activity.
		this.activity = (QuestionnaireMainActivity)activity;
		super.onAttach(activity);
	}
	
	/**
	 * 打印最后刷新时间
	 */
	private void updateLastUpdatedTime() {
		// Month-day and 24-hour time, in the default locale and time zone.
		String time = (new SimpleDateFormat("MM-dd HH:mm")).format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(time);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Question question = adapter.getQuestion(position);
		// The detail screen gets the survey's id, counts, name, creator and memo, so it needs no
		// lookup of its own.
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
		// With no network the error text is shown below the list, which stays pullable, and only the
		// header spinner is stopped.
		if(NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// Reset because a fresh first page may hold more items than the last load did.
			hasMoreData = true;
			isRefresh = true;
			new QuestionAnsweredTask().execute();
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
			// hasMoreData is left alone, so a short page from an earlier load still counts.
			isRefresh = false;
			new QuestionAnsweredTask().execute();
		} else {
			refreshListView.onPullUpRefreshComplete();
		}
	}
	
	// Each execute requests one page: requestPage runs on a background thread, and handleResult
	// runs on the main thread, where all list, view and activity state is changed.
	public class QuestionAnsweredTask extends AsyncTask<String, Void, String> {
		protected String requestPage(String...params) {
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			// Type 2 selects this list; the surveyed list sends 3 to the same endpoint.
			params2.add(new BasicNameValuePair("type", "2"));
			params2.add(new BasicNameValuePair("userId", userId));
			
			// 分页初始化
			int pageNo = 0;
			// A refresh asks for page 1; with 20 items loaded, load-more asks for 20 / 10 + 1 = 3,
			// which relies on each earlier page having held ten items.
			if(!isRefresh)
				pageNo = questions.size() / 10;
			params2.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo + 1)));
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
				// If the response check fails, nothing is parsed, the page stays empty, and the
				// error text and list visibility keep their state.
				if(SessionManager.getInstance().handleResponseCode(getActivity(), result)) {
					questionMessage = new Gson().fromJson(result, QuestionMessage.class);
					
					pageQuestions.addAll(questionMessage.getSurveylist());
					errorText.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
				}
				
				// A short or empty page, including a failed response, ends loading more.
				if(pageQuestions.size() < 10)
					hasMoreData = false;
				
				if(isRefresh) {
					// On a refresh, a failed response sets the total to 0 and empties both the
					// list and the cache.
					String count = questionMessage == null ? "0" : questionMessage.getCount();
					// A non-numeric count throws here, which skips the clearing and appending; the
					// finally block still runs.
					activity.setSecondPosition(Integer.parseInt(count));
					questions.clear();	// 清掉以前的数据
					activity.getQuestionsSecond().clear();
					countText.setText("共有" + count + "条数据");
				}
				
				questions.addAll(pageQuestions);	// 加上当前页数据
				
				// Only the first result after a new view creates the adapter; later results just
				// notify it, since it shares the questions list.
				if(adapter == null) {
					adapter = new QuestionAdapter(getActivity(), questions, 1);
					listView.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
				
				// 加到总缓存中
				activity.getQuestionsSecond().addAll(pageQuestions);
			} catch (Exception e) {
				// A failure is only printed; the finally block still ends both spinners so the
				// list can be pulled again.
				e.printStackTrace();
			} finally {
				// 存储参数
				int pageNo = 0;
				// Taken after the new page has been added: 30 items on a load-more store page 4.
				if(!isRefresh)
					pageNo = questions.size() / 10;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo + 1);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, questions.size());
				
				refreshListView.onPullDownRefreshComplete();		// 隐藏头部刷新View
				refreshListView.onPullUpRefreshComplete(); // 隐藏底部刷新View
				// Applies the flag set above, so loading stops once a short page arrives.
				refreshListView.setHasMoreData(hasMoreData);
				updateLastUpdatedTime();
			}
		}

	}
}
