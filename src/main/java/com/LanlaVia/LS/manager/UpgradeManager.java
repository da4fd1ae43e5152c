/*
 * Fetches version information on a pool thread and picks one upgrade kind. The app version is
 * compared first (full upgrade, type 0), then the hot version (type 1), and then the h5 version
 * read from config.json under h5path (type 2). Each candidate can be limited by a match-code
 * string that must contain the device id. The singleton keeps the listener, the last parsed entity
 * and the last chosen type, and a new check replaces the earlier listener. copyAssetsFiles seeds
 * the h5 directory from assets when it is missing.
 */
package com.LanlaVia.LS.manager;

import android.content.Context;

import com.LanlaVia.LS.application.SampleApplicationLike;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.H5VersionInfo;
import com.LanlaVia.LS.entity.response.UpdateEntity;
import com.LanlaVia.LS.jsBridge.DeviceProvider;
import com.LanlaVia.LS.jsBridge.SmilePayManager;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.CopyAssetsFile;
import com.example.mylibrary.application.ApplicationHelper;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.AppUtil;
import com.example.mylibrary.utils.FileUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 *    升级
 * Decides between a full upgrade, a hot update and an h5 update, and reports the result
 * through UpgeadeListener.
 */
public class UpgradeManager {
    private String TAG = getClass().getSimpleName();
    private UpgradeManager() {
    }

    private static UpgradeManager upgrader;
    /**
     * Replaced on every checkVersionUpdata call, so only the latest caller is notified.
     */
    private UpgeadeListener listener;
    private String deviceuniquecode;
    private UpdateEntity updateEntity;
    /**
     * Set only when an upgrade is found, so a negative result reports whichever type was set last.
     */
    private int mType = 0;//升级的类型，0全量，1外层升级，2h5部分其它升级
    /**
     * Plain concatenation; no separator is inserted after the root directory.
     */
    public static String h5path = FileUtil.getFileRootdir() + "h5";

    public static UpgradeManager getInstance() {
        if (upgrader == null) {
            synchronized (UpgradeManager.class) {
                if (upgrader == null) {
                    upgrader = new UpgradeManager();
                }
            }
        }
        return upgrader;
    }

    public interface UpgeadeListener {
        /**
         * type：升级类型；mustUpgrade：是否需要升级
         */
        void result(int type, boolean mustUpgrade, UpdateEntity entity);
    }

