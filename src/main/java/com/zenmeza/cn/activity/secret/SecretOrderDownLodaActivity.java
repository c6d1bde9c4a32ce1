/*
 * Shows one order's attached file, taken from the "secretOrder" Intent extra: its name without
 * extension, its formatted size, the uploader and time, and an icon chosen by extension. The
 * button opens the local copy when a file with that name exists inside FileUtils2.downloadDir.
 * Otherwise it asks to download, and confirming runs DownloadFileTask, which streams the server
 * path into that directory and returns "200" when the file exists afterwards. showFileInfo,
 * onClick and downloadFile all run isInDownloadDir on the target file before treating it as
 * present or writing it.
 */
package com.zenmeza.cn.activity.secret;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.entity.SecretOrder;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SecretOrderDownLodaActivity extends BaseActivity {


    @Bind(R.id.iv_file_icon)
    ImageView ivFileIcon;
    @Bind(R.id.tv_file_size)
    TextView tvFileSize;
    @Bind(R.id.tv_description)
    TextView tvDescription;
    @Bind(R.id.btn_down)
    Button btnDown;
    @Bind(R.id.tv_title_name)
    TextView tvTitleName;

    /**
     * Read from the Intent in onCreate and used right away by showFileInfo, so the starting Intent
     * must carry it with a file name.
     */
    private SecretOrder secretOrder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);
        initBackButton();
        // Binding must follow setContentView, because the binder looks the views up in the content
        // view just set.
        ButterKnife.bind(this);
        secretOrder = (SecretOrder) getIntent().getSerializableExtra("secretOrder");
        showFileInfo();
    }

    private void showFileInfo()
    {
        // The name is used with no null check, and every later step builds on it.
        String fileName = secretOrder.getFileName();
        setTitleText("文件预览");
        // A name starting with a dot, or with no dot, is shown whole. Otherwise the last extension
        // is cut off, so "plan.v2.pdf" shows as "plan.v2".
        if (fileName.startsWith(".") || fileName.lastIndexOf(".") < 0) {
            tvTitleName.setText(fileName);
        } else {
            tvTitleName.setText(fileName.substring(0, fileName.lastIndexOf(".")));//显示名字
        }
        tvFileSize.setText(FileUtils2.formatSize(StringUtil.parseDoubleSafe(secretOrder.getFileSize())));//显示大小
        tvDescription.setText(secretOrder.getCreateUserName() + "上传于" + DateUtils.formatShortDateMinute(secretOrder.getCreateTime()));//描述信息

        //显示文件icon
        String fileSuffix = fileName.split("\\.")[fileName.split("\\.").length - 1];
        // The suffix is the text after the last dot, so "report.final.pdf" gives "pdf". split
        // drops trailing empty pieces, so "name." gives "name", and the match is case-sensitive,
        // so "PDF" gets the unknown icon.
        if ("txt".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_txt);
        } else if ("docx".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_word);
        } else if ("jpg".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_jpg);
        } else if ("pdf".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_pdf);
        } else if ("pptx".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_ppt);
        } else if ("rar".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_rar);
        } else if ("xlsx".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_excel);
        } else if ("mp3".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_mp3);
        } else if ("html".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_html);
        } else if ("mp4".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_mp4);
        } else if ("gif".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_gif);
        } else if ("png".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_png);
        } else if ("zip".equals(fileSuffix)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_zip);
        } else {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_unknow);
        }

        //按钮信息
        File files = new File(FileUtils2.downloadDir + "/" + secretOrder.getFileName());
        // The file counts as present only if it exists and its canonical path stays under the
        // download directory. The button label and background are set from this same test in
        // onClick and after a download.
        if (files.exists() && isInDownloadDir(files))
        {
            btnDown.setText("打开");
            btnDown.setBackgroundResource(R.drawable.down_load_bg);
        }else
        {
            btnDown.setText("下载");
            btnDown.setBackgroundResource(R.drawable.open_load_bg);
        }
    }

    @Override
    @OnClick(R.id.btn_down)
    public void onClick(View v) {
        // The click goes to BaseActivity.onClick first, and then this switch handles the download
        // button.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btn_down:
                File file = new File(FileUtils2.downloadDir + "/" + secretOrder.getFileName());
                // This repeats the test from showFileInfo at tap time, so a file removed after the
                // screen opened leads to the download dialog again.
                if (file.exists() && isInDownloadDir(file))
                {
                    FileOpener.openFile(SecretOrderDownLodaActivity.this,file);
                    btnDown.setText("打开");
                    btnDown.setBackgroundResource(R.drawable.down_load_bg);
                }else
                {
                    showDownloadDialog(secretOrder.getFileName(),secretOrder.getFilePath());
                }
                break;
        }
    }
    /**
     * Both paths are made canonical, which resolves ".." segments and symbolic links, and then the
     * file's ancestors are walked upward until one equals the base. A name like "../x" resolves
     * outside the base and returns false, and an IOException also returns false.
     */
    private static boolean isInDownloadDir(File file) {
        try {
            File base = new File(FileUtils2.downloadDir + "/").getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(base)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The name and server path are captured for the done button, which passes them to
     * DownloadFileTask in that order.
     */
    private void showDownloadDialog(final String fileName, final String filePath) {
        //弹出是否确定下载
        final NormalDialog dialog = new NormalDialog(this, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowManager(
                (WindowManager) getSystemService(Context.WINDOW_SERVICE),
                null, null);
        // Tapping outside the dialog dismisses it without downloading.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setTitleText("下载文件提示!");
        dialog.setContentText("需要从服务器端下载该文件才可以展示, 下载需要一段时间.");
        dialog.setDoneText("下载");
        dialog.setCancelText("取消");
        dialog.setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.normal_dialog_done: {
                        // The task starts before the dialog is dismissed, and its own loading
                        // dialog covers the screen while it runs.
                        new DownloadFileTask().execute(fileName,filePath);
                        dialog.dismiss();
                        break;
                    }
                    case R.id.normal_dialog_cancel:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Takes two strings, the local file name and the server path. It returns "200" when the file
     * exists once the copy ends, and null otherwise.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, String> {
        private LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background copy starts, and dismissed in
            // onDownloadResult.
            progressDialog = DialogManager.getInstance().showTipDialog(
                    SecretOrderDownLodaActivity.this, "正在下载, 请稍候...");
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(String json) {
            onDownloadResult(json);
        }

        protected String downloadFile(String... params) {
            String fileName = params[0];
            String filePath = params[1];
            // A name that would resolve outside the download directory returns null before any
            // connection is opened or file created.
            if (!isInDownloadDir(new File(FileUtils2.downloadDir + "/" + fileName))) {
                return null;
            }
            try {
                URL url = new URL("https://download.example:8888/"
                        + filePath);
                URLConnection connnection = url.openConnection();
                InputStream in = connnection.getInputStream();
                // The stream is copied in 1024-byte chunks until read returns -1.
                byte[] bs = new byte[1024];
                int length = -1;
                File file = new File(FileUtils2.downloadDir + "/"
                        + fileName);
                FileOutputStream out = new FileOutputStream(file);
                while ((length = in.read(bs)) != -1) {
                    out.write(bs, 0, length);
                }
                in.close();
                out.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Only a general IOException removes the partly written file.
                // FileNotFoundException is caught above, so it deletes nothing.
                new File(FileUtils2.downloadDir + "/" + fileName).delete();
            }
            // The result depends only on whether a file is there after the attempt, not on which
            // branch ran.
            boolean exists = FileUtils2.fileExists(FileUtils2.downloadDir + "/" + fileName);
            return exists ? "200" : null;
        }

        /**
         * The loading dialog is dismissed first. handleResponseCode then decides between the two
         * outcomes, and only the exact value "200" shows the saved path and switches the button to
         * its open state.
         */
        protected void onDownloadResult(String json) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(
                    SecretOrderDownLodaActivity.this, json)) {
                if (json.equals("200")) {
                    ToastUtil.showLongToastNoGravity(
                            SecretOrderDownLodaActivity.this,
                            "文件下载完成，保存在：" + FileUtils2.downloadDir
                                    + "/" + secretOrder.getFileName());
                    btnDown.setText("打开");
                    btnDown.setBackgroundResource(R.drawable.down_load_bg);
                }
            } else {
                ToastUtil.showShortToastNoGravity(
                        SecretOrderDownLodaActivity.this, "文件下载失败");
            }
        }
    }
}
