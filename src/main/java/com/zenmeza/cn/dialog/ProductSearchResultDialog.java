/*
 * Shows a titled, full-width list of products in a dialog. The caller fills it with setProducts
 * and receives taps through setOnItemClickListener. The list and its adapter are created in
 * onCreate, so the setters must follow show() or create().
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ProductListAdapter;
import com.zenmeza.cn.entity.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchResultDialog extends Dialog {

    Context context;
    ListView listView;
    TextView titleView;

    ProductListAdapter adapter;
    List<Product> products;

    AdapterView.OnItemClickListener onItemClickListener;

    public ProductSearchResultDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_product_search_result);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.product_search_dialog_lv);
        titleView = (TextView) findViewById(R.id.product_search_dialog_title);
        // The adapter keeps this one list object for the dialog's lifetime, and setProducts
        // refills it in place rather than replacing it.
        products = new ArrayList<>();
        adapter = new ProductListAdapter(context, products);
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        listView.setOnItemClickListener(this.onItemClickListener);
    }

    /**
     * Copies the caller's items into the adapter's list, so later changes to the caller's list do
     * not show up. An empty list empties the view, and a null list throws from addAll.
     */
    public void setProducts(List<Product> products) {
        this.products.clear();
        this.products.addAll(products);
        adapter.notifyDataSetChanged();
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }
}
