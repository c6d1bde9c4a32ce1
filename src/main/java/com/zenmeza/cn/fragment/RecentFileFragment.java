/*
 * Shows, as one flat list, every regular file found recursively under FileUtils2.downloadDir.
 * Tapping a row passes the file to NativeFileActivity.showFile, and tapping the native layout
 * switches the host to its category fragment. The host must be a NativeFileActivity.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NativeFileActivity;
import com.zenmeza.cn.adapter.NativeFileAdapter;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.widget.ReListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用选项卡，列出文件目录下的所有文件
 */
public class RecentFileFragment extends Fragment {

	RelativeLayout nativeLayout;
	ReListView fileListView;
	NativeFileAdapter adapter;
	/**
	 * Filled by collectFiles and handed to NativeFileAdapter in onCreateView.
	 */
	List<File> files = new ArrayList<File>();
	NativeFileActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_recently_file, null);
		initViews(rootView);
		// Rebuilds the list each time the view is created. The adapter below is made from this
		// list, so files must be collected first.
		files.clear();
		collectFiles(new File(FileUtils2.downloadDir).listFiles());
		adapter = new NativeFileAdapter(activity, files);
		fileListView.setFocusable(false);
		fileListView.setAdapter(adapter);
		fileListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = (File) ((ListView) parent)
						.getItemAtPosition(position);
				if (file != null) {
					activity.showFile(file);
				}
			}

		});
		return rootView;
	}

	private void initViews(View rootView) {
		nativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.file_select_native_layout);
		fileListView = (ReListView) rootView
				.findViewById(R.id.file_select_native_lv);
		nativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.showCategoryFragment();
			}

		});
	}

	/**
	 * Walks the tree depth first, adding files and descending into directories; the directories
	 * themselves are not listed. A null array from listFiles, e.g. from an unreadable directory,
	 * is skipped. Order follows listFiles, which is not sorted. Example: a.pdf and sub/b.doc yield
	 * both files, with no sub entry.
	 */
	private void collectFiles(File[] files) {
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					this.files.add(file);
				} else {
					if (file.isDirectory()) {
						collectFiles(file.listFiles());
					}
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host is a NativeFileActivity.
		this.activity = (NativeFileActivity) activity;
		super.onAttach(activity);
	}

}
