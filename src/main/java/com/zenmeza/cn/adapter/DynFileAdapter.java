/*
 * Lists attached files, one row per DynFile, showing an icon chosen by FileIconHelper from the
 * file name, the name itself and a formatted size.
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
import com.zenmeza.cn.entity.DynFile;
import com.zenmeza.cn.util.FileIconHelper;
import com.zenmeza.cn.util.FileUtils2;

import java.util.List;

public class DynFileAdapter extends BaseAdapter{
	private Context context;
	private List<DynFile> files;
	
	public DynFileAdapter(Context context, List<DynFile> files) {
		super();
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so no row view is
		// recycled.
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_dynamic_list_attachfile, null);
		ImageView ivFile = (ImageView) view.findViewById(R.id.iv_file);
		TextView tvFileName = (TextView) view.findViewById(R.id.tv_filename);
		TextView tvfileSize = (TextView) view.findViewById(R.id.tv_filesize);
		
		DynFile dynFile = files.get(position);
		String filename = dynFile.getFileName();
		String fileSize = dynFile.getFileSize();
		int iconId = FileIconHelper.getInstance(context).getFileIconResByPath(dynFile.getFileName(), true);
		ivFile.setImageResource(iconId);
		tvFileName.setText(filename);
		// The stored size string is parsed as a double before FileUtils2.formatSize. A non-numeric
		// value throws NumberFormatException, and null throws NullPointerException.
		tvfileSize.setText(FileUtils2.formatSize(Double.parseDouble(fileSize)));
		
		return view;
	}

}
