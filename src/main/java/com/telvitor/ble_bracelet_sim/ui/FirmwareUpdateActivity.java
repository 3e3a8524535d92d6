/*
 * Checks for, locates and downloads bracelet firmware. onCreate builds the views and sends the
 * stored bracelet version to the version-check service. On success, uploadVersion asks a second
 * service for downloadPath and fileName and keeps them in fields. The update button's confirm
 * dialog passes those fields to downloadFirmware, which starts a FileDownloadThread that splits
 * the file into blocks, runs one BlockDownloadThread per block and polls them every second.
 * Results travel as Messages to downloadHandler on the main thread, which toasts completion (what
 * 1) or failure (what 2).
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ble.ble.b.d;
import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.widget.ProgressButton;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 刷固件
 */
public class FirmwareUpdateActivity extends BaseActivity implements
        View.OnClickListener, com.ble.ble.b.b {
    private TextView backText;

    private TextView currentVersionText;

    private ProgressButton updateButton;

    private SettingsStore settings;

    private d bleOperation;

    private static String TAG = "FirmwareUpdateActivity";

    /**
     * Full local path of the file being downloaded, set by downloadFirmware.
     */
    private String localPath;

    /**
     * Filled, together with fileName, only by a successful uploadVersion response.
     */
    private String downloadUrl;

    private String fileName;

    private int threadCount = 20;

    private static final String FIRMWARE_FILE_A = "A-DK-SL-01-20160125-V1.0.3.bin";

    private static final String FIRMWARE_FILE_B = "B-DK-SL-01-20160125-V1.0.3.bin";

    /**
     * Runs off the main thread, coordinating the block threads and reporting totals back through
     * downloadHandler; it never touches views directly.
     */
    class FileDownloadThread extends Thread {
        private String url;
        /**
         * The block count comes from the constructor and is separate from the activity's
         * threadCount field; downloadFirmware passes 5.
         */
        private int threadCount;
        private String filePath;
        private int blockSize;

        public FileDownloadThread(String url, int threadCount, String filePath) {
            super();
            this.url = url;
            this.threadCount = threadCount;
            this.filePath = filePath;
        }

        public void run() {
            super.run();
            BlockDownloadThread[] blockThreads = new BlockDownloadThread[threadCount];
            try {
                URL u = new URL(url);
                Log.d(TAG, "download file http path:" + url);
                URLConnection conn = u.openConnection();
                // getContentLength returns -1 when the server sends no length, and the check below
                // then returns before any block thread starts.
                int fileSize = conn.getContentLength();// 根据响应获取文件大小
                if (fileSize <= 0) {
                    System
                            .out
                            .println("读取文件失败");
                    return;
                }
                // Ceiling division makes the blocks cover the whole file. For example, 1003 bytes
                // over 5 threads gives 1003 / 5 + 1 = 201, and 5 × 201 = 1005, which is at least
                // 1003.
                blockSize = (fileSize % threadCount) == 0 ? fileSize
                        / threadCount : fileSize / threadCount + 1;
                Log.d(TAG, "fileSize:" + fileSize + "  blockSize:");
                File fileParent = new File(filePath);
                for (int i = 0; i < blockThreads.length; i++) {
                    // Block numbers start at 1 (i + 1), and each thread gets the same URL, target
                    // file and block size.
                    blockThreads[i] = new BlockDownloadThread(u, fileParent,
                            blockSize, i + 1);
                    blockThreads[i].setName("Thread:" + i);
                    blockThreads[i].start();

                }
                boolean isFinished = false;
                int downloadedAllSize = 0;
                // Polls once a second. The total is recomputed from zero on each pass, and the
                // loop ends only once every block thread reports completed.
                while (!isFinished) {
                    isFinished = true;
                    downloadedAllSize = 0;
                    for (int i = 0; i < blockThreads.length; i++) {
                        downloadedAllSize += blockThreads[i].getDownloadedSize();
                        if (!blockThreads[i].isCompleted()) {
                            isFinished = false;
                        }
                    }
                    // Progress messages leave what at 0, which downloadHandler does not act on;
                    // arg1 carries the bytes downloaded so far.
                    Message msg = Message.obtain();
                    msg.arg1 = downloadedAllSize;
                    downloadHandler.sendMessage(msg);
                    Thread.sleep(1 * 1000);
                }
                Log.d(TAG, " all of downloadSize:" + downloadedAllSize);
                // what = 1 marks completion, with the final byte total in arg1.
                Message done = Message.obtain();
                done.what = 1;
                done.arg1 = downloadedAllSize;
                downloadHandler.sendMessage(done);
            } catch (MalformedURLException e) {
                // Each caught exception, including an interrupted sleep, ends with what = 2 so the
                // user sees the failure toast.
                e.printStackTrace();
                downloadHandler.sendEmptyMessage(2);
            } catch (IOException e) {
                e.printStackTrace();
                downloadHandler.sendEmptyMessage(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
                downloadHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on the main looper and can show toasts. Only what 1 with a non-zero total and what 2
     * produce any output.
     */
    Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int total = msg.arg1;
            if (msg.what == 1 && total != 0) {
                ToastUtils.showToast(FirmwareUpdateActivity.this, "文件下载完成...");
            } else if (msg.what == 2) {
                ToastUtils.showToast(FirmwareUpdateActivity.this, "文件下载失败");
            }
        }
    };

    Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();

        }
    };

    /**
     * Until uploadVersion succeeds, downloadUrl and fileName are null. A null fileName fails
     * isInsideDirectory, so the method logs and returns without downloading.
     */
    private void downloadFirmware(String url, String fileName) {
        String storageDir = Environment.getExternalStorageDirectory()
                + "/Download/";
        File file = new File(storageDir);
        if (!file.exists()) {
            file.mkdir();
        }
        // fileName comes from the server response, so it must resolve inside the Download
        // directory before it becomes part of localPath.
        if (!isInsideDirectory(file, fileName)) {
            Log.d(TAG, "invalid file name:" + fileName);
            return;
        }
        localPath = storageDir + fileName;
        Log.d(TAG, "download file  path:" + localPath);
        FileDownloadThread downloadThread = new FileDownloadThread(url, 5,
                localPath);
        downloadThread.start();

    }

    /**
     * Both paths are canonical, with "..", "." and symbolic links resolved. The trailing separator
     * on basePath stops a sibling such as /sdcard/Download2/x from matching /sdcard/Download. For
     * example, "../a.bin" resolves to /sdcard/a.bin, which lacks the prefix /sdcard/Download/, so
     * the result is false. Null, empty or unresolvable names also give false.
     */
    private static boolean isInsideDirectory(File dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        try {
            String basePath = dir.getCanonicalPath() + File.separator;
            String targetPath = new File(dir, name).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initViews() {
        // settings must exist before onCreate calls checkVersion, which reads the bracelet version
        // from it.
        settings = new SettingsStore(this);

        backText = (TextView) findViewById(R.id.firmware_tv_back);
        currentVersionText = (TextView) findViewById(R.id.current_version);
        updateButton = (ProgressButton) findViewById(R.id.btn_update);

        backText.setOnClickListener(this);
        currentVersionText.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        // The label appends Float.toString of the stored version to the current_version string, so
        // a stored 1.0 shows as "1.0".
        currentVersionText.setText(getResources().getString(
                R.string.current_version)
                + Float.toString(settings.getBraceletVersion())); // 当前版本为Text
                                                                  // 数据通过Store获取
        updateButton.setOnFinishListener(new ProgressButton.OnFinishListener() {

            @Override
            public void onFinish() {
                // When the ProgressButton reports that it has finished, the button is greyed out
                // on a transparent background and an upgrade-complete toast appears.
                updateButton.setTextColor(getResources().getColor(
                        R.color.gray_text_color_personal));
                updateButton.setBackgroundResource(R.color.transparent);
                Toast.makeText(FirmwareUpdateActivity.this, "升级完成",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends tradeId c_verifyVersion with the given version while a modal dialog is shown, and both
     * callbacks dismiss the dialog first. If the "succeed" header is exactly "true", the method
     * chains into uploadVersion with the server's newVersion and labels the button with it. Any
     * other value, including a missing one because "true".equals is null-safe, puts errMsg on the
     * button and makes it unclickable, so the update dialog can no longer open.
     */
    private void checkVersion(String appVersion) {
        DialogManager.getInstance().showMainDialog(FirmwareUpdateActivity.this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_verifyVersion"); // 交易码
        params.put("version", appVersion);
        HttpRequest.send(this, AppConfig.verifyFirmwareVersionUrl, params,
                new HttpCallback() {

                    @Override
                    public void onFailure(Exception e) {
                        DialogManager.getInstance().dismissMainDialog();
                        ToastUtils.showToast(FirmwareUpdateActivity.this, "版本检查失败");
                    }

                    @Override
                    public void onSuccess(StoreHolder holder, String response) {
                        DialogManager.getInstance().dismissMainDialog();

                        String isSuc = holder.getRecord().getHeaderText("succeed");

                        if ("true".equals(isSuc)) {
                            String newVersion = holder.getRecord().getBodyText(
                                    "newVersion");

                            uploadVersion(newVersion);

                            updateButton.setText("更新到V" + newVersion + "版本");
                        } else {
                            String message = holder.getRecord().getHeaderText("errMsg");

                            updateButton.setText(message);
                            updateButton.setClickable(false);
                        }
                    }
                });
    }

    /**
     * Sends tradeId c_uploadVersion with newVersion. On success, downloadPath and fileName are
     * stored for the update button; otherwise errMsg is toasted and both fields keep their
     * previous values.
     */
    private void uploadVersion(String appVersion) {
        DialogManager.getInstance().showMainDialog(FirmwareUpdateActivity.this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_uploadVersion"); // 交易码
        params.put("newVersion", appVersion);
        HttpRequest.send(this, AppConfig.firmwareVersionUrl, params,
                new HttpCallback() {

                    @Override
                    public void onFailure(Exception e) {
                        DialogManager.getInstance().dismissMainDialog();
                        ToastUtils.showToast(FirmwareUpdateActivity.this, "获取固件信息失败");
                    }

                    @Override
                    public void onSuccess(StoreHolder holder, String response) {
                        DialogManager.getInstance().dismissMainDialog();
                        String isSuc = holder.getRecord().getHeaderText("succeed");

                        if ("true".equals(isSuc)) {
                            downloadUrl = holder.getRecord().getBodyText("downloadPath");
                            fileName = holder.getRecord().getBodyText("fileName");
                        } else {
                            String resultMsg = holder.getRecord().getHeaderText("errMsg");
                            ToastUtils.showToast(FirmwareUpdateActivity.this,
                                    resultMsg);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.firmware_tv_back:
            finish();
            break;
        case R.id.btn_update:
            // The confirm action uses whatever downloadUrl and fileName hold at that moment, so
            // confirming before uploadVersion has answered passes nulls to downloadFirmware.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("是否更新到最新版本");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadFirmware(downloadUrl, fileName);
                }
            });
            builder.show();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);

        // initViews runs first because checkVersion uses settings and may write to updateButton.
        initViews();

        checkVersion(String.valueOf(settings.getBraceletVersion()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops queued download messages so none is handled after the activity is destroyed.
        downloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private static class DownloadBlockInfo {
        int threadId;
        int index;
        long downloaded;
    }

    @Override
    public void a(String arg0) {

    }

    @Override
    public void a(String arg0, int arg1, long arg2) {

    }

    @Override
    public void a(String arg0, int arg1, int arg2, long arg3) {

    }

    @Override
    public void a(byte[] arg0) {

    }

    @Override
    public void b(String arg0, int arg1, int arg2, long arg3) {

    }
}
