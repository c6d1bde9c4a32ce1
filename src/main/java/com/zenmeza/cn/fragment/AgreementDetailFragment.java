/*
 * Shows the basic-information page of one agreement, filling a fixed set of labelled rows from an
 * AgreementBean and a dynamic list of extra fields below them. The bean first comes from the
 * fragment arguments; initViews finds the views and binds it, and each AgreementBean posted on
 * EventBus later rebinds the same views on the main thread. Rows whose value is empty are hidden
 * as a whole, so only filled fields appear.
 */
package com.zenmeza.cn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicDetailAdapter;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.LargeTextView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 合同--详情--基本信息
 */
public class AgreementDetailFragment extends Fragment {

    /**
     * Bean read from the "bean" argument and bound once the views exist; beans from later events
     * are bound directly and do not replace this field.
     */
    AgreementBean agreement;

    private TextView titleView,
            numView,
            custNameView,
            signPersonView,
            signTimeView,
            moneyView,
            startTimeView,
            endTimeView,
            createNameView,
            chanceNameView,
            payMethodView,
            payAddressView,
            memoView,
            statusView;
    private LargeTextView serviceView,
            contentView;

    private ListView expandListView;
    /**
     * Backing list shared with itemAdapter; it is cleared and refilled in place so the existing
     * adapter only needs notifyDataSetChanged.
     */
    private List<DynimacFormBean> items = new ArrayList<DynimacFormBean>();
    private TextView expandText;
    String orderType = "2";
    private DynamicDetailAdapter itemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_agreementdetail_baseinfo, null);
        // The arguments must hold a Serializable AgreementBean under "bean", or the cast or the
        // later bindData fails.
        agreement = (AgreementBean) getArguments().getSerializable("bean");
        expandListView = (ListView) v.findViewById(R.id.expand_listview);
        expandText = (TextView) v.findViewById(R.id.expand_tv);
        return v;
    }

    private void bindExpandList(AgreementBean detailBean) {
        // A null or empty field list leaves the previous rows in items, so a later bean without
        // extra fields still shows the earlier ones.
        if (detailBean.getFieldItemJson() != null && detailBean.getFieldItemJson().size() >0){
            items.clear();
            items.addAll(detailBean.getFieldItemJson());

        }
        // The first call creates the adapter over items; later calls only notify it, since items
        // was changed in place.
        if (itemAdapter == null)
            itemAdapter = new DynamicDetailAdapter(getActivity(), items);
        else
            itemAdapter.notifyDataSetChanged();
        expandText.setVisibility(View.VISIBLE);
        expandListView.setAdapter(itemAdapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so that AgreementBean posts reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Rebinds every row with a newer bean on the main thread; the views must already have been
     * found by initViews.
     */
    public void onEventMainThread(AgreementBean agreement) {
        bindData(agreement);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.frag_agreement_baseinfo_title);
        numView = (TextView) view.findViewById(R.id.frag_agreement_num);
        custNameView = (TextView) view.findViewById(R.id.frag_agreement_sign_custname);
        signPersonView = (TextView) view.findViewById(R.id.frag_agreement_sign_person);
        signTimeView = (TextView) view.findViewById(R.id.frag_agreement_sgin_time);
        moneyView = (TextView) view.findViewById(R.id.frag_agreement_money);
        startTimeView = (TextView) view.findViewById(R.id.frag_agreement_start_time);
        endTimeView = (TextView) view.findViewById(R.id.frag_agreement_end_time);
        createNameView = (TextView) view.findViewById(R.id.frag_agreement_create_name);
        chanceNameView = (TextView) view.findViewById(R.id.frag_agreement_chance_name);
        payMethodView = (TextView) view.findViewById(R.id.frag_agreement_pay_method);
        payAddressView = (TextView) view.findViewById(R.id.frag_agreement_pay_address);
        serviceView = (LargeTextView) view.findViewById(R.id.frag_agreement_service);
        contentView = (LargeTextView) view.findViewById(R.id.frag_agreement_content);
        memoView = (TextView) view.findViewById(R.id.frag_agreement_memo);
        statusView = (TextView) view.findViewById(R.id.frag_agreement_status);
        bindData(agreement);
    }

    private void bindData(AgreementBean agreement) {
        setTextOrHide(titleView, agreement.getOrderTitle());
        setTextOrHide(numView, agreement.getOrderNo());
        setTextOrHide(custNameView, agreement.getCustName());
        setTextOrHide(signPersonView, agreement.getContactUser());
        setTextOrHide(signTimeView, agreement.getOrderDate());
        // The sum is turned into its string form and parsed as a double before currency
        // formatting, so the row is hidden only if the formatter returns an empty string.
        setTextOrHide(moneyView, NumberFormatUtils.formatCurrency(Double.parseDouble(agreement.getSum() + "")));
        setTextOrHide(startTimeView, agreement.getStartTime());
        setTextOrHide(endTimeView, agreement.getEndTime());
        setTextOrHide(createNameView, agreement.getOrderUserName());
        setTextOrHide(chanceNameView, agreement.getChanceName());
        setTextOrHide(payMethodView, agreement.getPayMethodDisplay());
        setTextOrHide(payAddressView, agreement.getDeliverAddr());
        // Contract text and product service use LargeTextView, so the helper only shows or hides
        // their rows and the text is set in a separate call.
        toggleRowVisibility(contentView, agreement.getContractText());
        contentView.setText(agreement.getContractText());
        serviceView.setText(agreement.getProductService());
        toggleRowVisibility(serviceView, agreement.getProductService());
        setTextOrHide(memoView, agreement.getMemo());
        setTextOrHide(statusView, statusToText(agreement.getOrderState()));

        bindExpandList(agreement);

    }

    /**
     * Maps state codes 1, 2 and 3 to their labels; any other code gives "", and setTextOrHide then
     * hides the status row, e.g. 4 gives "" and the row becomes GONE.
     */
    public String statusToText(int statusCode){
        String str = "";
        switch (statusCode){
            case 1:
                str = "执行中";
                break;
            case 2:
                str = "结束";
                break;
            case 3:
                str = "意外中止";
                break;
        }
        return str;
    }

    /**
     * Each target view must sit directly inside a LinearLayout row, because the whole parent row,
     * label included, is hidden when the text is empty.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (StringUtil.isEmpty((Object) text)) {
            ((LinearLayout) textView.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Same row rule as setTextOrHide, but leaves the text to the caller.
     */
    private void toggleRowVisibility(View targetView, String result) {
        if (StringUtil.isEmpty((Object) result)) {
            ((LinearLayout) targetView.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) targetView.getParent()).setVisibility(View.VISIBLE);
        }
    }
}
