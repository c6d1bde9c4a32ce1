/*
 * Presents departments as a checkable list, in the order given. Position 0 is a whole-company row
 * and rows 1..n are departments, with one check flag per row in checkedStates, all false at first.
 * toggleAll flips only the header flag, toggleItem flips a single row, and getView reads the flags
 * on each bind. getSelectedInfo takes every department when the header is checked and only the
 * checked rows otherwise. It returns their ids, their names and their summed head counts.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartSelectAdapter extends BaseAdapter implements SectionIndexer {
    Context context;
    List<Depart> departs;
    List<Boolean> checkedStates;
    User user;
    /**
     * One inflated view, reused for the header row on every bind.
     */
    View headerView;

    public DepartSelectAdapter(Context context, List<Depart> departs) {
        this.context = context;
        this.departs = departs;
        this.checkedStates = new ArrayList();
        this.user = UserLoginDao.getInstance(context).getUser();
        this.headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_depart_select, null);

        this.initCheckStates();
    }

    @Override
    public int getCount() {
        // One extra row for the whole-company header.
        return this.departs.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return this.departs.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        boolean selected = this.checkedStates.get(position);
        if (position == 0) {
            TextView titleView = (TextView) headerView.findViewById(R.id.item_depart_title_tv);
            CheckBox checkBox = (CheckBox) headerView.findViewById(R.id.item_depart_useradd_head_iv);
            TextView nameView = (TextView) headerView.findViewById(R.id.item_depart_txtName);
            TextView peopleNumView = (TextView) headerView.findViewById(R.id.item_depart_people_num);
            ImageView img = (ImageView) headerView.findViewById(R.id.item_depart_submenu);

            img.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("全公司");
            nameView.setText("全公司");
            // The header count is UserDao.countOnline() plus one, so 7 gives "(8人)".
            peopleNumView.setText("(" + (UserDao.getInstance(context).countOnline() + 1) + "人)");
            checkBox.setChecked(selected);
            view = headerView;
            return view;
        } else {
            // A recycled header view has no ViewHolder tag, so it is not reused for a department
            // row.
            if (convertView == headerView) {
                view = null;
            } else {
                view = convertView;
            }

            if (view == null) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.depart_contact_item, null);
                ViewHolder2 holder = new ViewHolder2();
                holder.titleView = (TextView) view.findViewById(R.id.depart_title_tv);
                holder.checkBox = (CheckBox) view.findViewById(R.id.depart_useradd_head_iv);
                holder.nameView = (TextView) view.findViewById(R.id.depart_txtName);
                holder.peopleNumView = (TextView) view.findViewById(R.id.depart_people_num);
                view.setTag(holder);
            }

            ViewHolder2 holder = (ViewHolder2) view.getTag();
            Depart depart = this.departs.get(position - 1);
            // Letter headers compare the first character of each department's pinyin with the row
            // above, so groups only form when departs arrive already ordered by pinyin. getPinyin
            // must return a non-empty string.
            String pinyin = depart.getPinyin().charAt(0) + "";
            if (position == 1) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(pinyin);
            } else {
                String pinyin2 = this.departs.get(position - 2).getPinyin().charAt(0) + "";
                if (pinyin.equals(pinyin2)) {
                    holder.titleView.setVisibility(View.GONE);
                    holder.titleView.setText(pinyin);
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(pinyin);
                }
            }

            holder.nameView.setText(depart.getName());
            holder.peopleNumView.setVisibility(View.VISIBLE);
            holder.peopleNumView.setText("(" + depart.getNum() + "人)");
            holder.checkBox.setChecked(selected);
            return view;
        }
    }

    private void initCheckStates() {
        this.checkedStates.add(Boolean.valueOf(false));

        for (int i = 0; i < this.departs.size(); ++i) {
            this.checkedStates.add(Boolean.valueOf(false));
        }
    }

    public void toggleAll() {
        // Only the header flag changes. Department flags keep their values, and getSelectedInfo
        // ignores them while the header is checked.
        if (this.checkedStates.get(0).booleanValue()) {
            this.checkedStates.set(0, Boolean.valueOf(false));
        } else {
            this.checkedStates.set(0, Boolean.valueOf(true));
        }

        this.notifyDataSetChanged();
    }

    public void toggleItem(int checkedIndex) {
        if (this.checkedStates.get(checkedIndex).booleanValue()) {
            this.checkedStates.set(checkedIndex, Boolean.valueOf(false));
        } else {
            this.checkedStates.set(checkedIndex, Boolean.valueOf(true));
        }

        this.notifyDataSetChanged();
    }

    public Map<String, String> getSelectedInfo() {
        String departs_id = "";
        String dept_names = "";
        int depart_num = 0;
        Map selectedInfo = new HashMap();
        int i;
        // With the header checked, every department is included whatever its own flag, and the
        // names value becomes the whole-company label alone. That label is set inside the loop, so
        // with no departments it stays "".
        if (this.checkedStates.get(0).booleanValue()) {
            for (i = 1; i < this.checkedStates.size(); ++i) {
                departs_id = departs_id + this.departs.get(i - 1).getId() + ",";
                // getNum must parse as an int, or NumberFormatException is thrown.
                depart_num += Integer.parseInt(this.departs.get(i - 1).getNum());
                dept_names = "全公司,";
            }
        } else {
            for (i = 1; i < this.checkedStates.size(); ++i) {
                if (this.checkedStates.get(i).booleanValue()) {
                    departs_id = departs_id + this.departs.get(i - 1).getId() + ",";
                    dept_names = dept_names + this.departs.get(i - 1).getName() + ",";
                    depart_num += Integer.parseInt(this.departs.get(i - 1).getNum());
                }
            }
        }

        // dept_names is reused for the total count.
        String departNames = dept_names;
        String departIds = departs_id;
        // Suppose the header is off and two rows are checked whose nums are "3" and "5". Then num
        // is "8", and value is their two ids joined by a comma once the trailing comma is
        // stripped.
        dept_names = depart_num + "";
        if (departIds.length() > 1) {
            departIds = departIds.substring(0, departIds.length() - 1);
        }

        if (departNames.length() > 1) {
            departNames = departNames.substring(0, departNames.length() - 1);
        }

        selectedInfo.put("value", departIds);
        selectedInfo.put("num", dept_names);
        selectedInfo.put("departNames", departNames);
        return selectedInfo;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the index into departs of the first department whose upper-cased pinyin starts with
     * i taken as a character code, or -1. That index is one less than its list row.
     */
    public int getPositionForSection(int i) {
        for (int j = 0; j < this.departs.size(); ++j) {
            if (this.departs.get(j).getPinyin().toUpperCase().charAt(0) == i) {
                return j;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int i) {
        return 0;
    }

    private class ViewHolder2 {
        TextView titleView;
        CheckBox checkBox;
        TextView nameView;
        TextView peopleNumView;
    }
}
