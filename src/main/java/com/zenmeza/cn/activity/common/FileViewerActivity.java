/*
 * Shows a received chat file's name, size and icon. It either opens a complete local copy or
 * downloads the file into FileUtils2.downloadDir on a background thread. The download button
 * starts DownloadThread, which streams the URL into localFile and reports through downloadHandler:
 * codes 0 and 1 mean progress and code 2 means an end. The state string set before code 2 is sent
 * decides its meaning: "0" finished, "1" bad address, "2" stopped or failed. Each case is handled
 * once and state is then reset to "-1". The cancelled flag, set from the UI thread, is the only
 * way to end the read loop early.
 */
package com.zenmeza.cn.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class FileViewerActivity extends BaseActivity {
    MessageContent.FileContent fileContent;
    final DecimalFormat sizeFormat = new DecimalFormat("0.00");
    File localFile;
    Long fileSize;
    /**
     * The download thread writes this and downloadHandler reads it on the UI thread to draw
     * progress; it is reset to 0 at the start of every download.
     */
    private int downloadedBytes = 0;
    private ProgressBar progressBar = null;
    private DownloadThread downloadThread = null;
    /**
     * Checked once per 1024-byte read; the stop button and a non-200 response set it.
     */
    private boolean cancelled = false;
    /**
     * Selects which branch message code 2 runs in downloadHandler. It becomes "-1" once a branch
     * has run, so any later code 2 message is ignored.
     */
    private String state = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_viewer);
        initBackButton();
        // Expects a MessageContent.FileContent under "message". Its size() becomes fileSize, the
        // figure that every progress and completeness check compares against.
        fileContent = (MessageContent.FileContent) getIntent().getSerializableExtra("message");
        fileSize = fileContent.size();
        initViews();
    }

    public void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.fileProgressBar);
        findViewById(R.id.openFileButton).setOnClickListener(this);
        findViewById(R.id.downLoadButton).setOnClickListener(this);
        findViewById(R.id.stopDownLoadButton).setOnClickListener(this);
        setTitleText("文件信息");
        ((TextView) findViewById(R.id.currentFileName)).setText(fileContent.fileName());
        ((TextView) findViewById(R.id.currentFileSize)).setText("" + FileUtils2.formatFileSize(fileContent.size()));
        ((ImageView) findViewById(R.id.currentFileIcon)).setImageResource(
                com.zenmeza.cn.uikit.file.FileIconMapper.getIconResId(fileContent.fileName()));
        if (fileSize > 0) {
            // 5 * 1024 * 1024 is 5242880 bytes; a larger file gets a note advising download on
            // wifi.
            if (fileSize > (5 * 1024 * 1024)) {
                ((TextView) findViewById(R.id.currentFileSize)).setText(
                        FileUtils2.formatSize((double) fileSize) + "(文件过大,建议在wifi环境下下载)");
            } else {
                ((TextView) findViewById(R.id.currentFileSize)).setText(FileUtils2.formatSize((double) fileSize));
            }
        } else {
            // A size of zero or less turns the download button into a disabled notice, because
            // download only streams files with a positive expected size.
            findViewById(R.id.openFileButton).setVisibility(View.GONE);
            findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.downLoadButton)).setText("该文件无法预览");
            findViewById(R.id.downLoadButton).setBackgroundResource(R.drawable.clientbg_normal);
            findViewById(R.id.downLoadButton).setPadding(10, 15, 10, 15);
            ((Button) findViewById(R.id.downLoadButton)).setTextColor(Color.BLACK);
            ((Button) findViewById(R.id.downLoadButton)).setTextSize(18);
            findViewById(R.id.downLoadButton).setEnabled(false);
            ((TextView) findViewById(R.id.currentFileSize)).setText(FileUtils2.formatSize((double) fileSize));
        }

        localFile = new File(localFilePath());
        // A local copy counts as complete only when its length equals the expected size, so a
        // partial file from an earlier run shows the download button instead of open.
        if (FileUtils2.fileExists(localFilePath()) &&
                localFile.length() == fileSize) {
            findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.stopDownLoadButton:
                // Order matters: state is set to "2" before the message is queued, so the handler
                // shows the stopped layout and deletes the partial file. The read loop notices
                // cancelled on its next pass.
                setCancelled(true);
                state = "2";
                sendState(2);

                break;
            case R.id.downLoadButton:
                // Resets both flags from any earlier run; without this, a stopped download would
                // leave cancelled true and a new thread would leave its loop at once.
                setCancelled(false);//初始化状态
                state = "0";
                findViewById(R.id.stopDownLoadButton).setFocusable(true);
                findViewById(R.id.stopDownLoadButton).setFocusableInTouchMode(true);
                findViewById(R.id.downloadPanel).setVisibility(View.VISIBLE);
                findViewById(R.id.openFileButton).setVisibility(View.GONE);
                findViewById(R.id.downLoadButton).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.progressSizeText)).setText(null);
                ((TextView) findViewById(R.id.progressTxt)).setText(null);
                ((ProgressBar) findViewById(R.id.fileProgressBar)).setProgress(0);
                File f = new File(FileUtils2.downloadDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                localFile = FileUtils2.createFile(localFilePath());
                // The thread starts only when createFile left a file that is shorter than the
                // expected size.
                if (localFile.exists() && localFile.length() < fileContent.size()) {
                    downloadThread = new DownloadThread();
                    downloadThread.setDaemon(true);
                    downloadThread.start();
                }
                break;
            case R.id.openFileButton:
                FileOpener.openFile(FileViewerActivity.this, localFile);
                break;
        }
    }

    private String localFilePath() {
        // getName drops any directory part of the sender's name, so "a/b.pdf" becomes "b.pdf" and
        // a null name becomes "null". "." and ".." become "_" and "__", so the result always names
        // a file directly inside downloadDir.
        String name = new File(String.valueOf(fileContent.fileName())).getName();
        if (".".equals(name) || "..".equals(name)) {
            name = name.replace('.', '_');
        }
        return FileUtils2.downloadDir + "/" + name;
    }

    /**
     * 向handler发送消息
     */
    public void sendState(int id) {
        // Only the code travels in the message; the handler reads downloadedBytes, fileSize and
        // state from the activity fields.
        Message m = new Message();
        m.what = id;
        downloadHandler.sendMessage(m);
    }

    /**
     * @Title: download
     * @Description: 执行下载功能，下载指定URL的文件
     */
    public void download(File file) throws IOException {
        URL url = new URL(fileContent.url());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        byte[] buffer = new byte[1024];
        // Opened without append, so every download rewrites localFile from its first byte while
        // downloadedBytes counts from zero.
        FileOutputStream fos = new FileOutputStream(file);
        try {
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();

            if (fileSize > 0) {
                downloadedBytes = 0;
                this.sendState(0);
                // Each chunk of up to 1024 bytes is written, added to downloadedBytes and
                // announced with code 1, so a 2048000-byte file queues about 2000 progress
                // messages.
                while (!cancelled) {
                    if (is == null) {
                        continue;
                    }
                    int len = is.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                    downloadedBytes += len;
                    sendState(1);
                }
                // Sent both at a normal end of stream and after a cancel. If state is still "0"
                // this means finished; after a stop, state is already "-1" and this message
                // changes nothing.
                sendState(2);
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    state = "1";
                    sendState(2);
                    Log.e("tag", "error是:" + e.getMessage(), e);
                }
            } else {
                throw new RuntimeException("获取文件出错");
            }
        } else {
            // A non-200 response marks the address as bad; the handler then disables the download
            // button and deletes the file created beforehand.
            state = "1";
            setCancelled(true);
            sendState(2);
        }
        } finally {
            fos.close();
        }

    }


    /**
     * @ClassName: DownloadThread
     * @Description: 用来下载网络文件的线程
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                download(localFile);
            } catch (IOException e) {
                e.printStackTrace();
                state = "2";
                sendState(2);
            }
        }
    }

    /**
     * Created on the UI thread with the no-argument constructor, so it binds to the main looper
     * and every view update from the download runs there.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                    // Example: 512000 of 2048000 bytes shows "25.00%" in the text and 25 on the
                    // bar. The bar uses long arithmetic, so downloadedBytes * 100 cannot overflow
                    // an int.
                    case 1:
                        ((TextView) findViewById(R.id.progressSizeText)).setText(
                                "已下载:" + FileUtils2.formatSize((double) downloadedBytes)
                                        + "/" + FileUtils2.formatSize((double) fileSize));
                        ((TextView) findViewById(R.id.progressTxt)).setText(sizeFormat.format((double) downloadedBytes / fileSize * 100) + "%");
                        ((ProgressBar) findViewById(R.id.fileProgressBar)).setProgress(
                                (int) (downloadedBytes * 100L / fileSize));
                        break;
                    case 2:
                        // Finished normally: hides the progress bar and the download panel and
                        // shows the open button for localFile.
                        if (state.equals("0")) {
                            state = "-1";
                            progressBar.setVisibility(View.GONE);
                            ToastUtil.showShortToastNoGravity(FileViewerActivity.this,
                                    "文件下载完成，保存在：" + localFile.getAbsolutePath());
                            findViewById(R.id.downloadPanel).setVisibility(View.GONE);
                            findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
                        } else if (state.equals("1")) {
                            state = "-1";
                            findViewById(R.id.openFileButton).setVisibility(View.GONE);
                            findViewById(R.id.stopDownLoadButton).setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);
                            ((Button) findViewById(R.id.downLoadButton)).setText("文件地址错误,无法下载");
                            if (localFile.exists()) {
                                localFile.delete();
                            }
                            findViewById(R.id.downLoadButton).setBackgroundResource(R.drawable.clientbg_normal);
                            findViewById(R.id.downLoadButton).setPadding(10, 15, 10, 15);
                            ((Button) findViewById(R.id.downLoadButton)).setTextColor(Color.BLACK);
                            ((Button) findViewById(R.id.downLoadButton)).setTextSize(18);
                            findViewById(R.id.downLoadButton).setEnabled(false);
                            ((TextView) findViewById(R.id.currentFileSize)).setText(FileUtils2.formatSize((double) fileSize));

                            System.out.print("flag---" + state);
                            break;
                        } else if (state.equals("2")) {
                            state = "-1";
                            if (localFile.exists()) {
                                localFile.delete();
                            }
                            findViewById(R.id.downloadPanel).setVisibility(View.GONE);
                            findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);
                            findViewById(R.id.openFileButton).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.progressSizeText)).setText(null);
                            ((TextView) findViewById(R.id.progressTxt)).setText(null);
                            ((ProgressBar) findViewById(R.id.fileProgressBar)).setProgress(0);
                            ToastUtil.showShortToastNoGravity(FileViewerActivity.this, "已停止下载!");
                            if (downloadThread != null) {
                                downloadThread.interrupt();
                            }
                            downloadThread = null;
                            break;
                        }
                }
            }
            super.handleMessage(msg);
        }
    };

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
