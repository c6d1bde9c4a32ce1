/*
 * Backs a contact list in which each row shows a name, a company and an optional pinyin letter
 * header, plus a call button. getView builds or recycles rows through ContactListHolder. It fills
 * each row from the contact list and from the selection state kept in mode, checkedStates and
 * selectedPosition. A tap on the call button gathers the contact's numbers. It then opens either a
 * chooser dialog for several numbers or a call/SMS dialog for one number. getPositionForSection
 * lets a letter index jump to the first contact under a letter.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.PhoneTelDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表的适配器
 * 
 */
public class ContactListAdapter2 extends BaseAdapter implements SectionIndexer {
	/**
	 * Created on the first tap that yields several numbers, then reused by later taps;
	 * callOptionDialog below is handled the same way for single numbers.
	 */
	PhoneTelDialog phoneChooserDialog;
	CustomPhoneDialog callOptionDialog;

	Context context;
	private List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * "1" and "2" both show the checkbox and selection area; "1" takes the check from
	 * checkedStates, "2" checks only the row at selectedPosition, and any other value, null
	 * included, hides the selection area.
	 */
	String mode;// 模式

	private List<Boolean> checkedStates;// 保存checkbox的状态

	/**
	 * -1 matches no row index, so in mode "2" every row shows unchecked until a position is
	 * stored.
	 */
	private int selectedPosition = -1;// 选中的位置

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	/**
	 * Keeps the passed list itself rather than a copy of its items; getCount, getContact and
	 * getView all read it directly, so it must be non-null.
	 */
	public ContactListAdapter2(Context context, List<Contact> contacts) {

		this.context = context;
		this.contacts = contacts;
	}

	public void setContacts(List<Contact> list) {
		this.contacts = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return contacts.size();
	}

