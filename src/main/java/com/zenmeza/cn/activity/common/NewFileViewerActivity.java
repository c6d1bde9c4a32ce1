/*
 * Shows one knowledge-base file passed in the launching Intent, decides whether it can be opened
 * from local storage or must be downloaded, and runs that download behind a progress panel.
 * onCreate binds the views and calls showFileInfo, which fills in the name, size, uploader and
 * description and picks the open or download button by checking two candidate local paths. A
 * download click builds a path under FileUtils2.downloadDir, checks that it stays inside that
 * directory and starts DownloadThread. The thread streams the file and posts codes 0, 1 and 2 to
 * messageHandler, which makes every view change on the UI thread. The fields cancelled,
 * downloadedSize and downloadState are shared between the UI thread and the download thread.
 */
package com.zenmeza.cn.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.util.FileIconHelper;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 知识库文件预览
 */
public class NewFileViewerActivity extends BaseActivity {
    @Bind(R.id.currentFileIcon)
    ImageView currentFileIcon;
    @Bind(R.id.currentFileName)
    TextView currentFileName;
    @Bind(R.id.currentFileSize)
    TextView currentFileSize;
    @Bind(R.id.currentFileUser)
    TextView currentFileUser;
    @Bind(R.id.currentFileBiaoqian)
    TextView currentFileBiaoqian;
    @Bind(R.id.fileProgressBar)
    ProgressBar fileProgressBar;
    @Bind(R.id.progressSizeText)
    TextView progressSizeText;
    @Bind(R.id.progressTxt)
    TextView progressTxt;
    @Bind(R.id.stopDownLoadButton)
    Button stopDownLoadButton;
    @Bind(R.id.downloadPanel)
    RelativeLayout downloadPanel;
    @Bind(R.id.downLoadButton)
    Button downLoadButton;
    @Bind(R.id.openFileButton) Button openFileButton;
    /**
     * Parsed from the item's filesize string. -1 means the size is unknown, and any other value of
     * 0 or below turns the download button into a disabled notice.
     */
    private double fileSize = 0;
    /**
     * Formats the percentage with two decimals; for example 512 of 2048 bytes gives 25.00.
     */
    final DecimalFormat sizeFormat = new DecimalFormat("0.00");
    private String filePath = null;
    private Knowledge knowledgeItem = null;
    /**
     * Reset at the start of each download, increased per chunk on the download thread, and read by
     * messageHandler to draw progress.
     */
    private int downloadedSize = 0;
    private DownloadThread downloadThread = null;// 下载线程
    private boolean cancelled = false;
    /**
     * messageHandler reads this on every code 2 and resets it to -1 after acting. After a stop,
     * for example, the stop's own message deletes the partial file, and the thread's later final
     * message finds -1 and changes nothing.
     */
    private String downloadState = "0";//-1已处理，0正在下载，1失败，2已停止
    /**
     * The file that the open button opens and that the download writes to. It is null until
     * showFileInfo finds a local copy or a download click creates one.
     */
    File localFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_viewer);
        initBackButton();
        ButterKnife.bind(this);
        // Every value showFileInfo displays comes from the Knowledge passed under the key "bean".
        knowledgeItem = (Knowledge) getIntent().getSerializableExtra("bean");
        showFileInfo();
    }

    /**
     * Needs knowledgeItem set and the views bound, which onCreate does first. Sets fileSize and
     * filePath, which later code depends on.
     */
    public void showFileInfo() {
        // A folder path, when present, is joined directly to the name with no separator added.
        if (!TextUtils.isEmpty(knowledgeItem.getFolderPath())) {
            currentFileName.setText(knowledgeItem.getFolderPath() + knowledgeItem.getFileName());
        } else {
            currentFileName.setText(knowledgeItem.getFileName());
        }
        setTitleText("文件预览");
        // fileSize chooses the branch below and is also the divisor in the progress arithmetic in
        // messageHandler.
        fileSize = StringUtil.parseDoubleSafe(knowledgeItem.getFilesize());
        filePath = knowledgeItem.getFilepath();
        currentFileBiaoqian.setText(StringUtil.isEmpty((Object) knowledgeItem.getDescr()) ? "" : knowledgeItem.getDescr());
        if (TextUtils.isEmpty(knowledgeItem.getUserName()) || TextUtils.isEmpty(knowledgeItem.getCreateTime())) {
            currentFileUser.setVisibility(View.GONE);
        } else {
            currentFileUser.setText(knowledgeItem.getUserName() + "上传于" + knowledgeItem.getCreateTime());
        }
        currentFileIcon.setImageResource(FileIconHelper.getInstance(this).getFileIconResByPath(
                filePath, true));

        // For a positive size, the wifi hint appears above 5 * 1024 * 1024 = 5,242,880 bytes. The
        // download directory is tried before the raw filepath.
        if (fileSize > 0) {
            if (fileSize > 5 * 1024 * 1024) {
                currentFileSize.setText(FileUtils2.formatSize(fileSize) + "(文件过大,建议在wifi环境下下载)");
            } else {
                currentFileSize.setText(FileUtils2.formatSize(fileSize));
            }
            Logger.logError(tag, FileUtils2.downloadDir + "/" + FileUtils2.stripExtension(FileUtils2.stripDirectory(knowledgeItem.getFilepath())) + "/" + knowledgeItem.getFileName());
            // This is the same path a download click builds as localPath, so a finished download
            // is found here on the next visit.
            if (FileUtils2.fileExists(FileUtils2.downloadDir + "/" + FileUtils2.stripExtension(FileUtils2.stripDirectory(knowledgeItem.getFilepath())) + "/" + knowledgeItem.getFileName())) {
                localFile = new File(FileUtils2.downloadDir + "/" + FileUtils2.stripExtension(FileUtils2.stripDirectory(knowledgeItem.getFilepath())) + "/" + knowledgeItem.getFileName());
                openFileButton.setVisibility(View.VISIBLE);
                downLoadButton.setVisibility(View.GONE);
            } else if (FileUtils2.fileExists(knowledgeItem.getFilepath())) {
                localFile = new File(knowledgeItem.getFilepath());
                openFileButton.setVisibility(View.VISIBLE);
                downLoadButton.setVisibility(View.GONE);
            } else {
                openFileButton.setVisibility(View.GONE);
                downLoadButton.setVisibility(View.VISIBLE);
            }
        } else {
            // For an unknown size, the size and progress texts are hidden, and the raw filepath is
            // tried before the download path.
            if (fileSize == -1) {
                currentFileSize.setVisibility(View.GONE);
                progressSizeText.setVisibility(View.GONE);
                progressTxt.setVisibility(View.GONE);
                if (FileUtils2.fileExists(knowledgeItem.getFilepath())) {
                    localFile = new File(knowledgeItem.getFilepath());
                    openFileButton.setVisibility(View.VISIBLE);
                    downLoadButton.setVisibility(View.GONE);
                } else if (FileUtils2.fileExists(FileUtils2.downloadDir + "/" + FileUtils2.stripExtension(FileUtils2.stripDirectory(knowledgeItem.getFilepath())) + "/" + knowledgeItem.getFileName())) {
                    localFile = new File(FileUtils2.downloadDir + "/" + FileUtils2.stripExtension(FileUtils2.stripDirectory(knowledgeItem.getFilepath())) + "/" + knowledgeItem.getFileName());
                    openFileButton.setVisibility(View.VISIBLE);
                    downLoadButton.setVisibility(View.GONE);
                } else {
                    openFileButton.setVisibility(View.GONE);
                    downLoadButton.setVisibility(View.VISIBLE);
                }
            } else {
                openFileButton.setVisibility(View.GONE);
                downLoadButton.setVisibility(View.VISIBLE);
                downLoadButton.setText("该文件无法预览");
                downLoadButton.setBackgroundResource(
                        R.drawable.clientbg_normal);
                downLoadButton.setPadding(10, 15, 10, 15);
                downLoadButton.setTextColor(
                        Color.BLACK);
                downLoadButton.setTextSize(18);
                downLoadButton.setEnabled(false);
                currentFileSize.setText(FileUtils2.formatSize(fileSize));
            }
        }
    }

    /**
     * The view is passed to BaseActivity.onClick first, then the buttons bound by the view binder
     * are told apart by id.
     */
    @Override
    @OnClick({R.id.stopDownLoadButton, R.id.downLoadButton, R.id.openFileButton})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.stopDownLoadButton:
                // Ends the read loop and posts code 2 with state 2, so the handler deletes the
                // partial file, restores the download button and shows the stopped message.
                setCancelled(true);
                downloadState = "2";
                sendProgressMessage(2);
                break;
            case R.id.downLoadButton:
                // The download proceeds only when checkNetworkOrToast returns true.
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    // Clearing the flag and the state before the thread starts keeps an earlier
                    // stop from ending this run at once.
                    setCancelled(false);
                    downloadState = "0";
                    stopDownLoadButton.setFocusable(true);
                    stopDownLoadButton.setFocusableInTouchMode(true);
                    downloadPanel.setVisibility(View.VISIBLE);
                    openFileButton.setVisibility(View.GONE);
                    downLoadButton.setVisibility(View.GONE);
                    // Clears progress left over from an earlier attempt.
                    progressSizeText.setText(null);
                    progressTxt.setText(null);
                    fileProgressBar.setProgress(0);
                    File dir = new
                            File(FileUtils2.downloadDir + "/" + FileUtils2.stripExtension(FileUtils2.stripDirectory(knowledgeItem.getFilepath())));
                    String localPath = FileUtils2.downloadDir + "/" + FileUtils2.stripExtension(FileUtils2.stripDirectory(knowledgeItem.getFilepath())) + "/" + knowledgeItem.getFileName();
                    // Checks the resolved target and rejects it unless it lies under downloadDir,
                    // so a filepath or file name whose .. segments lead elsewhere is refused. The
                    // panel and the download button are restored before leaving.
                    if (!isInDownloadDir(new File(localPath))) {
                        downloadPanel.setVisibility(View.GONE);
                        downLoadButton.setVisibility(View.VISIBLE);
                        ToastUtil.showShortToastNoGravity(context, "文件地址错误,无法下载");
                        break;
                    }
                    // The parent folder is created before createFile so the file can be made
                    // inside it.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    localFile =
                            FileUtils2.createFile(localPath);
                    // Starts the download only when createFile left an existing file. The thread
                    // is marked daemon.
                    if (localFile.exists()) {
                        downloadThread = new DownloadThread();
                        downloadThread.setDaemon(true);
                        downloadThread.start();
                    }
                }
                break;
            case R.id.openFileButton:
                // localFile is either the copy found by showFileInfo or the file written by the
                // last download.
                FileOpener.openFile(context, localFile);
                break;
        }
    }

    // 自定义下载线程
    private class DownloadThread extends Thread {
        /**
         * Runs downloadFile on localFile away from the UI thread. An IOException that is not the
         * result of a stop is reported as state 2, so the handler deletes the partial file and
         * resets the panel.
         */
        @Override
        public void run() {
            try {
                downloadFile(localFile);
            } catch (IOException e) {
                e.printStackTrace();
                if (!cancelled) {
                    downloadState = "2";
                    sendProgressMessage(2);
                }
            }
        }
    }

    /**
     * The handler was created on the UI thread, so these codes reach the views there and never
     * touch them from the download thread.
     */
    public void sendProgressMessage(int what) {
        Message message = new Message();
        message.what = what;
        messageHandler.sendMessage(message);
    }

    /**
     * Requests the item's filepath from the download server and writes the body into f in
     * 1024-byte chunks, posting code 1 after each one. The output stream is closed in finally on
     * every path.
     */
    public void downloadFile(File f) throws IOException {
        // 从服务器获取文件输入流
        URL url = new URL("https://download.example:8888/"
                + knowledgeItem.getFilepath());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        byte[] bs = new byte[1024]; // 读取缓冲区
        int len; // 临时变量
        // The output file is opened before the status is checked, so a failed request leaves an
        // empty file, which the state 1 handling deletes.
        FileOutputStream os = new FileOutputStream(f);
        try {
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            // Known positive sizes and the unknown size -1 proceed; any other size ends with a
            // RuntimeException.
            if (fileSize > 0 || fileSize == -1) {
                downloadedSize = 0; // 记录已经下载的文件长度
                sendProgressMessage(0);
                // The flag is tested before each read, so a stop takes effect after at most one
                // more chunk.
                while (cancelled == false && ((len = is.read(bs)) != -1)) {
                    if (is == null) {
                        continue;
                    }
                    os.write(bs, 0, len);
                    downloadedSize += len;
                    sendProgressMessage(1);
                }

                // Sent whether the loop finished or was cancelled. With the state still 0 it
                // reports completion; after a stop the state is already -1, so nothing changes.
                sendProgressMessage(2);
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        downloadState = "1";
                        sendProgressMessage(2);
                        Logger.logError("tag", "error是:" + e.getMessage());
                    }
                }

            } else {
                throw new RuntimeException("获取文件出错");
            }
        } else {
            // Any status other than 200 sets state 1, so the handler shows the address error on a
            // disabled button.
            downloadState = "1";
            setCancelled(true);
            sendProgressMessage(2);
        }
        } finally {
            os.close();
        }
    }

    // 获取下载状态信息的Handler
    private Handler messageHandler = new Handler() {
        // 它是运行在主线程
        @Override
        public void handleMessage(Message message) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // Codes 0 and 1 redraw progress from downloadedSize and fileSize. For example,
            // 1,310,720 of 5,242,880 bytes shows 25.00% and sets the bar to 25.
            switch (message.what) {
                case 0: // 初始化进度圈
                case 1:
                    progressSizeText.setText("已下载:"
                            + FileUtils2.formatSize((double) downloadedSize)
                            + "/" + FileUtils2.formatSize(fileSize));
                    progressTxt.setText(sizeFormat.format(downloadedSize
                            / fileSize * 100)
                            + "%");
                    fileProgressBar.setProgress(
                            (int) (downloadedSize * 100 / fileSize));
                    break;
                case 2: // 下载结束,根据状态更新界面
                    // State 0 means no stop and no error happened: the progress is hidden, the
                    // save location is reported and the open button is offered.
                    if (downloadState.equals("0")) {
                        downloadState = "-1";
                        fileProgressBar.setVisibility(View.GONE);
                        ToastUtil.showLongToastNoGravity(context, "文件下载完成，保存在：" + localFile.getAbsolutePath());
                        downloadPanel.setVisibility(View.GONE);
                        openFileButton.setVisibility(View.VISIBLE);
                    } else if (downloadState.equals("1")) {
                        downloadState = "-1";
                        openFileButton.setVisibility(View.GONE);
                        stopDownLoadButton.setVisibility(View.GONE);
                        fileProgressBar.setVisibility(View.GONE);
                        downLoadButton.setVisibility(View.VISIBLE);
                        downLoadButton.setText("文件地址错误,无法下载");
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                        downLoadButton.setBackgroundResource(
                                R.drawable.clientbg_normal);
                        downLoadButton.setPadding(10, 15, 10, 15);
                        downLoadButton.setTextColor(
                                Color.BLACK);
                        downLoadButton.setTextSize(18);
                        downLoadButton.setEnabled(false);
                        currentFileSize.setText(FileUtils2.formatSize(fileSize));

                    } else if (downloadState.equals("2")) {
                        downloadState = "-1";
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                        downloadPanel.setVisibility(View.GONE);
                        downLoadButton.setVisibility(View.VISIBLE);
                        openFileButton.setVisibility(View.GONE);
                        progressSizeText.setText(null);
                        progressTxt.setText(null);
                        fileProgressBar.setProgress(0);
                        ToastUtil.showShortToastNoGravity(context, "已停止下载!");
                        if (downloadThread != null && downloadThread.isAlive()
                                && !downloadThread.isInterrupted()) {
                            downloadThread.interrupt();
                            downloadThread = null;
                        }
                    }
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Written from the UI thread and read by the read loop on the download thread.
     */
    void setCancelled(boolean new_value) {
        cancelled = new_value;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. Because the
     * base gets a trailing separator, downloadDir itself and sibling names that only start with it
     * are not accepted. Any IOException while resolving counts as outside.
     */
    private boolean isInDownloadDir(File file) {
        try {
            String base = new File(String.valueOf(FileUtils2.downloadDir)).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
