/*
 * Drives the product screens end to end with Robolectric against the TestServer, logged in as the
 * same seeded user before every test. Each test opens a screen with start, finds a row by its
 * text, clicks it, follows the started intent with next and waits for the detail to show the
 * expected name. Bar code scans go through FieldTestSupport.scan, and their results appear in a
 * dialog that ShadowDialog finds. The offline test switches off the network ConnectivityManager
 * reports and restores it in a finally block.
 */
package com.zenmeza.cn.field;

import static com.zenmeza.cn.field.FieldTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.product.ProductCatalogueActivity;
import com.zenmeza.cn.activity.product.ProductChildActivity;
import com.zenmeza.cn.activity.product.ProductDetailActivity;
import com.zenmeza.cn.activity.product.ProductListActivity;
import com.zenmeza.cn.activity.product.ProductSearchActivity;
import com.zenmeza.cn.activity.order.CompeteDetailActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Browse the catalogue down to a product and open its detail; search for a product by name
 * and scan its bar code; list competitors' products and scan one; pick a product for an opportunity's
 * product form.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	@Before
	public void setUp() throws Exception {
		login("13800000002");
	}

	/**
	 * Every list this helper is used on sits inside a PullToRefreshListView, whose inner ListView
	 * carries the rows.
	 */
	private static ListView list(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Returns the adapter position of the first laid-out child whose texts contain the text, that
	 * is, the child index plus the first visible position. Header children count too, which
	 * matches the positions performItemClick expects.
	 */
	private static int rowOf(final ListView lv, String text) throws Exception {
		waitFor("rows", () -> rows(lv) > 0);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError(text + " not listed in " + texts(lv));
	}

	private static void click(ListView lv, int position) {
		// Turns the adapter position back into a child index; the id is passed as 0.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
	}

	@Test
	public void browseTheCatalogueToAProduct() throws Exception {
		ProductCatalogueActivity catalogue = start(ProductCatalogueActivity.class);
		ListView top = list(catalogue, R.id.listview1);
		click(top, rowOf(top, "饮料"));

		ProductChildActivity child = next(catalogue, ProductChildActivity.class);
		ListView drinks = list(child, R.id.listview1);
		click(drinks, rowOf(drinks, "果汁"));

		ProductListActivity products = next(child, ProductListActivity.class);
		final ListView juices = list(products, R.id.product_content_lv);
		click(juices, rowOf(juices, "苹果汁"));

		final ProductDetailActivity detail = next(products, ProductDetailActivity.class);
		final TextView name = (TextView) detail.findViewById(R.id.product_detail_name);
		// The detail loads in the background, so the name is awaited before the rest of the window
		// is read.
		waitFor("product shown", () -> "苹果汁".contentEquals(name.getText()));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("AJ-1"));
	}

	@Test
	public void aCatalogueReloadedOfflineShowsItsProductsOnceOnlineAgain() throws Exception {
		ProductCatalogueActivity catalogue = start(ProductCatalogueActivity.class);
		ListView top = list(catalogue, R.id.listview1);
		click(top, rowOf(top, "饮料"));
		final ProductChildActivity child = next(catalogue, ProductChildActivity.class);
		final ListView drinks = list(child, R.id.listview1);
		// Waits for the drinks list so the offline reload starts from a loaded catalogue.
		rowOf(drinks, "果汁");
		android.widget.EditText input = (android.widget.EditText) child.findViewById(R.id.product_child_search_input);

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Both the active network and the mobile network info are cleared, so a check of either
		// sees no connection.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		try {
			// Typing a character first makes the clear below a real text change.
			input.setText("果");
			input.setText(""); // clearing the search box reloads the catalogue
			// Asserted without waiting, so the error view must show synchronously when the search
			// box is cleared.
			assertTrue(child.findViewById(R.id.contact_content_error).isShown());
		} finally {
			// Restored whether or not the assertion above passed.
			org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online);
			org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, online);
		}
		// The same type-then-clear reload, this time online.
		input.setText("果");
		input.setText("");
		waitFor("the catalogue shown again", () -> child.findViewById(R.id.contact_content).isShown());
		assertTrue(texts(drinks), texts(drinks).contains("果汁"));
	}

	@Test
	public void searchAProductByNameAndScanItsBarCode() throws Exception {
		ProductCatalogueActivity catalogue = start(ProductCatalogueActivity.class);
		((android.widget.EditText) catalogue.findViewById(R.id.catalogue_search_input)).setText("苹果");
		catalogue.findViewById(R.id.catalogue_search_btn).performClick();
		ProductSearchActivity search = next(catalogue, ProductSearchActivity.class);
		final ListView found = list(search, R.id.product_search_content_lv);
		int apple = rowOf(found, "苹果汁");
		// The partial-name search must leave out the other product, which the scan below finds.
		assertTrue(texts(found), !texts(found).contains("橙汁"));
		click(found, apple);
		ProductDetailActivity detail = next(search, ProductDetailActivity.class);
		final TextView name = (TextView) detail.findViewById(R.id.product_detail_name);
		waitFor("product shown", () -> "苹果汁".contentEquals(name.getText()));

		// The scan starts from the catalogue, which is still alive beneath the detail, and its
		// result is delivered back to it.
		catalogue.findViewById(R.id.catalogue_barcode_btn).performClick();
		scan(catalogue, "6900000000011");
		// Scan results arrive in a dialog; both the dialog and its list must exist before the list
		// is read.
		waitFor("scan result", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv) != null);
		final ListView scanned = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		click(scanned, rowOf(scanned, "橙汁"));
		// The detail started from the dialog is recorded on the catalogue activity, so next()
		// reads it from there.
		ProductDetailActivity orange = next(catalogue, ProductDetailActivity.class);
		final TextView orangeName = (TextView) orange.findViewById(R.id.product_detail_name);
		waitFor("scanned product shown", () -> "橙汁".contentEquals(orangeName.getText()));
	}

	@Test
	public void lookUpACompetitorsProduct() throws Exception {
		ProductCatalogueActivity catalogue = start(ProductCatalogueActivity.class);
		// Clicking the title opens a popup. Its item switches the catalogue to competitors'
		// products in listview2 and hides listview1, as the assertion below checks.
		catalogue.findViewById(R.id.title).performClick();
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.my_customdown).performClick();
		final ListView competes = (ListView) catalogue.findViewById(R.id.listview2);
		waitFor("competitor products", () -> rows(competes) > 0 && texts(competes).contains("鲜橙多"));
		assertTrue(!catalogue.findViewById(R.id.listview1).isShown());
		catalogue.findViewById(R.id.catalogue_barcode_btn).performClick();
		scan(catalogue, "6911111111110");
		waitFor("competitor results", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv) != null);
		final ListView found = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		click(found, rowOf(found, "鲜橙多"));
		CompeteDetailActivity detail = next(catalogue, CompeteDetailActivity.class);
		assertEquals("鲜橙多", ((TextView) detail.findViewById(R.id.product_detail_name)).getText().toString());
		assertEquals("统一", ((TextView) detail.findViewById(R.id.product_detail_bar_brand)).getText().toString());
	}

	@Test
	public void pickAProductForAnOpportunitysProductForm() throws Exception {
		com.zenmeza.cn.activity.business.AddBusinessProductActivity form = start(com.zenmeza.cn.activity.business.AddBusinessProductActivity.class);
		form.findViewById(R.id.business_product_name_layout).performClick();
		// The intent is peeked before next() consumes it, because receiveResult needs that same
		// intent later.
		android.content.Intent picker = org.robolectric.Shadows.shadowOf(form).peekNextStartedActivity();
		com.zenmeza.cn.activity.product.SelectProductActivity select = next(form, com.zenmeza.cn.activity.product.SelectProductActivity.class);
		// An empty search is refused with a toast.
		select.findViewById(R.id.select_product_search_btn).performClick();
		assertEquals("请输入搜索关键字!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) select.findViewById(R.id.select_product_search_input)).setText("苹果");
		select.findViewById(R.id.select_product_search_btn).performClick();
		waitFor("search results", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv) != null);
		final ListView found = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		click(found, rowOf(found, "苹果汁"));
		// Tapping a result sets the picker's result and finishes it.
		assertTrue(select.isFinishing());
		// Robolectric does not deliver the result by itself, so the form is handed the picker's
		// code and data explicitly.
		org.robolectric.Shadows.shadowOf(form).receiveResult(picker, org.robolectric.Shadows.shadowOf(select).getResultCode(),
				org.robolectric.Shadows.shadowOf(select).getResultIntent());
		assertEquals("苹果汁", ((TextView) form.findViewById(R.id.business_product_name)).getText().toString());
	}
}
