/*
 * Runs the launch sequence of the app before handing control to MainActivity. The flow is
 * permission check, then a one-time local database wipe, then registration on the event bus and a
 * background fetch of the supported printer list, then a server version check. The version check
 * either proceeds straight to init or shows an update dialog that starts an APK download through
 * DownloadManager. init loads the customer display configuration from the database and then opens
 * MainActivity and finishes this screen. Every failure in the version check falls through to init,
 * so the app still starts without the update server.
 */
package com.LanlaVia.LS.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.LanlaVia.LS.R;
import com.LanlaVia.LS.config.MyEventBusEnum;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.response.AssistantsEntity;
import com.LanlaVia.LS.entity.response.CashierEntity;
import com.LanlaVia.LS.entity.response.CategoryEntity;
import com.LanlaVia.LS.entity.response.CommodityEntity;
import com.LanlaVia.LS.entity.response.CommodityInfoVM;
import com.LanlaVia.LS.entity.response.CommodityPriceEntity;
import com.LanlaVia.LS.entity.response.CustomerShowConfigEntity;
import com.LanlaVia.LS.entity.response.HardwareEntity;
import com.LanlaVia.LS.entity.response.HardwareVM;
import com.LanlaVia.LS.entity.response.MemberEntity;
import com.LanlaVia.LS.entity.response.PayTypeEntity;
import com.LanlaVia.LS.entity.response.PrintConfigVM;
import com.LanlaVia.LS.entity.response.SKUEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.ShopConfigEntity;
import com.LanlaVia.LS.entity.response.SupplierEntity;
import com.LanlaVia.LS.entity.response.SupportPrinterEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.entity.response.VersionVM;
import com.LanlaVia.LS.jsBridge.JSBridge;
import com.LanlaVia.LS.jsBridge.SmilePayManager;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.net.HttpCallbackCustom;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.AndroidSystemUtil;
import com.LanlaVia.LS.util.CustomerShowSetter;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.DataParseUtil;
import com.LanlaVia.LS.util.ExceptionUtils;
import com.LanlaVia.LS.util.ReadCard2Setter;
import com.LanlaVia.LS.util.ReadCardUtil;
import com.example.mylibrary.activity.BaseActivity;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.AlertDialogFactory;
import com.example.mylibrary.utils.AppUtil;
import com.example.mylibrary.utils.DialogChoiceCallback;
import com.example.mylibrary.utils.DialogSureCallback;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.SpUtil;
import com.example.mylibrary.utils.StringUtil;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the ContentView annotation; download_LL is bound through ViewInject and
 * stays hidden until a download is started.
 */
