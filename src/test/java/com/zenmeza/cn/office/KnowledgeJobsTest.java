/*
 * Drives the knowledge-base screens under Robolectric after the login in setUp. Each test starts
 * an activity, waits with OfficeTestSupport.waitFor until the asynchronously loaded rows appear,
 * then clicks rows or buttons and follows the started intent to the next screen. level opens one
 * folder level and blocks until a given title is listed, and searchForQuotes and results chain the
 * base screen into the search screen. The tests cover browsing and downloading a file,
 * colour-marking a folder and filtering by that colour, and searching, including a search made
 * after the same account has logged in on another device.
 */
package com.zenmeza.cn.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.activity.knowledge.KnowledgeBaseActivity;
import com.zenmeza.cn.activity.knowledge.KnowledgeCheckActivity;
import com.zenmeza.cn.activity.knowledge.KnowledgeSearchActivity;
import com.zenmeza.cn.activity.knowledge.MyDownLoadKnowledgeActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The knowledge base (知识库): folders and files, colour marks, search, download. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeJobsTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts under this account. The refused-search test depends on it, because it
		// logs the same account in again on another device to end this session.
		OfficeTestSupport.login("13800000001");
	}

	/**
	 * Returns only once the list has at least one row and its texts include shows. The same helper
	 * opens the root level from an explicit intent and a subfolder from the intent the previous
	 * level started.
	 */
	static KnowledgeBaseActivity level(Intent intent, final String shows) throws Exception {
		final KnowledgeBaseActivity kb = OfficeTestSupport.start(KnowledgeBaseActivity.class, intent);
		OfficeTestSupport.waitFor(shows, () -> OfficeTestSupport.rows(kb.listView) > 0 && OfficeTestSupport.texts(kb.listView).contains(shows));
		return kb;
	}

	/**
	 * Deletes children first, because File.delete fails on a non-empty directory. listFiles
	 * returns null for a plain file or a missing path, which ends the recursion. The directory
	 * itself goes too, and failed deletes are ignored.
	 */
	static void deleteAll(File f) {
		File[] in = f.listFiles();
		if (in != null) {
			for (File c : in) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	@Test
	public void browseIntoAFolderOpenAFileDownloadItAndFindItInMyDownloads() throws Exception {
		KnowledgeBaseActivity root = level(new Intent(RuntimeEnvironment.getApplication(), KnowledgeBaseActivity.class), "产品资料");
		assertTrue(OfficeTestSupport.texts(root.listView).contains("公司制度"));
		OfficeTestSupport.clickRow(root.listView, "产品资料");
		// getNextStartedActivity consumes the intent that the folder click started, so the
		// subfolder opens with whatever extras the root level put on it.
		KnowledgeBaseActivity products = level(shadowOf(root).getNextStartedActivity(), "产品手册.pdf");
		assertTrue(OfficeTestSupport.texts(products.listView).contains("报价单"));

		// The download directory is emptied first so the viewer below starts with no local copy.
		// The assertion that the open button is not yet visible depends on this.
		deleteAll(new File(com.zenmeza.cn.util.FileUtils2.downloadDir));
		OfficeTestSupport.clickRow(products.listView, "产品手册.pdf");
		// Uses peek rather than get so the started intent is left in place for
		// OfficeTestSupport.next to take.
		OfficeTestSupport.waitFor("the file to open", () -> shadowOf(products).peekNextStartedActivity() != null);
		final NewFileViewerActivity viewer = OfficeTestSupport.next(products, NewFileViewerActivity.class);
		assertTrue(((TextView) viewer.findViewById(R.id.currentFileName)).getText().toString().contains("产品手册.pdf"));
		assertTrue(viewer.findViewById(R.id.openFileButton).getVisibility() != android.view.View.VISIBLE);
		OfficeTestSupport.click(viewer.findViewById(R.id.downLoadButton));
		// The open button turning visible is the only sign of a finished download that the test
		// waits for.
		OfficeTestSupport.waitFor("the download", () -> viewer.findViewById(R.id.openFileButton).getVisibility() == android.view.View.VISIBLE);

		// My downloads is checked without any wait, so the downloaded file must already be listed
		// when the screen starts.
		MyDownLoadKnowledgeActivity mine = OfficeTestSupport.start(MyDownLoadKnowledgeActivity.class);
		assertTrue(OfficeTestSupport.texts(mine.findViewById(R.id.listview)).contains("产品手册.pdf"));
	}

	@Test
	public void markAFolderRedThenFilterByRed() throws Exception {
		KnowledgeBaseActivity root = level(new Intent(RuntimeEnvironment.getApplication(), KnowledgeBaseActivity.class), "公司制度");
		// Puts the list into marking mode, so the row click below opens the colour dialog instead
		// of entering the folder.
		OfficeTestSupport.click(root.findViewById(R.id.catalogue_caozuo));
		OfficeTestSupport.clickRow(root.listView, "公司制度");
		Dialog colors = ShadowDialog.getLatestDialog();
		colors.findViewById(R.id.layout_red).performClick();
		OfficeTestSupport.click(root.findViewById(R.id.catalogue_save));
		// The save button hiding itself is the signal that the marks were stored.
		OfficeTestSupport.waitFor("the marks to be saved", () -> root.findViewById(R.id.catalogue_save).getVisibility() != android.view.View.VISIBLE);

		// The colour to filter by travels as the string extra color.
		Intent red = new Intent(RuntimeEnvironment.getApplication(), KnowledgeCheckActivity.class).putExtra("color", "red");
		final KnowledgeCheckActivity check = OfficeTestSupport.start(KnowledgeCheckActivity.class, red);
		final ListView marked = (ListView) check.findViewById(R.id.catalogue_content_lv1);
		OfficeTestSupport.waitFor("the red items", () -> OfficeTestSupport.rows(marked) > 0);
		assertEquals(1, OfficeTestSupport.rows(marked));
		assertTrue(OfficeTestSupport.texts(marked).contains("公司制度"));
	}

	@Test
	public void searchFindsAFileByName() throws Exception {
		final KnowledgeSearchActivity search = searchForQuotes();
		final ListView found = results(search);
		assertTrue(OfficeTestSupport.texts(found).contains("报价单"));
	}

	@Test
	public void aSearchRefusedAfterALoginElsewhereShowsNoEarlierResults() throws Exception {
		final KnowledgeSearchActivity search = searchForQuotes();
		final ListView found = results(search);

		// the same user logs in on another phone, which ends this session
		com.zenmeza.cn.net.ApiRequests.login("13800000001", "123456", "another-phone", "android", "1.0");
		((EditText) search.findViewById(R.id.product_search_input2)).setText("制度");
		// found is still the result list from the earlier search.
		search.findViewById(R.id.product_search_btn2).performClick();
		// After the session has ended, the refused search must leave the list visible with zero
		// rows, not the earlier results.
		OfficeTestSupport.waitFor("the refused search", () -> found.getVisibility() == android.view.View.VISIBLE);
		assertEquals(0, OfficeTestSupport.rows(found));
	}

	/** Searches 公司制度 for 报价 from the knowledge base and waits for the quote sheet among the results. */
	private static KnowledgeSearchActivity searchForQuotes() throws Exception {
		KnowledgeBaseActivity root = level(new Intent(RuntimeEnvironment.getApplication(), KnowledgeBaseActivity.class), "公司制度");
		((EditText) root.findViewById(R.id.catalogue_search_input)).setText("报价");
		root.findViewById(R.id.catalogue_search_btn).performClick();
		final KnowledgeSearchActivity search = OfficeTestSupport.next(root, KnowledgeSearchActivity.class);
		// The wait looks for a fuller file name than the query text, so it passes only once the
		// result rows from the server are bound.
		OfficeTestSupport.waitFor("the results", () -> OfficeTestSupport.texts(results(search)).contains("2024报价单.xlsx"));
		return search;
	}

	private static ListView results(KnowledgeSearchActivity search) {
		// The search screen wraps its ListView in a PullToRefreshListView, and the rows live in
		// the inner refreshable view.
		return ((PullToRefreshListView) search.findViewById(R.id.product_search_content_lv)).getRefreshableView();
	}
}
