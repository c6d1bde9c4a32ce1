/*
 * Binds customer records to rows showing name and address. Each row also has a submenu area whose
 * visibility is fixed by the menu mode passed to the constructor.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Custom;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends BaseAdapter {
    
    public static int defaultCount = 0;
    /**
     * Static, so it holds the list size from whichever instance was built last and is shared by
     * all instances.
     */
    public static int count = 0;

     private Context context;
     /**
      * Reassigned on every getView call to the holder of the row being bound.
      */
     CustomViewHolder holder = null;
     private List<Custom> customs = new ArrayList<Custom>();
     /**
      * A value of 0 hides every row's submenu; any other value shows it.
      */
     int menuMode = 0;
    
    static class CustomViewHolder {
        TextView nameView;
        TextView addressView;
        LinearLayout submenuLayout;
    }

    public CustomAdapter(Context context, List<Custom> contacts, int menuMode) {
        super();
        this.context = context;
        this.customs = contacts;
        // The list must be non-null, since its size is read here and stored in the shared static
        // count.
        count = customs.size();
        this.menuMode = menuMode;
    }

    @Override
    public int getCount() {
        return customs.size();
    }

    @Override
    public Object getItem(int position) {
        return customs.get(position);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        
        if(convertView == null){
            holder = new CustomViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_myplanitem, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.user_address);
            holder.submenuLayout = (LinearLayout) convertView.findViewById(R.id.layout_submenu);
            convertView.setTag(holder);
       }else {
           holder = (CustomViewHolder) convertView.getTag();
       }
        
        // Checks that the list is non-empty before reading by position.
        if (customs != null  && customs.size()>0) {
            holder.nameView.setText(customs.get(position).getCustName());
            holder.addressView.setText(customs.get(position).getCustAddr());
        }
        
        // Set on every bind because recycled rows keep their earlier visibility.
        if(menuMode  == 0){
            holder.submenuLayout.setVisibility(View.GONE);
        }else {
            holder.submenuLayout.setVisibility(View.VISIBLE);
        }
       
        return convertView;
    }


}