@ContentView(R.layout.activity_lanch)
public class LaunchActivity extends BaseActivity {
    @ViewInject(R.id.download_LL)
    private LinearLayout download_LL;
    /**
     * Tag for log output; it evaluates to the runtime simple class name, here LaunchActivity.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Request code that onRequestPermissionsResult matches, so results for other request codes are
     * ignored there.
     */
    private final int REQUIRED_PERMISSIONS_REQUEST = 0;
    /**
     * Permissions checked at launch; if any one of them is missing, the whole array is requested
     * again in one call.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the launch chain; everything else, including the event bus registration, happens
        // only after permissions are settled.
        getPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initdata, so the install subscriber stops receiving
        // events once this screen is gone.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 获取服务器上的版本配置，检查是否有新版本
     */
    private void checkVersionUpdata() {
        // Devices that SmilePayManager reports as IOT skip the server version fetch and go
        // straight to init.
        if (SmilePayManager.getInstance().isIOTDevice(LaunchActivity.this)) {
            init();
        } else {
            // The version file is fetched over the network, so the read and the XML parse run on
            // the thread pool rather than the UI thread.
            ThreadPoolExeManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream is = HttpHelperCustom.getInstance(LaunchActivity.this).getInputStream(ServerConstants.getInstance().getVersionInfo());
                        // DataParseUtil turns the XML stream into the bean that versionCheck
                        // reads: version number, package URL, force flag, description and match
                        // codes.
                        VersionVM.ResultBean resultBean = DataParseUtil.parseXml(is);
                        // versionCheck shows dialogs and touches views, so it is posted back to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                versionCheck(resultBean);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure, whether network, stream or parse, is only printed, and
                        // startup continues through init so the app is not blocked by the update
                        // server.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                init();
                            }
                        });
                    }
                }
            });

        }
    }


    private void showUpDialogView(final VersionVM.ResultBean resultBean) {
        // The force flag picks the dialog. A two-button dialog lets the user skip and continue
        // into init, while the single-button forced dialog offers only the download.
        if (!resultBean.getIsforce()) {
            //非强制更新
            AlertDialogFactory.creatAlertDialog(LaunchActivity.this, "版本更新", resultBean.getVersiondesc(), new DialogChoiceCallback() {
                @Override
                public void onCancelBtn() {
                    // Declining the optional update continues normal startup exactly as if no
                    // update existed.
                    init();
                }

                @Override
                public void onSureBtn() {
                    //更新
                    download_LL.setVisibility(View.VISIBLE);
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(resultBean.getPackageurl());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    //设置apk保存的路径
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + AppUtil.getPackageName(LaunchActivity.this) + "/cloudPos.apk");
                    if (file.exists()) {
                        file.delete();
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, AppUtil.getPackageName(LaunchActivity.this) + "/cloudPos.apk");
                    // The completion notification stays visible, which gives the user a place to
                    // install the package by hand.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 设置下载可见
                    request.setMimeType("application/vnd.android.package-archive");// 设置文件类型
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);
                    //开始下载
                    downloadManager.enqueue(request);
                }
            });

        } else {
            //强制更新
            AlertDialogFactory.creatAlertDialog(LaunchActivity.this, "版本更新", resultBean.getVersiondesc(), new DialogSureCallback() {
                @Override
                public void sure() {
                    //更新
                    download_LL.setVisibility(View.VISIBLE);
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(resultBean.getPackageurl());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    //设置apk保存的路径
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + AppUtil.getPackageName(LaunchActivity.this) + "/cloudPos.apk");
                    if (file.exists()) {
                        file.delete();
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, AppUtil.getPackageName(LaunchActivity.this) + "/cloudPos.apk");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 设置下载可见
                    request.setMimeType("application/vnd.android.package-archive");// 设置文件类型
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);
                    //开始下载
                    downloadManager.enqueue(request);
                }
            });
        }

    }

    private void versionCheck(final VersionVM.ResultBean resultBean) {
        // The two versions are compared only with equals, so any difference triggers the update
        // path. For example, local "1.0.5" against server "1.0.4" still counts as an update.
        String currentVersion = AppUtil.getCurrentVersion(LaunchActivity.this);
        final String ServiceVersion = resultBean.getVersionno();
        L.e(String.format("当前版本11111：%s,服务器版本：%s", currentVersion, ServiceVersion));
        // Skips the update when either version string is empty, when the strings match, or when
        // there is no package URL to download.
        if (StringUtil.isEmpty(currentVersion) || StringUtil.isEmpty(ServiceVersion)
                || currentVersion.equals(ServiceVersion) || StringUtil.isEmpty(resultBean.getPackageurl())) {
            init();
            return;
        }
        // Shop code stored from an earlier session; it is empty on a fresh install, and in that
        // case a targeted update is always skipped.
        String lastShopCode = SpUtil.getString(this, "shopcode", "");
        // A non-empty match-code value turns the update into a targeted one. It then goes ahead
        // only when the stored shop code is found by contains within that value.
        if (!StringUtil.isEmpty(resultBean.getMatchCodes())) {
            L.i(TAG, "定向升级，MatchCodes：" + resultBean.getMatchCodes());
            if (StringUtil.isEmpty(lastShopCode) || !resultBean.getMatchCodes().contains(lastShopCode)) {
                L.i(TAG, "定向升级不包含当前账号，MatchCodes：" + resultBean.getMatchCodes());
                init();
                return;
            }
        }
        // Reached either for a targeted update that matched or when no match codes were given.
        L.i(TAG,"全量升级");
        //非定向升级，全量升级
        showUpDialogView(resultBean);
    }


    /**
     * 获取本机硬件配置
     */

    private void getDeviceHardware() {
        // The hardware endpoint is queried with the device model appended to the URL, so each
        // model gets its own hardware record.
        HttpHelperCustom.getInstance(LaunchActivity.this).query_Json(HttpMethod.GET, ServerConstants.getInstance().getHardware() + AndroidSystemUtil.getSystemModel(), null, new HttpCallbackCustom() {
            @Override
            public void onSuccess(String result) {
                try {
                    HardwareVM hardwareVM = GsonUtil.creatSipmleGson().fromJson(result, HardwareVM.class);
                    // The success field is compared as an integer 1 here, unlike the printer
                    // config response, which compares against the string "1".
                    if (hardwareVM != null && hardwareVM.getSuccess() == 1) {
                        HardwareEntity hardwareEntity = hardwareVM.getData();
                        if (hardwareEntity != null) {
                            // saveOrUpdate stores or replaces the hardware record. Parse errors
                            // and failed requests are only logged, leaving any existing row
                            // untouched.
                            DBUtils.getInstance().creatDBManger().saveOrUpdate(hardwareEntity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String ex) {
                L.e(TAG, ex);
            }
        });
    }

    // 在这个界面做一些数据库的初始化操作
    private void initdata() {
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        // The flag "clearCommodityInfo105" in shared preferences gates the wipe, so the tables
        // below are dropped only on the first run where the flag is false.
        boolean clear = SpUtil.getBoolean(LaunchActivity.this, "clearCommodityInfo105", false);
        if (!clear) {
            //首次运行时删除之前的商品、会员、支付类型、收银员、店员、供应商等数据
            try {
                // Each drop has its own try block so that one failing table does not stop the
                // remaining drops.
                dbManager.dropTable(CommodityEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(CategoryEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(MemberEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(PayTypeEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(AssistantsEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(CashierEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(SupplierEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(CommodityPriceEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }

            try {
                dbManager.dropTable(SPUEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(SKUEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(UserEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(ShopConfigEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbManager.dropTable(CommodityInfoVM.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The flag is set even if some drops threw, so the wipe is never retried on later
            // launches.
            SpUtil.putBoolean(LaunchActivity.this, "clearCommodityInfo105", true);
        }
        // 注册事件总线
        EventBus.getDefault().register(this);
        /**
         * 下载支持的打印机配置
         * */
        HttpHelperCustom.getInstance(LaunchActivity.this)
                .query_Json(HttpMethod.GET, ServerConstants.getInstance().getPrintConfig(), null, new HttpCallbackCustom() {
                    @Override
                    public void onSuccess(String result) {
                        if (result != null) {
                            try {
                                PrintConfigVM printConfigVM = GsonUtil.creatSipmleGson().fromJson(result, PrintConfigVM.class);
                                // The stored printer table is replaced only when the response
                                // reports success "1" and carries a non-empty list; otherwise the
                                // previous table is kept.
                                if (printConfigVM != null && "1".equals(printConfigVM.getSuccess()) && printConfigVM.getData() != null && printConfigVM.getData().size() > 0) {
                                    List<SupportPrinterEntity> printerEntityList = printConfigVM.getData();
                                    try {
                                        // Dropping the table before saving means printers missing
                                        // from the new list do not survive from an earlier
                                        // download.
                                        dbManager.dropTable(SupportPrinterEntity.class);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // A single try wraps the loop, so a DbException on one
                                        // entity stops the saving of the rest.
                                        for (SupportPrinterEntity entity : printerEntityList) {
                                            // The uid joins type, pid and vid with underscores;
                                            // for example type "usb", pid 1234 and vid 5678 give
                                            // "usb_1234_5678".
                                            entity.setUid(entity.getType() + "_" + entity.getPid() + "_" + entity.getVid());
                                            dbManager.saveOrUpdate(entity);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (JsonSyntaxException e) {
                            }
                        }
                    }

                    @Override
                    public void onFailed(String ex) {
                        L.e(ex);
                    }
                });
        /**
         * 判断是否与配置文件是同一版本，用以更新
         * */
        checkVersionUpdata();

    }


    //初始化操作（从数据库读取一些上次设置的信息）
    private void init() {
        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise, so init can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //初始化客显界面
                DbManager dbManager = DBUtils.getInstance().creatDBManger();
                // The customer display is configured before start, so it is set up by the time
                // MainActivity opens.
                initCustomerShow(dbManager);
                start();
            }
        });

    }


    /**
     * 初始化外接读卡器
     */
    private void initReadCard2() {
        // Shared preferences key "readCard2" holds the external card reader setting; when it is
        // empty, setup is skipped without logging.
        String com = SpUtil.getString(LaunchActivity.this, "readCard2", "");
        if (StringUtil.isEmpty(com)) {
            return;
        }
        if (ReadCard2Setter.setReadCard2(com)) {
            // The ReadCardUtil init flag is set only when ReadCard2Setter reports success.
            ReadCardUtil.getInstance().setInit(true);
            L.i(TAG, "外接读卡器自启动初始化成功");
        } else {
            L.i(TAG, "外接读卡器自启动初始化失败");
        }
    }

    /**
     * 读取客显配置并初始化客显界面
     */
    private void initCustomerShow(DbManager dbManager) {
        try {
            // findFirst reads the first stored customer display config, which may be null when
            // none was saved; whatever it returns goes to the setter as is.
            CustomerShowConfigEntity config = dbManager.selector(CustomerShowConfigEntity.class).findFirst();
            CustomerShowSetter.setCustomerShowConfig(config, null);
        } catch (DbException e) {
            e.printStackTrace();
            // Database errors are reported through ExceptionUtils with code 602, the device id and
            // the logged-in user's shop code; startup still continues into start.
            ExceptionUtils.capture(TAG, "initCustomerShow", "客显初始化", 602, e.getMessage(), "客显初始化，数据库异常", new JSBridge<>().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
        }
    }

    //启动页面跳转
    private void start() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the launch screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }


    /**
     * Runs on the main thread so it can show a dialog no matter which thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(MyEventBusEnum eventBusEnum) {
        switch (eventBusEnum) {
            case install:
                // On an install event the user is told to install from the notification, and
                // confirming closes this screen.
                AlertDialogFactory.creatAlertDialog(LaunchActivity.this, "提示", "不更新则程序无法使用，请到通知栏手动安装", new DialogSureCallback() {
                    @Override
                    public void sure() {
                        finish();
                    }
                });
                break;
        }
    }


    /**
     * 获取基本权限
     */
    private void getPermissions() {
        // 版本判断。当手机系统大于等于 23 时，才有必要去判断权限是否获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            for (String permission : permissions) {
                // Stops at the first permission not granted and then requests the full array, not
                // only the missing one.
                int i = checkSelfPermission(permission);
                if (i != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "获取权限：" + permission);
                    // Startup pauses here and resumes in onRequestPermissionsResult.
                    requestPermissions(permissions, REQUIRED_PERMISSIONS_REQUEST);
                    return;
                }
            }
            // Every permission is already granted, so the database setup starts at once.
            initdata();
        } else {
            // Below API 23 permissions are granted at install time, so no runtime check is needed.
            initdata();
        }
    }

    // 接收权限请求的结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUIRED_PERMISSIONS_REQUEST) {
            // Grant results are summed. A granted permission is 0 and a denied one is -1, so any
            // denial makes the sum non-zero. For example, three grants and one denial give -1. An
            // empty results array sums to 0 and is treated as granted.
            int i = 0;
            for (int grantResult : grantResults) {
                i += grantResult;
            }
            //权限请求失败
            if (i != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "权限获取失败");
                //确定则退出应用，取消则重新申请权限
                AlertDialogFactory.creatAlertDialog(LaunchActivity.this, "提示", "授权失败，退出应用", new DialogChoiceCallback() {
                    @Override
                    public void onCancelBtn() {
                        // Cancel runs the permission check again, which asks for the permissions
                        // once more while any are still missing.
                        getPermissions();
                    }

                    @Override
                    public void onSureBtn() {
                        finish();
                    }
                });
            } else {
                initdata();
            }
        }
    }



    /**
     * 启动安装权限设置页面
     */
    private void startInstallPermissionSettingActivity() {
        // Opens the system settings page where this package can be allowed to install unknown
        // apps, addressed by the "package:" URI, with request code 1.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + AppUtil.getPackageName(LaunchActivity.this)));
        startActivityForResult(intent, 1);
    }
}
