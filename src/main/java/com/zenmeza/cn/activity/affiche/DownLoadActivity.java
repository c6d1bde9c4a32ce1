/*
 * Shows the attachment of a Memorandum passed in the "morandumme" extra and lets the user download
 * or open it. initViews fills in the name, the formatted size, the uploader and time, and an icon
 * chosen by file extension. It also labels the button by whether the file already sits in
 * FileUtils2.downloadDir. A tap opens an existing file with FileOpener or asks for confirmation in
 * showDownloadDialog, which starts DownloadTask. That task writes to the path from downloadTarget
 * and relabels the button on success. initViews, onClick and the download all map the name to a
 * local file through downloadTarget.
 */
package com.zenmeza.cn.activity.affiche;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.entity.Memorandum;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadActivity extends BaseBindActivity {
    /**
     * These fields are filled from these ids by the generated DownLoadActivity$$ViewBinder.
     */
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
     * Set in initViews and read again by onClick and DownloadTask, so both rely on initViews
     * having run.
     */
    private Memorandum memorandum;

    @Override
    public int getLayoutId() {
        return R.layout.activity_down_load;
    }

    @Override
    public void initViews() {
        setTitleText("文件预览");

        // Read without a null check, so the launching intent must carry a Memorandum under this
        // key.
        memorandum = (Memorandum) getIntent().getSerializableExtra("morandumme");

        tvTitleName.setText(memorandum.getFileName());
        tvFileSize.setText(FileUtils2.formatSize((double) memorandum.getFileSize()));
        tvDescription.setText(memorandum.getCreaterName() + "上传于" + DateUtils.formatShortDateMinute(memorandum.getPubTime()));

        // The icon depends on the text after the last dot, compared case-sensitively:
        // "report.final.pdf" gives "pdf", "Report.PDF" gets the unknown icon, and a name with no
        // dot is compared whole.
        String[] str = memorandum.getFileName().split("\\.");
        String string = str[str.length - 1];

        if ("txt".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_txt);
        } else if ("docx".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_word);
        } else if ("jpg".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_jpg);
        } else if ("pdf".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_pdf);
        } else if ("pptx".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_ppt);
        } else if ("rar".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_rar);
        } else if ("xlsx".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_excel);
        } else if ("mp3".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_mp3);
        } else if ("html".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_html);
        } else if ("mp4".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_mp4);
        } else if ("gif".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_gif);
        } else if ("png".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_png);
        } else if ("zip".equals(string)) {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_zip);
        } else {
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_unknow);
        }
        // A null target, meaning the name resolves outside the download directory, is shown as not
        // yet downloaded.
        File file = downloadTarget(memorandum.getFileName());
        if (file != null && file.exists()) {
            btnDown.setText("打开");
            btnDown.setBackgroundResource(R.drawable.down_load_bg);
        } else {
            btnDown.setText("下载");
            btnDown.setBackgroundResource(R.drawable.open_load_bg);
        }
    }

    @Override
    @OnClick({R.id.btn_down})
    public void onClick(View v) {
        // The base handler runs first for every click; only btn_down is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_down:
                File file = downloadTarget(memorandum.getFileName());
                if (file != null && file.exists()) {
                    // The open label is set again here so the button shows it even if the file
                    // appeared after initViews.
                    FileOpener.openFile(this.context, file);
                    btnDown.setText("打开");
                    btnDown.setBackgroundResource(R.drawable.down_load_bg);
                } else {
                    showDownloadDialog(memorandum.getFileName(), memorandum.getFilePath());

                }

                break;
        }
    }


    /**
     * Returns the file for fileName under the download directory only when its canonical path lies
     * inside that directory, else null. The added separator stops a sibling such as /dl2 from
     * matching base /dl. A name like "../a.txt", or one resolving to the directory itself, gives
     * null, as does an IOException while resolving.
     */
    private static File downloadTarget(String fileName) {
        File base = new File(String.valueOf(FileUtils2.downloadDir));
        File file = new File(FileUtils2.downloadDir + "/" + fileName);
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showDownloadDialog(final String fileName, final String fileAddr) {
        final NormalDialog dialog = new NormalDialog(DownLoadActivity.this.context, R.style.popup_dialog_style);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);

        // The dialog can be closed by touching outside it; only the done button starts a download.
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
                    case R.id.normal_dialog_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.normal_dialog_done:
                        // The dialog closes right after the task starts; the task's own progress
                        // dialog from onPreExecute shows the wait.
                        new DownloadTask().execute(fileName, fileAddr);
                        dialog.dismiss();
                        break;
                }
            }
        });
    }


    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadResult(result);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在下载, 请稍候...");
        }

        protected String downloadFile(String... params) {
            String fileName = params[0];
            String fileAddr = params[1];
            // A name rejected by downloadTarget returns null before any connection is opened.
            File target = downloadTarget(fileName);
            if (target == null) {
                return null;
            }
            try {
                // The record's server path is appended as given to a fixed base address.
                URL url = new URL("https://download.example:8888/" + fileAddr);
                URLConnection connection = url.openConnection();
                InputStream inputStream = connection.getInputStream();
                byte[] bts = new byte[1024];
                FileOutputStream fileOutputStream = new FileOutputStream(target);
                int size = 0;
                // Copies in 1024-byte chunks, writing only the count read each time so the last,
                // shorter chunk is not padded; read returns -1 at the end of the stream.
                while ((size = inputStream.read(bts)) != -1) {
                    fileOutputStream.write(bts, 0, size);
                }
                inputStream.close();
                fileOutputStream.close();
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
                target.delete();
            }
            // Errors above are printed, and a partly written file is removed. The result rests on
            // the file's existence alone.
            return FileUtils2.fileExists(FileUtils2.downloadDir + "/" + fileName) ? "200" : null;
        }

        /**
         * s is "200" or null from downloadFile and goes through handleResponseCode like a server
         * reply. Only "200" shows the saved path and switches the button to open, and a rejected
         * result shows a short failure toast.
         */
        protected void onDownloadResult(String s) {
            dismissProgressDialog();

            boolean isOk = SessionManager.getInstance().handleResponseCode(DownLoadActivity.this.context, s);
            if (isOk) {
                try {
                    if (s.equals("200")) {
                        ToastUtil.showLongToastNoGravity(DownLoadActivity.this.context,
                                "文件下载完成，保存在：" + FileUtils2.downloadDir + "/" + memorandum.getFileName());
                        btnDown.setText("打开");
                        btnDown.setBackgroundResource(R.drawable.down_load_bg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showShortToastNoGravity(DownLoadActivity.this.context, "文件下载失败");
            }

        }

    }


}
