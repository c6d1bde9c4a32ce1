/*
 * Hosts the contract and order lists behind one title bar. The content area starts with the
 * contract fragment, and a dropdown under the title swaps it for the order fragment or back.
 * initViews builds the search view and the dropdown and add popups once, and the onClick
 * dispatcher shows them. The add menu opens the creation screens for a result, and
 * onActivityResult reuses the dropdown buttons' click handlers to show the matching list
 * afterwards. Searching runs SearchOrderTask off the main thread and, when orders match, opens the
 * search result screen with the list.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单列表
 */
public class MyOrderReleseMainActivity extends BaseBindActivity {
    @Bind(R.id.title_add) ImageView addOrder;
    @Bind(R.id.title_bar) RelativeLayout top;
    @Bind(R.id.title) CheckedTextView title;

    private Custom custom = null;
    /**
     * Static, so it outlives this activity and is only overwritten when a launch carries a Custom
     * in the "bean" extra; a launch without one keeps the previous customer id.
     */
    public static String currentCustId = null;

    private PopupWindow agreementPopup,addPopup;
    private View agreementView,addView;
    private EditText searchInput;
    private Button searchButton;
    private PopupWindow searchPopup;
    private View searchView;

    /**
     * Read from the "result_type" extra, defaulting to 0 when absent.
     */
    int resultType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_myorder_relese_main;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        resultType = intent.getIntExtra("result_type", 0);
        title.setText("我的合同");
        // Sets a shared static value on every initViews call, visible to any other code that reads
        // it.
        AppConstants.EMPTY_VALUE_3 = "2";
        custom = (Custom) intent.getSerializableExtra("bean");
        if (custom != null) {
            String custId = custom.getCustId();
            currentCustId = custId;
        }
        // Contracts are shown first, matching the title text set above.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //默认选中我的合同
        fragmentTransaction.replace(R.id.layout_content, new MyAgreementReleaseFragment());
        fragmentTransaction.commit();

