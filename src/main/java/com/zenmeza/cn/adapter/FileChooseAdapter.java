/*
 * Lists the entries of a directory for choosing attachments, reusing each recycled row and setting
 * it up for either a folder or a file.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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

/**
 * 附件选择Adapter
 */
public class FileChooseAdapter extends BaseAdapter{

	protected Context context;
	protected List<File> files;
	
	@Override
	public Object getItem(int position) {
		return getFile(position);
	}
	
	public FileChooseAdapter(Context context,List<File> files){
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	public File getFile(int position){
		return files.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final File file = getFile(position);
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_filechoose, null);
		}
		TextView fileName = (TextView) convertView.findViewById(R.id.fileName);
		fileName.setText(file.getName());
		
		// Both branches set the visibility of the arrow and the size explicitly, because a
		// recycled row may last have shown the other kind of entry.
		if(file.isDirectory()){
			convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.fileSize).setVisibility(View.GONE);
			((ImageView)convertView.findViewById(R.id.fileIcon)).setImageResource(R.drawable.ic_fileicon);
		}else{
			// Files show their byte length through FileUtils2.formatSize and an icon looked up
			// from the file name. Folders get the arrow and a fixed folder icon.
			convertView.findViewById(R.id.fileSize).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.fileSize)).setText(FileUtils2.formatSize((double) file.length()));
			convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
			((ImageView)convertView.findViewById(R.id.fileIcon)).setImageResource(FileIconHelper.getInstance(context).getFileIconResByPath(file.getName(),false));
		}
		return convertView;
	}

}
