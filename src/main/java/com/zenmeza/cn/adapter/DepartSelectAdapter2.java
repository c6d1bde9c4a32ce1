/*
 * Drives a department picker that puts one extra "全公司" (whole company) row before the departments.
 * List position p shows departs.get(p - 1) and uses checkedStates index p, so getCount and
 * checkedStates are both one longer than departs. The whole-company row reuses a single headerView
 * filled on each bind, with an online-user count. syncChecked marks departments by id and sets the
 * whole-company flag from counts. toggleAll and toggleDepart flip single entries, and every change
 * triggers a redraw.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;

import java.util.ArrayList;
import java.util.List;

public class DepartSelectAdapter2 extends BaseAdapter implements SectionIndexer {

	Context context;
	List<Depart> departs;
	/**
	 * Index 0 is the whole-company row and index i is departs.get(i - 1); initChecked sizes it as
	 * departs.size() + 1.
	 */
	List<Boolean> checkedStates;
	String selectedKey;
	User currentUser;

	public DepartSelectAdapter2(Context context, List<Depart> departs, String selectedKey) {
		this.context = context;
		this.departs = departs;
		this.selectedKey = selectedKey;
		checkedStates = new ArrayList<Boolean>();
		currentUser = UserLoginDao.getInstance(context).getUser();
		// The cast requires an Activity context. The header is inflated once and returned for
		// every position 0.
		headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_depart_select, null);
		initChecked();
	}

	@Override
	public int getCount() {
		return departs.size() + 1;
	}

	/**
	 * 部门树筛选结果同步
	 * 
	 * @param selectedDeps
	 *            数据来源
	 **/
	public void syncChecked(List<Depart> selectedDeps) {

		// Only the counts are compared: for example, 5 departments and 5 selected entries set the
		// whole-company flag, whatever their ids.
		if (departs.size() == selectedDeps.size()) {
			checkedStates.set(0, true);
		} else {
			checkedStates.set(0, false);
		}

		for (int i = 0; i < departs.size(); i++) {
			// Reset first, so a department with no match, or an empty selectedDeps, ends
			// unchecked.
			checkedStates.set(i + 1, false);
			for (int j = 0; j < selectedDeps.size(); j++) {
				if (departs.get(i).getId()
						.equals(selectedDeps.get(j).getId())) {
					checkedStates.set(i + 1, true);
					break;
				}
				checkedStates.set(i + 1, false);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int i) {
		// Takes a list position, so getItem(0) calls departs.get(-1) and throws
		// IndexOutOfBoundsException; callers must pass 1 or more.
		return departs.get(i - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class DepartSelectHolder {
		TextView titleView;
		TextView nameView;
		TextView numView;
		CheckBox checkBox;
	}

	View headerView;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Read once here and used by both branches, because position maps directly to a
		// checkedStates index.
		boolean checked = checkedStates.get(position);

		if (position == 0) {
			RelativeLayout rl = (RelativeLayout) headerView.findViewById(R.id.lay_all);
			TextView tv = (TextView) headerView.findViewById(R.id.item_depart_title_tv);
			CheckBox cb = (CheckBox) headerView.findViewById(R.id.item_depart_useradd_head_iv);
			TextView txtName = ((TextView) headerView.findViewById(R.id.item_depart_txtName));
			TextView peopleNum = (TextView) headerView.findViewById(R.id.item_depart_people_num);
			tv.setVisibility(View.VISIBLE);
			tv.setText("全公司");
			txtName.setText("全公司");
			// The shown count is countOnline() + 1; for example, 12 gives "(13人)".
			peopleNum.setText("(" + (UserDao.getInstance(context).countOnline() + 1) + "人)");
			cb.setChecked(checked);
			rl.setVisibility(View.GONE);
			view = headerView;

		} else {
			view = convertView;
			// A recycled headerView has no DepartSelectHolder tag, so a new department row is
			// inflated instead.
			if (view == headerView) {
				view = null;
			}
			if (view == null) {
				view = ((Activity) context).getLayoutInflater().inflate(R.layout.depart_contact_item, null);
				DepartSelectHolder holder = new DepartSelectHolder();
				holder.titleView = (TextView) view.findViewById(R.id.depart_title_tv);
				holder.checkBox = (CheckBox) view.findViewById(R.id.depart_useradd_head_iv);
				holder.nameView = (TextView) view.findViewById(R.id.depart_txtName);
				holder.numView = (TextView) view.findViewById(R.id.depart_people_num);

				view.setTag(holder);
			}

			DepartSelectHolder holder = (DepartSelectHolder) view.getTag();

			Depart depart = departs.get(position - 1);
			String currentStr = null;
			// A department whose id is "-1" gets the label "全公司" in place of a letter.
			if (depart.getId() != null && "-1".equals(depart.getId())) {
				currentStr = "全公司";
			} else {
				// getPinyin() must be non-empty, or charAt(0) throws.
				currentStr = "" + depart.getPinyin().charAt(0);
			}

			// The first department row always shows its title. Later rows compare with
			// departs.get(position - 2), the department shown just above.
			if (position == 1) {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(currentStr);
			} else {
				Depart preDepart = departs.get(position - 2);
				String previewStr = "" + preDepart.getPinyin().charAt(0);
				if (currentStr.equals(previewStr)) {
					holder.titleView.setVisibility(View.GONE);
					holder.titleView.setText(currentStr);
				} else {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(currentStr);
				}
			}

			holder.nameView.setText(depart.getName());
			holder.numView.setVisibility(View.VISIBLE);
			holder.numView.setText("(" + depart.getNum() + "人)");
			holder.checkBox.setChecked(checked);
		}

		return view;
	}

	private void initChecked() {

		// The extra leading false belongs to the whole-company row.
		checkedStates.add(false);
		for (int i = 0; i < departs.size(); i++) {
			checkedStates.add(false);
		}
	}

	/**
	 * Flips only index 0; department rows keep their states.
	 */
	public boolean toggleAll() {
		if (checkedStates.get(0)) {
			checkedStates.set(0, false);
		} else {
			checkedStates.set(0, true);
		}

		notifyDataSetChanged();

		return checkedStates.get(0);
	}

	/**
	 * position is a list position, 1 or more for departments; the flipped entry and the return
	 * value both use that index.
	 */
	public boolean toggleDepart(int position) {
		if (checkedStates.get(position)) {
			checkedStates.set(position, false);
		} else {
			checkedStates.set(position, true);

			int i;
			for (i = 1; i < departs.size(); i++) {
				if (checkedStates.get(i)) {
					continue;
				}
				break;
			}
		}
		notifyDataSetChanged();
		return checkedStates.get(position);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 获得指定字母在ListView中的位置
	 */
	@Override
	public int getPositionForSection(int section) {

		// Returns the index i in departs of the first department whose upper-cased pinyin starts
		// with section, or -1.
		for (int i = 0; i < departs.size(); i++) {
			char firstChar = departs.get(i).getPinyin().toUpperCase()
					.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;

	}

	@Override
	public int getSectionForPosition(int sectionPosition) {
		// Always 0, whatever the position.
		return 0;
	}

}
