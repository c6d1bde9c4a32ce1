/*
 * Binds a list of Contact entries to rows that show the real name and company, plus a call button
 * that appears only when the contact has a phone value. Tapping the button builds a number list
 * from NumberFormatUtils.splitCommaList on the phone field and adds the tele value when it is
 * non-empty. A one-entry list opens a bottom-anchored dialog offering dial, SMS or cancel, while a
 * longer list opens a choice dialog with all the numbers. Each dialog is created on first use and
 * reused afterwards, and the flag set through setShowDelete decides the delete area of every row
 * on its next bind.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.PhoneTelDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter6 extends BaseAdapter {

	Context context;
	List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * Created by showCallDialog on first use and kept, so later taps restyle and reshow the same
	 * dialog.
	 */
	CustomPhoneDialog callDialog;
	User currentUser = new User();

	private PhoneTelDialog choiceDialog;

	public ContactAdapter6(Context context, List<Contact> contacts,
			ContactListener listener) {
		this.context = context;
		this.contacts = contacts;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row in that case.
		return (contacts != null && contacts.size() > 0) ? contacts.size() : 0;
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

		ContactViewHolder mHolder;
		// Inflation and the findViewById lookups run only for new rows; recycled rows get their
		// cached holder back from the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_custom_contact_item, null);
			mHolder = new ContactViewHolder();
			mHolder.nameView = (TextView) convertView
					.findViewById(R.id.contect_txtName);
			mHolder.companyView = (TextView) convertView
					.findViewById(R.id.contect_txtCompanyName);
			mHolder.callButton = (ImageButton) convertView
					.findViewById(R.id.custom_imgCall);
			mHolder.deleteLayout = (LinearLayout) convertView
					.findViewById(R.id.item_product_order_del_layout);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ContactViewHolder) convertView.getTag();
		}

		if (contacts == null || contacts.size() <= 0) {

		} else {
			mHolder.nameView.setText(contacts.get(position).getRealName());
			mHolder.companyView.setText(contacts.get(position)
					.getCompName());

			// Visibility is set in both branches so a recycled row never keeps the button state of
			// the contact it showed before.
			if (StringUtil.isEmpty((Object) ((Contact) getItem(position)).getPhone())) {
				mHolder.callButton.setVisibility(View.GONE);
			} else {
				mHolder.callButton.setVisibility(View.VISIBLE);
			}

			// A new listener is attached on every bind, replacing the one a recycled view carried;
			// it looks the contact up again at click time through the captured position.
			mHolder.callButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Contact contact = (Contact) getItem(position);
					
					String phone = contact.getPhone();
					String tele = contact.getTele();
					
					if (StringUtil.isEmpty((Object) phone)) {
						return;
					}
					
					List<String> phoneList = new ArrayList<String>();
					phoneList.addAll(NumberFormatUtils.splitCommaList(phone));
					if(!TextUtils.isEmpty(tele))
					phoneList.add(tele);
					
					// Example: a phone value that yields one number with an empty tele gives a
					// list of one and the direct call dialog; the same phone with a non-empty tele
					// gives two entries and the choice dialog.
					if (phoneList.size() == 1) {
						showCallDialog((Contact) getItem(position));
					} else {
						showPhoneChoice(phoneList);
					}
				}
			});

		}

		// Applied outside the data branch so every row, recycled ones included, follows the
		// current showDelete value.
		if (showDelete) {
			mHolder.deleteLayout.setVisibility(View.VISIBLE);
		} else {
			mHolder.deleteLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	private int selectedPosition = -1;
	private boolean showDelete = false;

	/**
	 * Only rows bound after the change pick up the new value, so visible rows change once the list
	 * is redrawn.
	 */
	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	/**
	 * Shows the dial, SMS and cancel dialog for one contact, using the full phone field rather
	 * than an entry from the split list.
	 */
	private void showCallDialog(final Contact contact) {
		if (callDialog == null) {
			callDialog = new CustomPhoneDialog(context,
					R.style.popup_dialog_style);
		}

		// Gravity, window manager, outside-touch cancel and animation are applied on every call,
		// before show().
		Window window = callDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager(
				(WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE), null, null);
		callDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		// Texts and the click listener are set after show(), and each call replaces the values
		// left by the previous contact.
		callDialog.show();

		callDialog.setCallText(contact.getPhone());
		callDialog.setMessageText(contact.getPhone());

		callDialog.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_call:// 呼叫
				{
					Intent intent = new Intent();
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + contact.getPhone()));
					context.startActivity(intent);
					callDialog.dismiss();
				}
					break;
				case R.id.dialog_message:// 短信
				{
					Intent intent = new Intent();
					// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
					// number.
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + contact.getPhone()));
					context.startActivity(intent);
					callDialog.dismiss();
				}
					break;

				case R.id.dialog_cancle:// 取消
				{
					callDialog.dismiss();
				}
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Follows the same lazy create, style and show steps as showCallDialog, but hands the whole
	 * number list to the dialog.
	 */
	private void showPhoneChoice(final List<String> phones) {
		if (choiceDialog == null) {
			choiceDialog = new PhoneTelDialog(context,
					R.style.popup_dialog_style);
		}

		Window window = choiceDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager(
				(WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE), null, null);
		choiceDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		choiceDialog.show();

		choiceDialog.setPhones(phones);
		// This listener reacts only to the cancel view; any other id falls through to default and
		// does nothing here.
		choiceDialog.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_tv_cancle:// 取消
				{
					choiceDialog.dismiss();
				}
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Caches the four child views of one row so binding does not search the view tree again.
	 */
	private class ContactViewHolder {
		TextView nameView;
		TextView companyView;
		ImageButton callButton;
		LinearLayout deleteLayout;
	}

	ContactListener listener;

	public interface ContactListener {

	}

}
