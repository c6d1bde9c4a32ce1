/*
 * Base fragment for screens with a single list. onCreateView calls the three abstract methods in
 * order: layout, then list, then adapter. That order lets findListView also look up sibling views.
 * It then wires taps and long-press menus to the items; mAdapter stays null until onCreateView has
 * run.
 */
package com.zenmeza.cn.wukong.imkit.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A fragment showing one list: the subclass names the layout, finds the list in it and builds the
 * adapter. mFragmentView and mListView are set by onCreateView. A tap on a row goes to its item
 * (ItemClick), and a long press opens the item's menu (ItemMenuAdapter).
 */
public abstract class ListFragment extends Fragment {

    protected View mFragmentView;
    protected ListView mListView;
    protected ListAdapter mAdapter;
    private ItemMenuAdapter menuAdapter;

    public abstract int getLayoutResId();

    public abstract ListView findListView(View fragmentView);

    public abstract ListAdapter buildAdapter(Activity activity);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(getLayoutResId(), container, false);
        mListView = findListView(mFragmentView);
        mAdapter = buildAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        ItemClick.bindItemClick(getActivity(), mListView);
        menuAdapter = new ItemMenuAdapter(getActivity());
        // Makes a long press call onCreateContextMenu below, which hands the menu to menuAdapter.
        registerForContextMenu(mListView);
        return mFragmentView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menuAdapter.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are dispatched to every fragment until one returns true, so only
        // the fragment the user can see handles them.
        if (getUserVisibleHint() && menuAdapter.onContextItemSelected(item)) {
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
