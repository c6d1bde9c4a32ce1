/*
 * Presents departments as a checkable list. Row 0 is a whole-company entry and rows 1..n are
 * department names sorted with PinyinComparator. checkedStates holds one flag per list row, so row
 * n maps to names[n - 1], and each department is reached through nameToDepart by its name. Ids
 * passed in at construction start checked, and getView forces them on until the first toggleItem
 * clears them. getSelectedInfo turns the checked rows into a comma-joined id string and a head
 * count, looking up each department's user ids through UserDao.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.PinyinComparator;
import com.zenmeza.cn.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DepartSearchAdapter extends BaseAdapter implements SectionIndexer {
    Context context;
    List<Depart> departs;
    List<String> names;
    /**
     * A plain HashMap keyed by name. Departments that share a name keep two entries in names but
     * only the last one in this map, so both rows show that one department.
     */
    Map<String, Depart> nameToDepart;
    ArrayList<String> presetIds;
    /**
     * Holds each preset id with the value true; only the presence of a key is checked.
     */
    Map<String, Boolean> presetIdMap;
    List<Boolean> checkedStates;
    List<String> extraNames;
    User user;
    View headerView;
    ArrayList<String> selectedIds;
    /**
     * User ids gathered by getSelectedInfo. Because this is a set, a user found under two checked
     * departments counts once.
     */
    Set<String> selectedDepartIds;

    public DepartSearchAdapter(Context context, List<Depart> departs, ArrayList<String> selectedList) {
        this.context = context;
        this.departs = departs;
        this.presetIds = selectedList;
        this.names = new ArrayList<>();
        this.nameToDepart = new HashMap<>();
        this.presetIdMap = new HashMap<>();
        this.checkedStates = new ArrayList<>();
        this.extraNames = new ArrayList<>();
        this.selectedDepartIds = new HashSet();
        this.user = UserLoginDao.getInstance(context).getUser();
        // The header row uses this single inflated view; the cast requires an Activity context.
        this.headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_depart_select, null);
        this.loadDeparts(departs);
        Collections.sort(this.names, new PinyinComparator());
        // Must run after the sort, since the check flags are built in names order.
        this.initCheckStates();
    }

    public int getCount() {
        return this.names.size() + 1;
    }

    public Object getItem(int i) {
        // Row i maps to names[i - 1] because of the header row.
        return this.nameToDepart.get(this.names.get(i - 1));
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        boolean flag = this.checkedStates.get(i).booleanValue();
        if (i == 0) {
            TextView titleView = (TextView) headerView.findViewById(R.id.item_depart_title_tv);
            CheckBox checkbox = (CheckBox) this.headerView.findViewById(R.id.item_depart_useradd_head_iv);
            TextView nameView = (TextView) this.headerView.findViewById(R.id.item_depart_txtName);
            TextView peopleNumView = (TextView) this.headerView.findViewById(R.id.item_depart_people_num);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("全公司");
            nameView.setText("全公司");
            UserDao userdao = UserDao.getInstance(context);
            // The label shows UserDao.countOnline() plus one, so 12 gives "(13人)".
            peopleNumView.setText((new StringBuilder("(")).append(1 + userdao.countOnline()).append("人)").toString());
            checkbox.setChecked(flag);
            return headerView;
        }

        // The header view carries no ViewHolder tag, so if it comes back as a recycled view it is
        // dropped and a fresh row is inflated.
        if (view == headerView) {
            view = null;
        }

        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_depart_select, null);
            ViewHolder2 viewholder = new ViewHolder2();
            viewholder.titleView = (TextView) view.findViewById(R.id.item_depart_title_tv);
            viewholder.checkBox = (CheckBox) view.findViewById(R.id.item_depart_useradd_head_iv);
            viewholder.nameView = (TextView) view.findViewById(R.id.item_depart_txtName);
            viewholder.peopleNumView = (TextView) view.findViewById(R.id.item_depart_people_num);
            view.setTag(viewholder);
        }

        ViewHolder2 holder = (ViewHolder2) view.getTag();
        String name = this.names.get(i - 1);
        Depart depart = this.nameToDepart.get(name);
        String letter = PinyinHelper.getFirstLetter(name);
        // Row 1 always shows its letter. Each later row hides its letter when it matches the row
        // above, which is names[i - 2].
        if (i == 1) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(letter);
        } else {
            String prevName = this.names.get(i - 2);
            String prevLetter = PinyinHelper.getFirstLetter(prevName);
            if (letter.equals(prevLetter)) {
                holder.titleView.setVisibility(View.GONE);
                holder.titleView.setText(letter);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(letter);
            }
        }

        holder.nameView.setText(depart.getName());
        holder.peopleNumView.setText((new StringBuilder("(")).append(depart.getNum()).append("人)").toString());
        // A preset id forces the box on and records that in checkedStates. The record is also made
        // when the check states are first built.
        if (this.presetIdMap.get(depart.getId()) != null) {
            holder.checkBox.setChecked(true);
            this.checkedStates.set(i, true);
        } else {
            holder.checkBox.setChecked(flag);
        }
        return view;

    }

    private void loadDeparts(List<Depart> departs) {
        for (int i = 0; i < departs.size(); i++) {
            this.names.add(departs.get(i).getName());
            this.nameToDepart.put(departs.get(i).getName(), departs.get(i));
        }

        // presetIds must be non-null here.
        for (int i = 0; i < this.presetIds.size(); i++) {
            this.presetIdMap.put(this.presetIds.get(i), true);
        }
    }

    private void initCheckStates() {
        // Only the counts are compared. When as many ids were preset as there are departments,
        // every row including the header starts checked, so 3 departments and 3 ids give [true,
        // true, true, true]. Otherwise the header starts unchecked and each row is checked if its
        // department id is preset.
        if (this.departs.size() == this.presetIds.size()) {
            this.checkedStates.add(true);

            for (int i = 0; i < this.departs.size(); i++) {
                this.checkedStates.add(true);
            }
        } else {
            this.checkedStates.add(false);

            for (int i = 0; i < this.names.size(); i++) {
                this.checkedStates.add(this.presetIdMap.get(this.nameToDepart.get(this.names.get(i)).getId()) != null);
            }
        }

        System.out.println("======" + this.checkedStates);
    }

    public void toggleItem(int position) {
        // After the presets are cleared, checkedStates is the only source of check marks, which is
        // why presets were also copied into it.
        this.presetIdMap.clear();
        // Unchecking any row also unchecks the header. Checking a row leaves the header alone, and
        // toggling the header changes no other row.
        if (this.checkedStates.get(position)) {
            this.checkedStates.set(position, false);
            this.checkedStates.set(0, false);
        } else {
            this.checkedStates.set(position, true);
        }

        this.notifyDataSetChanged();
    }

    public Map<String, String> getSelectedInfo() {
        this.selectedIds = new ArrayList();
        String ids = "";
        Map<String, String> map = new HashMap<>();

        int j;
        for (int i = 1; i < this.checkedStates.size(); ++i) {
            if (this.checkedStates.get(i)) {
                Depart depart = this.nameToDepart.get(this.names.get(i - 1));
                this.selectedIds.add(depart.getId());
                ids = (new StringBuilder(String.valueOf(ids))).append(depart.getId()).append(",").toString();
                // Each checked department adds its users, looked up by id and level code, to
                // selectedDepartIds.
                List<String> userIds = UserDao.getInstance(context).getUserIdsByDepart(depart.getId(), depart.getLevelcode());
                this.selectedDepartIds.addAll(userIds);
            }
        }

        // position 0 is the whole-company entry
        if (this.checkedStates.get(0)) {
            // With the header checked, num is countOnline() with no one added (unlike the header
            // label), and "-1" is appended to the ids. Otherwise num is the number of distinct
            // user ids gathered.
            j = UserDao.getInstance(this.context).countOnline();
            ids = (new StringBuilder(String.valueOf(ids))).append("-1,").toString();
        } else {
            j = this.selectedDepartIds.size();
        }

        String value = ids;
        String num = String.valueOf(j);
        // Strips the trailing comma. With ids "a" and "b" checked and the header on, "a,b,-1,"
        // becomes "a,b,-1"; with nothing checked, value stays "".
        if (value.length() > 1) {
            value = value.substring(0, -1 + value.length());
        }

        map.put("value", value);
        map.put("num", num);
        return map;
    }

    /**
     * Null until getSelectedInfo has run.
     */
    public ArrayList<String> getSelectedIds() {
        return this.selectedIds;
    }

    public Object[] getSections() {
        return null;
    }

    public int getPositionForSection(int i) {
        // Returns an index into names for the first department whose upper-cased first letter
        // equals i as a character code, or -1 when none matches. The matching list row is one
        // higher because of the header.
        for (int j = 0; j < this.names.size(); j++) {
            Depart depart = this.nameToDepart.get(this.names.get(j));
            String letter = PinyinHelper.getFirstLetter(depart.getName()).substring(0, 1).toUpperCase();
            if (letter.charAt(0) == i) {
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
