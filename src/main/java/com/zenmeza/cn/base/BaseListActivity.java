/*
 * List screen base: once the layout is bound, initViews routes item clicks to this activity's
 * onItemClick, which is empty by default, and sets the adapter from createAdapter, which is called
 * once per creation.
 */
package com.zenmeza.cn.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.Bind;

import com.zenmeza.cn.R;

public abstract class BaseListActivity extends BaseBindActivity implements AdapterView.OnItemClickListener {

    @Bind(R.id.base_listview) public ListView listview;

    @Override
    public void initViews() {
        listview.setOnItemClickListener(this);
        listview.setAdapter(createAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public abstract BaseAdapter createAdapter();

}
