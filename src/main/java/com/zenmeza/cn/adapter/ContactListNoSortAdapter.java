/*
 * Shows contacts as a flat ListView with the name, the company and a call button, in the order of
 * the given list. Each row's letter header is always hidden. setContacts swaps the list and
 * refreshes the view, and getView recycles rows through a ViewHolder kept in the row's tag.
 * Tapping the call button splits the contact's phone field. One number opens a call/SMS dialog and
 * any other count opens a list dialog; an empty field only shows a toast. Each dialog is created
 * once and reused.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.PhoneTelDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactListNoSortAdapter extends BaseAdapter {
	private Context context;
	private List<Contact> contacts;

	public ContactListNoSortAdapter(Context context, List<Contact> contacts) {
		this.context = context;
		this.contacts = contacts;
	}
	/**
	 * Replaces the list reference and tells the ListView to rebuild its rows. A null list shows no
	 * rows, because getCount treats it as empty.
	 */
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is none to recycle. Its holder is kept in the tag,
		// so later binds skip the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.show_contact_custom_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Contact contact = contacts.get(position);
		// Hidden on every bind, recycled rows included, so this list never shows section headers.
		viewHolder.contactTitleTv1.setVisibility(View.GONE);
		if (contact != null) {
			viewHolder.contactCompanyName.setText(contact.getCompName());
			viewHolder.contactName.setText(contact.getRealName());
		}

		// Attached on every bind. It replaces the listener from the row's earlier contact, so a
		// tap always uses the contact now shown.
		viewHolder.customImgCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty phone field shows a short toast asking for a phone. Otherwise exactly
				// one number opens the call/SMS dialog, and any other count from the split opens
				// the list dialog.
				if(!StringUtil.isEmpty((Object) contact.getPhone())){
					List<String> phoneList = new ArrayList<String>();
					phoneList.addAll(NumberFormatUtils.splitCommaList(contact.getPhone()));
					if(phoneList.size() == 1){
						showCallDialog(phoneList.get(0));
					}else{
						showPhoneListDialog(phoneList);
					}
				}else{
					ToastUtil.showShortToastNoGravity(context, "请添加录入电话");
				}

			}
		});

		return convertView;
	}

	static class ViewHolder {
		@Bind(R.id.contact_name)
		TextView contactName;
		@Bind(R.id.contact_company_name)
		TextView contactCompanyName;
		@Bind(R.id.custom_imgCall)
		ImageButton customImgCall;
		@Bind(R.id.contact_title_tv1)
		TextView contactTitleTv1;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Created on first use and kept for the adapter's lifetime. Each call reconfigures its window
	 * and replaces its phones and its listener.
	 */
	PhoneTelDialog phoneListDialog;
	private void showPhoneListDialog(List<String> phoneList) {
		if(phoneListDialog == null){
			phoneListDialog = new PhoneTelDialog(context, R.style.popup_dialog_style);
		}
		Window window = phoneListDialog.getWindow();  //得到对话框窗口
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, null);
		phoneListDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		phoneListDialog.show();
		phoneListDialog.setPhones(phoneList);
		phoneListDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_tv_cancle:
						phoneListDialog.dismiss();
						break;
				}

			}
		});
	}


	CustomPhoneDialog callDialog;

	/**
	 * Places the reused dialog at the bottom centre and lets an outside touch close it. After
	 * show(), it sets the number as both the call text and the message text.
	 */
	private void showCallDialog(final String phone) {
		if (callDialog == null) {
			callDialog = new CustomPhoneDialog(context, R.style.popup_dialog_style);
		}
		Window window = callDialog.getWindow();  //得到对话框窗口
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, null);
		callDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		callDialog.show();
		callDialog.setCallText(phone);
		callDialog.setMessageText(phone);
		// Replaced on every show, so the captured phone matches the number displayed. Call opens
		// the dialer prefilled through ACTION_DIAL. Message opens an SMS to the number through
		// ACTION_SENDTO with smsto:. Call, message and cancel all dismiss the dialog.
		callDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_call:
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
						// 跳转到系统的拨打电话的Activity中
						context.startActivity(intent);
						callDialog.dismiss();
						break;
					case R.id.dialog_message:
						Intent intentMsg = new Intent();
						intentMsg.setAction(Intent.ACTION_SENDTO);
						intentMsg.setData(Uri.parse("smsto:" + phone));
						context.startActivity(intentMsg);
						callDialog.dismiss();
						break;
					case R.id.dialog_cancle:
						callDialog.dismiss();
						break;

				}
			}
		});

	}

}
