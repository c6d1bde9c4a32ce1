/*
 * Lets the user split offices into an open grid and a hidden grid. onCreate loads both lists from
 * OfficeSettingDao for userId, gives each list to its adapter and grid, and then sets the click
 * listeners. A click in either grid first writes the new open flag to the database and then moves
 * the entry to the other list in memory, so the grids and the stored flags stay matched.
 */
package com.zenmeza.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.HideGridviewAdapter;
import com.zenmeza.cn.adapter.UserGridviewAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.OfficeSettingDao;
import com.zenmeza.cn.entity.Office;

import java.util.ArrayList;
import java.util.List;

public class OffieceSettingActivity extends BaseActivity {

    List<Office> useList = new ArrayList<>();
    List<Office> hideList = new ArrayList<>();
    UserGridviewAdapter userAdapter;
    HideGridviewAdapter hideAdapter;
    @Bind(R.id.use_gridview)
    GridView useGridview;
    @Bind(R.id.hide_gridview)
    GridView hideGridview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_setting);
        ButterKnife.bind(this);
        initBackButton();
        useList.clear();
        useList = OfficeSettingDao.getInstance(this).getOpenOffices(userId);
        hideList.clear();
        hideList = OfficeSettingDao.getInstance(this).getClosedOffices(userId);
        userAdapter = new UserGridviewAdapter(this, useList);
        useGridview.setAdapter(userAdapter);
        hideAdapter = new HideGridviewAdapter(this, hideList);
        hideGridview.setAdapter(hideAdapter);
        // Listeners are set only after both adapters exist, because each click notifies both of
        // them.
        bindItemListeners();
    }

    private void bindItemListeners() {
        useGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The office id comes from the adapter item, but the move below indexes useList by
                // the same position, so the adapter's order must match useList. For example,
                // tapping position 2 stores '0' for that office, appends it to the end of hideList
                // and removes it from useList, so every later entry moves down one place.
                Office office = (Office) parent.getItemAtPosition(position);
                OfficeSettingDao.getInstance(OffieceSettingActivity.this).updateOfficeOpen(userId, "0", office.officeId);
                hideList.add(useList.get(position));
                useList.remove(position);
                userAdapter.notifyDataSetChanged();
                hideAdapter.notifyDataSetChanged();
            }

        });


        hideGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Office office = (Office) parent.getItemAtPosition(position);
                // Works like the open-grid handler in the other direction: it stores '1' for the
                // office and moves it from hideList to the end of useList.
                OfficeSettingDao.getInstance(OffieceSettingActivity.this).updateOfficeOpen(userId, "1", office.officeId);
                useList.add(hideList.get(position));
                hideList.remove(position);
                userAdapter.notifyDataSetChanged();
                hideAdapter.notifyDataSetChanged();
            }

        });
    }


}