        // Inflated once without a parent; every popup built by showSearchPopup wraps this same
        // view, so typed text and the button listener carry over between popups.
        searchView = getLayoutInflater().inflate(R.layout.widget_business_search, null);
        searchInput = (EditText) searchView
                .findViewById(R.id.business_search_input);
        searchButton = (Button) searchView.findViewById(R.id.business_search);
        searchInput.setHint("按客户名称或合同/订单标题搜索");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = searchInput.getText().toString().trim();
                // Whitespace-only input trims to empty and only shows a prompt; otherwise the user
                // id and keyword are passed in the order searchOrders reads them.
                if (!StringUtil.isEmpty(key)) {
                    new SearchOrderTask().execute(new String[]{UserCache.getUser(context).getUserId(), key});
                } else {
                    ToastUtil.showToast(context, "请输入搜索条件");
                }
            }
        });

        agreementView = LayoutInflater.from(this).inflate(
                R.layout.myorder_agreement_pop, null);
        agreementPopup = new PopupWindow(agreementView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Restores the down arrow whenever the dropdown closes, whether by a choice below or a
        // touch outside; showTitleDropdown sets the up arrow.
        agreementPopup
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        title.setCheckMarkDrawable(R.drawable.ic_angle_down);
                    }
                });

        addView = LayoutInflater.from(context).inflate(
                R.layout.myorder_agreement_addpop, null);
        addPopup = new PopupWindow(addView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);


        // Each choice dismisses the dropdown and replaces the content with a new fragment instance
        // rather than reusing the earlier one; onActivityResult triggers these same handlers
        // through performClick.
        agreementView.findViewById(R.id.my_orders).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        agreementPopup.dismiss();
                        title.setText("我的订单");
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.layout_content, new MyOrderMainFragment());
                        fragmentTransaction.commit();
                    }
                });
        agreementView.findViewById(R.id.my_agreement).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        agreementPopup.dismiss();
                        title.setText("我的合同");
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.layout_content, new MyAgreementReleaseFragment());
                        fragmentTransaction.commit();
                    }
                });
    }

    @OnClick({R.id.title_help, R.id.title, R.id.iv_search, R.id.title_add})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title:
                showTitleDropdown();
                break;
            case R.id.title_help:
                PublishWebViewActivity.start(context,"合同/订单",getResources().getString(R.string.help_order));
                break;
            case R.id.iv_search:
                showSearchPopup();
                break;
            case R.id.title_add:
                showAddMenu();
                break;
            default:
                break;

        }
    }

    private void showTitleDropdown() {
        title.setCheckMarkDrawable(R.drawable.ic_angle_up);
        // A transparent background together with focusable lets a touch outside the popup or the
        // back key close it.
        agreementPopup.setBackgroundDrawable(new ColorDrawable(0));
        agreementPopup.setFocusable(true);
        // Shifted 30 pixels left of the title's left edge.
        agreementPopup.showAsDropDown(title, -30, 0);
    }

    private void showAddMenu() {
        addPopup.setFocusable(true);
        addPopup.setBackgroundDrawable(new ColorDrawable(0));
        addPopup.showAsDropDown(addOrder, -50, 0);
        addPopup.setAnimationStyle(R.style.PopupAnimation);
        // Touches on the popup that no menu item consumes close it at once.
        addPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addPopup.dismiss();
                return true;
            }
        });
        // The item listeners are set again on every show, replacing the previous ones on the same
        // views.
        addView.findViewById(R.id.add_orders)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addPopup.dismiss();
                        Intent intent = new Intent(context, AddOrderActivity.class);
                        // Request code 11 marks an order creation and 12 below an agreement
                        // creation; onActivityResult maps each back to the matching list.
                        intent.putExtra("flag", "2");
                        startActivityForResult(intent, 11);
                    }
                });
        addView.findViewById(R.id.add_agreement).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addPopup.dismiss();
                        Intent intent = new Intent(context, AddAgreementActivity.class);
                        startActivityForResult(intent, 12);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled creation leaves the current fragment in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                // performClick runs the dropdown's handler, so the title and content switch
                // exactly as if the user had chosen from the dropdown.
                agreementView.findViewById(R.id.my_orders).performClick();
            } else if (requestCode == 12) {
                agreementView.findViewById(R.id.my_agreement).performClick();
            }
        }
    }

    private void showSearchPopup() {
        // A fresh PopupWindow is built on each tap around the shared searchView, replacing the
        // instance in the field that handleSearchResult later dismisses.
        searchPopup = new PopupWindow(searchView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        searchPopup.setFocusable(true);
        searchPopup.setBackgroundDrawable(new BitmapDrawable());
        searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
        // Anchored under the whole title bar with a 10 pixel horizontal offset.
        searchPopup.showAsDropDown(top, 10, 0);
    }


    private class SearchOrderTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return searchOrders((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSearchResult((String) result);
        }

        protected String searchOrders(String... params) {
            String userId = params[0];
            String key = params[1];
            return ApiRequests.searchByKeywordAC(userId, key);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown on the main thread before the request starts and is
            // dismissed first thing in handleSearchResult, whatever the outcome.
            showLoadingDialog();
        }

        protected void handleSearchResult(String result) {
            dismissProgressDialog();
            try {
                boolean success = SessionManager.getInstance().handleResponseCode(context,result);
                if (success) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Gson builds an ArrayList for a List type, which is what lets the
                    // Serializable cast below hold.
                    List<Order> resultList = new Gson().fromJson(jsonObject.getString("orderlist"), new TypeToken<List<Order>>() {
                    }.getType());
                    if (resultList != null && resultList.size() > 0) {
                        Intent intent = new Intent(context, MyOrderSearchRsaultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("resultList", (Serializable) resultList);
                        intent.putExtras( bundle );
                        // The popup closes and the keyword is cleared only when there are matches;
                        // with no matches the keyword stays for editing and a toast is shown.
                        searchPopup.dismiss();
                        searchInput.setText("");
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(context, "没有符合搜索条件的内容");
                    }
                }

            } catch (Exception e) {
            }
        }

    }
}
