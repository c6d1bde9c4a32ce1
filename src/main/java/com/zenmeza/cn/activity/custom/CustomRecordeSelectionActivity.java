/*
 * Lets the user pick one record type and returns it to the caller. initViews reads the current
 * type from the launching intent and, when the network is up, starts LoadRecordTypesTask with
 * userId. The task fetches a JSON list in the background, parses it on the main thread and hands
 * it to SelecteAdapter, which checks the row whose text equals the current type. Tapping a row
 * checks it, puts that row's text into the result under "recordType" and closes the activity with
 * RESULT_OK. The activity, the task and the adapter all share recordTypes.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.RecordTypeBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选activity
 */
public class CustomRecordeSelectionActivity extends BaseBindActivity {

    @Bind(R.id.listview)
    ListView listview;

    @Bind(R.id.empty)
    TextView empty;

    /**
     * The task appends to this list and the adapter holds the same instance, so positions reported
     * by the list view index it directly.
     */
    private List<RecordTypeBean> recordTypes = new ArrayList<>();

    private SelecteAdapter adapter;

    /**
     * Value handed in by the caller, used only to pre-check the matching row; getStringExtra gives
     * null when the extra is absent.
     */
    private String recordType;


    @Override
    public void initViews() {
        super.initViews();
        recordType = getIntent().getStringExtra("recordType");
        setTitleText("记录类型选择");
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            // userId is inherited from the base class; rows appear only after onPostExecute runs
            // on the main thread.
            new LoadRecordTypesTask().execute(userId);//加载记录类型
        } else {
            // When offline, no request is made and only the empty hint is shown.
            empty.setVisibility(View.VISIBLE);
            empty.setText("暂无记录");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_single_slection;
    }

    @OnItemClick(R.id.listview)
    void onItemClick(int position) {

        // Runs before finish so the check mark moves to the tapped row; adapter exists here
        // because rows, and therefore taps, come only from it.
        adapter.toggleSelection(position);

        RecordTypeBean recordTypeBean = recordTypes.get(position);
        Intent intent = new Intent();
        // The caller receives the row's display text, not an id, under the same key it passed in.
        intent.putExtra("recordType", recordTypeBean.text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class LoadRecordTypesTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchRecordTypes(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showRecordTypes(result);
        }

        protected String fetchRecordTypes(String... params) {
            // params[0] is the userId given to execute.
            String userId = params[0];
            String related_id = "";
            // Runs on the worker thread; the raw response string goes back unparsed to
            // onPostExecute.
            return ApiRequests.queryRecordLabels(userId, related_id);
        }

        protected void showRecordTypes(String json) {
            // When handleResponseCode returns false, nothing is parsed and the views are left
            // untouched.
            if (SessionManager.getInstance().handleResponseCode(CustomRecordeSelectionActivity.this, json)) {
                try {
                    Gson gson = new Gson();
                    // The TypeToken carries the generic List<RecordTypeBean> type that Gson needs
                    // to build bean objects rather than plain maps.
                    List<RecordTypeBean> list = gson.fromJson(json, new TypeToken<List<RecordTypeBean>>() {
                    }.getType());
                    // Rows are appended, not replaced; a null result or a parse error ends up in
                    // the catch, which leaves the views unchanged.
                    recordTypes.addAll(list);
                    if (recordTypes != null && recordTypes.size() > 0) {
                        // The adapter gets the same list object plus the caller's recordType for
                        // pre-checking.
                        adapter = new SelecteAdapter(context, recordTypes, recordType);
                        listview.setAdapter(adapter);
                        empty.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    } else {
                        // An empty array hides the list and shows the empty hint instead.
                        empty.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(json);
        }

    }

    /**
     * RecordTypes单选adapter
     */
    public class SelecteAdapter extends BaseAdapter {

        private Context context;
        private List<RecordTypeBean> recordTypes;

        List<Boolean> selection;//勾选状态

        /**
         * Builds one Boolean per record in list order, so selection and recordTypes stay
         * index-aligned for getView and toggleSelection.
         */
        public SelecteAdapter(Context context, List<RecordTypeBean> recordTypes, String recordType) {
            super();
            this.context = context;
            this.recordTypes = recordTypes;
            selection = new ArrayList<>();
            initSelection(recordTypes, recordType);
        }

        private void initSelection(List<RecordTypeBean> list, String recordType) {
            for (int i = 0; i < list.size(); i++) {
                // This is an exact, case-sensitive match on text. With recordType "B" and texts
                // [A, B, C], selection becomes [false, true, false], and every row whose text
                // matches is checked.
                if (list.get(i).text.equals(recordType)) {
                    selection.add(i, true);
                } else {
                    selection.add(i, false);
                }
            }

        }

        /**
         * Clears every flag and then sets the flag at position, so after the redraw only the
         * tapped row is checked; position must lie within selection.
         */
        public void toggleSelection(int position) {
            for (int i = 0; i < selection.size(); i++) {
                selection.set(i, false);
            }

            if (selection.get(position)) {
                selection.set(position, false);
            } else {
                selection.set(position, true);
            }
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return recordTypes == null ? 0 : recordTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return getRecordType(i);
        }

        public RecordTypeBean getRecordType(int position) {
            return recordTypes.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // Row recycling: a holder is inflated and bound only for a new row; otherwise the
            // holder stored in the view's tag is reused.
            if (convertView == null) {
                // With a null parent, the row layout's own root layout params are ignored.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            RecordTypeBean recordType = recordTypes.get(position);


            viewHolder.tv_text.setText(recordType.text);

            // Both branches set the check state explicitly, because a recycled row would otherwise
            // keep the previous row's check mark.
            if (selection.size() > 0) {
                if (selection.get(position)) {
                    viewHolder.checkBox_muti.setChecked(true);
                } else {
                    viewHolder.checkBox_muti.setChecked(false);
                }
            }


            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.checkBox_muti)
            CheckBox checkBox_muti;

            @Bind(R.id.tv_text)
            TextView tv_text;

            ViewHolder(View view) {
                // Fills checkBox_muti and tv_text through the holder's binder; this must finish
                // before getView touches them.
                ButterKnife.bind(this, view);
            }


        }
    }
}
