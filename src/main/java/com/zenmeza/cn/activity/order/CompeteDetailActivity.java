/*
 * Shows a read-only detail of one Compete record passed in the intent extra "product". onCreate
 * sets the layout and back button, then bindViews looks up the six text views, moves focus to the
 * container and calls bindCompete to set the title and fill the fields.
 */
package com.zenmeza.cn.activity.order;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Compete;

/** 竞品详情 */
public class CompeteDetailActivity extends BaseActivity {

    TextView nameView;
    TextView brandView;
    TextView barCodeView;
    TextView memoView;
    TextView specView;
    TextView unitView;
    LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compete_detail);
        initBackButton();
        // The extra must be present; bindCompete dereferences it without a null check.
        final Compete product = (Compete) getIntent().getSerializableExtra("product");
        bindViews(product);
    }

    private void bindViews(Compete product) {
        nameView = (TextView) findViewById(R.id.product_detail_name);
        barCodeView = (TextView) findViewById(R.id.product_detail_bar_code);
        brandView = (TextView) findViewById(R.id.product_detail_bar_brand);
        unitView = (TextView) findViewById(R.id.product_detail_measure_name);
        memoView = (TextView) findViewById(R.id.product_detail_pro_memo);
        specView = (TextView) findViewById(R.id.product_detail_specification);
        container = (LinearLayout) findViewById(R.id.linearLayout);
        // Making the container focusable in touch mode and requesting focus puts focus on it when
        // the screen opens, not on a child view.
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.requestFocus();

        bindCompete(product);
    }

    /**
     * Each field is written only when its value is non-null and non-empty. Otherwise the view
     * keeps the text it already had from the layout.
     */
    private void bindCompete(Compete entity) {
        setTitleText("竞品详情");
        if (entity.getCompeteName() != null && !"".equals(entity.getCompeteName()))
            nameView.setText(entity.getCompeteName());
        if (entity.getBarCode() != null && !"".equals(entity.getBarCode()))
            barCodeView.setText(entity.getBarCode());
        if (entity.getBrand() != null && !"".equals(entity.getBrand()))
            brandView.setText(entity.getBrand());
        if (entity.getMemo() != null && !"".equals(entity.getMemo()))
            memoView.setText(entity.getMemo());
        if (entity.getSpec() != null && !"".equals(entity.getSpec()))
            specView.setText(entity.getSpec());
        if (entity.getUnit() != null && !"".equals(entity.getUnit()))
            unitView.setText(entity.getUnit());
    }

}
