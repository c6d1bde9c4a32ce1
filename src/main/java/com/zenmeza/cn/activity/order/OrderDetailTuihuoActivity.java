/*
 * Shows a single return record in detail. onCreate takes the OrderTuihuo summary from the
 * "tuihuoBean" extra, starts TuihuoDetailTask with its id, and binds the views. The task shows a
 * loading dialog and fetches the detail through ApiRequests on a background thread. Back on the
 * main thread it replaces tuihuo with the parsed record and fills the fields. Each field row is
 * hidden when its value is empty, and either the scroll content or the hint text is shown
 * depending on whether the response was accepted.
 */
package com.zenmeza.cn.activity.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ArrivedProductAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.OrderTuihuo;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.ListViewUtils;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailTuihuoActivity extends BaseActivity {

    private TextView timeView;
    private TextView infoView;
    private ListView productListView;
    private TextView priceSumView;
    private TextView noView;
    private TextView storehouseView;
    private TextView userView;
    private TextView moneyView;
    private TextView stateView;
    private TextView rukuStateView;
    LoadingDialog loadingDialog;
    /**
     * Starts as the summary from the Intent, whose id drives the request; handleResponse
     * overwrites it with the parsed detail that fillData reads.
     */
    private OrderTuihuo tuihuo;
    private ArrivedProductAdapter productAdapter;
    ScrollView scrollView;
    private TextView hintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_orderdetail_arrived);
        initBackButton();
        tuihuo = (OrderTuihuo) getIntent().getSerializableExtra("tuihuoBean");

        // Starting the task before bindViews still works: onPostExecute is posted to the main
        // thread, so it runs after onCreate returns, when the views are already bound.
        new TuihuoDetailTask().execute(tuihuo.getTuihuoId());
        bindViews();
    }

    private void bindViews()
    {
        timeView = (TextView) findViewById(R.id.frag_order_tuihuo_time);
        infoView = (TextView) findViewById(R.id.frag_order_tuihuo_info);
        productListView = (ListView) findViewById(R.id.lv_order_tuihuo_prol);
        priceSumView = (TextView) findViewById(R.id.order_tuihuo_price_sum_tv);
        noView = (TextView) findViewById(R.id.frag_order_tuihuo_no);
        storehouseView = (TextView) findViewById(R.id.frag_order_tuihuo_storehouse);
        userView = (TextView) findViewById(R.id.frag_order_tuihuo_user);
        moneyView = (TextView) findViewById(R.id.frag_order_tuihuo_monery);
        stateView = (TextView) findViewById(R.id.frag_order_tuihuo_state);
        rukuStateView = (TextView) findViewById(R.id.frag_order_tuihuo_ruku_state);
        hintView = (TextView) findViewById(R.id.frag_order_tuihuo_hintmsg);
        scrollView = (ScrollView) findViewById(R.id.frag_order_tuihuo_scroll);
    }

    private void fillData()
    {
        // Within this block the total row is always shown, with "0" for an empty sum and a parsed,
        // currency-formatted value otherwise; every other field goes through setTextOrHide.
        if (tuihuo != null)
        {
            //总计--------------------
            priceSumView.setText(TextUtils.isEmpty(tuihuo.getTuihuoSum()) ? "0" : NumberFormatUtils.formatCurrency(Double.parseDouble(tuihuo.getTuihuoSum())));

            // An empty time is passed through unchanged so that its row is hidden; only a
            // non-empty time is reformatted by DateUtils.
            setTextOrHide(timeView, StringUtil.isEmpty((Object) tuihuo.getTuihuoTime()) ? tuihuo.getTuihuoTime() : DateUtils.formatShortDateTime(tuihuo.getTuihuoTime()));
            setTextOrHide(infoView, tuihuo.getMemo());
            setTextOrHide(noView, tuihuo.getTuihuoNo());
            // A missing storehouse object becomes "", which hides the storehouse row.
            setTextOrHide(storehouseView, (tuihuo.getStorehouse() != null) ? tuihuo.getStorehouse().getStorehouseName() : "");
            setTextOrHide(userView, tuihuo.getExecUserName());
            // An empty refund hides the row; otherwise Double.parseDouble must accept the text, or
            // a NumberFormatException is thrown.
            setTextOrHide(moneyView, TextUtils.isEmpty(tuihuo.getRefund()) ? "" : NumberFormatUtils.formatCurrency(Double.parseDouble(tuihuo.getRefund())));
            setTextOrHide(stateView, tuihuo.getTuihuoStateDisplay());
            setTextOrHide(rukuStateView, tuihuo.getRukuStateDisplay());

        }

        productAdapter = new ArrivedProductAdapter(this, tuihuo.getTuihuoProductList());
        productListView.setAdapter(productAdapter);
        // Runs after setAdapter so the height is computed from the new product rows.
        ListViewUtils.setListViewHeightByChildren(productListView);
    }

    /**
     * Hides or shows the whole row and not only the text. The TextView's parent is cast to
     * LinearLayout, so every view passed here must sit directly inside one. Non-empty content
     * makes the row visible again before setting the text, so a row hidden earlier comes back.
     */
    private void setTextOrHide(TextView textView, String content)
    {
        if(StringUtil.isEmpty((Object) content))
        {
            LinearLayout parent = (LinearLayout) textView.getParent();
            parent.setVisibility(View.GONE);
        }
        else
        {
            LinearLayout parent = (LinearLayout) textView.getParent();
            parent.setVisibility(View.VISIBLE);
            textView.setText(content);
        }
    }

    /**
     * The details are shown and the hint is hidden; showHint below does the reverse when the
     * request fails or cannot be parsed.
     */
    private void showContent(){
        scrollView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
    }

    private void showHint(){
        scrollView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);

    }

    /**
     * params[0] is the return id. The request runs off the main thread, and parsing and view
     * updates happen in onPostExecute on the main thread.
     */
    private class TuihuoDetailTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            return requestDetail(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            handleResponse(result);
        }

        protected String requestDetail(String... params)
        {
            return ApiRequests.queryReturnDetail(params[0]);
        }

        @Override
        protected void onPreExecute()
        {
            // Stored in the activity field so that handleResponse can dismiss it later.
            loadingDialog = DialogManager.getInstance().showDialog(OrderDetailTuihuoActivity.this);
        }

        protected void handleResponse(String response)
        {
            try
            {
                // Only when SessionManager accepts the response is it parsed and shown; otherwise
                // the hint text replaces the content.
                if (SessionManager.getInstance().handleResponseCode(OrderDetailTuihuoActivity.this, response))
                {
                    JSONObject jsonObj = new JSONObject(response);
                    tuihuo = JsonParser.getInstance().parseTuihuo(jsonObj);
                    fillData();
                    showContent();
                } else {
                    showHint();
                }

            }
            catch (JSONException e)
            {
                // A malformed response falls back to the hint view.
                e.printStackTrace();
                showHint();
            }
            finally {
                // Because this sits in finally, the dialog is closed on every path out of the try;
                // the isShowing check skips a dialog that is already gone.
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }
        }
    }
}
