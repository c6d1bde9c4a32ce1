/*
 * Lists local files, each row showing an icon chosen from the file name, the name itself and a
 * formatted size. getView inflates rows through the context cast to Activity, so the adapter must
 * be built with an Activity. Child views are cached in a holder stored in the row tag and refilled
 * on each bind.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.util.FileIconHelper;
import com.zenmeza.cn.util.FileUtils2;

import java.io.File;
import java.util.List;

public class NativeFileAdapter extends BaseAdapter {

	Context context;
	List<File> files;

	public NativeFileAdapter(Context context, List<File> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NativeFileHolder holder;

		if (convertView == null) {
			// The cast throws ClassCastException if the context is not an Activity, for example an
			// application context.
			convertView = ((Activity) context).getLayoutInflater()
					.inflate(R.layout.item_native_file, null);

			holder = new NativeFileHolder();

			holder.iconView = (ImageView) convertView
					.findViewById(R.id.item_native_file_icon);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_native_file_name);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.item_native_file_size);
			convertView.setTag(holder);
		} else {
			holder = (NativeFileHolder) convertView.getTag();
		}

		File file = files.get(position);

		// The icon is chosen from the file name alone; the second argument is passed as false.
		holder.iconView.setImageResource(FileIconHelper.getInstance(context)
				.getFileIconResByPath(file.getName(), false));
		holder.nameText.setText(file.getName());
		// File.length() returns 0 for a file that does not exist, so a missing file shows a zero
		// size rather than an error.
		holder.sizeText.setText(FileUtils2.formatSize((double) file.length()));

		return convertView;
	}

	private class NativeFileHolder {
		ImageView iconView;

		TextView nameText;
		TextView sizeText;
	}
}