	public Contact getContact(int i) {
		return contacts.get(i);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ContactListHolder holder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(this.context).inflate(R.layout.show_contact_custom_item, null);
			holder = new ContactListHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.contact_title_tv1);
			holder.callButton = (ImageButton) convertView.findViewById(R.id.custom_imgCall);
			holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
			holder.companyView = (TextView) convertView.findViewById(R.id.contact_company_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_up_checkbox);
			holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.RelativeLayout_selectcontact);

			// Visibility is applied only when a row is inflated; a recycled row keeps whatever it
			// was given at that time.
			if (mode != null && "1".equals(mode)) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.selectLayout.setVisibility(View.VISIBLE);
			} else if (mode != null && "2".equals(mode)) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.selectLayout.setVisibility(View.VISIBLE);
			} else {
				holder.selectLayout.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ContactListHolder) convertView.getTag();
		}
		// A header letter is shown only where the first letter differs from the previous
		// contact's, so letters A, A, B give headers on rows 0 and 2; this groups correctly only
		// if the list is sorted by pinyin.
		if (contacts.size() > 0) {
			String title = PinyinHelper.getFirstLetter(getContact(position).getPinyin());
			if (position >= 1) {
				String lastTitle = PinyinHelper.getFirstLetter(getContact(position - 1).getPinyin());
				if (title.equals(lastTitle)) {
					holder.titleView.setVisibility(View.GONE);
					holder.nameView.setText(getContact(position).getRealName());
				} else {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(title);
					holder.nameView.setText(getContact(position).getRealName());
				}
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(title);
				holder.nameView.setText(getContact(position).getRealName());
			}

			// A null or empty company name shows the placeholder text instead, so a recycled row
			// never keeps an earlier contact's company.
			if (getContact(position).getCompName() != null && !"".equals(getContact(position).getCompName())) {
				holder.companyView.setText(getContact(position).getCompName());
			} else {
				holder.companyView.setText("暂无");
			}

			if (mode != null && "1".equals(mode)) {
				// Reads checkedStates by position; a contact without an entry shows unchecked.
				if (checkedStates != null && position < checkedStates.size() && checkedStates.get(position)) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			}
			if (mode != null && "2".equals(mode)) {
				if (selectedPosition == position) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			}
		}

		// Button visibility is reset on every bind because recycled rows may come from a contact
		// that had a phone.
		if (TextUtils.isEmpty(getContact(position).getPhone())) {
			holder.callButton.setVisibility(View.GONE);
		} else {
			holder.callButton.setVisibility(View.VISIBLE);
		}

		// The listener is replaced on every bind so that it captures this row's position and not
		// the position of the row the view was recycled from.
		holder.callButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				String tele = getContact(position).getTele();
				if(!StringUtil.isEmpty((Object) (getContact(position)).getPhone())){
					// Phone holds comma-separated numbers and tele is appended when non-empty:
					// phone "a,b" with tele "c" gives [a, b, c] and opens the chooser, while phone
					// "a" with no tele gives [a] and goes straight to call options.
					final List<String> phones = new ArrayList<String>();
					phones.addAll(NumberFormatUtils.splitCommaList(getContact(position).getPhone()));
					if(!TextUtils.isEmpty(tele)){
						phones.add(tele);
					}
					if (phones.size() == 1) {
						showCallOptions(phones.get(0));
					} else {
						showPhoneChooser(phones);
					}
				}else{
					ToastUtil.showShortToastNoGravity(context, "请添加录入电话");
				}
			}
		});
		return convertView;
	}

	/**
	 * 需要实现的方法 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan comparing the upper-cased first letter with section as a character code, so
		// section 'B' (66) returns the index of the first contact whose letter is b or B, and -1
		// when none matches.
		for (int i = 0; i < contacts.size(); i++) {
			String l = PinyinHelper.getFirstLetter(getContact(i).getPinyin());
			if (l != null && !"".equals(l)) {
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	public int getSectionForPosition(int section) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}

	public class ContactListHolder {
		public TextView titleView;
		public TextView nameView;
		public TextView companyView;
		private ImageButton callButton;
		public CheckBox checkBox;
		private LinearLayout selectLayout;
	}

	/**
	 * The dialog's window setup is run again on each call, so a reused dialog always appears at
	 * the bottom centre with the same animation and closes on an outside touch.
	 */
	private void showPhoneChooser(final List<String> phones) {
		if (phoneChooserDialog == null) {
			phoneChooserDialog = new PhoneTelDialog(context, R.style.popup_dialog_style);
		}
		Window window = phoneChooserDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
		phoneChooserDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);

		// The numbers are passed to the dialog after show(), so the list is filled on the dialog
		// that is already displayed.
		phoneChooserDialog.show();
		phoneChooserDialog.setPhones(phones);

		// Only the cancel view is handled here; taps on any other id fall through to the default
		// and do nothing in this listener.
		phoneChooserDialog.setClickListener(new OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dialog_tv_cancle:
					phoneChooserDialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Shows one number with separate call and SMS actions; the number is captured by the listener
	 * below, so each show binds the actions to the latest number.
	 */
	private void showCallOptions(final String phone) {
		if (callOptionDialog == null) {
			callOptionDialog = new CustomPhoneDialog(context, R.style.popup_dialog_style);
		}
		Window window = callOptionDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
		callOptionDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);

		callOptionDialog.show();
		callOptionDialog.setCallText(phone);//设置电话号码
		callOptionDialog.setMessageText(phone);

		callOptionDialog.setClickListener(new OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dialog_call:
					Intent in = new Intent();
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					in.setAction(Intent.ACTION_DIAL);
					in.setData(Uri.parse("tel:" + phone));
					context.startActivity(in);
					callOptionDialog.dismiss();
					break;
				case R.id.dialog_message:// 短信
					Intent intent = new Intent();
					// The smsto: scheme with ACTION_SENDTO opens a messaging app addressed to the
					// number.
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + phone)); 
					context.startActivity(intent);
					callOptionDialog.dismiss();
					break;
				case R.id.dialog_cancle:// 取消
					callOptionDialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
	}
}
