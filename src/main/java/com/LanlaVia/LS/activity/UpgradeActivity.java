/*
 * Shows the new version for one of three upgrade kinds and runs that upgrade when the button is
 * pressed. updateType and an UpdateEntity arrive as intent extras. Type 0 hands the package URL to
 * the system DownloadManager and closes at once. Other types download a file through
 * HttpHelperCustom, and in onFinish either apply it as a Tinker patch through Bugly (type 1) or
 * unzip it into UpgradeManager.h5path. Both download outcomes end in done, which returns to the UI
 * thread to show an error or close the page.
 */
package com.LanlaVia.LS.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.LanlaVia.LS.R;
import com.LanlaVia.LS.entity.response.UpdateEntity;
import com.LanlaVia.LS.manager.UpgradeManager;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.XZip;
import com.example.mylibrary.net.DownloadProgressCallback;
import com.example.mylibrary.utils.FileUtil;
import com.example.mylibrary.utils.SToastUtil;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.io.IOException;

/**
 * 升级提示：显示所升级类型的新版本号，按钮执行升级：0 下载安装包（通知栏），1 下载补丁交给 Bugly 合成，
 * 2 下载 h5 包解压到 h5 目录。下载失败时提示，原文件不变。
 * 由在线登录后的版本检查打开，extras：updateType（0全量，1外层升级，2h5），UpdateEntity。
 */
public class UpgradeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        // A missing extra defaults to 0, the full package upgrade.
        final int updateType = getIntent().getIntExtra("updateType", 0);
        UpdateEntity updateEntity = (UpdateEntity) getIntent().getSerializableExtra("UpdateEntity");
        final UpdateEntity.UpgradeBean upgrade = updateEntity == null ? null : updateEntity.getUpgrade();
        // With no entity or no upgrade bean the label shows an empty version. Type 1 reads the hot
        // version, type 2 the h5 version, anything else the full version, and only type 2 adds the
        // h5 suffix.
        String version = upgrade == null ? "" : updateType == 1 ? upgrade.getHotUpgrade().getHotVersion()
                : updateType == 2 ? upgrade.getHotUpgrade().getHfiveHotUpgrade().getHfiveVersion() : upgrade.getVersion();
        ((TextView) findViewById(R.id.upgrade_version)).setText("发现新版本 " + version + (updateType == 2 ? "（h5）" : ""));
        findViewById(R.id.upgrade_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 takes this branch; the later ternaries test only for 1, so a value such
                // as 3 follows the h5 path with h5.zip.
                if (updateType == 0) {
                    //与启动页相同：下载到 Download/<包名>/cloudPos.apk，通知栏可见
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upgrade.getPackageX()));
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + getPackageName() + "/cloudPos.apk");
                    // A previous cloudPos.apk is deleted first so the new download can be saved
                    // under the same name.
                    if (file.exists()) {
                        file.delete();
                    }
                    // Relative to the public Downloads dir, this is the same file as the one
                    // checked above.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getPackageName() + "/cloudPos.apk");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setMimeType("application/vnd.android.package-archive");
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);
                    ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                    // The page closes right after enqueueing; the system service keeps downloading
                    // and shows the notification set above.
                    finish();
                    return;
                }
                // Type 1 saves to patch.apk, other types to h5.zip, both directly under the
                // download dir.
                final String path = FileUtil.getDownLoadDir() + (updateType == 1 ? "patch.apk" : "h5.zip");
                String url = updateType == 1 ? upgrade.getHotUpgrade().getHotPackage() : upgrade.getHotUpgrade().getHfiveHotUpgrade().getHfivePackage();
                HttpHelperCustom.getInstance(UpgradeActivity.this).loadFileStream(url, path, new DownloadProgressCallback() {
                    @Override
                    public void onStart(int fileSize) {
                    }

                    @Override
                    public void onLoading(int currentSize, int fileSize) {
                    }

                    @Override
                    public void onError(int errorCode) {
                        // On error the page stays open, so the button can be pressed again.
                        done("下载失败：" + errorCode);
                    }

                    @Override
                    public void onFinish() {
                        try {
                            if (updateType == 1) {
                                // Both steps run inside onFinish, so they start only after the
                                // file at path is complete.
                                Beta.applyTinkerPatch(getApplicationContext(), path);
                            } else {
                                XZip.UnZipFolder(path, UpgradeManager.h5path);
                            }
                            done(null);
                        } catch (IOException e) {
                            // An IOException from the patch or unzip step is reported as an
                            // upgrade failure instead of a download failure.
                            done("升级失败：" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 在主线程：失败时提示并留在本页，成功时关闭本页
     */
    private void done(final String error) {
        // Toasts and finish need the main thread, and the download callbacks may arrive on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null error means success.
                if (error != null) {
                    SToastUtil.toast(UpgradeActivity.this, error);
                } else {
                    finish();
                }
            }
        });
    }
}
