/*
 * Browses external storage one directory at a time, starting at its root. showFiles refills the
 * files list that FileChooseAdapter shows, and navigateTo adds the list refresh, scroll position
 * and path label. The path label is also the source of the current directory for the parent
 * button. Tapping a directory opens it; tapping a file passes it to NativeFileActivity.showFile.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NativeFileActivity;
import com.zenmeza.cn.adapter.FileChooseAdapter;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  sd卡文件目录
 * 
 */
public class SdCardFileFragment extends Fragment {


	Button parentButton;
	AlwaysMarqueeTextView pathText;
	NativeFileActivity activity;
	public FileChooseAdapter adapter;
	public List<File> files = new ArrayList<File>();
	public ArrayList<String> pathHistory = new ArrayList<String>();
	public ListView listView;
	
	
	/**
	 * Read by navigateTo for setSelection; it is assigned only after navigateTo returns, so each
	 * navigation scrolls to the value from the earlier directory tap, 0 at first.
	 */
	int lastPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_sdcard_file, null);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.sd_fileListView);
		parentButton = (Button) rootView.findViewById(R.id.sd_parentDirButton);
		pathText = (AlwaysMarqueeTextView) rootView
				.findViewById(R.id.sd_currentDirPath);
		pathText.setText(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		// The list is filled before the adapter is created from it.
		showFiles(Environment.getExternalStorageDirectory().listFiles());
		adapter = new FileChooseAdapter(activity, files);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = (File) ((ListView) parent)
						.getItemAtPosition(position);
				if (file != null) {
					if (file.isDirectory()) {
						navigateTo(file.getAbsolutePath());
						lastPosition = listView.getFirstVisiblePosition();
					} else {
						activity.showFile(file);
					}
				}
			}
		});
		parentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent comes from the path text; getParent returns null at the filesystem
				// root, so the button does nothing there.
				String parent = new File(pathText.getText()
						.toString()).getParent();
				if (parent != null) {
					navigateTo(parent);
				}
			}
		});
	}
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host is a NativeFileActivity.
		this.activity = (NativeFileActivity) activity;
		super.onAttach(activity);
	}
	private void navigateTo(String currentDir) {
		showFiles(new File(currentDir).listFiles());
		adapter.notifyDataSetChanged();
		listView.setSelection(lastPosition);
		pathText.setText(currentDir);
	}

	/**
	 * If listFiles returns null, e.g. for an unreadable directory, the current entries are kept.
	 * Entries keep listFiles order, which is not sorted.
	 */
	private void showFiles(File[] files) {
		if (files != null) {
			this.files.clear();
			for (File file : files) {
				this.files.add(file);
			}
		}
	}


}
