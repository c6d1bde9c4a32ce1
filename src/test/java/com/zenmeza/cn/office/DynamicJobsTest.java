package com.zenmeza.cn.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.zenmeza.cn.entity.Depart;
import java.util.ArrayList;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicApplyActivity;
import com.zenmeza.cn.activity.dynamic.DynamicDetailActivity;
import com.zenmeza.cn.activity.dynamic.DynamicForwardActivity;
import com.zenmeza.cn.activity.dynamic.NewDynamicMainActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The work circle (工作圈): publish a share from the feed, then find it in the feed. */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

	@Before
	public void setUp() throws Exception {
		OfficeTestSupport.login("13800000001");
	}

	@Test
	public void publishAShareFromTheFeedThenBrowseTheFeed() throws Exception {
		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		OfficeTestSupport.click(feed.findViewById(R.id.apply));
		Intent asked = shadowOf(feed).getNextStartedActivityForResult().intent;
		final DynamicApplyActivity apply = OfficeTestSupport.start(DynamicApplyActivity.class, asked);

		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_save_btn));
		assertEquals("内容文本不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.dynamic_apply_input)).setText("今天签下了华东区的大单");
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_save_btn));
		OfficeTestSupport.waitFor("the share to be published", apply::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

		NewDynamicMainActivity again = OfficeTestSupport.start(NewDynamicMainActivity.class);
		final ListView list = ((PullToRefreshListView) again.findViewById(R.id.pulltorefresh)).getRefreshableView();
		OfficeTestSupport.waitFor("the feed", () -> OfficeTestSupport.rows(list) > 0);
		assertTrue(OfficeTestSupport.texts(list).contains("今天签下了华东区的大单"));
	}

	/** Publishes a share to the whole company the way the publish screen does. */
	static void publish(String text) throws Exception {
		final DynamicApplyActivity apply = OfficeTestSupport.start(DynamicApplyActivity.class);
		((EditText) apply.findViewById(R.id.dynamic_apply_input)).setText(text);
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_save_btn));
		OfficeTestSupport.waitFor("the share to be published", apply::isFinishing);
	}

	/** Opens the feed and the share showing the text, from its row. */
	static DynamicDetailActivity open(String text) throws Exception {
		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		final ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pulltorefresh)).getRefreshableView();
		OfficeTestSupport.waitFor("the feed", () -> OfficeTestSupport.texts(list).contains(text) || OfficeTestSupport.rows(list) < 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (OfficeTestSupport.texts(list.getChildAt(i)).contains(text)) {
				OfficeTestSupport.click(list.getChildAt(i).findViewById(R.id.ll_mydynamic));
				break;
			}
		}
		final DynamicDetailActivity detail = OfficeTestSupport.next(feed, DynamicDetailActivity.class);
		final TextView content = (TextView) detail.findViewById(R.id.dynamic_detail_content_tv);
		OfficeTestSupport.waitFor("the share", () -> content.getText().toString().contains(text));
		return detail;
	}

	@Test
	public void readAShareThenReplyAndLikeIt() throws Exception {
		publish("新产品发布会定在下周");
		final DynamicDetailActivity detail = open("新产品发布会定在下周");

		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_bottom_reply));
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.dynamic_reply_input)).setText("收到，我来准备资料");
		OfficeTestSupport.click(reply.findViewById(R.id.dynamic_reply_save_btn));
		final ListView replies = (ListView) detail.findViewById(R.id.dynamic_detail_reply_list_lv);
		OfficeTestSupport.waitFor("the reply", () -> OfficeTestSupport.rows(replies) > 0
				&& OfficeTestSupport.texts(replies).contains("收到，我来准备资料"));

		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_bottom_zan_layout));
		OfficeTestSupport.waitFor("the like", () -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void forwardAShareWithAComment() throws Exception {
		publish("季度目标已提前完成");
		DynamicDetailActivity detail = open("季度目标已提前完成");
		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_bottom_Forward));
		final DynamicForwardActivity forward = OfficeTestSupport.next(detail, DynamicForwardActivity.class);
		((EditText) forward.findViewById(R.id.dynamic_forward_input)).setText("大家辛苦了");
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_save_btn));
		assertEquals("请选择发送范围", ShadowToast.getTextOfLatestToast());

		// the range picker answers with the whole company
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_select_user));
		Intent asked = shadowOf(forward).getNextStartedActivityForResult().intent;
		Depart all = new Depart();
		all.setId("-1");
		all.setName("全公司");
		ArrayList<Depart> departs = new ArrayList<Depart>();
		departs.add(all);
		Bundle range = new Bundle();
		range.putSerializable("departList", departs);
		shadowOf(forward).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("bundleObj", range));
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_save_btn));
		OfficeTestSupport.waitFor("the forward", forward::isFinishing);

		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		final ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pulltorefresh)).getRefreshableView();
		OfficeTestSupport.waitFor("the forward in the feed", () -> OfficeTestSupport.rows(list) > 0
				&& OfficeTestSupport.texts(list).contains("大家辛苦了"));
	}
}
