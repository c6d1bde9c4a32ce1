/*
 * Lists the products of a stocktaking history and lets the user delete rows. Each row shows the
 * product name, then the input quantity followed by a unit name. Tapping a row's delete area
 * removes that product from the list passed to the constructor, which changes the caller's list as
 * well, and then redraws the list. Rows are recycled through a holder kept in the view tag.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

/**
 * description : 盘点历史列表adapter 
 *
 */
public class ProductStocktakingAdapter extends BaseAdapter
{
    Context context;

    List<Product> products;

    public ProductStocktakingAdapter(Context context, List<Product> products)
    {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount()
    {
        return products.size();
    }

    @Override
    public Object getItem(int position)
    {
        return products.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_history_stocktaking, null);
            ProductViewHolder vh = new ProductViewHolder();
            vh.nameView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_history_stocktaking_product_name);
            vh.formatView = (TextView) convertView.findViewById(R.id.item_history_stocktaking_product_format);
            vh.deleteLayout = (LinearLayout) convertView.findViewById(R.id.item_report_product_del_layout);
            convertView.setTag(vh);
        }
        ProductViewHolder holder = (ProductViewHolder) convertView.getTag();

        Product product = products.get(position);
        holder.nameView.setText(product.getProName());
        // The original unit name is preferred. Only when it is empty does the current unit name
        // follow the quantity, so an input of 5 with original unit "box" shows "5box".
        holder.formatView.setText(product.getInputNum() + (StringUtil.isEmpty((Object) product.getOrigMeasureName()) ? product.getMeasureName() : product.getOrigMeasureName()));
        
        
        // A new listener is set on each bind, replacing the one left from a recycled row, so the
        // click acts on the position this row now shows.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removing an item shifts every later product down by one. notifyDataSetChanged
                // then rebinds the visible rows so their listeners capture the new positions.
                products.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ProductViewHolder
    {
    	AlwaysMarqueeTextView nameView;
        TextView formatView;
        LinearLayout deleteLayout;
    }
}
