/*
 * Lets the user browse external storage and pick one file, then returns its path and a JSON
 * summary to the caller. The rows come from the shared files list: setFiles fills it, and the
 * adapter redraws it after loadDirectory changes directory. The current directory is kept only as
 * the text of currentDirText, which the parent-directory button reads back. Tapping a file fills
 * the selection panel and enables the send button, whose handler checks a 10MB limit before
 * finishing with RESULT_OK.
 */
package com.zenmeza.cn.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FileChooseAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.util.FileIconHelper;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    TextView currentDirText;
    public ListView fileListView;
    public FileChooseAdapter adapter;
    /**
     * The same list object is handed to the adapter in onCreate, and setFiles refills it in place,
     * so the adapter keeps showing the current directory.
     */
    public List<File> files = new ArrayList<>();
    File selectedFile;
    /**
     * Holds the first visible row, recorded when a directory is opened; loadDirectory scrolls to
     * whatever value it holds at that moment.
     */
    int lastScrollPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filechoose);
        initBackButton();

        fileListView = (ListView) findViewById(R.id.fileListView);
        fileListView.setOnItemClickListener(this);
        findViewById(R.id.parentDirButton).setOnClickListener(this);
        findViewById(R.id.sendFileButton).setOnClickListener(this);

        currentDirText = (TextView) findViewById(R.id.currentDirPath);
        currentDirText.setText(Environment.getExternalStorageDirectory().getAbsolutePath());

        setFiles(Environment.getExternalStorageDirectory()
                .listFiles());
        adapter = new FileChooseAdapter(this, files);

        fileListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.parentDirButton:
                // The shown path is the only record of the current directory. getParent of
                // "/storage/emulated/0" gives "/storage/emulated", and at "/" it gives null, so
                // the button then does nothing.
                String parentDir = new File(currentDirText.getText()
                        .toString()).getParent();
                if (parentDir != null) {
                    loadDirectory(parentDir);
                }
                break;
            case R.id.sendFileButton:
                // 10 * 1024 * 1024 is 10485760 bytes, so a file of 10485761 bytes only shows a
                // toast and the activity stays open.
                if (selectedFile.length() > 10 * 1024 * 1024) {
                    ToastUtil.showShortToastNoGravity(this, "选择发送文件不能超过10MB");
                } else {
                    Intent intent = new Intent();
                    // The caller gets the absolute path under "file" and, under "info", a JSON
                    // object with the size in bytes, the name and the local path.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("size", String.valueOf(selectedFile.length()));
                    map.put("name", selectedFile.getName());
                    map.put("local", selectedFile.getAbsolutePath());
                    intent.putExtra("file", selectedFile.getAbsolutePath());
                    intent.putExtra("info", new Gson().toJson(map));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File clickedFile = adapter.getFile(position);
        if (clickedFile.isDirectory()) {
            loadDirectory(clickedFile.getAbsolutePath());
            lastScrollPosition = fileListView.getFirstVisiblePosition();
        } else {
            selectedFile = clickedFile;
            findViewById(R.id.selectedPanel).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.currentFileSize))
                    .setText(FileUtils2.formatSize((double) selectedFile.length()));
            ((TextView) findViewById(R.id.currentFileName)).setText(selectedFile.getName());
            ((ImageView) findViewById(R.id.currentFileIcon))
                    .setImageResource(FileIconHelper.getInstance(this).getFileIconResByPath(selectedFile.getName(), false));
            findViewById(R.id.sendFileButton).setEnabled(true);
        }
    }

    public void loadDirectory(String path) {
        // The list is refilled before notifyDataSetChanged so that the adapter redraws the new
        // entries.
        setFiles(new File(path)
                .listFiles());
        adapter.notifyDataSetChanged();
        fileListView
                .setSelection(lastScrollPosition);
        currentDirText.setText(path);
    }

    public void setFiles(File[] files) {
        // listFiles returns null for an unreadable path or a non-directory; the list is then left
        // as it was rather than emptied.
        if (files != null) {
            this.files.clear();
            for (File file : files) {
                this.files.add(file);
            }
        }
    }
}
