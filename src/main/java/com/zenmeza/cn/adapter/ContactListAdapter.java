/*
 * Binds a list of Contact records to rows that show name, company and role, with a call button, a
 * role-editing tap target and a delete area that appears only in edit mode. getView fills each
 * recycled row and attaches click handlers that capture the row position. The call button opens
 * either a single-number call/SMS dialog or a multi-number picker dialog, depending on how many
 * numbers the contact has. Each dialog is created once per adapter and reused on later taps.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.SetRoleActivity;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.PhoneTelDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	Context context;
	/**
	 * The constructor replaces this with its argument, so it may be null; getCount and getView
	 * treat a null or empty list as zero rows.
	 */
	List<Contact> contacts = new ArrayList<Contact>();
	User currentUser = new User();
	private int selectedPosition = -1;
	AdapterListener listener;
	CustomPhoneDialog callDialog;
	private PhoneTelDialog phoneDialog;
	/**
	 * getView reads this for every row, so a change made through setEditMode reaches a row only
	 * when that row is bound again, for example after notifyDataSetChanged.
	 */
	private boolean editMode = false;

	public ContactListAdapter(Context context, List<Contact> contacts,
			AdapterListener listener) {
		super();
		this.context = context;
		this.contacts = contacts;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Returns 0 for both a null and an empty list, so the ListView shows no rows instead of
		// failing.
		if (contacts != null && contacts.size() > 0) {
			return contacts.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder = null;
		// Holder pattern: a new row is inflated and its child views are looked up once and cached
		// in the tag, and recycled rows reuse the cached views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_custom_manage_contact_item, null);
			holder = new ContactViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.contect_txtName);
			holder.companyView = (TextView) convertView
					.findViewById(R.id.contect_txtCompanyName);
			holder.roleView = (TextView) convertView
					.findViewById(R.id.contect_txtRole);
			holder.callButton = (ImageButton) convertView
					.findViewById(R.id.custom_imgCall);
			holder.deleteLayout = (LinearLayout) convertView
					.findViewById(R.id.item_product_order_del_layout);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		if (contacts != null && contacts.size() > 0) {
			holder.nameView.setText(contacts.get(position).getRealName());
			holder.companyView.setText(contacts.get(position).getCompName());
			// A null or empty role falls back to the placeholder text; the "".equals form is
			// null-safe, so the order of the two tests does not matter.
			if ("".equals(contacts.get(position).getChanceContactRole())
					|| contacts.get(position).getChanceContactRole() == null) {
				holder.roleView.setText("暂无角色");
			} else {
				holder.roleView.setText(contacts.get(position)
						.getChanceContactRole());
			}
			// The listener is attached again on every bind, so a recycled row acts on the contact
			// at its current position, not the one it was first built for.
			holder.callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Contact contact = (Contact) getItem(position);
					String number = contact.getPhone();
					String office = contact.getTele();
					// The office number is added only when a mobile value exists, so an empty
					// mobile field makes the tap do nothing even if an office number is set.
					// Example: a mobile value that splits into one entry with no office number
					// gives a list of 1 and opens the call dialog; adding an office number makes 2
					// and opens the picker.
					if (!StringUtil.isEmpty((Object) number)) {
						List<String> phones = new ArrayList<>();
						phones.addAll(NumberFormatUtils
								.splitCommaList(number));
						if (!TextUtils.isEmpty(office)) {
							phones.add(office);
						}
						if (phones.size() == 1) {
							showCallDialog((Contact) getItem(position));
						} else {
							showPhoneDialog(phones);
						}
					}
				}
			});
		}
		// This view is looked up on each bind instead of being cached in the holder. Tapping it
		// opens SetRoleActivity with the contact in the extra "bean".
		TextView mTextView = (TextView) convertView
				.findViewById(R.id.image_mm);

		mTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentSetRole = new Intent(context, SetRoleActivity.class);
				intentSetRole.putExtra("bean", contacts.get(position));
				context.startActivity(intentSetRole);
			}
		});
		if (editMode) {
			holder.deleteLayout.setVisibility(View.VISIBLE);
		} else {
			holder.deleteLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ContactViewHolder {
		TextView nameView;
		TextView companyView;
		TextView roleView;
		ImageButton callButton;
		LinearLayout deleteLayout;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public interface AdapterListener {

	}

	/**
	 * The text and click handler are set after show() on every call, so the reused dialog always
	 * shows the contact just tapped. The dialog sits at the bottom centre, closes on a touch
	 * outside it and uses the contact animation style.
	 */
	private void showCallDialog(final Contact item) {
		if (callDialog == null) {
			callDialog = new CustomPhoneDialog(context,
					R.style.popup_dialog_style);
		}
		Window win = callDialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		win.setWindowManager((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE), null, null);
		callDialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.ContactAnimationPreview);
		callDialog.show();
		callDialog.setCallText(item.getPhone());
		callDialog.setMessageText(item.getPhone());
		callDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call; the dialog is dismissed once the dialer starts.
				case R.id.dialog_call: {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + item.getPhone()));
					context.startActivity(intent);
					callDialog.dismiss();
				}
					break;
				// SENDTO with an smsto: URI opens a messaging app addressed to the same mobile
				// value.
				case R.id.dialog_message: {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + item.getPhone()));
					context.startActivity(intent);
					callDialog.dismiss();
				}
					break;
				case R.id.dialog_cancle:
					callDialog.dismiss();
					break;
				}
			}
		});
	}

	/**
	 * Works like showCallDialog but hands the whole number list to PhoneTelDialog; this listener
	 * handles only the cancel view.
	 */
	private void showPhoneDialog(List<String> phones) {
		if (phoneDialog == null) {
			phoneDialog = new PhoneTelDialog(context,
					R.style.popup_dialog_style);
		}
		Window win = phoneDialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		win.setWindowManager((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE), null, null);
		phoneDialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.ContactAnimationPreview);
		phoneDialog.show();
		phoneDialog.setPhones(phones);
		phoneDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dialog_tv_cancle:
					phoneDialog.dismiss();
					break;
				}
			}
		});
	}
}
