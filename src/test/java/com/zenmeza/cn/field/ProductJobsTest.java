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
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4.13 #1 and #3: browse the catalogue down to a product and open its detail. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	@Before
	public void setUp() throws Exception {
		login("13800000002");
	}

	private static ListView list(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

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
		waitFor("product shown", () -> "苹果汁".contentEquals(name.getText()));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("AJ-1"));
	}
}
