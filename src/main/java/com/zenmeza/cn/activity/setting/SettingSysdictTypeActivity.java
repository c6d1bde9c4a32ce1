/*
 * Lists dictionary entries grouped under section headers and opens another screen for the entry
 * the user taps. onCreate binds the views, installs the click handler and starts SysdictLoadTask,
 * which fetches the JSON for userId off the main thread. Once SessionManager accepts the response,
 * the task hides layoutView, shows the list and calls parseSysdictJson. Parsing flattens the data
 * into sections, a list of code/name maps in which header rows carry the code "layout_title".
 * SysdictAdapter renders each map as either a header or an entry.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.BroadcastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSysdictTypeActivity extends BaseActivity {

    @Bind(R.id.listview)
    ListView listview;

    @Bind(R.id.layout_view)
    LinearLayout layoutView;

    /**
     * Flat row model shared by the adapter and the click handler. It is null until
     * parseSysdictJson runs, and each parse replaces it with a fresh list.
     */
    List<Map<String, String>> sections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_setting_sysdicttype);

        initBackButton();

        ButterKnife.bind(this);

        listview = (ListView) findViewById(R.id.listview);
        layoutView = (LinearLayout) findViewById(R.id.layout_view);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position indexes sections directly, because the adapter shows one row per map,
                // in list order.
                String code = sections.get(position).get("code");
                Intent intent = new Intent();
                // A tap on a header row builds the intent but starts nothing.
                if ("layout_title".equals(code)) {
                    // 小标题
                } else if ("chancestage".equals(code) && currentUser.isProfession()) {
                    // Only the chancestage code, and only for a user whose isProfession() is true,
                    // goes to ChanceStateActivity. Any other user's chancestage tap falls through
                    // to the generic screen below.
                    intent.setClass(SettingSysdictTypeActivity.this, ChanceStateActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("name", sections.get(position).get("name"));
                    startActivity(intent);
                } else {
                    intent.setClass(SettingSysdictTypeActivity.this, SettingSysdictListActivity.class);
                    intent.putExtra("code", sections.get(position).get("code"));
                    intent.putExtra("name", sections.get(position).get("name"));
                    startActivity(intent);
                }
            }
        });

        SysdictLoadTask task = new SysdictLoadTask();
        task.execute();
    }

    /**
     * Expects a JSON array of groups, each with a "title" and a "list" of objects that hold a
     * "code" and a "name". For example, one group titled A with entries x and y yields three rows:
     * header A, then x, then y.
     */
    private void parseSysdictJson(String jsonString) {
        sections = new ArrayList<Map<String, String>>();
        try {
            JSONArray sysdictArray = new JSONArray(jsonString);
            for (int i = 0; i < sysdictArray.length(); i++) {
                JSONObject sysdictObj = sysdictArray.getJSONObject(i);
                Map<String, String> item = new HashMap<String, String>();
                String title = sysdictObj.getString("title");
                item.put("code", "layout_title");
                item.put("name", title);
                sections.add(item);

                String listString = sysdictObj.getString("list");
                // getString returns the value's text whether it is a nested array or a string
                // holding one, and that text is parsed again here.
                JSONArray listArray = new JSONArray(listString);
                for (int j = 0; j < listArray.length(); j++) {
                    JSONObject ListObj = listArray.getJSONObject(j);
                    Map<String, String> item2 = new HashMap<String, String>();
                    item2.put("code", ListObj.getString("code"));
                    item2.put("name", ListObj.getString("name"));
                    sections.add(item2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter reads the sections field on every call instead of keeping its own copy.
        SysdictAdapter adapter = new SysdictAdapter();
        listview.setAdapter(adapter);
    }

    class SysdictAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public Object getItem(int position) {
            return sections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both branches below set both visibilities. Otherwise a reused
            // view could keep the previous row's layout.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_setting_sysdictitem, null);
            }

            LinearLayout layout_title = (LinearLayout) convertView.findViewById(R.id.layout_title);
            RelativeLayout layout_content = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            if (sections.get(position).get("code").equals("layout_title")) {
                // 设置大标题
                layout_title.setVisibility(View.VISIBLE);
                layout_content.setVisibility(View.GONE);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(sections.get(position).get("name"));
            } else {
                layout_title.setVisibility(View.GONE);
                layout_content.setVisibility(View.VISIBLE);

                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setText(sections.get(position).get("name"));

            }
            return convertView;
        }

    }

    public class SysdictLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. The params are passed along, but fetchSysdictJson queries
            // by userId alone.
            return fetchSysdictJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSysdictList(result);
        }

        protected String fetchSysdictJson(String... meetingListParams) {
            return ApiRequests.queryDictList(userId);
        }

        protected void showSysdictList(String result) {
            // Only a response that handleResponseCode accepts reaches the parser. Otherwise the
            // visibilities are left as they are and no adapter is set.
            if (SessionManager.getInstance().handleResponseCode(SettingSysdictTypeActivity.this, result)) {
                layoutView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                parseSysdictJson(result);
            }
        }

    }


    @Override
    protected void onResume() {
        // Sends the connection RECEIVED broadcast with no extras on every resume, before the
        // superclass resume runs.
        BroadcastUtils.sendBroadcast((Context) this, "com.zenmeza.cn.connection.RECEIVED", (Map) null);
        super.onResume();
    }


}
