/*
 * Shows one row per phone number, each with a call action and a message action that launch the
 * system dialer or messaging app for that number. The number list is used as given, and each bind
 * attaches the two click handlers again for the row's own number.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;

import java.util.List;

public class PhoneOptionAdapter extends BaseAdapter {
	Context context;
	List<String> phones;

	public PhoneOptionAdapter(Context context, List<String> phones) {
		super();
		this.context = context;
		this.phones = phones;
	}

	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Object getItem(int position) {
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhoneViewHolder holder = null;
		if (convertView == null) {
			// The context is cast to Activity to reach its layout inflater, so this adapter must
			// be constructed with an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_content_phone_list, null);
			holder = new PhoneViewHolder();
			holder.callView = (TextView) convertView.findViewById(R.id.item_content_phone_call);
			holder.messageView = (TextView) convertView.findViewById(R.id.item_content_phone_message);
			holder.firstLineView = (ImageView) convertView.findViewById(R.id.item_content_phone_view1);
			holder.secondLineView = (ImageView) convertView.findViewById(R.id.item_content_phone_view2);
			convertView.setTag(holder);
		} else {
			holder = (PhoneViewHolder) convertView.getTag();
		}
		final String phone = phones.get(position);
		// The top separator is hidden only on the first row, so no divider sits above the list. It
		// is set in both branches because rows are recycled.
		if (position == 0){
			holder.firstLineView.setVisibility(View.GONE);
		} else {
			holder.firstLineView.setVisibility(View.VISIBLE);
		}
		// Both labels embed the number; for example "123" becomes 打电话(123) and 发短信(123).
		holder.callView.setText("打电话(" + phone + ")");
		holder.messageView.setText("发短信(" + phone + ")");
		holder.callView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_DIAL only fills in the dialer, and the user still confirms the call.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone));
				context.startActivity(intent);
			}
		});
		holder.messageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// SENDTO with smsto: opens a conversation addressed to this row's number.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:" + phone));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class PhoneViewHolder {
		TextView callView;
		TextView messageView;
		ImageView firstLineView;
		ImageView secondLineView;
	}
}