    /**
     * Returns immediately; the listener is called later on the pool thread.
     */
    public void checkVersionUpdata(final Context context, final UpgeadeListener listener) {
        this.listener = listener;

        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here, such as a failed request, bad JSON, or a null field
                    // reached in versionCheck, is reported as "no upgrade".
                    InputStream is = HttpHelperCustom.getInstance(ApplicationHelper.getInstance().getApplicationContext()).getInputStream(ServerConstants.getInstance().getVersionInfo());
                    updateEntity = parseJson(is);
                    versionCheck(context, updateEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyResult(false);
                }
            }
        });
    }

    /**
     * 比较当前版本是否为新版本
     *
     * @param context 上下文
     */
    public void versionCheck(Context context, UpdateEntity updateEntity) {
        String currentVersion = AppUtil.getCurrentVersion(ApplicationHelper.getInstance().getApplicationContext());
        String newVersion = updateEntity.getUpgrade().getVersion();
        L.e(String.format("当前版本11111：%s,服务器版本：%s", currentVersion, newVersion));
        // A full upgrade needs both versions non-empty and unequal as strings, plus a package; any
        // difference counts, e.g. "3.2" against "3.1".
        if (!StringUtil.isEmpty(currentVersion) && !StringUtil.isEmpty(newVersion) && !currentVersion.equals(newVersion) && !StringUtil.isEmpty(updateEntity.getUpgrade().getPackageX())) {
            deviceuniquecode = DeviceProvider.getInstance().getDeviceId();

            // On an IOT device the answer is "no upgrade", and hot and h5 updates are not tried.
            boolean isIOTDevice = SmilePayManager.getInstance().isIOTDevice(context);
            if (isIOTDevice) {
                notifyResult(false);
                return;
            } else {
                // An empty match-code string means no restriction. Otherwise String.contains is a
                // substring test, so device "B2" passes for codes "A1,B2", and an empty device id
                // fails.
                if (!StringUtil.isEmpty(updateEntity.getUpgrade().getMatchCodes())) {
                    L.i(TAG, "定向升级，MatchCodes：" + updateEntity.getUpgrade().getMatchCodes());
                    if (StringUtil.isEmpty(deviceuniquecode) || !updateEntity.getUpgrade().getMatchCodes().contains(deviceuniquecode)) {
                        L.i(TAG, "定向升级不包含当前账号，MatchCodes：" + updateEntity.getUpgrade().getMatchCodes());
                        notifyResult(false);
                        return;
                    }
                }
                L.i(TAG, "全量升级");
                mType = 0;
                notifyResult(true);
            }
            return;
        } else {
            // Reached when the versions are equal, either one is empty, or the full package is
            // missing.
            deviceuniquecode = DeviceProvider.getInstance().getDeviceId();
            //当前版本号
            int version = 0;
            newVersion = updateEntity.getUpgrade().getHotUpgrade().getHotVersion();
            L.e(String.format("当前热更版本11111：%s,服务器热更版本：%s", version, newVersion));

            if (StringUtil.isEmpty(newVersion) || StringUtil.isEmpty(updateEntity.getUpgrade().getHotUpgrade().getHotPackage())
                    || newVersion.equals(String.valueOf(version))) {
                // getH5Version returns null when config.json is missing or unreadable. The
                // resulting NullPointerException is caught in checkVersionUpdata, but it
                // propagates when versionCheck is called directly.
                String h5Version = getH5Version().getVersion();
                newVersion = updateEntity.getUpgrade().getHotUpgrade().getHfiveHotUpgrade().getHfiveVersion();
                L.e(String.format("当前5热更版本11111：%s,服务器5热更版本：%s", h5Version, newVersion));
                // An h5 update needs non-empty local and server h5 versions that differ, plus an
                // h5 package.
                if (StringUtil.isEmpty(newVersion) || StringUtil.isEmpty(h5Version)
                        || newVersion.equals(h5Version) || StringUtil.isEmpty(updateEntity.getUpgrade().getHotUpgrade().getHfiveHotUpgrade().getHfivePackage())) {
                    notifyResult(false);
                    return;
                } else {
                    if (!StringUtil.isEmpty(updateEntity.getUpgrade().getHotUpgrade().getHfiveHotUpgrade().getHfiveMatchCodes())) {
                        L.i(TAG, "定向升级，MatchCodes：" + updateEntity.getUpgrade().getHotUpgrade().getHfiveHotUpgrade().getHfiveMatchCodes());
                        if (StringUtil.isEmpty(deviceuniquecode) || !updateEntity.getUpgrade().getHotUpgrade().getHfiveHotUpgrade().getHfiveMatchCodes().contains(deviceuniquecode)) {
                            L.i(TAG, "定向升级不包含当前账号，MatchCodes：" + updateEntity.getUpgrade().getHotUpgrade().getHfiveHotUpgrade().getHfiveMatchCodes());
                            notifyResult(false);
                            return;
                        }
                    }
                    L.i(TAG, "h5热更新");
                    // Type 2: h5 update.
                    mType = 2;
                    notifyResult(true);
                }
            } else {
                if (!StringUtil.isEmpty(updateEntity.getUpgrade().getHotUpgrade().getHotMatchCodes())) {
                    L.i(TAG, "定向升级，MatchCodes：" + updateEntity.getUpgrade().getHotUpgrade().getHotMatchCodes());
                    if (StringUtil.isEmpty(deviceuniquecode) || !updateEntity.getUpgrade().getHotUpgrade().getHotMatchCodes().contains(deviceuniquecode)) {
                        L.i(TAG, "定向升级不包含当前账号，MatchCodes：" + updateEntity.getUpgrade().getHotUpgrade().getHotMatchCodes());
                        notifyResult(false);
                        return;
                    }
                }
                L.i(TAG, "热更新");
                // Type 1: hot update.
                mType = 1;
                notifyResult(true);
            }
        }

    }

    /**
     * With no listener registered, the result is dropped.
     */
    private void notifyResult(boolean mustUpgrade) {
        // mType keeps its previous value when mustUpgrade is false. The entity is the one most
        // recently parsed.
        if (listener != null)
            listener.result(mType, mustUpgrade, updateEntity);
    }

    /**
     * Reads config.json line by line, joining lines with no separator, and parses it with Gson;
     * returns null on IOException.
     */
    public static H5VersionInfo getH5Version() {
        StringBuilder builder = new StringBuilder();
        H5VersionInfo info = null;
        try {
            FileInputStream fis = new FileInputStream(new File(h5path + "/config.json"));
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String s = null;
            while ((s = br.readLine()) != null) {
                builder.append(s);
            }
            String result = builder.toString();
            Gson gson = new Gson();
            info = gson.fromJson(result, H5VersionInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Reads the whole stream, ending each line with CRLF, before handing the text to Gson.
     */
    private UpdateEntity parseJson(InputStream in) throws Exception {
        UpdateEntity updateInfo = null;
        // Java charset lookup ignores case, so this name selects UTF-8.
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTf-8"));
        String s = null;
        StringBuffer sb = new StringBuffer();
        while ((s = br.readLine()) != null) {
            sb.append(s).append("\r\n");
        }
        String result = sb.toString();
        Gson gson = new Gson();
        // Gson returns null for an empty body, which then fails in versionCheck and is reported as
        // "no upgrade".
        updateInfo = gson.fromJson(result, UpdateEntity.class);
        return updateInfo;
    }


    /**
     * Copies the asset "h5" folder to the same location as h5path only when that directory does
     * not exist; an existing directory is never refreshed.
     */
    public static void  copyAssetsFiles(){
        File file = new File(h5path);
        if (!file.exists()) {
            CopyAssetsFile.copyAssetsFiles(SampleApplicationLike.mContext, "h5", FileUtil.getFileRootdir() + "h5");
        }
    }

}
