/*
 * Hosts three question fragments in a ViewPager and keeps a group of three radio tabs in step with
 * it. Checking a tab moves the pager, but only when the network check passes, and selecting a page
 * clicks the matching tab. All three fragments get the same arguments carrying userId. Three
 * question lists and three positions live here and are exposed through public getters and setters;
 * the lists start empty and the positions at -1. Leaving by back clears the lists and returns to
 * MainActivity with skip set to work.
 */
package com.zenmeza.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.Question;
import com.zenmeza.cn.fragment.QuestionAnsweredFragment;
import com.zenmeza.cn.fragment.QuestionSurveyedFragment;
import com.zenmeza.cn.fragment.QuestionAnsweredFragment2;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireMainActivity extends BaseBindActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Page order is fixed here: index 0, 1 and 2 match btn1, btn2 and btn3 in onCheckedChanged and
	 * onPageSelected.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>(); // 放fragment的集合
	@Bind(R.id.btn1)
	RadioButton btn1;
	@Bind(R.id.btn2)
	RadioButton btn2;
	@Bind(R.id.btn3)
	RadioButton btn3;
	@Bind(R.id.radioGroup)
	RadioGroup radioGroup;
	@Bind(R.id.pager)
	ViewPager mViewPager;

	private List<Question> questionsFirst = new ArrayList<>();
	/**
	 * Each position starts at -1 and changes only through its public setter.
	 */
	private int firstPosition = -1;
	private List<Question> questionsSecond = new ArrayList<>();
	private int secondPosition = -1;
	private List<Question> questionsThird = new ArrayList<>();
	private int thirdPosition = -1;

	@Override
	public int getLayoutId() {
		return R.layout.activity_questionnaire_main;
	}

	@Override
	public void initViews() {
		NotificationHelper.getInstance().cancelNotification(this, 8);
		radioGroup.setOnCheckedChangeListener(this);

		QuestionAnsweredFragment2 fragment2 = new QuestionAnsweredFragment2();
		QuestionAnsweredFragment fragment = new QuestionAnsweredFragment();
		QuestionSurveyedFragment surveyedFragment = new QuestionSurveyedFragment();

		// One Bundle instance becomes the arguments of all three fragments, so each receives the
		// same userId.
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		fragment2.setArguments(bundle);
		fragment.setArguments(bundle);
		surveyedFragment.setArguments(bundle);

		fragments.add(fragment2);
		fragments.add(fragment);
		fragments.add(surveyedFragment);

		mViewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		mViewPager.setOnPageChangeListener(new PageChangeListener());

		// ViewPager treats a limit below 1 as 1, so the page next to the current one is still
		// created and kept.
		mViewPager.setOffscreenPageLimit(0);

		// 默认填充第一个fragment
		mViewPager.setCurrentItem(0);

	}

	@Override
	public void onBackPressed() {
		// The hardware back key is caught first in onKeyDown, which runs the same clean-up and
		// navigation.
		super.onBackPressed();
		questionsFirst.clear();
		questionsSecond.clear();
		questionsThird.clear();

		Bundle bundle = new Bundle();
		bundle.putString("skip", "work");

		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity forward and closes the activities above it,
		// and finish() closes this one too.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 acts only on the first press, so holding the key does not start
		// MainActivity several times; returning true keeps the default back handling from running
		// as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			questionsFirst.clear();
			questionsSecond.clear();
			questionsThird.clear();

			Bundle bundle = new Bundle();
			bundle.putString("skip", "work");

			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick(R.id.title_help)
	public void onClick() {
		PublishWebViewActivity.start(
				context,
				"调查问卷",
				getResources()
						.getString(R.string.help_diaochawenjuan));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The pager moves only when the network check passes.
		if (checkedId == R.id.btn1) {
			if(NetworkUtil.getInstance().checkNetworkOrToast(context)){
				// 当前为页卡1
				mViewPager.setCurrentItem(0); // 切换到页卡1
			}
		} else if (checkedId == R.id.btn2) {
			if(NetworkUtil.getInstance().checkNetworkOrToast(context)){
				// 当前为页卡2
				mViewPager.setCurrentItem(1); // 切换到页卡2
			}
		} else if (checkedId == R.id.btn3) {
			if(NetworkUtil.getInstance().checkNetworkOrToast(context)){
				// 当前为页卡3
				mViewPager.setCurrentItem(2); // 切换到页卡3
			}
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps the tabs in step with swipes: performClick checks the matching radio button, which
		 * can call onCheckedChanged and so setCurrentItem with the page already shown. Example:
		 * swipe to page 1, btn2 is checked, and onCheckedChanged asks for page 1 again.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				btn1.performClick();
			} else if (position == 1) {
				btn2.performClick();
			} else if (position == 2) {
				btn3.performClick();
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so callers work on the same list that onBackPressed and
	 * onKeyDown clear.
	 */
	public List<Question> getQuestionsFirst() {
		return questionsFirst;
	}

	public List<Question> getQuestionsSecond() {
		return questionsSecond;
	}

	public List<Question> getQuestionsThird() {
		return questionsThird;
	}

	public int getFirstPosition() {
		return firstPosition;
	}

	public void setFirstPosition(int firstPosition) {
		this.firstPosition = firstPosition;
	}

	public int getSecondPosition() {
		return secondPosition;
	}

	public void setSecondPosition(int secondPosition) {
		this.secondPosition = secondPosition;
	}

	public int getThirdPosition() {
		return thirdPosition;
	}

	public void setThirdPosition(int thirdPosition) {
		this.thirdPosition = thirdPosition;
	}

}
