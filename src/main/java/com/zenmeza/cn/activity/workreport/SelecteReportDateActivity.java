/*
 * Lets the user pick one reporting period from a list passed in by the caller and returns it as
 * the activity result. onCreate reads the period list and the current choice from the intent,
 * builds the adapter with one period preselected, and shows either the list or an empty message.
 * The adapter keeps one checked flag per row, in the same order as the period list. A tap marks
 * that row alone, then the activity returns the tapped period under "bean" and closes.
 */
package com.zenmeza.cn.activity.workreport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.WorkReport;

import java.util.ArrayList;
import java.util.List;

public class SelecteReportDateActivity extends BaseActivity {

    @Bind(R.id.empty)
    TextView empty;
    @Bind(R.id.listview)
    ListView listview;
    private List<WorkReport.ReportDate> reportDates;
    private WorkReport.ReportDate selectedDate;
    private SelecteAdapter adapter;
    public int reportType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_selecte_date);
        initBackButton();
        ButterKnife.bind(this);
        // Defaults to 1 when the caller sends no report_type, replacing the field's initial 0.
        reportType = getIntent().getIntExtra("report_type", 1);
        selectedDate = (WorkReport.ReportDate) getIntent().getSerializableExtra("selecteDate");
        reportDates = (List<WorkReport.ReportDate>) getIntent().getSerializableExtra("results");
        // A null or empty list shows the empty message and leaves the adapter null; the list is
        // hidden then, so no tap can reach onItemClick.
        if (reportDates != null && reportDates.size() > 0) {
            // With no earlier choice the middle period is preselected: for 5 periods, 5 / 2 = 2,
            // so the third one starts checked.
            adapter = new SelecteAdapter(context, reportDates, selectedDate == null ? reportDates.get(reportDates.size() / 2).startTime : selectedDate.startTime);
            listview.setAdapter(adapter);
            empty.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    @OnItemClick(R.id.listview)
    void onItemClick(int position) {
        // The adapter was built over this same list, so the tapped position maps to the same
        // period here.
        WorkReport.ReportDate reportDate = reportDates.get(position);
        adapter.selectItem(position);
        Intent intent = new Intent();
        intent.putExtra("bean", reportDate);
        // The caller receives the tapped period under "bean" with RESULT_OK, and the screen closes
        // right after.
        setResult(RESULT_OK, intent);
        finish();

    }

    public class SelecteAdapter extends BaseAdapter {
        private Context context;
        private List<WorkReport.ReportDate> reportDates;

        /**
         * One flag per period, in the same order as reportDates; getView reads it by position, so
         * it must stay the same length as the list.
         */
        List<Boolean> checkedStates;

        @Override
        public Object getItem(int position) {
            return getReportDate(position);
        }

        public SelecteAdapter(Context context, List<WorkReport.ReportDate> reportDates, String startTime) {
            this.context = context;
            this.reportDates = reportDates;
            checkedStates = new ArrayList<Boolean>();
            initChecked(reportDates, startTime);
        }

        /**
         * Marks every period whose startTime equals the given one, so equal start times would all
         * start checked, and none is checked when nothing matches. Adding at index i in loop order
         * keeps each flag at its row's position.
         */
        private void initChecked(List<WorkReport.ReportDate> reportDates, String startTime) {
            for (int i = 0; i < reportDates.size(); i++) {
                if (reportDates.get(i).startTime.equals(startTime)) {
                    checkedStates.add(i, true);
                } else {
                    checkedStates.add(i, false);
                }
            }
        }

        /**
         * Clears every flag and then sets the tapped one; the flag was just cleared, so the test
         * always reads false and the row ends up checked rather than toggled. notifyDataSetChanged
         * then redraws the visible rows.
         */
        public void selectItem(int position) {

            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, false);
            }
            if (checkedStates.get(position)) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView draws nothing instead of failing.
            return reportDates == null ? 0 : reportDates.size();
        }

        public WorkReport.ReportDate getReportDate(int position) {
            return reportDates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Rows are inflated once and then recycled; the holder is kept as the view's tag so
            // later calls skip the id lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WorkReport.ReportDate reportDate = reportDates.get(position);
            holder.tv_text.setText(reportDate.dateStr);
            
            // The check box is set both ways because a recycled row view still shows the state of
            // the row it last displayed.
            if (checkedStates.size() > 0) {
                if (checkedStates.get(position)) {
                    holder.checkBox_muti.setChecked(true);
                } else {
                    holder.checkBox_muti.setChecked(false);
                }
            }
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.tv_text)
            TextView tv_text;
            @Bind(R.id.checkBox_muti)
            CheckBox checkBox_muti;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
