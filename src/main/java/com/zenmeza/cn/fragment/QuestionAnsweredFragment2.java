/*
 * Lists answered questionnaires with pull-to-refresh paging, sharing a cache with the host
 * QuestionnaireMainActivity. When the view is built, items already held in getQuestionsFirst() are
 * shown without a request; otherwise a refresh is started. LoadQuestionsTask posts type, userId
 * and pageNo to ApiUrls.surveyList and reads a QuestionMessage. A pull-down replaces both the
 * local list and the activity cache and stores the server total through setFirstPosition; a scroll
 * load appends to both. Tapping an item opens its detail with request code 1, and a RESULT_OK for
 * that code clears getQuestionsSecond() and reloads.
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
import com.zenmeza.cn.activity.QuestionUnAnsweresItemDetailActivity;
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
 * 已答问卷列表
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class QuestionAnsweredFragment2 extends Fragment implements
		OnItemClickListener, OnRefreshListener<ListView> {

	// Backs the adapter; every page added here is also appended to activity.getQuestionsFirst().
	private List<Question> questions;
	private QuestionAdapter adapter;
	private ListView listView;
	private View rootView;
	private TextView errorText;
	private PullToRefreshListView pullListView;
	private QuestionnaireMainActivity activity;
	private String userId;
	private TextView countText;
	// Holds only the items of the latest response and is cleared at the start of each parse.
	private List<Question> newQuestions;
	private boolean hasMore = true;
	private boolean refreshFromStart = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_question_answered, container,
				false);
		// Cleared so that either initViews or the task builds an adapter for the new view.
		adapter = null;
		initData();
		initViews();
		return rootView;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// userId stays null when no arguments were given, and is then sent as is in the request.
		if (getArguments() != null) {
			userId = getArguments().getString("userId");
		}
		
		questions = new ArrayList<Question>();
		newQuestions = new ArrayList<Question>();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		countText = (TextView) rootView.findViewById(R.id.order_list_count);
		errorText = (TextView) rootView.findViewById(R.id.tv_question_error);

		// question list
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.question_answered_lv);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		pullListView.setOnRefreshListener(this);

		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(this);

		// Relies on onAttach having stored the activity, which happens before onCreateView.
		if (activity.getQuestionsFirst().size() == 0) {

			// nothing cached yet, trigger a refresh
			pullListView.doPullRefreshing(true, 500);

		} else {

			// The cached size equals the server total stored by setFirstPosition, e.g. 8 cached of
			// 8, meaning everything is already loaded.
			if (activity.getQuestionsFirst().size() == activity
					.getFirstPosition()) {

				pullListView.setHasMoreData(false);
			}

			questions.addAll(activity.getQuestionsFirst());
			// While refreshFromStart is true this gives page 1; with it false, 25 items would give
			// 25 / 10 + 1 = 3.
			int pageNo = (refreshFromStart ? 0 : questions.size()) / 10 + 1;
			// set last page_No and list_count info
			AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY,
					pageNo);
			// set last page_No and list_count info
			AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY,
					questions.size());

			if (adapter == null) {
				adapter = new QuestionAdapter(getActivity(), questions, 0);
			}

			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			pullListView.setVisibility(View.VISIBLE);
			// Shows the server total saved on the last pull-down, not the number of cached items.
			countText.setText("共有" + activity.getFirstPosition() + "条数据");

			// 刷新完成，隐藏刷新栏
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
			pullListView.setHasMoreData(hasMore);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is handled; the second cached list is emptied before
		// this list reloads.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					activity.getQuestionsSecond().clear();
					pullListView.doPullRefreshing(true, 500);
					break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host is a QuestionnaireMainActivity.
		this.activity = (QuestionnaireMainActivity) activity;
		super.onAttach(activity);
	}

	private void updateLastUpdatedLabel() {
		// Month-day hour:minute in the default time zone, shown as the refresh header's
		// last-updated text.
		String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(
				System.currentTimeMillis()));

		pullListView.setLastUpdatedLabel(label);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (questions.size() > 0) {

			Question bean = adapter.getQuestion(position);
			Intent intent = new Intent(getActivity(),
					QuestionUnAnsweresItemDetailActivity.class);
			intent.putExtra("surveyId", bean.getSurveyId());
			intent.putExtra("userId", userId);
			intent.putExtra("endTime", bean.getEndTime());
			intent.putExtra("userNum", bean.getSurveyUserNum());
			intent.putExtra("surveyName",bean.getSurveyName());
			intent.putExtra("createrName", bean.getCreaterName());
			intent.putExtra("beizhu", bean.getMemo());
			// Marks the item as viewed locally and redraws the row through notifyDataSetChanged
			// below.
			bean.setSkimState("1");
			// The counter is stored as a string with default "0" and is decremented but never
			// taken below 0; a non-numeric value makes parseInt throw.
			int count = Integer.parseInt(AppPrefs.getConfigPrefs(activity).getString(AppPrefs.myQuestionnaireKey(activity), "0"));
			if(count > 0){
				AppPrefs.saveConfigString(activity, AppPrefs.myQuestionnaireKey(activity), (--count)+"");
			}
			adapter.notifyDataSetChanged();
			// Uses the fragment's own startActivityForResult, so the result comes back to
			// onActivityResult here with code 1.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// The flags are reset only when a request will actually be sent.
			hasMore = true;
			refreshFromStart = true;
			new LoadQuestionsTask().execute();
		} else {

			// Offline, the count shows the local list size and the error text becomes visible.
			countText.setText("共有" + questions.size() + "条数据");
			errorText.setText(R.string.net_error);
			errorText.setVisibility(View.VISIBLE);
			pullListView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// 上拉加载更多
		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// hasMore is left as is, so a scroll load cannot re-enable paging.
			refreshFromStart = false;
			new LoadQuestionsTask().execute();
		} else {
			pullListView.onPullUpRefreshComplete();
		}
	}

	/**
	 * 问卷列表加载任务
	 */
	public class LoadQuestionsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestQuestions(params);
		}

		@Override
		protected void onPostExecute(String result) {
			parseQuestions(result);
		}

		protected String requestQuestions(String... params) {

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("type", "1"));
			pairs.add(new BasicNameValuePair("userId", userId));
			// Page example: a scroll load with 30 items held asks for 30 / 10 + 1 = 4.
			pairs.add(new BasicNameValuePair("pageNo", String.valueOf((refreshFromStart ?  0 : questions.size()) / 10 + 1)));
			return ApiClient.postRequest(ApiUrls.surveyList, pairs);
		}

		protected void parseQuestions(String result) {
			QuestionMessage message = null;
			try {

				// Cleared before the response check, so a rejected response adds nothing and then
				// counts as a short page.
				newQuestions.clear();
				if (SessionManager.getInstance().handleResponseCode(getActivity(), result)) { // 成功返回数据

					Gson gson = new Gson();
					message = gson.fromJson(result, QuestionMessage.class);
					// addAll throws NullPointerException if getSurveylist() returns null; the
					// catch below still lets finally close the refresh.
					newQuestions.addAll(message.getSurveylist());
					errorText.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}


				// Any result under 10 items, including a failed one, ends paging until the next
				// pull-down.
				if (newQuestions.size() < 10) {
					hasMore = false;
				}

				if (refreshFromStart) {
					// Stays "0" when parsing failed; a non-numeric count makes parseInt throw into
					// the catch below.
					String count = "0";
					if (message != null) {
						count = message.getCount();
					}

					// 初始化记录position
					activity.setFirstPosition(Integer.parseInt(count));

					// Both lists are emptied together so the local list and the activity cache
					// hold the same items.
					questions.clear();
					activity.getQuestionsFirst().clear();

					countText.setText("共有" + count + "条数据");
				}

				questions.addAll(newQuestions);
				// The adapter is created here when initViews took the empty-cache path and did not
				// create one.
				if (adapter == null) {

					adapter = new QuestionAdapter(getActivity(), questions, 0);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Keeps the activity cache in step so a rebuilt view can show these items without
				// a request.
				activity.getQuestionsFirst().addAll(newQuestions);
			} catch (Exception e) {
				e.printStackTrace();

			} finally {

				// set last page_No and list_count info
				int pageNo = (refreshFromStart ? 0 : questions.size()) / 10 + 1;
				AppPrefs.saveLongValue(activity,
						AppConstants.LIST_PAGE_NO_KEY, pageNo);
				// set last page_No and list_count info 
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY,
						questions.size());

				// refresh complete, hide refresh header
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				pullListView.setHasMoreData(hasMore);
				// The label is refreshed after every load, including failed ones.
				updateLastUpdatedLabel();
			}
		}
	}

}
