/*
 * Displays a read-only copy of a survey the user has answered, with how many people chose each
 * option. onCreate copies the survey's header data from intent extras into views, hides the save
 * button and starts SurveyDetailTask. That task posts surveyId and loginUserId to the survey-value
 * endpoint. It parses each question, its options and the user's own answer into QuestionDetail
 * objects and hands them to renderQuestions, which builds the views in code inside container.
 * Tapping the participation row opens ParticipationPeopleActivity for the same survey.
 */
package com.zenmeza.cn.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.QuestionDetail;
import com.zenmeza.cn.entity.SurveyOptList;
import com.zenmeza.cn.entity.SurveyVal;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAnsweresItemDetailActivity extends BaseActivity {
	/**
	 * Filled by parseDetails, which creates a fresh list on each successful response.
	 */
	ArrayList<QuestionDetail> details;
	TextView titleView;
	TextView endTimeView;
	TextView createrView;
	TextView remarkView;
	TextView submitCountView;
	RelativeLayout participationLayout;
	TextView totalCountView;
	/**
	 * All are read from intent string extras in onCreate. The two counts are shown as received,
	 * not parsed as numbers.
	 */
	String surveyId,
	surveyName,
	endTime,
	allUserNum,
	submitUserNum,
	createrName,
	loginUserId,
	remark;
	Button saveButton;
	LoadingDialog loadingDialog;
	LinearLayout container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_answered_detail_activity);
		initBackButton();
		surveyId = getIntent().getStringExtra("surveyId");
		loginUserId = getIntent().getStringExtra("userId");
		surveyName = getIntent().getStringExtra("surveyName");
		endTime = getIntent().getStringExtra("endTime");
		allUserNum = getIntent().getStringExtra("allUserNum");
		submitUserNum = getIntent().getStringExtra("submitUserNum");
		createrName = getIntent().getStringExtra("createrName");
		remark = getIntent().getStringExtra("beizhu");
		container = (LinearLayout) findViewById(R.id.layout);
		saveButton = (Button) findViewById(R.id.save);
		participationLayout = (RelativeLayout) findViewById(R.id.participation_layout);
		endTimeView = (TextView) findViewById(R.id.content_time);
		createrView = (TextView) findViewById(R.id.createrName);
		titleView = (TextView) findViewById(R.id.content_title);
		submitCountView = (TextView) findViewById(R.id.surveyNum);
		totalCountView = (TextView) findViewById(R.id.allUserNum);
		remarkView = (TextView) findViewById(R.id.beizhu);
		titleView.setText(surveyName);
		endTimeView.setText("截止时间:"+DateUtils.formatShortDateMinute(endTime));
		createrView.setText("发起人:"+createrName);
		// A null or empty remark is shown as "无".
		remarkView.setText("备注:"+((remark != null && !"".equals(remark))?remark:"无"));
		submitCountView.setText(submitUserNum + "人已提交");
		totalCountView.setText("参与人数" + allUserNum + "人");
		// The screen only displays answers, so there is nothing to save.
		saveButton.setVisibility(View.GONE);
		// The activity itself is the listener. onClick calls super.onClick first and then handles
		// only participation_layout.
		participationLayout.setOnClickListener(this);
		// Started after the header views and container are bound, because the task later adds
		// question views to container.
		new SurveyDetailTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.participation_layout:
			Intent intent = new Intent(this,
					ParticipationPeopleActivity.class);
			intent.putExtra("surveyId", surveyId);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Turns each QuestionDetail into one block appended to container in list order, numbered i +
	 * 1. qaType 1 builds RadioButtons, 2 builds CheckBoxes and 3 builds a disabled EditText. Any
	 * other number adds nothing. A non-numeric qaType makes parseInt throw, which the caller's
	 * catch absorbs after earlier blocks were already added.
	 */
	private void renderQuestions(ArrayList<QuestionDetail> details) {
		// Used only for the text-answer EditText in case 3.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < details.size(); i++) {
			final QuestionDetail d = details.get(i);
			switch (Integer.parseInt(d.getQaType())) {
			case 1:
				final LinearLayout dd1 = new LinearLayout(this);
				dd1.setTag(d.getQaType());
				dd1.setOrientation(LinearLayout.VERTICAL);
				LinearLayout d1 = new LinearLayout(this);
				d1.setOrientation(LinearLayout.HORIZONTAL);
				TextView index = new TextView(this);
				index.setText(String.valueOf(i + 1) + "、");
				index.setTextAppearance(this, R.style.question_title);
				index.setPadding(0, 10, 0, 10);
				index.setTextSize(16);
				TextView text = new TextView(this);
				text.setTextAppearance(this, R.style.question_title);
				text.setText(d.getSurveyQaName());
				text.setPadding(0, 10, 10, 10);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						1);
				layoutParams.setMargins(0, 0, 0, 0);
				text.setLayoutParams(layoutParams);
				text.setTextSize(16);
				d1.addView(index, 0);
				d1.addView(text, 1);
				dd1.addView(d1, 0);
				LinearLayout d2 = new LinearLayout(this);
				d2.setOrientation(LinearLayout.VERTICAL);
				// One row per option: a disabled radio button above a progress bar showing that
				// option's count.
				for (int j = 0; j < d.getSurveyOptList().size(); j++) {
					LinearLayout ll = new LinearLayout(this);
					ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setPadding(20, 20, 20, 20);
					final SurveyOptList so = d.getSurveyOptList().get(j);
					RadioButton radio = new RadioButton(this);
					radio.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					radio.setText(so.getQaOptName());
					radio.setTextColor(getResources().getColor(R.color.black));
					radio.setPadding(0, 10, 0, 0);
					// An empty BitmapDrawable removes the default button graphic.
					// exhibit_radiobutton is drawn as the left compound drawable instead.
					radio.setButtonDrawable(new BitmapDrawable());
					Drawable drawable = getResources().getDrawable(
							R.drawable.exhibit_radiobutton);
					/** 这一步必须要做,否则不会显示. **/
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					radio.setCompoundDrawables(drawable, null, null, null);
					// select
					if (d.getSurveyOptList().get(j).getQaOptId()
							.equals(d.getSurveyVal().getOptVal())) {
						radio.setChecked(true);
					}
					// Disabled so the shown answer cannot be changed.
					radio.setEnabled(false);
					ll.addView(radio, 0);
					View view = getLayoutInflater().inflate(
							R.layout.progressbar, null);
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
					// The bar's maximum is the question's sum and its progress is the option's
					// num. For example, num 3 of sum 12 fills a quarter of the bar and the label
					// reads "3/12".
					progressBar.setMax(d.getSum());
					progressBar.setProgress(d.getSurveyOptList().get(j).getNum());
					TextView progress = (TextView) view.findViewById(R.id.tv_bili);
					progress.setText(d.getSurveyOptList().get(j).getNum()+"/"+d.getSum());
					progress.setTextColor(getResources().getColor(R.color.chengse));
					ll.addView(view, 1);
					// The first option row gets ic_question_item_bg and every later row gets
					// ic_question_item_bg2.
					if (j == 0) {
						ll.setBackgroundResource(R.drawable.ic_question_item_bg);
					} else {
						ll.setBackgroundResource(R.drawable.ic_question_item_bg2);
					}
					ll.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
							1));
					d2.addView(ll);
				}
				dd1.addView(d2, 1);
				dd1.setPadding(10, 10, 10, 10);
				container.addView(dd1);
				break;
			case 2:
				final LinearLayout dd2 = new LinearLayout(this);
				dd2.setTag(d.getQaType());
				dd2.setOrientation(LinearLayout.VERTICAL);
				LinearLayout dd3 = new LinearLayout(this);
				dd3.setOrientation(LinearLayout.HORIZONTAL);
				TextView index1 = new TextView(this);
				index1.setText(String.valueOf(i + 1) + "、");
				index1.setTextAppearance(this, R.style.question_title);
				index1.setPadding(0, 10, 0, 10);
				index1.setTextSize(16);
				TextView qText = new TextView(this);
				qText.setText(d.getSurveyQaName());
				qText.setTextAppearance(this, R.style.question_title);
				qText.setPadding(0, 10, 10, 10);
				qText.setTextSize(16);
				LinearLayout.LayoutParams qLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				qLayoutParams.setMargins(0, 0, 0, 0);
				qText.setLayoutParams(qLayoutParams);
				dd3.addView(index1, 0);
				dd3.addView(qText, 1);
				dd2.addView(dd3, 0);

				LinearLayout dd4 = new LinearLayout(this);
				dd4.setOrientation(LinearLayout.VERTICAL);

				for (int j = 0; j < d.getSurveyOptList().size(); j++) {
					LinearLayout ll = new LinearLayout(this);
					ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setPadding(20, 20, 20, 20);
					final SurveyOptList so = d.getSurveyOptList().get(j);
					CheckBox cbox = new CheckBox(this);
					cbox.setText(so.getQaOptName());
					cbox.setTextAppearance(this, R.style.question_title);
					cbox.setTextColor(getResources().getColor(R.color.black));
					cbox.setTag(so.getQaOptId());
					cbox.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					cbox.setButtonDrawable(new BitmapDrawable());
					Drawable drawablecheck = getResources().getDrawable(
							R.drawable.exhibit_checkbox);
					/** 这一步必须要做,否则不会显示. **/
					drawablecheck.setBounds(0, 0,
							drawablecheck.getMinimumWidth(),
							drawablecheck.getMinimumHeight());
					cbox.setCompoundDrawables(drawablecheck, null, null, null);
					cbox.setPadding(0, 10, 0, 0);
					// optVal is split on commas and each token is compared with this option's id.
					// For example, optVal "7,9" checks the options whose ids are 7 and 9. An empty
					// optVal yields no tokens, so nothing is checked.
					StringTokenizer tokenizer = new StringTokenizer(d
							.getSurveyVal().getOptVal(), ",");
					while (tokenizer.hasMoreElements()) {
						String t = tokenizer.nextToken();
						if (t.equals(d.getSurveyOptList().get(j).getQaOptId())) {
							cbox.setChecked(true);
						}
					}
					cbox.setEnabled(false);
					ll.addView(cbox, 0);
					View view = getLayoutInflater().inflate(R.layout.progressbar, null);
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
					progressBar.setMax(d.getSum());
					progressBar.setProgress(d.getSurveyOptList().get(j).getNum());
					TextView progress = (TextView) view.findViewById(R.id.tv_bili);
					progress.setText(d.getSurveyOptList().get(j).getNum()+"/"+d.getSum());
					progress.setTextColor(getResources().getColor(R.color.chengse));
					ll.addView(view, 1);
					if (j == 0) {
						ll.setBackgroundResource(R.drawable.ic_question_item_bg);
					} else {
						ll.setBackgroundResource(R.drawable.ic_question_item_bg2);
					}
					ll.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
							1));
					dd4.addView(ll);
				}

				dd2.addView(dd4, 1);
				dd2.setPadding(10, 10, 10, 10);
				container.addView(dd2);
				break;
			case 3:
				// Text questions have a heading row on a title background and a disabled EditText
				// holding the user's textVal; no options or progress bars are built.
				LinearLayout dd5 = new LinearLayout(this);
				dd5.setOrientation(LinearLayout.VERTICAL);
				LinearLayout dd6 = new LinearLayout(this);
				dd6.setOrientation(LinearLayout.HORIZONTAL);
				dd6.setBackgroundResource(R.drawable.ic_exhibit_title_bg);

				TextView index2 = new TextView(this);
				index2.setText(String.valueOf(i + 1) + "、");
				index2.setTextAppearance(this, R.style.question_title);
				index2.setPadding(0, 10, 0, 10);
				index2.setTextSize(16);

				dd5.setTag(d.getQaType());

				LinearLayout dd7 = new LinearLayout(this);
				dd7.setOrientation(LinearLayout.VERTICAL);

				TextView qText1 = new TextView(this);
				qText1.setTextAppearance(this, R.style.question_title);
				qText1.setText(d.getSurveyQaName());
				qText1.setPadding(0, 10, 0, 10);
				qText1.setTextSize(16);
				LinearLayout.LayoutParams qLayoutParams1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				qLayoutParams1.setMargins(0, 0, 0, 0);
				qText1.setLayoutParams(qLayoutParams1);
				EditText qEditText = new EditText(this);
				qEditText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				qEditText.setText(d.getSurveyVal().getTextVal());
				qEditText.setEnabled(false);
				qEditText.setPadding(10, 10, 10, 10);
				// This second setLayoutParams call replaces the one set a few lines above.
				qEditText.setLayoutParams(imageParams);
				qEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
				qEditText.setBackgroundResource(R.drawable.exhibit_input_bg);

				dd6.addView(index2, 0);
				dd6.addView(qText1, 1);
				dd5.addView(dd6, 0);

				dd7.addView(qEditText);

				dd5.addView(dd7, 1);
				dd5.setPadding(10, 10, 10, 10);
				container.addView(dd5);
				break;
			}
		}
	}

	/**
	 * Unlike ParticipantsTask, this task keeps its dialog in the activity's loadingDialog field.
	 */
	class SurveyDetailTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return requestDetails(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			parseDetails((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the activity field so parseDetails can dismiss it.
			loadingDialog = DialogManager.getInstance().showDialog(
					QuestionAnsweresItemDetailActivity.this);
		}

		/**
		 * params is not used. The request takes surveyId and loginUserId from the activity fields, and
		 * the method returns null if the request throws.
		 */
		protected String requestDetails(String... params) {
			String response = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("surveyId", surveyId));
			nameValuePairs.add(new BasicNameValuePair("userId", loginUserId));
			try {
				response = ApiClient.postRequest(ApiUrls.surveyValList,
						nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void parseDetails(String response) {
			// Dismissed before any check so the dialog closes on every path.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(
					QuestionAnsweresItemDetailActivity.this, response)) {
				details = new ArrayList<QuestionDetail>();
				try {
					// The response must be a top-level array with one element per question.
					JSONArray array = new JSONArray(response);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						QuestionDetail detail = new QuestionDetail();
						detail.setImgPath(jsonObject.getString("imgPath"));
						detail.setQaType(jsonObject.getString("qaType"));
						detail.setShowIndex(jsonObject.getString("showIndex"));
						detail.setSurveyId(jsonObject.getString("surveyId"));
						detail.setSurveyQaId(jsonObject.getString("surveyQaId"));
						detail.setSurveyQaName(jsonObject
								.getString("surveyQaName"));
						// sum is the denominator for every option bar of this question.
						detail.setSum(jsonObject.getInt("sum"));

						// 选择option list
						ArrayList<SurveyOptList> surveyOptLists = new ArrayList<SurveyOptList>();
						// getString returns the value as text, whether it is a nested array or a
						// JSON-encoded string, and new JSONArray parses that text. An empty string
						// leaves the list empty, so choice questions render no option rows.
						if (jsonObject.getString("surveyOptList") != null
								&& !jsonObject.getString("surveyOptList")
										.equals("")) {
							JSONArray optList = new JSONArray(
									jsonObject.getString("surveyOptList"));
							for (int j = 0; j < optList.length(); j++) {
								JSONObject o = optList.getJSONObject(j);
								SurveyOptList surveyOptList = new SurveyOptList();
								surveyOptList.setNum(o.getInt("num"));
								surveyOptList.setQaOptId(o.getString("qaOptId"));
								surveyOptList.setQaOptName(o
										.getString("qaOptName"));
								surveyOptList.setShowIndex(o
										.getString("showIndex"));
								surveyOptList.setSurveyId(o
										.getString("surveyId"));
								surveyOptList.setSurveyQaId(o
										.getString("surveyQaId"));
								surveyOptList.setOptVal(o
										.getString("optVal"));
								surveyOptList.setTextVal(o
										.getString("textVal"));
								surveyOptList.setSurveyQaName(o
										.getString("surveyQaName"));
								surveyOptLists.add(surveyOptList);
							}
						}
						detail.setSurveyOptList(surveyOptLists);

						// answers
						SurveyVal sVal = new SurveyVal();
						// A JSON null reads back from getString as the text "null". In that case
						// every answer field is set to "". Then renderQuestions' equals check and
						// tokenizer match nothing and the text box is blank.
						if (jsonObject.getString("surveyVal") != null
								&& !jsonObject.getString("surveyVal").equals(
										"null")) {
							JSONObject val = new JSONObject(
									jsonObject.getString("surveyVal"));
							sVal.setOptVal(val.getString("optVal") == null ? ""
									: val.getString("optVal"));
							sVal.setSurveyId(val.getString("surveyId"));
							sVal.setSurveyQaId(val.getString("surveyQaId"));
							sVal.setTextVal(val.getString("textVal"));
							sVal.setUserId(val.getString("userId"));
						} else {
							sVal.setOptVal("");
							sVal.setSurveyId("");
							sVal.setSurveyQaId("");
							sVal.setTextVal("");
							sVal.setUserId("");
						}

						detail.setSurveyVal(sVal);
						details.add(detail);
					}
					// Called inside the try. A JSON error in any question stops everything before
					// rendering, and the error is only printed.
					renderQuestions(details);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Shown when handleResponseCode rejects the response, including a null one from a
				// failed request.
				ToastUtil.showShortToastNoGravity(
						QuestionAnsweresItemDetailActivity.this, "获取数据失败..");
			}
		}
	}
}
