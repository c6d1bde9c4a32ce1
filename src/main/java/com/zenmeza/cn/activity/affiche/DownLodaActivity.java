/*
 * Shows one memorandum attachment, read from the "morandumme" extra, with its name, size,
 * uploader, time and a type icon, and either opens the local copy or downloads it. Every path
 * check goes through resolveDownloadFile, which accepts only files inside FileUtils2.downloadDir.
 * A button tap opens an existing file; otherwise a confirm dialog starts DownloadTask.
 * DownloadTask shows a progress dialog, streams the server file into the download directory and
 * reports "200" when the file exists afterwards. onDownloadFinished hands that result to
 * SessionManager and switches the button to its open state on success.
 */
package com.zenmeza.cn.activity.affiche;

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
import com.zenmeza.cn.dialog.DownloadConfirmDialog;
import com.zenmeza.cn.entity.Memorandum;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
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

/**
 *下载文件
 */
public class DownLodaActivity extends BaseActivity {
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
     * Set once in onCreate; setupViews and onClick read its name and path without a null check, so
     * the extra must be present.
     */
    private Memorandum memorandum;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);
        initBackButton();
        // Binding runs after setContentView so the annotated views exist in the layout.
        ButterKnife.bind(this);
        memorandum= (Memorandum) getIntent().getSerializableExtra("morandumme");

        setupViews();
    }
    @Override
    @OnClick(R.id.btn_down)
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_down:
                File file = resolveDownloadFile(memorandum.getFileName());
                // A null result means the name resolves outside the download directory; it is
                // treated like a missing file and leads to the download dialog.
                if(file != null && file.exists()){
                    FileOpener.openFile(this, file);
                    btnDown.setText("打开");
                    btnDown.setBackgroundResource(R.drawable.down_load_bg);

                }else{
                    showDownloadDialog(memorandum.getFileName(), memorandum.getFilePath());
                }
                break;
        }
    }

    private void setupViews() {
        setTitleText("文件预览");
        tvTitleName.setText(memorandum.getFileName());
        tvFileSize.setText(FileUtils2.formatFileSize(memorandum.getFileSize()));
        tvDescription.setText(memorandum.getCreaterName()+ "上传于" + DateUtils.formatShortDateTime(memorandum.getPubTime()));
        // The type is the text after the last dot and the match is case-sensitive: "notes.v2.pdf"
        // gives "pdf", while "A.PDF", "a.doc" or a name with no dot falls to the unknown icon.
        String s[] =memorandum.getFileName().split("\\.");
        String fileType = s[s.length -1];
        if("txt".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_txt);
        }else if("docx".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_word);
        }else if("jpg".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_jpg);
        }else if("pdf".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_pdf);
        }else if("pptx".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_ppt);
        }else if("rar".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_rar);
        }else if("xlsx".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_excel);
        }else if("mp3".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_mp3);
        }else if("html".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_html);
        }else if("mp4".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_mp4);
        }else if("gif".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_gif);
        }else if("png".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_png);
        }else if("zip".equals(fileType)){
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_zip);
        }else{
            ivFileIcon.setImageResource(R.drawable.file_ic_detail_unknow);
        }
        // The button starts in the open or the download state, depending on whether the file is
        // already saved.
        File file = resolveDownloadFile(memorandum.getFileName());
        if(file != null && file.exists()){
            btnDown.setText("打开");
            btnDown.setBackgroundResource(R.drawable.down_load_bg);
        }else{
            btnDown.setText("下载");
            btnDown.setBackgroundResource(R.drawable.open_load_bg);
        }

    }

    /**
     * 下载目录中的文件, 不在下载目录内时返回 null
     */
    private static File resolveDownloadFile(String fileName) {
        File file = new File(FileUtils2.downloadDir + "/" + fileName);
        try {
            String basePath = new File(FileUtils2.downloadDir + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 申请下载文件对话框
     */
    private void showDownloadDialog(final String fileName, final String filePath) {
        final DownloadConfirmDialog dialog = new DownloadConfirmDialog(this, R.style.popup_dialog_style);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        win.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE),null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setTitleText("下载文件提示!");
        dialog.setMessageText("需要从服务器端下载该文件才可以展示, 下载需要一段时间.");
        dialog.setConfirmText("下载");
        dialog.setCancelText("取消");
        dialog.setListener(new DownloadConfirmDialog.DownloadConfirmListener() {

            /**
             * 下载
             */
            @Override
            public void down() {
                dialog.dismiss();
                // Arguments go in the order downloadFile reads them: the name first, the server
                // path second.
                new DownloadTask().execute(fileName, filePath);
            }

            /**
             * 取消
             */
            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
    }
    /**
     * 下载文件
     */
    class DownloadTask extends AsyncTask<String, Object, String> {
        /**
         * Created in onPreExecute and dismissed in onDownloadFinished, both on the UI thread.
         */
        private LoadingDialog progressDialog = null;

        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        /**
         * Returns "200" when a file exists at the target path after the attempt, otherwise null;
         * every exception is logged and absorbed.
         */
        protected String downloadFile(String... params) {
            String result = null;
            String fileName = params[0];
            String filePath = params[1];
            File target = resolveDownloadFile(fileName);
            try {
                // A name outside the download directory is turned into a FileNotFoundException, so
                // nothing is fetched.
                if (target == null) {
                    throw new FileNotFoundException(fileName);
                }
                URL url = new URL("https://files.example:8888/" + filePath);
                URLConnection conn = url.openConnection();
                InputStream inStream = conn.getInputStream();
                // Copies in 1024-byte chunks, writing only the count each read returned, until
                // read signals the end of the stream with -1.
                byte[] buffer = new byte[1024];
                FileOutputStream fs = new FileOutputStream(target);
                int byteread;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a partly written file so the existence check below does not report it as
                // complete.
                target.delete();
            }
            //验证文件传输是否完整
            boolean validFileComplete = target != null && FileUtils2.fileExists(FileUtils2.downloadDir + "/" + fileName);
            if (validFileComplete) {
                result = "200";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showTipDialog(DownLodaActivity.this, "正在下载, 请稍候...");
        }


        protected void onDownloadFinished(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Only when handleResponseCode accepts the result does "200" update the button; a
            // rejected result shows the failure toast.
            if (SessionManager.getInstance().handleResponseCode(DownLodaActivity.this, result)) {
                if (result.equals("200")) {
                    ToastUtil.showToast(DownLodaActivity.this, "文件下载完成，保存在：" + FileUtils2.downloadDir + "/" + memorandum.getFileName());
                    // The button switches to its open state, so the next tap opens the saved file
                    // instead of asking to download again.
                    btnDown.setText("打开");
                    btnDown.setBackgroundResource(R.drawable.down_load_bg);
                }
            } else {
                ToastUtil.showToast(DownLodaActivity.this, "文件下载失败");
            }
        }

    }


}
