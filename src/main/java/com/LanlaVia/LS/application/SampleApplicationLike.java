/*
 * Runs as the Tinker application delegate, so the hot-patch wrapper drives it through the
 * Application lifecycle. onBaseContextAttached runs first and installs MultiDex and then Tinker.
 * onCreate then stores the host Application in the static mContext and initialises, in order: hot
 * patching, the shared library helper, the dual-screen kernel on T1 hosts, logging, barcode
 * scanning, downloads, the payment SDK, the server environment and the database upgrade listeners.
 * It installs the crash handler last. The private configTinker sets the Beta patch flags and a
 * listener that logs each patch stage and posts an EventBus event when a patch is applied.
 */
package com.LanlaVia.LS.application;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.LanlaVia.LS.config.MyEventBusEnum;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.device.DeviceInstance;
import com.LanlaVia.LS.entity.response.BillCommodityEntity;
import com.LanlaVia.LS.entity.response.BillEntity;
import com.LanlaVia.LS.entity.response.DutyDataEntity;
import com.LanlaVia.LS.entity.response.PayDetailEntity;
import com.LanlaVia.LS.entity.response.PayDetailsEntity;
import com.LanlaVia.LS.entity.response.SKUEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.enums.EnvironmentEnum;
import com.LanlaVia.LS.manager.DownLoadManager;
import com.LanlaVia.LS.jsBridge.SmilePayManager;
import com.LanlaVia.LS.util.AndroidSystemUtil;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.HotPatchUtil;
import com.example.mylibrary.application.ApplicationHelper;
import com.example.mylibrary.utils.L;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

public class SampleApplicationLike extends DefaultApplicationLike {
    /**
     * Log tag for the crash handler, for failed column additions in addColumn and for every patch
     * listener message.
     */
    public static final String TAG = "Tinker.SampleApplicationLike";

    /**
     * Static and null until onCreate assigns it, so code that reads it before the delegate's
     * onCreate gets null.
     */
    public static Application mContext;
    /**
     * Assigned only when the system model is "t1host"; on any other device it stays null, so
     * readers must check for null.
     */
    public static DSKernel mDSKernel;

    // The default handler found at the end of onCreate (Bugly's or the system's).
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * This is installed as the default handler at the end of onCreate. It writes the crash
     * message and the stack trace through L, then hands the exception to the previous handler.
     */
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            //保存日志
            L.e(TAG, "应用crash退出");
            // Log.getStackTraceString renders the whole trace, including any chained causes, as
            // one string for the log.
            L.e(TAG, Log.getStackTraceString(e));
            // defaultHandler is read only at the end of onCreate, so a crash before that point, or
            // with no earlier handler installed, is logged here and not passed on.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    };

    /**
     * Passes the launch flags, timings and result intent supplied by Tinker unchanged to
     * DefaultApplicationLike.
     */
    public SampleApplicationLike(Application application, int tinkerFlags,
                                 boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                 long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first: HotPatchUtil, ApplicationHelper and the later SDK initialisers are
        // all handed mContext.
        mContext = getApplication();
        HotPatchUtil.getInstance().configTinker("YOUR_BUGLY_APP_ID", mContext);//热更新配置
        //针对mylibrarys
        ApplicationHelper.getInstance().init(mContext);
        // Calling equals on the literal means a null model simply fails the test and throws
        // nothing, and the dual-screen kernel is not created.
        if ("t1host".equals(AndroidSystemUtil.getSystemModel())) {
            //如果是T1主机，初始化双屏通讯
            mDSKernel = DSKernel.newInstance();
            // The connection callbacks have empty bodies, so connect and disconnect events are
            // received but ignored.
            mDSKernel.init(mContext, new IConnectionCallback() {
                @Override
                public void onDisConnect() {
                    //服务断开
                }

                @Override
                public void onConnected(ConnState connState) {
                    //服务连接
                }
            });

            // All four receive callbacks have empty bodies, so incoming data, files and commands
            // from the other screen are dropped.
            mDSKernel.addReceiveCallback(new IReceiveCallback() {
                @Override
                public void onReceiveData(DSData dsData) {

                }

                @Override
                public void onReceiveFile(DSFile dsFile) {

                }

                @Override
                public void onReceiveFiles(DSFiles dsFiles) {

                }

                @Override
                public void onReceiveCMD(DSData dsData) {
                }
            });
        }

        L.startOpenLogPrintThread();//启动日志打印线程
        ZXingLibrary.initDisplayOpinion(mContext);//适用于条形码扫面功能的初始化
        DownLoadManager.getInstance().startDownloadManager();
        SmilePayManager.getInstance().IOTInit(mContext);
        // The switch value is the literal "prod", so only the first case runs: it selects the prod
        // environment, starts CrashReport and sets L.isDebug to true.
        switch ("prod") {
            case "prod":
                ServerConstants.getInstance().setEnvironment(EnvironmentEnum.prod);
                // 初始化BUGLY
                CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);
                // Every named case sets L.isDebug to true, whichever environment is chosen.
                L.isDebug = true;
                break;
            case "pre":
                ServerConstants.getInstance().setEnvironment(EnvironmentEnum.pre);
                L.isDebug = true;
                break;
            case "sit":
                ServerConstants.getInstance().setEnvironment(EnvironmentEnum.sit);
                L.isDebug = true;
                break;
            case "yapi":
                ServerConstants.getInstance().setEnvironment(EnvironmentEnum.yapi);
                L.isDebug = true;
                break;
            case "dev":
                ServerConstants.getInstance().setEnvironment(EnvironmentEnum.dev);
                L.isDebug = true;
                break;
            case "uat":
                ServerConstants.getInstance().setEnvironment(EnvironmentEnum.uat);
                L.isDebug = true;
                break;
            case "sim":
                ServerConstants.getInstance().setEnvironment(EnvironmentEnum.sim);
                L.isDebug = true;
                break;
            case "pet":
                ServerConstants.getInstance().setEnvironment(EnvironmentEnum.pet);
                L.isDebug = true;
                break;
            case "vip":
                ServerConstants.getInstance().setEnvironment(EnvironmentEnum.vip);
                L.isDebug = true;
                break;
            default:
                L.e("系统异常");
        }


