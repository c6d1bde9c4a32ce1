/*
 * Exercises questionnaires as the second seeded user. page() and pageFragment() find a tab's list
 * by its fragment's class name inside QuestionnaireMainActivity and wait until it has rows. The
 * main test answers an open questionnaire, checks the refusal when a question is left blank, then
 * reopens the main screen to find the questionnaire on the answered tab with its text answer and
 * participants. The second test cuts the network through the connectivity shadow, pulls the
 * answered list, and restores the network in a finally block so later steps run online.
 */
package com.zenmeza.cn.office;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.ParticipationPeopleActivity;
import com.zenmeza.cn.activity.QuestionAnsweresItemDetailActivity;
import com.zenmeza.cn.activity.QuestionUnAnsweresItemDetailActivity;
import com.zenmeza.cn.activity.QuestionnaireMainActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Questionnaires (调查问卷): the list, answering one, an answered one and its participants. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireJobsTest {

	@Before
	public void setUp() throws Exception {
		OfficeTestSupport.login("13800000002");
	}

	/** The list of the page (0 to answer, 1 answered, 2 closed) once it shows at least one row. */
	static ListView page(final FragmentActivity main, final int index) throws Exception {
		// A one-element array carries the list out of the lambda, which can only capture
		// effectively final locals.
		final ListView[] list = new ListView[1];
		OfficeTestSupport.waitFor("questionnaire page " + index, () -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				View v = f.getView();
				// The fragment must already have a view before its list can be read. It is looked
				// up again on every poll, because the tab's fragment may attach only after the tab
				// is shown.
				if (v != null && f == pageFragment(main, index)) {
					list[0] = ((PullToRefreshListView) v.findViewById(R.id.question_answered_lv)).getRefreshableView();
					return OfficeTestSupport.rows(list[0]) > 0;
				}
			}
			return false;
		});
		return list[0];
	}

	/**
	 * names is indexed the same way as page(). When no fragment of that class is attached yet, the
	 * method returns null, which page() treats as not ready.
	 */
	static Fragment pageFragment(FragmentActivity main, int index) {
		String[] names = { "QuestionAnsweredFragment2", "QuestionAnsweredFragment", "QuestionSurveyedFragment" };
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getClass().getSimpleName().equals(names[index])) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void answerAQuestionnaireThenSeeItAnsweredWithItsParticipants() throws Exception {
		QuestionnaireMainActivity main = OfficeTestSupport.start(QuestionnaireMainActivity.class);
		ListView open = page(main, 0);
		assertTrue(OfficeTestSupport.texts(open).contains("办公环境满意度调查"));

		// The first row is clicked by position 0, so the questionnaire is expected to be listed
		// first.
		open.performItemClick(open.getChildAt(0), 0, 0);
		final QuestionUnAnsweresItemDetailActivity answer = OfficeTestSupport.next(main, QuestionUnAnsweresItemDetailActivity.class);
		final LinearLayout questions = (LinearLayout) answer.findViewById(R.id.layout);
		// Three question views are expected: a single choice, a multiple choice and a text
		// question, filled in below.
		OfficeTestSupport.waitFor("the questions", () -> questions.getChildCount() == 3);

		// a question left open is refused on the screen
		answer.findViewById(R.id.save).performClick();
		// The toast text is also passed as the assertion message, so a failure shows what was
		// actually shown.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), "题目未做完".equals(ShadowToast.getTextOfLatestToast()));

		((RadioButton) ((RadioGroup) ((LinearLayout) questions.getChildAt(0)).getChildAt(1)).getChildAt(0)).setChecked(true);
		((CheckBox) ((LinearLayout) questions.getChildAt(1)).getChildAt(2)).setChecked(true);
		((EditText) ((LinearLayout) ((LinearLayout) questions.getChildAt(2)).getChildAt(1)).getChildAt(0)).setText("希望增加绿植");
		// The answers were set by reaching into each question's layout: the radio group is child 1
		// of the first question, the checkbox is child 2 of the second, and the text box sits
		// inside child 1 of the third. These indices follow the screen's layout and break if it
		// changes.
		answer.findViewById(R.id.save).performClick();
		// The screen finishing is taken as the sign that the answers were sent and accepted.
		OfficeTestSupport.waitFor("the answers to be sent", answer::isFinishing);

		// the answered page now lists it, and its result counts this answer
		QuestionnaireMainActivity again = OfficeTestSupport.start(QuestionnaireMainActivity.class);
		((RadioButton) again.findViewById(R.id.btn2)).performClick();
		// btn2 switches to the answered tab, and page(again, 1) then waits for that tab's list.
		ListView answered = page(again, 1);
		assertTrue(OfficeTestSupport.texts(answered).contains("办公环境满意度调查"));
		answered.performItemClick(answered.getChildAt(0), 0, 0);
		final QuestionAnsweresItemDetailActivity result = OfficeTestSupport.next(again, QuestionAnsweresItemDetailActivity.class);
		// The result view must contain the typed text, which shows that this user's answer counts
		// in the result.
		OfficeTestSupport.waitFor("the results", () -> OfficeTestSupport.texts(result.findViewById(R.id.layout)).contains("希望增加绿植"));

		result.findViewById(R.id.participation_layout).performClick();
		final ParticipationPeopleActivity people = OfficeTestSupport.next(result, ParticipationPeopleActivity.class);
		// The whole window is searched, since the participant's name is not read from one known
		// list.
		OfficeTestSupport.waitFor("the participants", () -> OfficeTestSupport.texts(people.getWindow().getDecorView()).contains("李娜"));
	}

	@Test
	public void anOfflinePullLeavesTheAnsweredListPullable() throws Exception {
		QuestionnaireMainActivity main = OfficeTestSupport.start(QuestionnaireMainActivity.class);
		((RadioButton) main.findViewById(R.id.btn2)).performClick();
		final View page = pageFragment(main, 1).getView();
		final PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.question_answered_lv);
		final android.widget.TextView error = (android.widget.TextView) page.findViewById(R.id.tv_question_error);
		// The first automatic load must end before the pull, or the offline pull would overlap it.
		OfficeTestSupport.waitFor("the first load", () -> !pull.isPullRefreshing());

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so the finally block can restore it.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Both the active network and the mobile entry are cleared, so the app sees no connection
		// whichever way it asks.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		try {
			pull.doPullRefreshing(true, 0); // the pull-down, offline
			// The offline pull succeeds only when the error label shows net_error and the pull has
			// ended instead of hanging.
			OfficeTestSupport.waitFor("the offline pull", () -> main.getString(R.string.net_error).contentEquals(error.getText())
					&& !pull.isPullRefreshing());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(online);
			shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, online);
		}
		// The list must still be visible after the failed pull, so a second pull is possible.
		assertTrue("the list can be pulled again", pull.isShown());
		pull.doPullRefreshing(true, 0); // the pull-down, online again
		// Back online, the error label must be gone once the reload ends.
		OfficeTestSupport.waitFor("the reload", () -> error.getVisibility() == View.GONE && !pull.isPullRefreshing());
	}
}
