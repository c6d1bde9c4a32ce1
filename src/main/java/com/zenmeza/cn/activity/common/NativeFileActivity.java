/*
 * Hosts a file picker whose lists come from two fragments swapped into native_file_content,
 * starting with RecentFileFragment; showCategoryFragment switches to SdCardFileFragment. A chosen
 * file goes to showFile, which stores it and fills the bottom panel. The done button then applies
 * an empty-file rule and a size limit chosen by the "type" extra, and returns the file's path and
 * a JSON summary with RESULT_OK. Back closes the activity from the recent list and otherwise steps
 * back one fragment.
 */
package com.zenmeza.cn.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.fragment.RecentFileFragment;
import com.zenmeza.cn.fragment.SdCardFileFragment;
import com.zenmeza.cn.util.FileIconHelper;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.io.File;
import java.util.HashMap;

public class NativeFileActivity extends BaseActivity {

    File selectedFile;

    ImageView iconView;
    TextView sizeText;
    Button doneButton;
    LinearLayout bottomLayout;
    AlwaysMarqueeTextView nameText;
    int type; //1：大小限制5M，其他：大小限制10M

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_file);
        initBackButton();
        type = getIntent().getIntExtra("type", 0);

        initViews();
        showListFragment();
    }

    private void initViews() {
        doneButton = (Button) findViewById(R.id.native_file_bottom_done);
        iconView = (ImageView) findViewById(R.id.native_file_bottom_icon);
        nameText = (AlwaysMarqueeTextView) findViewById(R.id.native_file_bottom_name);
        sizeText = (TextView) findViewById(R.id.native_file_bottom_size);
        bottomLayout = (LinearLayout) findViewById(R.id.native_file_bottom_layout);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no file chosen the button does nothing; a zero-length file is refused
                // before any size check.
                if (selectedFile != null) {
                    if (selectedFile.length() <= 0) {
                        ToastUtil.showShortToastNoGravity(NativeFileActivity.this, "您选择的是空文件, 请重新选择其他文件");
                    } else {
                        // The limit is 5242880 bytes when type is 1 and 10485760 bytes otherwise.
                        // A 6MB file therefore passes only when the caller sent another type or
                        // none, which defaults to 0.
                        if (type == 1) {
                            if (selectedFile.length() > 5 * 1024 * 1024) {
                                ToastUtil.showShortToastNoGravity(NativeFileActivity.this, "选择发送文件不能超过5MB");
                                return;
                            }
                        } else {
                            if (selectedFile.length() > 10 * 1024 * 1024) {
                                ToastUtil.showShortToastNoGravity(NativeFileActivity.this, "选择发送文件不能超过10MB");
                                return;
                            }
                        }
                        Intent intent = new Intent();
                        // The result has the same shape as FileChooseActivity's: the absolute path
                        // under "file" and, under "info", a JSON object with size, name and local
                        // path.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("size", String.valueOf(selectedFile.length()));
                        map.put("name", selectedFile.getName());
                        map.put("local", selectedFile.getAbsolutePath());
                        intent.putExtra("file", selectedFile.getAbsolutePath());
                        intent.putExtra("info", new Gson().toJson(map));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    public void showListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.native_file_content, new RecentFileFragment());
        // Even the first fragment goes on the back stack. onBackPressed finishes instead of
        // popping it, because popping that entry would leave the container empty.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showCategoryFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.native_file_content, new SdCardFileFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showFile(File file) {
        // A null file is ignored, and any earlier selection is kept.
        if (file != null) {
            this.selectedFile = file;
            bottomLayout.setVisibility(View.VISIBLE);
            iconView.setImageResource(FileIconHelper.getInstance(this).getFileIconResByPath(file.getName(), false));
            nameText.setText(file.getName());
            sizeText.setText(FileUtils2.formatSize((double) file.length()));
        }
    }

    @Override
    public void onBackPressed() {
        // Only the fragment's class decides. On RecentFileFragment, back closes the activity
        // without setting a result; anywhere else it returns to the previous fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.native_file_content) instanceof RecentFileFragment) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
