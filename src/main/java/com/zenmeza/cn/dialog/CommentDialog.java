/*
 * Shows a bottom-anchored, full-width dialog where the user rates a work report held in a Dynamic
 * with stars and a comment, then submits both through an AsyncTask. The share button opens a
 * contact and department picker. Results that arrive as a DialogEvent on EventBus reach
 * handleActivityResult, which inserts the picked names as "@name " mentions and records them in
 * atList, so the delete key can remove a whole mention at once. After a successful submit, the
 * Dynamic is changed in place and posted on EventBus together with a StateEvent.
 */
package com.zenmeza.cn.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StateEvent;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends Dialog implements DialogInterface.OnDismissListener {

	@Bind(R.id.ratingBar)
	RatingBar mRatingBar;
	@Bind(R.id.dynamic_reply_input)
	EmojiEditText mDynamicReplyInput;
	@Bind(R.id.dynamic_apply_input_num)
	TextView mDynamicApplyInputNum;
	@Bind(R.id.dynamic_reply_save_btn)
	TextView mDynamicReplySaveBtn;
	@Bind(R.id.tv_ratingBar)
	TextView mTvRatingBar;

	/**
	 * Logged-in user, loaded in initViews; postReply reads its id.
	 */
	User user;
	Dynamic dynamic;
	/**
	 * Every mention inserted from the picker, with its leading '@' and without the trailing space;
	 * the delete-key listener matches against it.
	 */
	ArrayList<String> atList;
	private Context context;
	InputMethodManager inputMethodManager;

	/**
	 * The context supplies system services and toasts, and the share action casts it to Activity,
	 * so it must be an Activity for that button to work.
	 */
	public CommentDialog(Context context, Dynamic dynamic, int theme) {
		super(context, theme);
		this.context = context;
		this.dynamic = dynamic;
	}

	public Dynamic getDynamic() {
		return dynamic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment);
		ButterKnife.bind(this);

		EventBus.getDefault().register(this);

		// initViews() must run before setListeners(): it creates inputMethodManager and atList,
		// which the listeners use, and it sets the starting rating of 3 before the change listener
		// is attached.
		setupWindow();
		initViews();
		setListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate already registers on first show, so this guard keeps EventBus from rejecting a
		// second registration; it re-registers after onStop has unregistered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While the dialog is stopped, no DialogEvent is delivered to it.
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// The bar accepts touches; the starting value is 3 stars.
		mRatingBar.setIsIndicator(false);
		mRatingBar.setMax(100);
		mRatingBar.setStepSize(1);
		mRatingBar.setRating(3);
		atList = new ArrayList<String>();

		user = UserLoginDao.getInstance(context).getUser();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.logError("onWindowFocusChanged", "onWindowFocusChanged " + hasFocus);
		if (hasFocus) {
			// Posting the request lets the keyboard open after the window has focus rather than
			// during the focus callback.
			mDynamicReplyInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					inputMethodManager.showSoftInput(mDynamicReplyInput, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 0);
		}
	}

	private void setListeners() {
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is clamped to at least 1: dragging to 0 sets 1.0, and the callback
				// that follows with 1 sets the label.
				if (rating == 0) {
					mRatingBar.setRating(1.0f);
				} else {
					mRatingBar.setRating(rating);
				}
				// Labels exist only for whole values 1 to 5; any other value leaves the previous
				// text in place.
				if (rating == 1) {
					mTvRatingBar.setText("严重批评");
				} else if (rating == 2) {
					mTvRatingBar.setText("不合格  ");
				} else if (rating == 3) {
					mTvRatingBar.setText("符合要求");
				} else if (rating == 4) {
					mTvRatingBar.setText("超过预期");
				} else if (rating == 5) {
					mTvRatingBar.setText("非常满意");
				}
			}
		});

		mDynamicReplyInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 判断是否是“删除键”
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					Editable text = mDynamicReplyInput.getText();
					String input = text.toString();
					int index = mDynamicReplyInput.getSelectionStart();
					if (!TextUtils.isEmpty(input)) {
						if (index > 0) {
							if (input.contains("@")) {
								for (int i = 0; i < atList.size(); i++) {
									String at = atList.get(i);
									String next = input.substring(0, index);
									int n = next.lastIndexOf("@");
									if (n > -1) {
										String last = next.substring(n, next.length());
										if (at.equals(last)) {
											text.delete(n, next.length());
											return true;
										}
									}
								}
							}
						}
					}
				}
				return false;
			}
		});
		mDynamicReplyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Save is enabled whenever any text is present. The counter shows length over 500,
				// for example 12 characters gives "12/500"; this listener does not cap the length.
				String text = s.toString();
				if (TextUtils.isEmpty(text)) {
					mDynamicApplyInputNum.setText("0/500");
					mDynamicReplySaveBtn.setEnabled(false);
				} else {
					int length = text.length();
					mDynamicReplySaveBtn.setEnabled(true);
					mDynamicApplyInputNum.setText(length + "/500");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		hideKeyboard(mDynamicReplyInput);
	}

	public void setupWindow() {
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams params;
		// The window sits at the bottom of the screen, closes on an outside touch and is stretched
		// to the display's full width.
		dialogWindow.setGravity(Gravity.BOTTOM);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		dialogWindow.setWindowManager(wm, null, null);
		setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);

		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		params = getWindow().getAttributes(); // 获取对话框当前的参数值

		params.width = d.getWidth(); // 宽度全屏show

		getWindow().setAttributes(params);
	}

	private void hideKeyboard(final EditText editText) {
		// The hide is posted so it runs after the current event, using the given field's window
		// token.
		mDynamicReplyInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}, 0);
	}

	@OnClick({ R.id.dynamic_reply_save_btn, R.id.dynamic_reply_share_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynamic_reply_save_btn:
			// Validation happens only after the network check passes; that check shows its own
			// toast when offline. The rating is cut to an int before it is sent, so 3.0 is sent as
			// "3".
			hideKeyboard(mDynamicReplyInput);
			if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
				if (checkInput()) {
					String content = mDynamicReplyInput.getText().toString().trim();
					String leave = (int) mRatingBar.getRating() + "";
					new ReplyTask().execute(new String[] { leave, content });
				}
			}
			break;

		case R.id.dynamic_reply_share_btn:
			// Request code 33 is the case that handleActivityResult handles when the picker's
			// result comes back.
			Intent intent = new Intent(context, SelectContactAndDepartActivity.class);
			intent.putExtra("departtype", "gone");
			((Activity) context).startActivityForResult(intent, 33);
			break;
		}
	}

	/**
	 * Returns true only when the trimmed text is non-empty and the rating is above 0. Otherwise it
	 * toasts the first failing condition.
	 */
	private boolean checkInput() {
		boolean flag = false;
		String input = mDynamicReplyInput.getText().toString().trim();
		if (TextUtils.isEmpty(input)) {
			ToastUtil.showShortToastNoGravity(context, "内容文本不能为空");
		} else if (mRatingBar.getRating() <= 0) {
			ToastUtil.showShortToastNoGravity(context, "批阅星级不能为0");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * doInBackground performs the network call off the main thread, and onPostExecute handles the
	 * reply on the main thread, where views may be read.
	 */
	public class ReplyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return postReply(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String postReply(String... params) {
			String workId = dynamic.getMarkerInfoEnty().workId + "";
			// The arguments are passed in the order rating, then content, matching the array built
			// in onClick.
			return ApiRequests.submitWorkReportMark(user.getUserId(), params[0], params[1], workId);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);

			// If the session check rejects the response, nothing else happens and the dialog stays
			// open. A JSON parse failure also leaves it open.
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject res = new JSONObject(result);
					String msg = res.getString("msg");
					Boolean resultFlag = res.getBoolean("result");

					if (resultFlag) {
						ToastUtil.showToast(context, msg);

						// Status 3, the comment and the integer rating are written into the shared
						// Dynamic before it is posted, so subscribers see the updated values.
						dynamic.getMarkerInfoEnty().status = 3;
						dynamic.getMarkerInfoEnty().markContent = mDynamicReplyInput.getText().toString().trim();
						dynamic.getMarkerInfoEnty().mark = (int) mRatingBar.getRating();

						EventBus.getDefault().post(dynamic);
						EventBus.getDefault().post(new StateEvent(dynamic.getDynId() + "", "工作报告批阅刷新", 3, "已批阅"));
					}
					ToastUtil.showToast(context, msg);
					// The dialog closes after any parsed reply, whether result is true or false.
					dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 点击人员，和部门，返回的activityresult处理
	public void onEventMainThread(DialogEvent event) {
		Logger.logError("ReplyDialog", "onActivityResult");
		handleActivityResult(event.requestCode, event.resultCode, event.data);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 33:
				// Either list may be missing, and each is checked for null. Each name is inserted
				// at the current cursor as "@name " and also recorded in atList; picking the same
				// name twice records it twice.
				Bundle bundle = data.getBundleExtra("bundleObj");
				ArrayList<User> users = (ArrayList<User>) bundle.getSerializable("userList");
				ArrayList<Depart> departs = (ArrayList<Depart>) bundle.getSerializable("departList");

				if (users != null) {
					for (int i = 0; i < users.size(); i++) {
						User u = users.get(i);
						atList.add("@" + u.getUserName());
						int index = mDynamicReplyInput.getSelectionStart();
						Editable editable = mDynamicReplyInput.getText();
						editable.insert(index, "@" + u.getUserName() + " ");
					}
				}
				if (departs != null) {
					for (int i = 0; i < departs.size(); i++) {
						Depart d = departs.get(i);
						atList.add("@" + d.getName());
						int index = mDynamicReplyInput.getSelectionStart();
						Editable editable = mDynamicReplyInput.getText();
						editable.insert(index, "@" + d.getName() + " ");
					}
				}
				break;
			}
		}
	}

}
