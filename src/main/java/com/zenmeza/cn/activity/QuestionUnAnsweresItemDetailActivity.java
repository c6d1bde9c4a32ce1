/*
 * Shows one survey the user has not answered yet, builds an answer form for its questions, and
 * posts the answers back to the server. onCreate fills the header from Intent extras and starts
 * LoadDetailTask, whose result is parsed into questionDetail and turned by renderQuestions into
 * one view block per question: radio buttons for type 1, check boxes for type 2, a text box for
 * type 3. The save button runs submitAnswers, which reads the answers back by walking those views
 * in the order they were added, builds submitBody and starts SubmitTask. Both tasks share
 * loadingDialog, and the activity returns RESULT_OK and closes once the server accepts the
 * answers.
 */
package com.zenmeza.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.QuestionDetail;
import com.zenmeza.cn.entity.QuestionDetailMessage;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.entity.SurveyOptList;
import com.zenmeza.cn.fragment.QuestionAnsweredFragment2;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionUnAnsweresItemDetailActivity extends BaseActivity{

	TextView titleView;
	TextView createrView;
	TextView remarkView;
	TextView contentNumView;
	Button saveButton;
	LinearLayout questionContainer;
	String surveyId;
	String surveyName;
	String userNum;
	String endTime;
	String createrName;
	String remark;
	String loginUserId;

	/**
	 * Rebuilt from empty on every save press, so answers from an earlier press that stopped at an
	 * unanswered question are never carried over.
	 */
	JSONArray answerArray;
	/**
	 * Written on the UI thread in submitAnswers just before SubmitTask starts, then read by
	 * postAnswers on the background thread.
	 */
	JSONObject submitBody;

	/**
	 * Stays null until the detail request succeeds; onClick checks it so that save does nothing
	 * before the questions are shown.
	 */
	QuestionDetailMessage questionDetail;

	/**
	 * Shared by both tasks: each onPreExecute stores its own dialog here and the matching result
	 * handler dismisses it.
	 */
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_unanswered_detail_activity);
		initBackButton();

		surveyId = getIntent().getStringExtra("surveyId");
		loginUserId = getIntent().getStringExtra("userId");
		surveyName = getIntent().getStringExtra("surveyName");
		userNum = getIntent().getStringExtra("userNum");
		endTime = getIntent().getStringExtra("endTime");
		createrName = getIntent().getStringExtra("createrName");
		remark = getIntent().getStringExtra("beizhu");

		questionContainer = (LinearLayout)findViewById(R.id.layout);
		saveButton = (Button)findViewById(R.id.save);
		titleView = (TextView)findViewById(R.id.content_title);
		createrView = (TextView)findViewById(R.id.createrName);
		remarkView = (TextView)findViewById(R.id.beizhu);
		contentNumView = (TextView)findViewById(R.id.content_num);


		titleView.setText(surveyName);
		createrView.setText("发起人:" + createrName);
		// A null or empty remark is shown as a fixed placeholder, so the label never ends with
		// just the prefix.
		remarkView.setText("备注:" + ((remark != null && !"".equals(remark)) ? remark : "无"));
		contentNumView.setText(userNum + " 人参与");

		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);

		// new String[0] becomes the varargs array itself, so the tasks' casts of params to
		// String[] succeed.
		new LoadDetailTask().execute(new String[0]);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.save:
				// the questions may not have been loaded yet
				if (questionDetail != null) {
					submitAnswers(questionDetail.getList());
				}
				break;
		}
	}



	@SuppressWarnings("unchecked")
	@SuppressLint("ResourceAsColor")
	private void renderQuestions(ArrayList<QuestionDetail> data) {

		// Question number j + 1 is shown before each title, so the first question reads "1、".
		for (int j = 0; j < data.size(); j++) {
			QuestionDetail detail = data.get(j);
			// Each block is tagged with its qaType string so submitAnswers can choose how to read
			// it; a type other than 1, 2 or 3 adds no block at all.
			switch (Integer.parseInt(detail.getQaType())) {
				//单选
				case 1:
					//布局设置
					LinearLayout layout1=new LinearLayout(context);
					layout1.setTag(detail.getQaType());
					layout1.setOrientation(LinearLayout.VERTICAL);

					LinearLayout tlayout1=new LinearLayout(context);
					tlayout1.setOrientation(LinearLayout.HORIZONTAL);
					//题目和序号
					TextView txTiTle1=new TextView(context);
					txTiTle1.setText(String.valueOf(j + 1) + "、");
					txTiTle1.setTextAppearance(context,R.style.question_title);
					txTiTle1.setPadding(0,10,0,10);
					txTiTle1.setTextSize(15);

					TextView txTitle0 = new TextView(context);
					txTitle0.setTextAppearance(context,R.style.question_title);
					txTitle0.setText(detail.getSurveyQaName());

					tlayout1.setBackgroundColor(getResources().getColor(R.color.transparent));
					txTitle0.setPadding(0,10,10,10);
					txTitle0.setTextSize(15);
					LinearLayout.LayoutParams pm=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					pm.setMargins(0, 0, 0, 0);
					txTiTle1.setLayoutParams(pm);
					txTitle0.setLayoutParams(pm);

					tlayout1.addView(txTiTle1, 0);
					tlayout1.addView(txTitle0, 1);
					layout1.addView(tlayout1, 0);


					//选择项的设置
					RadioGroup group = new RadioGroup(context);
					// Options are added in list order, so button index i in the group matches
					// option i in getSurveyOptList, which submitAnswers relies on.
					for (int i = 0; i < detail.getSurveyOptList().size(); i++) {
						LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						SurveyOptList list = detail.getSurveyOptList().get(i);
						//单选按钮
						RadioButton radioButton = new RadioButton(context);
						// Only the first option gets a different background, presumably so the
						// first row can be drawn differently from the rest.
						if (i == 0) {
							radioButton.setBackgroundResource(R.drawable.ic_question_item_bg);
						} else {
							radioButton.setBackgroundResource(R.drawable.ic_question_item_bg2);
						}
						radioButton.setLayoutParams(optionParams);
						radioButton.setTextAppearance(context, R.style.question_title);
						radioButton.setText(list.getQaOptName());
						radioButton.setPadding(20, 20, 20, 20);
						radioButton.setCompoundDrawablePadding(10);
						radioButton.setTextColor(getResources().getColor(R.color.black));

						// An empty BitmapDrawable hides the platform radio circle, and the custom
						// exhibit_radiobutton drawable is drawn on the left instead, sized to its
						// minimum bounds.
						radioButton.setButtonDrawable(new BitmapDrawable());
						Drawable drawable = getResources().getDrawable(R.drawable.exhibit_radiobutton);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						radioButton.setCompoundDrawables(drawable, null, null, null);

						// The option id is kept as a tag, but submitAnswers finds the chosen
						// option by its index rather than by this tag.
						radioButton.setTag(list.getQaOptId());
						group.addView(radioButton, i);
					}
					layout1.addView(group, 1);

					layout1.setPadding(10, 10,10, 10);
					questionContainer.addView(layout1);
					break;
				case 2:
					LinearLayout layout3 = new LinearLayout(context);
					layout3.setOrientation(LinearLayout.HORIZONTAL);

					TextView txTitle = new TextView(context);
					txTitle.setText(String.valueOf(j + 1) + "、");
					txTitle.setTextAppearance(context,R.style.question_title);
					txTitle.setPadding(0, 10, 0, 10);
					txTitle.setTextSize(15);

					//复选布局
					LinearLayout layout = new LinearLayout(context);
					layout.setTag(detail.getQaType());
					layout.setOrientation(LinearLayout.VERTICAL);

					TextView txTitle1 = new TextView(context);
					txTitle1.setText(detail.getSurveyQaName());
					txTitle1.setTextAppearance(context,R.style.question_title);
					layout3.setBackgroundColor(getResources().getColor(R.color.transparent));
					txTitle1.setPadding(0, 10, 0, 10);
					txTitle1.setTextSize(15);
					LinearLayout.LayoutParams pm3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					pm3.setMargins(0, 0, 0, 0);
					txTitle.setLayoutParams(pm3);
					txTitle1.setLayoutParams(pm3);

					layout3.addView(txTitle, 0);
					layout3.addView(txTitle1, 1);
					layout.addView(layout3, 0);

					for (int i = 0; i < detail.getSurveyOptList().size(); i++) {
						LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						SurveyOptList list = detail.getSurveyOptList().get(i);
						CheckBox checkBox = new CheckBox(context);
						if (i == 0) {
							checkBox.setBackgroundResource(R.drawable.ic_question_item_bg);
						} else {
							checkBox.setBackgroundResource(R.drawable.ic_question_item_bg2);
						}
						checkBox.setText(list.getQaOptName());
						checkBox.setTextAppearance(context,R.style.question_title);
						checkBox.setTextColor(getResources().getColor(R.color.black));
						checkBox.setTag(list.getQaOptId());
						checkBox.setLayoutParams(optionParams);

						checkBox.setButtonDrawable(new BitmapDrawable());
						Drawable drawable = getResources().getDrawable(
								R.drawable.exhibit_checkbox);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						checkBox.setCompoundDrawables(drawable, null, null, null);
						checkBox.setPadding(20, 20, 20, 20);
						checkBox.setCompoundDrawablePadding(5);
						// Inserted at i + 1 because index 0 holds the title row; submitAnswers
						// reads check box j at child j + 1.
						layout.addView(checkBox, i + 1);
					}
					//层布局
					layout.setPadding(10, 10,10, 10);
					questionContainer.addView(layout);
					break;

				case 3:

					LinearLayout layout4 = new LinearLayout(context);
					layout4.setOrientation(LinearLayout.HORIZONTAL);

					TextView txTitle3 = new TextView(context);
					txTitle3.setText(String.valueOf(j + 1) + "、");
					txTitle3.setTextAppearance(context,R.style.question_title);
					txTitle3.setPadding(0, 10, 0, 10);
					txTitle3.setTextSize(15);

					LinearLayout layout2 = new LinearLayout(context);
					layout2.setOrientation(LinearLayout.VERTICAL);
					layout2.setTag(detail.getQaType());
					TextView txTitle2 = new TextView(context);
					txTitle2.setTextAppearance(context,R.style.question_title);
					txTitle2.setText(detail.getSurveyQaName());
					layout4.setBackgroundColor(getResources().getColor(R.color.transparent));
					txTitle2.setPadding(0, 10, 0, 10);
					txTitle2.setTextSize(15);

					LinearLayout.LayoutParams pm2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					pm2.setMargins(0, 0, 0, 0);
					txTitle2.setLayoutParams(pm2);
					txTitle3.setLayoutParams(pm2);
					txTitle2.setLayoutParams(pm2);
					layout4.addView(txTitle3, 0);
					layout4.addView(txTitle2, 1);

					//文本框的设置

					LinearLayout inputLayout=new LinearLayout(context);
					inputLayout.setOrientation(LinearLayout.VERTICAL);
					inputLayout.setBackgroundResource(R.drawable.exhibit_input_bg);

					// Declared final so the TextWatcher below can use it; the EditText becomes
					// child 0 of inputLayout.
					final EditText inputText = new EditText(context);
					inputText.setHint("请输入回复内容");
					inputText.setPadding(20, 20, 20, 20);
					inputText.setMinLines(5);
					inputText.setGravity(Gravity.TOP);
					inputText.setTextSize(15);
					inputText.setBackgroundResource(R.color.white);
					// The length filter caps input at 500 characters, so the counter below can
					// never pass 500/500.
					inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

					final TextView textview=new TextView(context);
					textview.setText("0/500");
					textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
					textview.setGravity(Gravity.RIGHT);
					// Rewrites the counter on every edit, for example typing 37 characters shows
					// "37/500".
					inputText.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2,
												  int arg3) {
							String tmp=arg0.toString();

							int count=tmp.length();
							textview.setText(count+"/500");
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
													  int after) {

						}
						@Override
						public void afterTextChanged(Editable s) {

						}
					});
					inputLayout.addView(inputText,0);
					inputLayout.addView(textview, 1);


					// The title row goes first and the input box second; submitAnswers expects the
					// input box at child 1.
					layout2.addView(layout4, 0);
					layout2.addView(inputLayout, 1);
					//层布局
					layout2.setPadding(10,10,10, 10);
					questionContainer.addView(layout2);
					break;
			}

		}
	}
	@SuppressWarnings("unchecked")
	private void submitAnswers(ArrayList<QuestionDetail> data) {
		try {
			answerArray = new JSONArray();
			// Container child i is paired with question i, which holds only while renderQuestions
			// added exactly one block for every question, that is every qaType was 1, 2 or 3.
			for (int i = 0; i < questionContainer.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) questionContainer.getChildAt(i);
				QuestionDetail detail = data.get(i);
				switch (Integer.parseInt((String) layout.getTag())) {
					case 1:
						JSONObject object1 = new JSONObject();
						// Child 0 is the title row, so the RadioGroup is child 1.
						RadioGroup radioGroup = (RadioGroup) layout.getChildAt(1);
						// Stops at the first checked button; its index j selects the option id
						// from the question's option list.
						for (int j = 0, m = radioGroup.getChildCount(); j < m; j++) {
							RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
							if (radioButton.isChecked()) {
								object1.put("qaType", Integer.parseInt((String) layout.getTag()));
								object1.put("surveyQaId", detail.getSurveyQaId());
								object1.put("optVal", detail.getSurveyOptList().get(j).getQaOptId());
								break;
							}
						}
						// Nothing was put into the object when no button is checked, so an empty
						// object means the question is unanswered and the whole submit stops
						// without sending anything.
						if (object1 == null || object1.length() == 0) {
							ToastUtil.showShortToastNoGravity(context, "题目未做完");
							return;
						}
						answerArray.put(object1);
						break;
					case 2:
						JSONObject object2 = new JSONObject();
						String optIds = "";
						// Checked option ids are joined with commas in option order, for example
						// options 11, 12 and 13 with the first and third checked give "11,13".
						for (int j = 0; j < detail.getSurveyOptList().size(); j++) {
							if (((CheckBox) layout.getChildAt(j + 1)).isChecked()) {
								if (!(optIds.equals(""))) {
									optIds += "," + detail.getSurveyOptList().get(j).getQaOptId();
								} else {
									optIds =  detail.getSurveyOptList().get(j).getQaOptId();
								}
							}
						}
						// An empty id string means no box was checked; the submit is abandoned at
						// this question.
						if (object2 == null || optIds.equals("")) {
							ToastUtil.showShortToastNoGravity(context, "题目未做完");
							return;
						}
						object2.put("surveyQaId", detail.getSurveyQaId());
						object2.put("optVal", optIds);
						object2.put("qaType", Integer.parseInt((String) layout.getTag()));
						answerArray.put(object2);
						break;
					case 3:
						JSONObject object2_1 = new JSONObject();
						LinearLayout ll = (LinearLayout) layout.getChildAt(1);
						EditText editText = (EditText) ll.getChildAt(0);
						// Text made only of spaces counts as unanswered because it is trimmed
						// first, and the trimmed text is what is sent.
						if (editText.getText().toString().trim().equals("")) {
							ToastUtil.showShortToastNoGravity(context, "题目未做完");
							return;
						}
						object2_1.put("qaType", Integer.parseInt((String) layout.getTag()));
						object2_1.put("surveyQaId", detail.getSurveyQaId());
						object2_1.put("textVal", editText.getText().toString().trim());
						answerArray.put(object2_1);
						break;
				}
			}

			try {
				submitBody = new JSONObject();
				submitBody.put("userId", loginUserId);
				// The survey id is taken from the first question, so an empty list throws here;
				// the outer catch swallows it and no request is sent.
				submitBody.put("surveyId", data.get(0).getSurveyId());
				submitBody.put("surveyQaList", answerArray);

				System.out.println(submitBody);
				// Only reached after every question passed its check, so the server always
				// receives a full answer list.
				new SubmitTask().execute(new String[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts submitBody under the form field "surveyQa" and closes the activity when the server
	 * accepts it.
	 */
	class SubmitTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return postAnswers((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSubmitResult((String)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared loadingDialog with a tip dialog that stays up until
			// handleSubmitResult runs.
			loadingDialog = DialogManager.getInstance().showTipDialog(
					context, "正在提交问卷，请稍候...");
		}

		protected String postAnswers(String... params) {
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("surveyQa", submitBody.toString()));
			String response = null;
			try {
				// A network error leaves response null; handleResponseCode then decides how a null
				// result is reported.
				response = ApiClient.postRequest(ApiUrls.surveySave, requestParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void handleSubmitResult(String result) {

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// A false result from the session check shows a generic failure toast; a true result
			// is then parsed for the server's own accept flag.
			boolean success = SessionManager.getInstance().handleResponseCode(
					context, result);
			if (success) {
				System.out.println(result);
				ResultMessage message = JsonUtils.fromJson(result,
						ResultMessage.class);
				// A rejected submission shows the server's message and keeps the form open so the
				// user can change answers and save again.
				if (message.result) {
					Intent i = new Intent(QuestionUnAnsweresItemDetailActivity.this.context,
							QuestionAnsweredFragment2.class);
					// The activity is only closed when the server reports success.
					setResult(RESULT_OK, i);
					finish();
				} else {
					ToastUtil.showShortToastNoGravity(context, message.msg);
				}
			} else {
				ToastUtil.showShortToastNoGravity(context, "提交数据失败..");
			}
		}
	}

	/**
	 * Fetches the survey's questions and renders them once the response is parsed.
	 */
	class LoadDetailTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return fetchDetail((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDetailLoaded((String)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(context);
		}

		protected String fetchDetail(String... params) {
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("surveyId", surveyId));
			// The question list is requested for the cached user's id, while the submit sends the
			// userId passed in the Intent.
			requestParams.add(new BasicNameValuePair("userId", UserCache.getUser(context).getUserId()));
			String response = null;
			try {
				response = ApiClient.postRequest(ApiUrls.surveyQaList, requestParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onDetailLoaded(String result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			boolean success = SessionManager.getInstance().handleResponseCode(
					context, result);
			if (success) {
				// HashMap.toString yields "{list=<response>}", and Gson's fromJson parses
				// leniently, accepting the unquoted key and the "=" separator, so the whole
				// response becomes the list field of QuestionDetailMessage.
				Map<String, String> map = new HashMap<String, String>();
				map.put("list", result);
				Gson gson = new Gson();
				questionDetail = gson.fromJson(map.toString(), QuestionDetailMessage.class);
				// Rendering happens only after questionDetail is set, so a save press can only
				// reach submitAnswers once the views and the data they pair with both exist.
				renderQuestions(questionDetail.getList());
			} else {
				ToastUtil.showShortToastNoGravity(context, "获取数据失败..");
			}
		}
	}
}
