/*
 * Supplies rows for a list of chances, showing customer name, chance name, deal amount, stage text
 * and last follow time. getView takes a recycled row's ViewHolder from its tag, or inflates and
 * binds a new one, then fills it from the chance at that position. The coloured parts are built as
 * HTML font tags and rendered with Html.fromHtml.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.noFollowTimeChance;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class ChanceFollowTimeAdapter extends BaseAdapter {

    private List<noFollowTimeChance> chances;
    private Context context;

    static class ViewHolder {
        @Bind(R.id.tv_custname)
        TextView tvCustname;
        @Bind(R.id.tv_cust_address)
        TextView tvCustAddress;
        @Bind(R.id.tv_chance_money)
        TextView tvChanceMoney;
        @Bind(R.id.tv_chance_survey)
        TextView tvChanceSurvey;
        @Bind(R.id.tv_chance_follow_time)
        TextView tvChanceFollowTime;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public ChanceFollowTimeAdapter(Context context, List<noFollowTimeChance> chances) {
        this.chances = chances;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (null != chances) ? chances.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return chances.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.itme_follow_time_chance, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        noFollowTimeChance temp = chances.get(position);
        // A null entry leaves the row as the recycled view had it.
        if (temp != null) {
            viewHolder.tvCustname.setText(temp.custName);
            // The chance name, not an address, goes into tvCustAddress.
            viewHolder.tvCustAddress.setText(temp.chanceName);
            // The last follow time is wrapped in an HTML font tag, which Html.fromHtml turns into
            // coloured text. The text is cleared when the time is empty.
            if (StringUtil.isNotEmpty((Object) temp.lastRecordTime)) {
                String timeStr = "上次跟进: <font color='#0099ff'>" + temp.lastRecordTime + "</font>";
                viewHolder.tvChanceFollowTime.setText(Html.fromHtml(timeStr));
            } else {
                viewHolder.tvChanceFollowTime.setText("");
            }
            // The deal amount is formatted as currency and coloured the same way. The text is
            // cleared when it is empty.
            if (StringUtil.isNotEmpty((Object) temp.dealMoney)) {
                // The amount string is parsed with StringUtil.parseDoubleSafe and formatted by
                // NumberFormatUtils.formatCurrency before being wrapped in a font tag.
                String timeStr = "<font color='#ff9900'>" +
                        NumberFormatUtils.formatCurrency(StringUtil.parseDoubleSafe(temp.dealMoney))
                        + "</font>";
                viewHolder.tvChanceMoney.setText(Html.fromHtml(timeStr));
            } else {
                viewHolder.tvChanceMoney.setText("");
            }
            // The stage text is set as it is, with no empty check.
            viewHolder.tvChanceSurvey.setText(temp.stageDisplay);
        }
        return convertView;
    }
}
