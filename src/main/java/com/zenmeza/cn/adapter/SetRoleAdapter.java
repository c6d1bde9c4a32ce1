/*
 * Shows roles as a checkable list. The check marks live in checkedStates, a list of booleans kept
 * at the same indexes as roles. The constructor adds one false per role and then marks each role
 * whose key appears in the given key list. toggleChecked flips one entry and refreshes, and
 * getSelectedRoles collects the checked roles in list order. The roles list must keep its size
 * after construction, because checkedStates is sized only once.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.RolesBean;

import java.util.ArrayList;
import java.util.List;

public class SetRoleAdapter extends BaseAdapter {
    List<RolesBean> roles;
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * checkedStates.get(i) is the check mark for roles.get(i).
     */
    List<Boolean> checkedStates;

    public SetRoleAdapter(List<RolesBean> roles, Context context, List<String> lists) {
        this.roles = roles;
        this.context = context;
        inflater = LayoutInflater.from(context);
        checkedStates = new ArrayList<>();
        initCheckedStates(roles);
        if(lists != null && lists.size()>0){
            restoreChecked(lists);
        }
    }

    private void initCheckedStates(List<RolesBean> roles) {
        for (int i = 0; i < roles.size(); i++) {
            checkedStates.add(i, false);
        }
    }

    /**
     * For each key, marks the first role whose key is equal. For example, roles keyed a, b, c with
     * keys [c, x] give states false, false, true, and the unmatched key x changes nothing. This
     * method only adds marks; it never clears one.
     */
    public void restoreChecked(List<String> lists) {
        if(lists!=null&&lists.size()!=0) {
            for (int i = 0; i < lists.size(); i++) {
                // scanning stops at the first null key or role
                for (int j = 0; j < roles.size() && lists.get(i) != null && roles.get(j) != null; j++) {
                    if(lists.get(i).equals(roles.get(j).key)){
                        checkedStates.set(j,true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds a new list in roles order, so a later toggle does not change a list that was already
     * returned.
     */
    public List<RolesBean> getSelectedRoles(){
        List<RolesBean> list = new ArrayList<>();
        for(int i=0;i<checkedStates.size();i++){
            if(checkedStates.get(i)){
                list.add(roles.get(i));
            }
        }
        return list;
    }

    public void toggleChecked(int position) {
        if (checkedStates.get(position)) {
            checkedStates.set(position, false);
        } else {
            checkedStates.set(position, true);
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return roles == null ? 0 : roles.size();
    }

    @Override
    public Object getItem(int position) {
        return roles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_set_role_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvText.setText(roles.get(position).text);

        // Guards checkedStates.get(position) against an empty state list.
        if(checkedStates.size()>0) {
            // Both branches set the checkbox, so a recycled row never keeps the previous row's
            // check mark.
            if (checkedStates.get(position) ) {
                holder.checkbox.setChecked(true);
            }else{
                holder.checkbox.setChecked(false);
            }
        }

        return view;
    }

    static class ViewHolder {
        @Bind(R.id.checkbox)
        CheckBox checkbox;
        @Bind(R.id.tv_text)
        TextView tvText;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
