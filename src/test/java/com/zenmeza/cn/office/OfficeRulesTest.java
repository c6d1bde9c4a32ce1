/*
 * Checks that the notice screen and the work report screen refuse incomplete input with a toast
 * and stay open. Each test first waits for the default value the screen fills in on start, so the
 * check does not race the screen's own loading.
 */
package com.zenmeza.cn.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.affiche.PublishAfficheActivity;
import com.zenmeza.cn.activity.workreport.AddWorkReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks the office screens make on input before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class OfficeRulesTest {

	@Before
	public void setUp() throws Exception {
		OfficeTestSupport.login("13800000001");
	}

	@Test
	public void aNoticeNeedsTitleContentAndType() throws Exception {
		final PublishAfficheActivity publish = OfficeTestSupport.start(PublishAfficheActivity.class);
		final TextView type = (TextView) publish.findViewById(R.id.tv_affiche_type);
		OfficeTestSupport.waitFor("the default type", () -> type.getText().length() > 0);

		((EditText) publish.findViewById(R.id.et_affiche_title)).setText("   ");
		((EditText) publish.findViewById(R.id.et_input)).setText("内容");
		OfficeTestSupport.click(publish.findViewById(R.id.btn_publish));
		// A title made only of spaces is expected to count as empty.
		assertEquals("公告标题不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) publish.findViewById(R.id.et_affiche_title)).setText("标题");
		((EditText) publish.findViewById(R.id.et_input)).setText("");
		OfficeTestSupport.click(publish.findViewById(R.id.btn_publish));
		assertEquals("公告内容不能为空", ShadowToast.getTextOfLatestToast());
		// After both refusals the screen must not have begun to finish, which means nothing was
		// published.
		assertFalse(publish.isFinishing());
	}

	@Test
	public void aReportNeedsContentWhateverItsPeriod() throws Exception {
		String[] expected = { "工作日报内容不能为空", "工作周报内容不能为空", "工作月报内容不能为空" };
		// report_type runs from 1 to 3 and picks expected[type - 1], so type 1 expects expected[0]
		// and type 3 expects expected[2]. Each period names its own report in the refusal.
		for (int type = 1; type <= 3; type++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWorkReportActivity.class).putExtra("report_type", type);
			final AddWorkReportActivity add = OfficeTestSupport.start(AddWorkReportActivity.class, intent);
			final TextView date = (TextView) add.findViewById(R.id.tv_date);
			// Waiting for the date keeps save from running before the screen has set up the
			// report.
			OfficeTestSupport.waitFor("the report date", () -> date.getText().length() > 0);
			OfficeTestSupport.click(add.findViewById(R.id.save));
			assertEquals(expected[type - 1], ShadowToast.getTextOfLatestToast());
			assertFalse(add.isFinishing());
		}
	}
}
