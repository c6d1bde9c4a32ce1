package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.CustomerFollowTime;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class CustomFollowTimeAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<CustomerFollowTime> followTimes;

    public CustomFollowTimeAdapter(Context context, List<CustomerFollowTime> followTimes) {
        this.context = context;
        this.followTimes = followTimes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return followTimes != null ? followTimes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return followTimes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_follow_time, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomerFollowTime customerFollowTime = followTimes.get(position);
        // A null record skips all binding, leaving whatever the row view last showed.
        if (customerFollowTime != null) {
            holder.createrName.setText(customerFollowTime.userName);
            holder.tvCustAddress.setText(customerFollowTime.custAddr);
            holder.tvCustname.setText(customerFollowTime.custName);
            if (StringUtil.isNotEmpty((Object) customerFollowTime.lastCustRecordTime)) {
                // Only the time sits inside the coloured font tag, so Html.fromHtml renders the
                // fixed label plainly and the time in colour.
                String followTimeStr = "上次跟进: <font color='#0099ff'>" + customerFollowTime.lastCustRecordTime + "</font>";
                holder.tvCustFollowTime.setText(Html.fromHtml(followTimeStr));
            } else {
                // recycled rows must not keep the previous item's follow-up time
                holder.tvCustFollowTime.setText("");
            }
            String currentLetter = PinyinHelper.getFirstLetter(customerFollowTime.pinyin);
            // The first row always shows its letter. A later row hides it when its trimmed initial
            // equals the previous record's, so a run of records under one letter shows a single
            // header. Visibility is set on both paths because recycled rows keep their last state.
            if (position == 0) {
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(currentLetter);
            } else {
                if (currentLetter.toString().trim().equals(PinyinHelper.getFirstLetter(followTimes.get(position - 1).pinyin.toString().trim()))) {
                    holder.tvTitle.setVisibility(View.GONE);
                    holder.tvTitle.setText(currentLetter);
                } else {
                    holder.tvTitle.setVisibility(View.VISIBLE);
                    holder.tvTitle.setText(currentLetter);
                }
            }
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


    @Override
    public int getPositionForSection(int sectionIndex) {
        // A null or empty list returns -1 at once. Otherwise the method returns the row of the
        // first record whose upper-cased initial has character code sectionIndex, or -1 if none
        // matches.
        if (null != followTimes && followTimes.size() > 0) {
            for (int i = 0; i < getCount(); i++) {
                if (PinyinHelper.getFirstLetter(followTimes.get(i).pinyin).toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Each position is reported as its own section number.
        return position;
    }

    static class ViewHolder {
        @Bind(R.id.tv_custname)
        TextView tvCustname;
        @Bind(R.id.tv_cust_address)
        TextView tvCustAddress;
        @Bind(R.id.tv_cust_follow_time)
        TextView tvCustFollowTime;
        @Bind(R.id.createrName)
        TextView createrName;
        @Bind(R.id.contact_title_tv)
        TextView tvTitle;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
