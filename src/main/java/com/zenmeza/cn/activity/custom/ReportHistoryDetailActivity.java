/*
 * Shows one historical sale passed as the "saleBean" extra: store, order number, date, total,
 * user, its detail lines and its photos. initViews sets up the detail list and turns each JSON
 * string in the sale's path list into a photo path for the horizontal thumbnail strip, which is
 * hidden when the sale has no paths. bindData then fills the header text. Tapping a thumbnail
 * opens a full-screen popup with a pager over the same photo paths, starting at the tapped
 * position.
 */
package com.zenmeza.cn.activity.custom;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.GalleryAdapter2;
import com.zenmeza.cn.adapter.PhotoPagerAdapter;
import com.zenmeza.cn.adapter.SaleDetailHistoryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Sale;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.widget.HorizontalListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 详情页面
 */
public class ReportHistoryDetailActivity extends BaseActivity {
    Sale sale;
    ListView detailListView;
    SaleDetailHistoryAdapter detailAdapter;
    TextView storeNameText;
    TextView storeAddrText;
    TextView orderIdText;
    TextView dateText;
    TextView totalPriceText;
    TextView userNameText;
    HackyViewPager photoPager;

    private List<String> pathList = new ArrayList<>();
    private List<String> photoPaths = new ArrayList<>();
    private HorizontalListView picList = null;
    private PopupWindow photoPopup = null;
    private View popupView = null;
    GalleryAdapter2 picAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_myreport_detail);
        initBackButton();
        // Required: initViews and bindData both use sale without a null check.
        sale = (Sale) getIntent().getSerializableExtra("saleBean");
        initViews();
        bindData();
    }

    void initViews() {
        storeNameText = (TextView) findViewById(R.id.manage_order_dt_store_name_tv);
        storeAddrText = (TextView) findViewById(R.id.manage_order_dt_store_addr_tv);
        orderIdText = (TextView) findViewById(R.id.txt_orderdetail_id);
        dateText = (TextView) findViewById(R.id.manage_order_dt_date_tv);
        totalPriceText = (TextView) findViewById(R.id.manage_order_total_price_tv);
        userNameText = (TextView) findViewById(R.id.manage_order_dt_name_tv);
        picList = (HorizontalListView)findViewById(R.id.report_pic);

        setTitleText("历史销量详情");
        detailListView = (ListView) findViewById(R.id.lv_order_list);
        detailAdapter = new SaleDetailHistoryAdapter(this, sale.getSaleDetailList());
        detailListView.setAdapter(detailAdapter);

        // Each entry is a JSON object string; only its "path" value is kept for display.
        pathList = sale.getPathList();
        if (pathList.size() != 0) {
            for (int i = 0; i < pathList.size(); i++) {
                // An entry that fails to parse is skipped, so photoPaths can be shorter than
                // pathList, and thumbnail positions index photoPaths.
                try {
                    JSONObject object = new JSONObject(pathList.get(i));
                    photoPaths.add(object.getString("path"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            picAdapter = new GalleryAdapter2(ReportHistoryDetailActivity.this, photoPaths);
            picList.setAdapter(picAdapter);
            picList.setOnItemClickListener(picItemClickListener);
        }else{
            picList.setVisibility(View.GONE);
        }

    }

    public AdapterView.OnItemClickListener picItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showPhotoPopup(position);
        }
    };

    private void bindData() {
        storeNameText.setText(sale.getCustName());
        storeAddrText.setText(sale.getCustAddr());
        orderIdText.setText(sale.getSaleNo());
        // An empty creation time shows as an empty date rather than being formatted.
        String createDate = TextUtils.isEmpty(sale.getCreateTime()) ? "" : DateUtils.formatShortDateMinute(sale.getCreateTime());
        dateText.setText(createDate);
        // The sum must be numeric; it is shown through Double's own text form, so "100" appears as
        // "￥ 100.0元" and "12.5" as "￥ 12.5元".
        double price = Double.parseDouble(sale.getSum());
        DecimalFormat df = new DecimalFormat("##.00");
        totalPriceText.setText("￥ " + price + "元");
        userNameText.setText(sale.getUserName());
    }

    /**
     * 查看照片
     */
    private void showPhotoPopup(int position) {
        // A new view and a new popup are built on every tap.
        popupView = LayoutInflater.from(this).inflate(R.layout.visitsummary_popitem_no_del, null);
        photoPager = (HackyViewPager) popupView.findViewById(R.id.expanded_image);
        photoPager.setVisibility(View.VISIBLE);

        photoPopup = new PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        photoPopup.setFocusable(true);
        photoPopup.setOutsideTouchable(true);
        // A colour of zero is fully transparent, so the popup has no visible background.
        photoPopup.setBackgroundDrawable(new ColorDrawable(0));
        photoPopup.setAnimationStyle(R.style.popupBottomAnimation);
        photoPopup.showAtLocation(popupView, Gravity.CENTER, 0, -1);
        // A touch that reaches the content view closes the popup and is consumed.
        photoPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                photoPopup.setFocusable(false);
                photoPopup.dismiss();
                return true;
            }
        });

        PhotoPagerAdapter vpAdapter = new PhotoPagerAdapter(this, photoPaths, photoPopup, photoPager, picList);
        vpAdapter.setMode("0");
        vpAdapter.setRootView(popupView);
        photoPager.setAdapter(vpAdapter);
        // The pager uses the same photoPaths as the thumbnail strip, so the tapped position opens
        // the same photo.
        photoPager.setCurrentItem(position);
        // Keeps up to two pages on each side of the current one alive while paging.
        photoPager.setOffscreenPageLimit(2);
    }

}
