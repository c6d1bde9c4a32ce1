/*
 * Hosts a NewStatisticalAnalysisFragment as a child fragment inside its own layout. The child is
 * created in onCreateView but only added to the dynamic_detail_content container the first time
 * this fragment becomes visible through onHiddenChanged; on later reveals the already-added child
 * goes through a show transaction instead. Hiding this fragment leaves the child untouched.
 */
package com.zenmeza.cn.analysischat;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseFragment;
import com.zenmeza.cn.util.Logger;

public class NewStatisticalAnalysisFragment1 extends BaseFragment {

    private NewStatisticalAnalysisFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_new_statistical_analysis1, null);
        fragment = new NewStatisticalAnalysisFragment();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logDebug(TAG, hidden + "");
        if (!hidden) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if(fragment.isAdded()) {
                ft.show(fragment);
            }else{
                ft.add(R.id.dynamic_detail_content, fragment).commit();
            }
        }
    }
}
