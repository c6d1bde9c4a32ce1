/*
 * Reuses UserListFragment's row building and empty handling, and replaces only the data source
 * with a name search.
 */
package com.zenmeza.cn.fragment;

import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.User;

import java.util.List;

/**
 * The colleague directory's search results: colleagues whose name matches the "searchText"
 * argument.
 */
public class SearchResultFragment extends UserListFragment {

    @Override
    protected List<User> users() {
        // Missing arguments and a missing key both fall back to an empty search text, which is
        // passed to searchByName as is.
        String text = getArguments() == null ? "" : getArguments().getString("searchText", "");
        return UserDao.getInstance(getActivity()).searchByName(text);
    }
}
