package com.zenmeza.cn.office;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.workreport.SubmitToMeWorkReport;
import com.zenmeza.cn.activity.workreport.WorkReportActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The work report hub (工作报告): my daily reports, and the reports submitted to me for review. */
@RunWith(RobolectricTestRunner.class)
public class WorkReportHubJobsTest {

	@Test
	public void aSubmittedReportShowsInTheHubAndAmongTheReportsSubmittedToTheApprover() throws Exception {
		User lina = OfficeTestSupport.login("13800000002");
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JSONObject report = new JSONObject().put("workType", "1").put("startTime", today).put("endTime", today)
				.put("content", "完成了季度回款核对").put("marker", "1");
		assertTrue(new JSONObject(ApiRequests.saveWorkReport(lina.getUserId(), report.toString(), "android", "")).getBoolean("result"));

		final WorkReportActivity hub = OfficeTestSupport.start(WorkReportActivity.class);
		final ListView day = ((PullToRefreshListView) hub.findViewById(R.id.secret_order_list)).getRefreshableView();
		OfficeTestSupport.waitFor("my daily reports", () -> OfficeTestSupport.rows(day) > 0
				&& OfficeTestSupport.texts(day).contains(today));

		OfficeTestSupport.login("13800000001");
		final SubmitToMeWorkReport toMe = OfficeTestSupport.start(SubmitToMeWorkReport.class);
		OfficeTestSupport.waitFor("the reports submitted to me", () -> OfficeTestSupport.rows(toMe.listView) > 0
				&& OfficeTestSupport.texts(toMe.listView).contains("李娜"));
	}
}