        /**
         * 如果开发过程中出现了对旧表结构有影响的改动，
         * 请按照如下方式增加节点
         */
        //执行数据库的更新
        DBUtils helper = DBUtils.getInstance();
        // Upgrade listener for the first database. For each step from oldVersion up to newVersion
        // - 1 it applies the case for that step in order. For example, 8 to 11 runs cases 8, 9 and
        // 10; 10 to 11 runs only case 10; a step below 8 matches no case and adds nothing.
        helper.setListener(new DBUtils.DBUpdateListener() {
            @Override
            public void onUpdate(DbManager db, int oldVersion, int newVersion) {
                // i is the version being left on each pass, so case i holds the columns added when
                // moving from version i to i + 1.
                for (int i = oldVersion; i < newVersion; i++) {
                    switch (i) {
                        case 8:
                            // Each addColumn call handles its own failure, so one failed column is
                            // logged and the following additions in the same case still run.
                            addColumn(db, DeviceInstance.class, "shopcode");
                            addColumn(db, DeviceInstance.class, "branchcode");
                            addColumn(db, PayDetailsEntity.class, "realincome");//实际营业额
                            addColumn(db, PayDetailsEntity.class, "realsaleamount");//实际销售额
                            addColumn(db, PayDetailsEntity.class, "realsalenum");//实际销售数量
                            addColumn(db, PayDetailsEntity.class, "realreturnamount");//实际退货金额
                            addColumn(db, PayDetailsEntity.class, "realreturnnum");//实际退货数量
                            addColumn(db, PayDetailsEntity.class, "realsubtotal");//实际合计金额
                            addColumn(db, PayDetailsEntity.class, "realsubtotalnum");//实际合计数量

                            addColumn(db, SKUEntity.class, "paymemberpricelv1");//会员等级
                            addColumn(db, SKUEntity.class, "paymemberpricelv2");//会员等级
                            addColumn(db, SKUEntity.class, "paymemberpricelv3");//会员等级
                            addColumn(db, SKUEntity.class, "paymemberpricelv4");//会员等级
                            addColumn(db, SKUEntity.class, "paymemberpricelv5");//会员等级
                            addColumn(db, SKUEntity.class, "paymemberpricelv6");//会员等级

                            addColumn(db, SPUEntity.class, "paymemberpricelv1");//会员等级
                            addColumn(db, SPUEntity.class, "paymemberpricelv2");//会员等级
                            addColumn(db, SPUEntity.class, "paymemberpricelv3");//会员等级
                            addColumn(db, SPUEntity.class, "paymemberpricelv4");//会员等级
                            addColumn(db, SPUEntity.class, "paymemberpricelv5");//会员等级
                            addColumn(db, SPUEntity.class, "paymemberpricelv6");//会员等级
                            addColumn(db, DeviceInstance.class, "weightmode");

                            addColumn(db, DeviceInstance.class, "stabletime");
                            break;
                        case 9:
                            addColumn(db, BillEntity.class, "returnflag");
                            addColumn(db, PayDetailEntity.class, "balance");
                            break;
                        case 10:
                            addColumn(db, BillEntity.class, "membertype");
                            addColumn(db, BillCommodityEntity.class, "serviceassistantlist");
                            addColumn(db, DutyDataEntity.class, "changedutyshopcode");
                            break;
                    }
                }
            }
        });
        // The second and third listeners walk the same version steps, but their loop bodies are
        // empty, so upgrades routed through them change no columns.
        DBUtils.getInstance().setListener2(new DBUtils.DBUpdateListener() {
            @Override
            public void onUpdate(DbManager db, int oldVersion, int newVersion) {
                for (int i = oldVersion; i < newVersion; i++) {
                }
            }
        });

