/*
 * Shows the goods attached to a promotion with name, count, unit price and a count-times-price
 * total, and lets each row be deleted. A delete edits the caller's list directly, then notifies
 * the listener and redraws. The price line parses the price strictly, while the total reads both
 * values through StringUtil.parseDoubleSafe.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.PromoteGood;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

public class PromotionGoodAdapter extends BaseAdapter {

    Context context;
    List<PromoteGood> goods;

    public PromotionGoodAdapter(Context context, List<PromoteGood> goods, OnGoodsListChangedListener listener) {
        this.context = context;
        this.goods = goods;
        onGoodsListChangedListener = listener;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        PromotionGoodHolder holder;
        if (convertView == null) {
            // The context must be an Activity for the inflater cast.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_apply_promotion_good, null);
            holder = new PromotionGoodHolder();

            holder.delLayout = (LinearLayout) convertView.findViewById(R.id.item_promotion_good_del_layout);
            holder.nameText = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_promotion_good_name);
            holder.numText = (TextView) convertView.findViewById(R.id.item_promotion_good_num);
            holder.priceText = (TextView) convertView.findViewById(R.id.item_promotion_good_price);
            holder.countText = (TextView) convertView.findViewById(R.id.item_promotion_good_count);

            holder.delLayout.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (PromotionGoodHolder) convertView.getTag();
        }

        PromoteGood good = goods.get(position);
        holder.nameText.setText(good.getGoodName());
        // The count string is shown as stored, with no formatting.
        holder.numText.setText(good.getNum());

        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null.
        holder.priceText.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(good.getPrice())));
        holder.countText.setText(formatSubtotal(good));

        // Rebound on every bind so the click removes the position this row shows now.
        holder.delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goods.remove(position);
                onGoodsListChangedListener.onListChanged(goods);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class PromotionGoodHolder {
        LinearLayout delLayout;

        AlwaysMarqueeTextView nameText;

        TextView priceText;
        TextView countText;
        TextView numText;
    }

    /**
     * Quantity times unit price, formatted as currency.
     */
    private String formatSubtotal(PromoteGood good) {
        // Example: a count of "3" and a price of "12.5" give 37.5 before formatting; no discount
        // or clamping applies here.
        double num = StringUtil.parseDoubleSafe(good.getNum());
        double price = StringUtil.parseDoubleSafe(good.getPrice());

        double origPriceTotal = num * price;

        return NumberFormatUtils.formatCurrency(origPriceTotal);
    }

    /**
     * Receives the adapter's own list after a delete, with the item already removed.
     */
    public interface OnGoodsListChangedListener {
        void onListChanged(List<PromoteGood> goods);
    }

    OnGoodsListChangedListener onGoodsListChangedListener;
}
