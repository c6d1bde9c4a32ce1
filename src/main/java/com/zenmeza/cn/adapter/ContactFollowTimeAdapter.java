/*
 * Shows contacts in a ListView, one row each, with the name, the company, the time of the last
 * follow-up and a call button. Above a row, a letter header appears only when that row's pinyin
 * first letter differs from the letter of the row above. getView recycles rows through a
 * ViewHolder kept in the row's tag, and getPositionForSection lets an index bar jump to the first
 * row with a given letter. Tapping the call button splits the contact's phone field. One number
 * opens a call/SMS dialog, and any other count opens a list dialog. The adapter creates each
 * dialog once and reuses it.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.PhoneTelDialog;
import com.zenmeza.cn.entity.noFollowTimeContact;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactFollowTimeAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<noFollowTimeContact> contacts;

	public ContactFollowTimeAdapter(Context context, List<noFollowTimeContact> contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place in the list, not the
		// contact.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// convertView is null only when the ListView has no old row to recycle. In that case the
		// layout is inflated and its holder is stored as the tag, so later binds reuse the views
		// already looked up.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_follow_time, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final noFollowTimeContact contact = contacts.get(position);

		if (contact != null) {
			viewHolder.tvCustname.setText(contact.realName);
			viewHolder.tvCustAddress.setText(contact.compName);
			// The follow-up text is set in both branches because a recycled row still shows the
			// previous contact's value. The time is wrapped in HTML so it shows in blue after the
			// label.
			if(StringUtil.isNotEmpty((Object) contact.lastRecordTime)) {
				String text = "上次跟进: <font color='#0099ff'>" + contact.lastRecordTime + "</font>";
				viewHolder.tvCustFollowTime.setText(Html.fromHtml(text));
			} else {
				viewHolder.tvCustFollowTime.setText("");
			}
		}

		String catalog = PinyinHelper.getFirstLetter(contact.pinyin);
		// The first row always shows its header. A later row shows it only when its first letter
		// differs from the previous row's letter. For example, B after A shows "B", while A after
		// A is hidden. The text is set in every branch so a recycled row never keeps an old
		// letter.
		if (position == 0) {
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setText(catalog);
		} else {
			String lastCatalog = PinyinHelper.getFirstLetter(contacts.get(position - 1).pinyin.toString().trim());
			if (catalog.toString().trim().equals(lastCatalog)) {
				viewHolder.tvTitle.setVisibility(View.GONE);
				viewHolder.tvTitle.setText(catalog);
			} else {
				viewHolder.tvTitle.setVisibility(View.VISIBLE);
				viewHolder.tvTitle.setText(catalog);
			}
		}

		// The creator name is hidden for every row of this list.
		viewHolder.createrName.setVisibility(View.GONE);


		// Visibility is set both ways because a recycled row keeps the previous contact's setting.
		if (TextUtils.isEmpty(contact.phone)) {
			viewHolder.ivCall.setVisibility(View.GONE);
		}else{
			viewHolder.ivCall.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on every bind. It replaces the listener from the row's
		// earlier contact, so a tap always uses the contact now shown.
		viewHolder.ivCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(StringUtil.isNotEmpty((Object) contact.phone)){
					List<String> phoneList = new ArrayList<String>();
					phoneList.addAll(NumberFormatUtils.splitCommaList(contact.phone));
					// Exactly one number goes straight to the call/SMS dialog. Any other count
					// that the split returns opens the list dialog.
					if(phoneList.size() == 1){
						showCallDialog(phoneList.get(0));
					}else{
						showPhoneListDialog(phoneList);
					}
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		@Bind(R.id.tv_custname)
		TextView tvCustname;
		@Bind(R.id.tv_cust_address)
		TextView tvCustAddress;
		@Bind(R.id.tv_cust_follow_time)
		TextView tvCustFollowTime;
		@Bind(R.id.iv_call)
		ImageView ivCall;
		@Bind(R.id.createrName)
		TextView createrName;
		@Bind(R.id.contact_title_tv)
		TextView tvTitle;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans rows from the top and returns the first row whose uppercased first letter equals
	 * sectionIndex read as a character code. For example, 66 matches the first row under "B". It
	 * returns -1 when the list is null or empty, or when no row matches.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if (contacts != null) {
			if (contacts.size() > 0) {
				for (int i = 0; i < getCount(); i++) {
					char section = PinyinHelper.getFirstLetter(contacts.get(i).pinyin).toUpperCase().charAt(0);
					if (section == sectionIndex) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	/**
	 * Created on first use and reused for every later call from this adapter.
	 */
	CustomPhoneDialog callDialog;
	/**
	 * An empty number only shows a toast asking the user to add the contact's phone. Otherwise the
	 * dialog is placed at the bottom centre, closes on an outside touch, and shows the number as
	 * both its call text and its message text.
	 */
	private void showCallDialog(final String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请添加联系人电话");
		} else {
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
			// The listener is replaced on each show, so the phone it captures is the number now
			// displayed. The call button opens the dialer with the number filled in (ACTION_DIAL
			// does not place the call). The message button opens an SMS addressed to the number.
			// Each button dismisses the dialog.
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

	private PhoneTelDialog phoneListDialog;
	/**
	 * Shows the reused list dialog at the bottom with the given numbers. The only button handled
	 * here is cancel, which dismisses the dialog.
	 */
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

}
