/*
 * Builds a plain ListView of text rows, one per department from DepartDao, each showing the name
 * followed by a head count in parentheses. When there are no departments and the host is
 * ContactActivity, it also asks that activity to show its error view with a no-department message.
 */
package com.zenmeza.cn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmeza.cn.activity.contact.ContactActivity;
import com.zenmeza.cn.database.DepartDao;
import com.zenmeza.cn.entity.Depart;

import java.util.ArrayList;
import java.util.List;

/**
 * The colleague directory's department list, with each department's head count.
 */
public class DepartListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        List<String> rows = new ArrayList<>();
        for (Depart depart : DepartDao.getInstance(getActivity()).getAll()) {
            // A missing count shows as 0, so a department "Sales" with no count becomes "Sales
            // (0)" rather than "Sales (null)".
            rows.add(depart.getName() + " (" + (depart.getNum() == null ? "0" : depart.getNum()) + ")");
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // The instanceof check lets the fragment sit in another activity without a cast failure;
        // there an empty result just shows an empty list.
        if (rows.isEmpty() && getActivity() instanceof ContactActivity) {
            ContactActivity activity = (ContactActivity) getActivity();
            activity.setErrorText("暂无部门");
            activity.showError();
        }
        return listView;
    }
}
