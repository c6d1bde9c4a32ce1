/*
 * Shows PromoteGood items as rows with a marquee title, a count and a currency-formatted price.
 * getView inflates each row once through the Activity's inflater and caches its views in a holder
 * stored as the tag. Every call rebinds the row, treating an empty price as zero.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.PromoteGood;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

public class PromoteGoodsAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to get the layout inflater; any other Context
     * throws ClassCastException.
     */
    Context context;

    List<PromoteGood> goods;


    public PromoteGoodsAdapter(Context context, List<PromoteGood> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        // goods must be non-null.
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_sales_detail_goods, null);
            GoodsHolder holder = new GoodsHolder();
            holder.titleView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_sales_detail_gtitle);
            holder.countView = (TextView) convertView.findViewById(R.id.item_sales_detail_gc);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_sales_detail_gprice);
            convertView.setTag(holder);
        }
        // The holder is read from the tag on both the fresh and the recycled path, so one block
        // binds every row.
        GoodsHolder holder = (GoodsHolder) convertView.getTag();
        PromoteGood good = goods.get(position);
        // A null element leaves a recycled row showing the previous item's values.
        if (good != null) {
            holder.titleView.setText(good.getGoodName());
            holder.countView.setText(good.getNum());
            // An empty price becomes "0" and formats as zero, while a non-numeric price makes
            // parseDouble throw NumberFormatException. For example, "12.5" is parsed to 12.5 and
            // then passed to formatCurrency.
            holder.priceView.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(StringUtil.isEmpty((Object) good.getPrice()) ? "0" : good.getPrice())));
        }
        return convertView;
    }

    private class GoodsHolder {
        AlwaysMarqueeTextView titleView;
        TextView countView;
        TextView priceView;
    }
}
