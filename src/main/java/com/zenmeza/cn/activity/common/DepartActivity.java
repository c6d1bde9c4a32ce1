/*
 * Shows a DepartFragment inside R.id.content of its layout, below the back button set up by the
 * base class.
 */
package com.zenmeza.cn.activity.common;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.fragment.DepartFragment;

public class DepartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_list);
        initBackButton();
        
        // replace swaps out any fragment already in R.id.content, and commit schedules the change
        // instead of running it at once.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.content, new DepartFragment());
        transaction.commit();
    }
    

}
