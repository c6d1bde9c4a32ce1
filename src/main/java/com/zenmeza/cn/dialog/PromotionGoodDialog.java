/*
 * Lists promoted goods under a title in a full-width dialog. The list is filled by
 * setPromoteGoods, and taps reach the caller through setOnItemClickListener. The list, its adapter
 * and the title view are created in onCreate, so all three setters need the dialog shown or
 * created first.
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
import com.zenmeza.cn.adapter.PromotionGoodListAdapter;
import com.zenmeza.cn.entity.PromoteGood;

import java.util.ArrayList;
import java.util.List;

public class PromotionGoodDialog extends Dialog {

    Context context;
    ListView listView;
    TextView titleView;

    PromotionGoodListAdapter adapter;
    List<PromoteGood> promoteGoods;
    AdapterView.OnItemClickListener onItemClickListener;

    public PromotionGoodDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_promotion_good_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.dialog_promotion_good_search_lv);
        titleView = (TextView) findViewById(R.id.dialog_promotion_good_search_title);
        // The adapter is bound to this list once, and setPromoteGoods clears and refills it so the
        // adapter's reference stays valid.
        promoteGoods = new ArrayList<>();
        adapter = new PromotionGoodListAdapter(context, promoteGoods);
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        listView.setOnItemClickListener(this.onItemClickListener);
    }

    /**
     * Replaces the contents with a copy of the given items and redraws. The caller keeps its own
     * list, and passing null throws.
     */
    public void setPromoteGoods(List<PromoteGood> promoteGoods) {
        this.promoteGoods.clear();
        this.promoteGoods.addAll(promoteGoods);
        adapter.notifyDataSetChanged();
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }
}
