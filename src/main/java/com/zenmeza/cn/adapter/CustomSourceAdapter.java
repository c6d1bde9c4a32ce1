/*
 * Feeds a list of CustomSourceEntity records to an AdapterView, one item_custom_source row per
 * entity. getView reuses a recycled row when it is given one and takes that row's ViewHolder from
 * the view tag. It then fills in the company name, the address, a contact line with a masked phone
 * and a distance label. The constructor keeps the caller's list by reference, so changes the
 * caller makes to it show up after the adapter is notified.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.CustomSourceEntity;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.util.List;

public class CustomSourceAdapter extends BaseAdapter {
    /**
     * Shared with the caller; getCount, getEntityAt and getView all read this same list.
     */
    public List<CustomSourceEntity> entities;

    public Object getItem(int position) {
        return getEntityAt(position);
    }

    public Context context;

    public CustomSourceAdapter(Context con, List<CustomSourceEntity> list) {
        entities = list;
        context = con;
    }

    public int getCount() {
        // A null list counts as empty, so the AdapterView asks for no rows.
        return entities == null ? 0 : entities.size();
    }

    public CustomSourceEntity getEntityAt(int arg0) {
        return entities.get(arg0);
    }

    public long getItemId(int arg0) {
        // The position doubles as the id, so ids do not stay attached to an entity when the list
        // changes.
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (view == null) {
            // The context must be an Activity, because any other Context type fails this cast.
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.item_custom_source, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CustomSourceEntity entity = entities.get(position);
        viewHolder.comName.setText(TextUtils.isEmpty(entity.companyName)?"暂无公司名称":entity.companyName);
        viewHolder.address.setText(TextUtils.isEmpty(entity.dom)?"暂无地址":entity.dom);
        // Picks the contact text from which of phone and contact are set. Both set gives the
        // contact followed by the masked phone, phone only gives the masked phone, contact only
        // gives the contact, and neither gives a placeholder. The masked phone is whatever
        // StringUtil.firstFiveChars returns for the phone, followed by five asterisks.
        if (StringUtil.isNotEmpty((Object) entity.phone) && StringUtil.isNotEmpty((Object) entity.contact)){
            String phone_number= StringUtil.firstFiveChars(entity.phone)+"*****";
            viewHolder.custname.setText(entity.contact+phone_number);
        }else if (StringUtil.isNotEmpty((Object) entity.phone) && StringUtil.isEmpty((Object) entity.contact)){
            String phone_number= StringUtil.firstFiveChars(entity.phone)+"*****";
            viewHolder.custname.setText(phone_number);
        }else if (StringUtil.isEmpty((Object) entity.phone) && StringUtil.isNotEmpty((Object) entity.contact)){
            viewHolder.custname.setText(entity.contact);
        }else if (StringUtil.isEmpty((Object) entity.phone) && StringUtil.isEmpty((Object) entity.contact)){
            viewHolder.custname.setText("暂无联系信息");
        }
        // The label shows only when dis is non-empty and not exactly "0". A value such as "1500"
        // is parsed with parseDoubleSafe and formatted by WebViewHelper.formatDistance, while
        // "0.0" does not equal "0" and is still shown.
        if(!TextUtils.isEmpty(entity.dis)&&!"0".equals(entity.dis)){
            viewHolder.near.setVisibility(View.VISIBLE);
            viewHolder.near.setText(WebViewHelper.formatDistance(StringUtil.parseDoubleSafe(entity.dis)));
        }else{
            // INVISIBLE keeps the label's space, so rows with and without a distance keep the same
            // layout.
            viewHolder.near.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    static class ViewHolder {
        @Bind(R.id.com_name)
        TextView comName;
        @Bind(R.id.custname)
        TextView custname;
        @Bind(R.id.address)
        TextView address;
        @Bind(R.id.near)
        TextView near;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
