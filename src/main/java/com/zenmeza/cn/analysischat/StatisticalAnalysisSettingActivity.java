/*
 * Lets the user switch dashboard statistics items on and off. onCreate loads the user's enabled
 * and disabled items from StatisticalSettingDao into two lists, each shown by its own adapter.
 * Tapping an item writes its new open state to the DAO, "0" to hide and "1" to show. It then posts
 * a StageStatistic event on the default EventBus and moves the item to the other list, so both
 * views update without reloading from the database.
 */
package com.zenmeza.cn.analysischat;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.StatisticalHideGridviewAdapter;
import com.zenmeza.cn.adapter.StatisticalUserGridviewAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.StatisticalSettingDao;
import com.zenmeza.cn.entity.StatisticalAnalysis;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.widget.ReListView;

import java.util.ArrayList;
import java.util.List;

public class StatisticalAnalysisSettingActivity extends BaseActivity {

    @Bind(R.id.listView1)
    ReListView listView1;
    @Bind(R.id.listView2)
    ReListView listView2;

    StatisticalUserGridviewAdapter userAdapter;
    StatisticalHideGridviewAdapter hideAdapter;
    /**
     * Both lists are replaced by the DAO results in onCreate. The click handlers must change these
     * same instances, the ones the adapters hold, for notifyDataSetChanged to show the move.
     */
    List<StatisticalAnalysis> enabledItems=new ArrayList<StatisticalAnalysis>();
    List<StatisticalAnalysis> disabledItems=new ArrayList<StatisticalAnalysis>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical_setting);
        ButterKnife.bind(this);
        initBackButton();
        setTitleText("仪表盘设置");
        listView1.setDivider(null);
        listView2.setDivider(null);

        //open tabs
        enabledItems.clear();
        // userId comes from the base class; the items loaded, and later updated, are scoped to it.
        enabledItems= StatisticalSettingDao.getInstance(this).findOpenByUser(userId);
        //hide tabs
        disabledItems.clear();
        disabledItems = StatisticalSettingDao.getInstance(this).findClosedByUser(userId);

        userAdapter=new StatisticalUserGridviewAdapter(this,enabledItems);
        listView1.setAdapter(userAdapter);
        hideAdapter=new StatisticalHideGridviewAdapter(this,disabledItems);
        listView2.setAdapter(hideAdapter);
        // Listeners are set only after both adapters exist, since each handler notifies both of
        // them.
        bindItemClickListeners();
    }

    private void bindItemClickListeners(){
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row written to the database is read through the parent, while the row moved
                // below is read from enabledItems at the same position. Both must refer to the
                // same index for the list and the database to agree.
                StatisticalAnalysis item =(StatisticalAnalysis) parent.getItemAtPosition(position);
                StatisticalSettingDao.getInstance(StatisticalAnalysisSettingActivity.this).updateOpenState(userId,"0",item.statisticalAnalysisId);
                EventBus.getDefault().post(new StageStatistic(42));

                //移到关闭集合中并且从开放中移除
                disabledItems.add(enabledItems.get(position));
                enabledItems.remove(position);
                userAdapter.notifyDataSetChanged();
                hideAdapter.notifyDataSetChanged();
            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticalAnalysis item =(StatisticalAnalysis)parent.getItemAtPosition(position);
                StatisticalSettingDao.getInstance(StatisticalAnalysisSettingActivity.this).updateOpenState(userId,"1",item.statisticalAnalysisId);
                // Hiding and showing post the same event code, so a subscriber cannot tell the
                // direction from the event alone.
                EventBus.getDefault().post(new StageStatistic(42));

                //加入到open分组中并且从close分组中移除
                enabledItems.add(disabledItems.get(position));
                disabledItems.remove(position);
                userAdapter.notifyDataSetChanged();
                hideAdapter.notifyDataSetChanged();
            }
        });

    }



}
