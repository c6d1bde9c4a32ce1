/*
 * A search panel that collects filters: a customer picked in another activity, text and money
 * fields, a date range, and lists of sources, stages and follow users picked in other activities.
 * Pressing OK runs `submitSearch`, which packs the filters into a `SearchParams` and posts it on
 * EventBus. The fragment also listens for `StageStatistic` events. Count 47 clears the saved entry
 * for this fragment's "flag" argument and the form. Count 48 parses that saved entry as JSON and
 * refills the form through `applyParams`. Picker results arrive in `onActivityResult` under
 * request codes 10 to 13; each result replaces a list and redraws its tag cloud, where tapping a
 * tag removes the same position from both the label list and the backing list.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.AddBusinessFollowPeoActivity;
import com.zenmeza.cn.activity.business.SelectChanceSourceActivity;
import com.zenmeza.cn.activity.business.SelectChanceStageActivity;
import com.zenmeza.cn.activity.common.ClientUserSelectActivity;
import com.zenmeza.cn.base.BaseFragment;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.ChanceStateBean;
import com.zenmeza.cn.entity.CustomTypeAndRank;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.KeyboardUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.TagCloudView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchChanceFragment extends BaseFragment {


	@Bind(R.id.title) TextView title;
	@Bind(R.id.tag_custom_name) TagCloudView tagCustomName;
	@Bind(R.id.chance_name_et) EditText chanceNameEt;
	@Bind(R.id.forecast_start_money) EditText forecastStartMoney;
	@Bind(R.id.forecast_end_money) EditText forecastEndMoney;
	@Bind(R.id.tag_chance_source) TagCloudView tagChanceSource;
	@Bind(R.id.tv_arrow1) TextView tvArrow1;
	@Bind(R.id.tag_chance_stage) TagCloudView tagChanceStage;
	@Bind(R.id.tv_arrow2) TextView tvArrow2;
	@Bind(R.id.tag_follows) TagCloudView tagFollows;
	@Bind(R.id.tv_arrow3) TextView tvArrow3;
	@Bind(R.id.tv_arrow4) TextView tvArrow4;
	@Bind(R.id.chance_dec_et) EditText chanceDecEt;
	@Bind(R.id.start_time) TextView startTime;
	@Bind(R.id.end_time) TextView endTime;

	/**
	 * The customer filter counts as set only when both the name and the id are non-empty. Both
	 * start empty, so a fresh form shows the placeholder hint.
	 */
	private String customName = "";
	private String customUserId = "";

	/**
	 * These mirror the text fields. They are copied from the views in `submitSearch` and written
	 * back to the views in `applyParams`.
	 */
	private String chanceName =  "";
	private String forecastStartMoneyStr = "";
	private String forecastEndMoneyStr = "";
	private String startTimeStr  = "";
	private String endTimeStr  = "";

	/**
	 * Comma-joined id lists that `submitSearch` rebuilds on every submit from the lists below.
	 */
	private String followUserStr = "";
	private String chanceSourcesStr = "";
	private String chanceStagesStr = "";
	private String chanceDecStr = "";

	/**
	 * Each list is replaced as a whole by a picker result or by `applyParams`. Tag clicks and
	 * `clearFilters` change it in place.
	 */
	private List<CustomTypeAndRank> chanceSources;
	private List<ChanceStateBean> chanceStages;
	/**
	 * Holds the follow-user list. It is created anew in `onCreateView` and may be swapped for the
	 * object returned by the follow picker.
	 */
	private Business business;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration spans `onCreate` to `onDestroy`, matching the unregister call there.
		EventBus.getDefault().register(this);
	}


	/**
	 * EventBus delivers `onEventMainThread` handlers on the UI thread, which this one needs
	 * because both branches write to views.
	 */
	public void onEventMainThread(StageStatistic statistic) {
		if (47 == statistic.getCount()) {
			// The saved entry for this flag is overwritten with an empty string before the fields
			// are reset, so a later count-48 event finds nothing to restore.
			AppPrefs.setChanceSearchType(mContext, getArguments().getInt("flag"), "");
			clearFilters();
		} else if (48 == statistic.getCount()) {
			SearchParams json = JsonUtils.fromJson(AppPrefs.getChanceSearchType(mContext, getArguments().getInt("flag")), SearchParams.class);
			// The form is refilled only when parsing produced an object.
			if (null != json) {
				applyParams(json);
			}
		}
	}

	/**
	 * Clears first so that tags from the previous state do not survive when the restored params
	 * leave a filter empty. The restored lists and Business are then adopted by reference, not
	 * copied.
	 */
	private void applyParams(SearchParams p) {
		clearFilters();
		customName = p.mCustomName;
		customUserId = p.mCustomUserId;
		chanceName = p.mChanceName;
		forecastStartMoneyStr = p.mForecastStartMoney;
		forecastEndMoneyStr = p.mForecastEndMoney;
		chanceSources = p.mChanceSources;
		chanceStages = p.mChanceStages;
		business = p.mBusiness;
		chanceDecStr = p.mChanceDecStr;
		startTimeStr = p.mStartTime;
		endTimeStr = p.mEndTime;
		// The unset fields of `SearchParams` are null. `TextUtils.isEmpty` treats null like "", so
		// each guard skips both cases and leaves the just-cleared view alone.
		if (!TextUtils.isEmpty(customName) && !TextUtils.isEmpty(customUserId)) {
			showCustomNameTag();
		}
		if (!TextUtils.isEmpty(chanceName)) {
			chanceNameEt.setText(chanceName);
		}
		if (!TextUtils.isEmpty(forecastStartMoneyStr)) {
			forecastStartMoney.setText(forecastStartMoneyStr);
		}
		if (!TextUtils.isEmpty(forecastEndMoneyStr)) {
			forecastEndMoney.setText(forecastEndMoneyStr);
		}
		if(chanceSources!=null && chanceSources.size() > 0){
			showSourceTags();
		}
		if (null != chanceStages && chanceStages.size() > 0) {
			showStageTags();
		}
		// Follow tags are drawn only when a Business came back holding a non-empty follow list.
		if(business != null && business.getFollowUser()!=null && business.getFollowUser().size() > 0){
			showFollowTags();
		}
		if(!TextUtils.isEmpty(chanceDecStr)){
			chanceDecEt.setText(chanceDecStr);
		}
		if (!TextUtils.isEmpty(startTimeStr)) {
			startTime.setText(startTimeStr);
		}
		if (!TextUtils.isEmpty(endTimeStr)) {
			endTime.setText(endTimeStr);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Blanking the saved entry when the fragment dies means the next instance with the same
		// flag starts without restored filters.
		AppPrefs.setChanceSearchType(mContext, getArguments().getInt("flag"), "");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references bound in `onCreateView`, pairing with the `ButterKnife.bind`
		// call there.
		ButterKnife.unbind(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chance_search, null);
		// Every view creation starts with an empty Business. Follow picks therefore reset when the
		// view is rebuilt, while the string fields keep their values.
		business = new Business();
		Bundle bundle = getArguments();
		
		// Here the flag is read only for logging. The other methods read it straight from
		// `getArguments()`.
		if(bundle!=null){
            int flag = bundle.getInt("flag");
			Logger.logError(TAG, flag+"");
		}
		// Binding must follow inflation, because the finder searches the inflated view tree for
		// each id.
		ButterKnife.bind(this, view);
		return view;
	}

	/**
	 * Resets every filter to blank. Each tag cloud is emptied, and the hint next to it goes back
	 * to the placeholder text once the cloud has been cleared. The lists are cleared in place
	 * rather than replaced, so any `SearchParams` posted earlier still holding the same list
	 * objects sees them empty too.
	 */
	public void clearFilters ( ) {
		if (customName != null) {
			customName = "";
			customUserId = "";
			tagCustomName.setTags(null);
			tvArrow1.setHint("全部");
		}


		// Text fields are blanked unconditionally. Their string mirrors are reset only when they
		// hold something.
		chanceNameEt.setText("");
		if(!TextUtils.isEmpty(chanceName)){
			chanceName = "";
		}

		forecastStartMoney.setText("");
		if(!TextUtils.isEmpty(forecastStartMoneyStr)){
			forecastStartMoneyStr = "";
		}

		forecastEndMoney.setText("");
		if(!TextUtils.isEmpty(forecastEndMoneyStr)){
			forecastEndMoneyStr = "";
		}

		if (chanceSources != null) {
			chanceSources.clear();
			tagChanceSource.setTags(null);
			tvArrow2.setHint("全部");
		}

		if (chanceStages != null) {
			chanceStages.clear();
			tagChanceStage.setTags(null);
			tvArrow3.setHint("全部");
		}

		if (business != null && business.getFollowUser()!=null) {
			business.getFollowUser().clear();;
			tagFollows.setTags(null);
			tvArrow4.setHint("全部");
		}
		chanceDecEt.setText("");
		if(!TextUtils.isEmpty(chanceDecStr)){
			chanceDecStr = "";
		}

		// The date views are blanked only when a date is stored, so their text and string stay in
		// step.
		if (!TextUtils.isEmpty(startTimeStr)) {
			startTime.setText("");
			startTimeStr = "";
		}
		if (!TextUtils.isEmpty(endTimeStr)) {
			endTime.setText("");
			endTimeStr = "";
		}
	}

	/**
	 * Reads the current text of every field trimmed, then turns each picked list into a
	 * comma-joined id string. For example, sources with keys 3 and 7 give the builder "3,7,",
	 * which is then passed through `StringUtil.removeLastChar`. An empty or null list gives "".
	 */
	public void submitSearch ( ) {
		chanceName = chanceNameEt.getText().toString().trim();
		forecastStartMoneyStr = forecastStartMoney.getText().toString().trim();
		forecastEndMoneyStr = forecastEndMoney.getText().toString().trim();
		chanceDecStr = chanceDecEt.getText().toString().trim();
		startTimeStr = startTime.getText().toString().trim();
		endTimeStr = endTime.getText().toString().trim();
		StringBuilder sourceBuilder = new StringBuilder();
		if(chanceSources != null && chanceSources.size() > 0){
	
			for(int i=0;i<chanceSources.size();i++){
				sourceBuilder.append(chanceSources.get(i).getKey()).append(",");
			}
			
		}
		chanceSourcesStr = StringUtil.removeLastChar(sourceBuilder.toString().trim());
		
		StringBuilder stageBuilder = new StringBuilder();
		if(chanceStages != null && chanceStages.size() > 0){
			
			for(int i=0;i<chanceStages.size();i++){
				// Stages are joined by their `chanceStageId` field, while sources use `getKey()`
				// and follow users use `getUserId()`.
				stageBuilder.append(chanceStages.get(i).chanceStageId).append(",");
			}
			
		}
		
		chanceStagesStr = StringUtil.removeLastChar(stageBuilder.toString().trim());

		StringBuilder followBuilder = new StringBuilder();
		if(business.getFollowUser() != null  && business.getFollowUser().size() > 0){
			for(int i=0;i<business.getFollowUser().size();i++){
				followBuilder.append(business.getFollowUser().get(i).getUserId()).append(",");
			}
		}
		followUserStr = StringUtil.removeLastChar(followBuilder.toString().trim());


		// The params carry this fragment's flag argument, the same value `onEventMainThread` uses
		// to pick the saved entry.
		SearchParams params = new SearchParams(getArguments().getInt("flag"));
		params.mCustomUserId = customUserId;
		params.mCustomName = customName;
		params.mChanceName = chanceName;
		params.mForecastStartMoney = forecastStartMoneyStr;
		params.mForecastEndMoney = forecastEndMoneyStr;
		params.mStartTime = startTimeStr;
		params.mEndTime  = endTimeStr;

		params.mChanceFollowUserStr = followUserStr;
		params.mChanceSourcesStr = chanceSourcesStr;
		params.mChanceStagesStr = chanceStagesStr;
		params.mChanceDecStr = chanceDecStr;

		// Both the raw lists and their joined strings are sent. `applyParams` reads back only the
		// raw lists, the Business and the plain strings, not the joined forms.
		params.mChanceSources = chanceSources;
		params.mChanceStages = chanceStages;
		params.mBusiness = business;

		EventBus.getDefault().post(params);
	}


	@Override
	@OnClick({R.id.back,R.id.bt_clear,R.id.bt_ok, R.id.chance_name_layout,R.id.custom_name_layout,R.id.chance_source_layout,
		R.id.chance_stage_layout,R.id.follow_layout, R.id.chance_dec_layout, R.id.start_time, R.id.end_time})
	public void onClick(View v) {
		// Dispatches on the id of the clicked view. Every id here is wired by the binder.
		switch (v.getId()) {
		
		
		case R.id.back:
			//返回
			EventBus.getDefault().post(new StageStatistic(46, "商机客户联系人等多功能搜索 侧滑 返回 事件"));
			break;
		case R.id.start_time:
			// The window token of any attached view identifies the window, so the name field's
			// token serves to close the keyboard before the picker opens.
			hideKeyboard(chanceNameEt.getWindowToken());
			// Opens the picker on the current start string. A picked date is accepted when no end
			// date is set or `DateUtils.isValidDateRange(end, picked)` holds. Otherwise a toast is
			// shown and the old start stays.
			DateTimePickerPopup.create(mContext)
					.withDate(startTimeStr, "yyyy-MM-dd")
					.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
						@Override
						public void onDateTimeSelected(String year, String month, String date, String time) {
							// update the date text view
							if (!TextUtils.isEmpty(endTimeStr) && !DateUtils.isValidDateRange(endTimeStr, date)) {
								ToastUtil.showToast("开始时间不能大于结束时间");
							} else {
								startTimeStr = date;
								startTime.setText(date);

							}
						}
					});
			break;
		case R.id.end_time:
			hideKeyboard(chanceNameEt.getWindowToken());
			DateTimePickerPopup.create(mContext)
					.withDate(endTimeStr, "yyyy-MM-dd")
					.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
						@Override
						public void onDateTimeSelected(String year, String month, String date, String time) {
							// update the date text view
							if (!TextUtils.isEmpty(startTimeStr) && !DateUtils.isValidDateRange(date, startTimeStr)) {
								ToastUtil.showToast("开始时间不能大于结束时间");
							} else {
								endTimeStr = date;
								endTime.setText(date);

							}
						}
					});
			break;
		case R.id.bt_ok:
			submitSearch();
			break;
		case R.id.bt_clear:
			clearFilters();
			break;
		case R.id.custom_name_layout:
			// Request code 13 comes back in `onActivityResult` with the "custName" and "custId"
			// extras.
			startActivityForResult(new Intent(mContext, ClientUserSelectActivity.class), 13);
			break;
		case R.id.chance_name_layout:
			// Tapping anywhere in the name row raises the keyboard on its EditText.
			KeyboardUtils.showKeyboard(chanceNameEt);
			break;
		case R.id.chance_source_layout:
			Intent chansourceIntent = new Intent(mContext, SelectChanceSourceActivity.class);
			if(chanceSources != null) {
				// The current list is sent as "bean", cast to Serializable because `putExtra` does
				// not accept the List interface. When nothing has been picked yet, the extra is
				// omitted.
				chansourceIntent.putExtra("bean", (Serializable) chanceSources);
			}
			startActivityForResult(chansourceIntent, 10);
			break;

		case R.id.chance_stage_layout:
			Intent chanstageIntent = new Intent(mContext, SelectChanceStageActivity.class);
			if(chanceStages != null){
				chanstageIntent.putExtra("bean", (Serializable) chanceStages);
			}
			startActivityForResult(chanstageIntent, 11);
			break;
		case R.id.follow_layout:
			Intent followIntent = new Intent(mContext, AddBusinessFollowPeoActivity.class);
			// The whole Business travels as "bean", along with the "select_type" and "maxValue"
			// extras shown. The picker's result under request code 12 replaces `business`.
			followIntent.putExtra("bean", business);
			followIntent.putExtra("select_type", "0");
			followIntent.putExtra("maxValue", 5);
			startActivityForResult(followIntent,12);
			break;
		case R.id.chance_dec_layout: KeyboardUtils.showKeyboard(chanceDecEt); break;
		default:
			break;
		}
	}

	/**
	 * A view that is not attached to a window yields a null token, and then nothing is hidden.
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager inputManager = (InputMethodManager)
					mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers leave every filter as it was.
		if(resultCode==Activity.RESULT_OK){

			switch (requestCode) {
			case 10:  //选择商机来源

				// Sources come back under "CustomTypes", while stages and Business come back under
				// "bean". Each result replaces the previous value entirely before its tags are
				// redrawn.
				chanceSources = (ArrayList<CustomTypeAndRank>) data.getSerializableExtra("CustomTypes");
				showSourceTags();
				break;
			case 11:
				chanceStages = (List) data.getSerializableExtra("bean");
				showStageTags();
				break;
			case 12:  //选择关注人
				business = (Business) data.getSerializableExtra("bean");
				showFollowTags();
				break;
			case 13:  //客户名称
				customName = data.getStringExtra("custName");
				customUserId = data.getStringExtra("custId");
				showCustomNameTag();
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Rebuilds the follow tags from the user names. The label list and the follow list grow in the
	 * same order, so a tapped position indexes both. Removing from both keeps them aligned, and
	 * once the follow list is empty the placeholder hint returns.
	 */
	private void showFollowTags() {
		final List<String> tags = new ArrayList<>();
		Logger.logError(TAG,business.getFollowUser().size() + "");
		if (null != business.getFollowUser()) {
			for (int i = 0; i <business.getFollowUser().size(); i++) {
				tags.add(business.getFollowUser().get(i).getUserName());
			}
			tagFollows.setTags(tags);
			tvArrow4.setHint("");
			tagFollows.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
				@Override
				public void onTagClick(int position) {
					tags.remove(position);
					business.getFollowUser().remove(position);
					tagFollows.setTags(tags);
					if (null != business.getFollowUser() && business.getFollowUser().size() == 0) {
						tvArrow4.setHint("全部");
					}
				}
			});

			if (null != business.getFollowUser() && business.getFollowUser().size() == 0) {
				tvArrow4.setHint("全部");
			}
		}
	}

	/**
	 * Same scheme as the follow tags, using stage names. The hint is blanked before the tags are
	 * set, and is restored if the list is empty or becomes empty through taps.
	 */
	private void showStageTags() {
		final List<String> tags = new ArrayList<>();
		if (chanceStages != null) {
			for (int i = 0; i < chanceStages.size(); i++) {
				tags.add(chanceStages.get(i).chanceStageName);
			}
			tvArrow3.setHint("");
			tagChanceStage.setTags(tags);
			tagChanceStage.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
				@Override
				public void onTagClick(int position) {
					tags.remove(position);
					chanceStages.remove(position);
					tagChanceStage.setTags(tags);
					if (chanceStages != null && chanceStages.size() == 0) {
						tvArrow3.setHint("全部");
					}
				}
			});
			if (chanceStages != null && chanceStages.size() == 0) {
				tvArrow3.setHint("全部");
			}
		}
	}

	/**
	 * Same scheme as the stage tags, using each source's `getText()` as its label.
	 */
	private void showSourceTags() {
		final List<String> tags = new ArrayList<>();
		if (chanceSources != null) {
			for (int i = 0; i < chanceSources.size(); i++) {
				tags.add(chanceSources.get(i).getText());
			}
			tagChanceSource.setTags(tags);
			tvArrow2.setHint("");
			tagChanceSource.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
				@Override
				public void onTagClick(int position) {
					tags.remove(position);
					chanceSources.remove(position);
					tagChanceSource.setTags(tags);
					if (chanceSources != null && chanceSources.size() == 0) {
						tvArrow2.setHint("全部");
					}
				}
			});
			if (chanceSources != null && chanceSources.size() == 0) {
				tvArrow2.setHint("全部");
			}
		}
	}

	/**
	 * Draws a single tag only when both name and id are set. Tapping it clears both, so the
	 * customer filter drops out of the next submit.
	 */
	private void showCustomNameTag() {
		final List<String> tags = new ArrayList<>();
		if (!StringUtil.isEmpty((Object) customName) && !StringUtil.isEmpty((Object) customUserId)) {
			tags.add(customName);
			tagCustomName.setTags(tags);
			tvArrow1.setHint("");
			tagCustomName.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
				@Override
				public void onTagClick(int position) {
					tags.remove(position);
					customName = "";
					customUserId = "";
					tagCustomName.setTags(tags);
					if (TextUtils.isEmpty(customName)) {
						tvArrow1.setHint("全部");
					}
				}
			});

		}
	}




	/**
	 * Serves as the EventBus payload and as the JSON shape parsed on event count 48. Fields
	 * without an initializer start as null, and `applyParams` guards them with `TextUtils.isEmpty`
	 * or null checks before use.
	 */
	public static class SearchParams implements Serializable {
		public String mCustomUserId = "";
		public String mCustomName = "";
		public String mChanceName;
		public String mForecastStartMoney;
		public String mForecastEndMoney;
		public String mStartTime, mEndTime;
		public List<CustomTypeAndRank> mChanceSources;
		public List<ChanceStateBean> mChanceStages;
		public Business mBusiness;
		public String mChanceFollowUserStr = "";
		public String mChanceSourcesStr = "";
		public String mChanceStagesStr = "";
		public String mChanceDecStr = "";
		public int flag;

		/**
		 * `flag` is the only value the constructor fills; every other field is assigned by the
		 * caller afterwards.
		 */
		public SearchParams(int flag) {
			this.flag = flag;
		}

	}
}
