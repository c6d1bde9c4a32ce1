/*
 * Generic BaseAdapter for IM lists. It keeps its own list of rows and asks ViewTypeRegistry, keyed
 * by the group string, for the view type count, each row's type and new holders. Rows are recycled
 * through the ViewHolder stored as the view's tag. Every mutator calls notifyDataSetChanged, and
 * getView calls beforeShow just before the item binds itself.
 */
package com.zenmeza.cn.wukong.imkit.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenmeza.cn.wukong.imkit.registry.ViewTypeRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of DisplayListItems whose holders come from ViewTypeRegistry under one group key. Rows
 * are shown with the tag "all".
 */
public class ListAdapter<T extends DisplayListItem> extends BaseAdapter {

    protected final Context context;
    protected final String group;
    /**
     * setList copies items into this list, but getList hands out this same live list, so changes
     * made through it show only after notifyDataSetChanged.
     */
    protected final List<T> list = new ArrayList<T>();

    public ListAdapter(Context context, String group) {
        this.context = context;
        this.group = group;
    }

    public void setList(List<T> items) {
        list.clear();
        // A null list simply empties the adapter.
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return list;
    }

    public void addItems(List<T> items) {
        // Unlike setList, a null list is not accepted here; addAll(null) throws
        // NullPointerException.
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void prependItems(List<T> items) {
        // Inserts at the top in the given order: prepending [a, b] to [c] gives [a, b, c].
        list.addAll(0, items);
        notifyDataSetChanged();
    }

    /** Replaces the rows with the same id as the given ones. */
    public void updateItems(List<T> items) {
        // Every row with a matching id is replaced, so duplicates all receive the new item. Ids
        // with no matching row are ignored, not added. The cost is the number of given items times
        // the number of rows.
        for (T item : items) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(item.getId())) {
                    list.set(i, item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing, which ItemClick and
        // ItemMenuAdapter then treat as a row without a listener.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes whenever rows are inserted above it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, because ListView needs a positive view type count even before any types are
        // registered for the group.
        return Math.max(1, ViewTypeRegistry.getTypeCount(group));
    }

    @Override
    public int getItemViewType(int position) {
        return ViewTypeRegistry.getViewIndex(list.get(position), group);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = list.get(position);
        ViewHolder holder;
        // ListView recycles views only within the same view type, so a tagged view already holds a
        // holder of this row's class; an untagged view gets a fresh holder.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = ViewTypeRegistry.createViewHolder(item, group);
            convertView = holder.inflate(context, parent);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // beforeShow runs before onShow, so a subclass can prepare the item before it binds.
        beforeShow(position, item);
        item.onShow(context, holder, "all");
        return convertView;
    }

    /** Hook for subclasses before a row is shown. */
    protected void beforeShow(int position, T item) {
    }
}
