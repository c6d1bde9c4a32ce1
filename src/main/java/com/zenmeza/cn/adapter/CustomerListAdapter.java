/*
 * Lists Custom records in layout_userlistitem rows, each showing the customer name with its visit
 * count, the address, and the value of getUserName. Rows are recycled through a ViewHolder stored
 * in the view tag. setShowGoIcon controls whether the ivGo image is hidden on rows bound after the
 * call.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Custom;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter {

    private Context context;
    private List<Custom> customs;
    /**
     * Defaults to true. When it is false, getView hides ivGo on each row it binds, but getView
     * itself never sets the icon visible.
     */
    private boolean showGoIcon = true;

    public void setShowGoIcon(boolean showGoIcon) {
        this.showGoIcon = showGoIcon;
    }

    public CustomerListAdapter(Context con, List<Custom> list) {
        this.context = con;
        this.customs = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return customs == null ? 0 : customs.size();
    }

    @Override
    public Object getItem(int arg0) {
        return customs.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.layout_userlistitem, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Custom custom = customs.get(arg0);
        // The title view in this row layout is hidden on every row of this list.
        viewHolder.mContactTitleTv.setVisibility(View.GONE);
        if (!showGoIcon) {
            viewHolder.ivGo.setVisibility(View.GONE);
        }
        // A visit count of zero shows the bare name; otherwise the count is appended in
        // parentheses, so name "Shop" with 3 visits shows "Shop(3)".
        if (custom.getVisitNum() == 0) {
            viewHolder.mUserName.setText(custom.getCustName());
        } else {
            viewHolder.mUserName.setText(custom.getCustName() + "("
                    + custom.getVisitNum() + ")");
        }
        viewHolder.mUserAddress.setText(custom.getCustAddr());
        viewHolder.mUserCharge.setText(custom.getUserName());
        return view;
    }

    static class ViewHolder {
        @Bind(R.id.contact_title_tv)
        TextView mContactTitleTv;
        @Bind(R.id.user_name)
        TextView mUserName;
        @Bind(R.id.user_address)
        TextView mUserAddress;
        @Bind(R.id.user_charge)
        TextView mUserCharge;
        @Bind(R.id.iv_go)
        ImageView ivGo;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