        DBUtils.getInstance().setListener3(new DBUtils.DBUpdateListener() {
            @Override
            public void onUpdate(DbManager db, int oldVersion, int newVersion) {
                for (int i = oldVersion; i < newVersion; i++) {
                }
            }
        });

        //设置默认的crash处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Delegates to the xUtils DbManager.addColumn and catches DbException, so the method always
     * returns normally. For SKUEntity and "paymemberpricelv1" the log reads "addColumn(SKUEntity,
     * paymemberpricelv1) 异常 \t" followed by the exception message.
     */
    public void addColumn(DbManager db, Class clazz, String column) {
        String msg = "addColumn(%s, %s) 异常 \t";
        try {
            db.addColumn(clazz, column);
        } catch (DbException e) {
            L.e(TAG, String.format(msg, clazz.getSimpleName(), column) + e.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        // onBaseContextAttached runs before onCreate. super is called first so the base context is
        // attached before MultiDex and Tinker use it.
        super.onBaseContextAttached(base);
        // you must install multiDex whatever tinker is installed!
        MultiDex.install(base);

        // 安装tinker
        Beta.installTinker(this);

    }

    /**
     * ApplicationLike is not itself an Application, so lifecycle callbacks have to be registered
     * on the host Application returned by getApplication().
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }


    @Override
    public void onTerminate() {
        // Beta.unInit is called after the superclass has handled termination.
        super.onTerminate();
        Beta.unInit();
    }

    /**
     * 设置tinker的相关属性以及设置bugly
     *
     * @param appid bugly的appid
     */
    private void configTinker(String appid) {
        // All Beta flags and the listener are set before Bugly.init, which is the final call of
        // this method.
        Beta.enableHotfix = true;//开启补丁功能
        Beta.canAutoDownloadPatch = true;//设置自动下载补丁
        // 设置是否自动合成补丁
        Beta.canAutoPatch = true;
        // 设置是否提示用户重启
        Beta.canNotifyUserRestart = false;

        // Each callback writes one line through L under TAG. onPatchRollback has an empty body and
        // logs nothing.
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String patchFile) {
                L.i(TAG, "补丁下载地址xxx:" + patchFile);
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
                // The percentage is savedLength * 100 / totalLength, computed in long and cast to
                // int, and it is 0 when totalLength is 0 so the division is never by zero. For
                // example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50, printed after
                // Beta.strNotificationDownloading as "50%".
                L.i(TAG, "补丁下载进度xxx:" +
                        String.format(Locale.getDefault(),
                                "%s %d%%",
                                Beta.strNotificationDownloading,
                                (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)));
            }

            @Override
            public void onDownloadSuccess(String msg) {
                L.i(TAG, "补丁下载成功xxx");
            }

            @Override
            public void onDownloadFailure(String msg) {
                L.i(TAG, "补丁下载失败xxx");
            }

            @Override
            public void onApplySuccess(String msg) {
                L.i(TAG, "补丁应用成功xxx");
                // Posts MyEventBusEnum.patchApply on the default EventBus, so subscribers
                // registered for that event are told once the patch has been applied.
                EventBus.getDefault().post(MyEventBusEnum.patchApply);
            }

            @Override
            public void onApplyFailure(String msg) {
                L.i(TAG, "补丁应用失败xxx");
            }

            @Override
            public void onPatchRollback() {

            }
        };


        // The channel name and the development-device flag are set before Bugly.init, so both are
        // in place when Bugly starts.
        Bugly.setAppChannel(getApplication(), "stable_com.LanlaVia.LS");// 当前渠道的名称
        Bugly.setIsDevelopmentDevice(mContext, true);

        //为了使bugly的key与渠道对应，bugly在这里统一初始化,请不要在别的地方进行初始化bugly
        Bugly.init(mContext, appid, true);
    }
}
