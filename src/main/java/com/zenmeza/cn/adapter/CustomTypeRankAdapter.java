/*
 * Feeds a list view with type-or-rank entries, each row showing the entry's text and, in mode 1
 * only, a star-rating image. setData swaps the list and the mode together and then refreshes, so
 * getView always reads them as a matching pair. getView recycles rows through a small holder kept
 * in each row's tag, and getStarResource turns the entry's star string into a drawable.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.CustomTypeAndRank;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomTypeRankAdapter<Holder> extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list, but the constructor and setData replace it with the caller's list,
     * which may be null; getCount and getView both check for null before using it.
     */
    private List<CustomTypeAndRank> items = new ArrayList<CustomTypeAndRank>();
    /**
     * Selects the row style: 1 shows the rating bar and any other value hides it. Stays 0 until
     * setData is called.
     */
    private int mode = 0;

    public CustomTypeRankAdapter(Context context, List<CustomTypeAndRank> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list and the mode, then calls notifyDataSetChanged so every visible row is
     * rebound with the new mode.
     */
    public void setData(List<CustomTypeAndRank> items, int mode) {
        this.items = items;
        this.mode = mode;
        notifyDataSetChanged();
    }

    public int getCount() {
        // Returns 0 for a null or empty list, so the view shows no rows instead of failing.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class CustomTypeRankHolder {

        TextView textView;
        ImageView barView;
        LinearLayout ratingLayout;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to reuse; its child views are looked up
        // once and kept in the holder stored as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_addusertypeandrank_item, null);
            CustomTypeRankHolder holder = new CustomTypeRankHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            holder.barView = (ImageView) convertView.findViewById(R.id.bar);
            holder.ratingLayout = (LinearLayout) convertView.findViewById(R.id.ll_rating);
            convertView.setTag(holder);
        }

        // Works for new and recycled rows alike, since either way the tag holds the holder.
        CustomTypeRankHolder holder2 = (CustomTypeRankHolder) convertView.getTag();
        if (items != null && items.size() > 0) {
            if (mode == 1) { // 价值
                // Visibility is set on every bind, in both branches, because a recycled row may
                // still show the rating state of the entry it held before.
                holder2.ratingLayout.setVisibility(View.VISIBLE);
                holder2.barView.setImageResource(getStarResource(items.get(position).getCustValueStar()));
            } else {
                holder2.ratingLayout.setVisibility(View.GONE);
            }

            if (mode != 1) holder2.ratingLayout.setVisibility(View.GONE);// 无级别选择

            holder2.textView.setText(items.get(position).getText());
        }

        return convertView;
    }

    /**
     * Maps a star count to its drawable. Null or empty input counts as "1"; 2 through 10 pick the
     * matching image, and any other number, such as 0 or 11, falls to default and keeps the
     * one-star image. Non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private int getStarResource(String num) {
        if (StringUtil.isEmpty((Object) num)) {
            num = "1";
        }

        int resource = R.drawable.ic_custom_value_xing_1;
        switch (Integer.parseInt(num)) {
            case 2:
                resource = R.drawable.ic_custom_value_xing_2;
                break;
            case 3:
                resource = R.drawable.ic_custom_value_xing_3;
                break;
            case 4:
                resource = R.drawable.ic_custom_value_xing_4;
                break;
            case 5:
                resource = R.drawable.ic_custom_value_xing_5;
                break;
            case 6:
                resource = R.drawable.ic_custom_value_xing_6;
                break;
            case 7:
                resource = R.drawable.ic_custom_value_xing_7;
                break;
            case 8:
                resource = R.drawable.ic_custom_value_xing_8;
                break;
            case 9:
                resource = R.drawable.ic_custom_value_xing_9;
                break;
            case 10:
                resource = R.drawable.ic_custom_value_xing_10;
                break;
            default:
                break;
        }
        return resource;
    }

}
