/*
 * Renders colleagues as one text line each, in a ListView built in code. The colleagues come from
 * users(), which subclasses override to change the source while keeping this row format. An empty
 * result inside a ContactActivity host switches that activity to its error state.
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
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The colleague directory's user list: every colleague stored on this device, with department and
 * phone.
 */
public class UserListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        List<User> users = users();
        List<String> rows = new ArrayList<>();
        for (User user : users) {
            // A null department or phone prints as empty text with the separators kept, so a user
            // with no phone gives a row ending in two spaces. The user name has no such guard and
            // prints as "null" when missing.
            rows.add(user.getUserName() + "  " + nullToEmpty(user.getDepartName()) + "  " + nullToEmpty(user.getPhone()));
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        if (rows.isEmpty() && getActivity() instanceof ContactActivity) {
            ContactActivity activity = (ContactActivity) getActivity();
            activity.setErrorText("暂无同事");
            activity.showError();
        }
        return listView;
    }

    /**
     * Overridable data source; it is called once per onCreateView, so the list reflects the
     * database at the moment the view is created.
     */
    protected List<User> users() {
        return UserDao.getInstance(getActivity()).getAll();
    }

    /**
     * Package-visible static helper that turns null into an empty string and returns any other
     * value unchanged.
     */
    static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
