/*
 * Binds User rows for choosing contacts: each row shows an avatar loaded from the user's small
 * photo URL, a name, a department and post line, a checkbox, and a group title. Row 0 always gets
 * the title "我自己". Every other row gets the first pinyin character, hidden when it equals the row
 * above. Checkbox state is a Boolean list index-aligned with users; syncChecked matches a
 * selection by user id, toggleChecked flips one row, and both redraw.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * The constructor replaces this with the caller's list, held by reference.
	 */
	private List<User> users = new ArrayList<User>();

	Context context;
	List<Boolean> checkedStates;

	public ContactSelectAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
		checkedStates = new ArrayList<Boolean>();
		initChecked();
	}

	private void initChecked() {
		// Entry i of checkedStates becomes the checkbox state of users.get(i); all start false.
		for (int i = 0; i < users.size(); i++) {
			checkedStates.add(false);
		}
	}

	/**
	 * For each user, a matching user id in selectedDeps sets true and stops the scan; otherwise
	 * the state ends false. An empty selectedDeps leaves every state unchanged.
	 */
	public void syncChecked(List<User> selectedDeps) {

		for (int i = 0; i < users.size(); i++) {
			for (int j = 0; j < selectedDeps.size(); j++) {
				if (users.get(i).getUserId()
						.equals(selectedDeps.get(j).getUserId())) {
					checkedStates.set(i, true);
					break;
				}
				checkedStates.set(i, false);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int value) {
		return users.get(value);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
 
			// A holder is built only for a newly inflated row; a recycled row reuses the holder
			// already stored in its tag.
			view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.select_contact_list_item, null);
				ContactSelectHolder contactListHolder = new ContactSelectHolder();
				contactListHolder.addUserLayout = (RelativeLayout) view
						.findViewById(R.id.RelativeLayout_adduser);
				// These views are forced visible, and the company title hidden, once at inflation;
				// later binds don't change this.
				contactListHolder.addUserLayout.setVisibility(View.VISIBLE);
				contactListHolder.titleView = (TextView) view
						.findViewById(R.id.contact_title_tv);
				contactListHolder.titleView.setVisibility(View.VISIBLE);
				contactListHolder.nameView = (TextView) view
						.findViewById(R.id.tv_coll_name);
				contactListHolder.companyTitleView = (TextView) view
						.findViewById(R.id.textView_company_title);
				contactListHolder.departView = (TextView) view
						.findViewById(R.id.vt_dep_company_name);
				contactListHolder.companyTitleView.setVisibility(View.GONE);

				contactListHolder.headImage = (ImageView) view
						.findViewById(R.id.select_iv_per_user_head);
				contactListHolder.checkBox = (CheckBox) view
						.findViewById(R.id.checkBox_adduser);

				view.setTag(contactListHolder);
			}

			ContactSelectHolder contactListHolder = (ContactSelectHolder) view
					.getTag();

			User user = users.get(position);
			if (users.size() > 0) {// 显示字母的分类
				contactListHolder.titleView.setVisibility(View.VISIBLE);
				// getPinyin() must return a non-empty string here, or charAt(0) throws
				// StringIndexOutOfBoundsException.
				String currentStr = "" + user.getPinyin().charAt(0);
				// Row 1 always shows its letter because the row above it is the fixed "我自己" row.
				// Example: pinyin zhao, zhou, wu at rows 1 to 3 give titles z, hidden, w.
				if (position == 0) {
					contactListHolder.titleView.setVisibility(View.VISIBLE);
					contactListHolder.titleView.setText("我自己");
				} else if (position == 1) {
					contactListHolder.titleView.setVisibility(View.VISIBLE);
					contactListHolder.titleView.setText(currentStr);
				} else {
					String previewStr = "" + ((User) getItem(position - 1)).getPinyin().charAt(0);
					if (currentStr.toString().trim().equals(previewStr.toString().trim())) {
						contactListHolder.titleView.setVisibility(View.GONE);
						// The text is still updated while hidden; visibility alone decides whether
						// the title shows.
						contactListHolder.titleView.setText(currentStr);
					} else {
						contactListHolder.titleView.setVisibility(View.VISIBLE);
						contactListHolder.titleView.setText(currentStr);
					}
				}
			}
			// The avatar URL is built from the user's minPhoto through AppConstants.ApiUrlBuilder
			// and loaded asynchronously into the row's ImageView.
			ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto()),
					contactListHolder.headImage);
			contactListHolder.nameView.setText(user.getUserName());// 联系人姓名
			contactListHolder.departView.setText(user.getDepartName());
			// Both values non-empty give "depart-post", for example "Sales-Manager". If only one
			// is non-empty, that value is shown alone. If either is null, or both are empty, the
			// line is blank.
			if (user.getDepartName() != null && user.getPost() != null
					&& (!user.getDepartName().equals(""))
					&& (!user.getPost().equals(""))) {
				contactListHolder.departView.setText(user.getDepartName() + "-"
						+ user.getPost());
			} else if (user.getDepartName() != null
					&& user.getPost() != null
					&& (!user.getDepartName().equals("") && (user.getPost()
							.equals("")))) {
				contactListHolder.departView.setText(user.getDepartName());
			} else if (user.getDepartName() != null
					&& user.getPost() != null && (user.getDepartName().equals(""))
					&& (!user.getPost().equals(""))) {
				contactListHolder.departView.setText(user.getPost());
			} else {
				contactListHolder.departView.setText("");
			}

			// Set both ways so a recycled row doesn't keep the previous row's checkbox.
			if (checkedStates.get(position)) {
				contactListHolder.checkBox.setChecked(true);
			} else {
				contactListHolder.checkBox.setChecked(false);
			}


		return view;
	}

	/**
	 * 获得指定字母在ListView中的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Matches the upper-cased first pinyin character against section, starting from row 0.
		// Returns -1 when nothing matches.
		if (users != null && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {
				// The upper-cased first pinyin character is compared with section as a char code,
				// and the first match wins.
				char firstChar = users.get(i).getPinyin().toUpperCase()
						.charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * 根据ListView位置获取分类字母号匹配的位置
	 */
	@Override
	public int getSectionForPosition(int sectionPosition) {
		// The position is returned unchanged; no section mapping is done.
		return sectionPosition;
	}

	@Override
	public Object[] getSections() {
		// Returns null, so no section labels are supplied.
		return null;
	}

	public class ContactSelectHolder {
		RelativeLayout addUserLayout;
		public ImageView headImage;
		public CheckBox checkBox;
		public TextView titleView, nameView, companyTitleView, departView;
	}

	/**
	 * Flips the stored state, redraws, and returns the new state.
	 */
	public boolean toggleChecked(int position) {
		if (checkedStates.get(position)) {
			checkedStates.set(position, false);
		} else {
			checkedStates.set(position, true);
		}
		notifyDataSetChanged();
		return checkedStates.get(position);
	}

}
