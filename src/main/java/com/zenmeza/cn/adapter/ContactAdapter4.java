/*
 * Backs a selectable contact list. Row 0 is a fixed header showing the logged-in user, and the
 * remaining rows show the given users, each preceded by an initial-letter heading when its pinyin
 * initial changes. Both constructors inflate the header once and fill it from the stored login
 * user. getView returns that header for position 0 and binds users.get(position - 1) for every
 * other row. Check marks come either from a preselected user id or from the static
 * selectedPosition, and getPositionForSection lets a letter index jump to the first matching row.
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
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter4 extends BaseAdapter implements SectionIndexer {
	/**
	 * Inflated once per adapter and handed back for every row 0 request; its checkbox is also set
	 * or cleared from getView while contact rows are bound.
	 */
	public View headerView;
	CheckBox addUserBox;
	Context context;
	ImageView headIcon;
	TextView companyText;
	TextView collNameText;
	private User currentUser;
	/**
	 * Id of the user to show as checked while no row has been picked; the two-argument constructor
	 * leaves it null, and then no id equals it, so nothing starts checked.
	 */
	private String selectedUserId;
	/**
	 * Static, so a pick made through one adapter is seen by every other instance; -1 means nothing
	 * has been picked and selectedUserId decides the check marks.
	 */
	public static int selectedPosition = -1;
	private List<User> users = new ArrayList<User>();

	public ContactAdapter4(Context context, List<User> users) {
		this.context = context;
		this.users = users;
		headerView = LayoutInflater.from(context).inflate(
				R.layout.layout_headerchoose, null);
		currentUser = UserLoginDao.getInstance(context).getUser();
		companyText = (TextView) headerView
				.findViewById(R.id.vt_dep_company_name);
		collNameText = (TextView) headerView.findViewById(R.id.tv_coll_name);
		addUserBox = (CheckBox) headerView.findViewById(R.id.checkBox_adduser);
		headIcon = (ImageView) headerView.findViewById(R.id.select_iv_per_user_head);
		ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(currentUser.getMinPhoto()), headIcon);
		collNameText.setText(currentUser.getUserName());
		companyText.setText(currentUser.getDepartName());
	}

	/**
	 * Same setup as the two-argument constructor, plus the id whose row, or the header if it is
	 * the logged-in user, starts checked.
	 */
	public ContactAdapter4(Context context, List<User> users, String userId) {
		this.context = context;
		this.selectedUserId = userId;
		this.users = users;
		headerView = LayoutInflater.from(context).inflate(
				R.layout.layout_headerchoose, null);
		currentUser = UserLoginDao.getInstance(context).getUser();
		companyText = (TextView) headerView
				.findViewById(R.id.vt_dep_company_name);
		collNameText = (TextView) headerView.findViewById(R.id.tv_coll_name);
		addUserBox = (CheckBox) headerView.findViewById(R.id.checkBox_adduser);
		headIcon = (ImageView) headerView.findViewById(R.id.select_iv_per_user_head);
		ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(currentUser.getMinPhoto()), headIcon);
		collNameText.setText(currentUser.getUserName());
		companyText.setText(currentUser.getDepartName());
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		Logger.logError("ssi", "" + users.size());
		// One extra row for the header, so an empty user list still gives a count of 1.
		return users.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Takes an index into users, not a list position; getView passes position - 2 to reach the
		// user shown on the previous row.
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return headerView;
		} else {
			// The header must not be reused as a contact row, so a recycled header is dropped and
			// a new item view is inflated instead.
			if (convertView == headerView) {
				convertView = null;
			}
			ViewHolder2 holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.select_contact_list_item, null);
				holder = new ViewHolder2();
				holder.addUserLayout = (RelativeLayout) convertView
						.findViewById(R.id.RelativeLayout_adduser);
				holder.addUserLayout.setVisibility(View.VISIBLE);
				holder.letterText = (TextView) convertView
						.findViewById(R.id.contact_title_tv);
				holder.letterText.setVisibility(View.VISIBLE);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_coll_name);
				holder.companyTitleText = (TextView) convertView.findViewById(R.id.textView_company_title);
				holder.departText = (TextView) convertView.findViewById(R.id.vt_dep_company_name);
				holder.companyTitleText.setVisibility(View.GONE);
				holder.headImage = (ImageView) convertView.findViewById(R.id.select_iv_per_user_head);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_adduser);
				convertView.setTag(holder);
			}
			holder = (ViewHolder2) convertView.getTag();

			User user = users.get(position - 1);

			// Each user's pinyin must be non-empty, since charAt(0) is read. With pinyin "an",
			// "ai", "bo" at positions 1 to 3, row 1 shows "a", row 2 hides its heading because its
			// initial matches the previous one, and row 3 shows "b".
			if (users.size() > 0) {
				holder.letterText.setVisibility(View.VISIBLE);
				String name = user.getPinyin().charAt(0) + "";
				if (position == 1) {
					holder.letterText.setVisibility(View.VISIBLE);
					holder.letterText.setText(name);
				} else {
					String prePy = ((User) getItem(position - 2)).getPinyin()
							.charAt(0) + "";
					if (name.trim().toString().equals(prePy.trim().toString())) {
						holder.letterText.setVisibility(View.GONE);
						holder.letterText.setText(name);
					} else {
						holder.letterText.setVisibility(View.VISIBLE);
						holder.letterText.setText(name);
					}
				}
			}

			// With nothing picked, the row whose user id matches selectedUserId is checked; if
			// instead the UserCache user matches, the header box is checked; otherwise both are
			// cleared. Once a position is picked, only that row is checked and the header box is
			// cleared.
			if (selectedPosition == -1) {
				if (user.getUserId().equals(selectedUserId)) {
					holder.checkBox.setChecked(true);
				} else if (UserCache.getUser(context).getUserId().equals(selectedUserId)) {
					addUserBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
					addUserBox.setChecked(false);
				}
			} else {
				if (selectedPosition == position) {
					holder.checkBox.setChecked(true);
					addUserBox.setChecked(false);
				} else {
					holder.checkBox.setChecked(false);
				}
			}

			ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto()), holder.headImage);
			holder.nameText.setText(user.getUserName());
			holder.departText.setText(user.getDepartName());

			// Subtitle combines department and post: "Sales" and "Manager" give "Sales-Manager",
			// an empty post gives "Sales", and an empty department gives "Manager". If either
			// value is null, or both are empty, the text is cleared.
			if (user.getDepartName() != null && user.getPost() != null
					&& !user.getDepartName().equals("")
					&& !user.getPost().equals("")) {
				holder.departText.setText(user.getDepartName() + "-" + user.getPost());
			} else if (user.getDepartName() != null
					&& user.getPost() != null
					&& !user.getDepartName().equals("")
					&& user.getPost().equals("")) {
				holder.departText.setText(user.getDepartName());
			} else if (user.getDepartName() != null
					&& user.getPost() != null
					&& user.getDepartName().equals("")
					&& !user.getPost().equals("")) {
				holder.departText.setText(user.getPost());
			} else {
				holder.departText.setText("");
			}
		}

		return convertView;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (users == null || users.size() < 1)
			return -1;
		// 列表位置比用户下标多一个表头
		for (int i = 1; i <= users.size(); i++) {
			String l = users.get(i - 1).getPinyin().toUpperCase();
			char firstChar = l.toUpperCase().charAt(0);
			// sectionIndex is compared as a character code with the uppercased first pinyin
			// letter, so passing 'B' (66) returns the list position of the first user whose pinyin
			// starts with b or B, or -1 when none does.
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the position unchanged; no mapping from rows to sections is kept.
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public class ViewHolder2 {
		public TextView letterText;
		public TextView nameText;
		public TextView companyTitleText;
		public TextView departText;
		public ImageView headImage;
		public CheckBox checkBox;
		RelativeLayout addUserLayout;
	}
}
