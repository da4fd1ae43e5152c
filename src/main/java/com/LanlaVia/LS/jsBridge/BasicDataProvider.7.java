package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import com.LanlaVia.LS.application.SampleApplicationLike;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.SKUEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.listener.MethodResultListener;
import com.LanlaVia.LS.listener.SmapleListener;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.CopyAssetsFile;
import com.LanlaVia.LS.util.CursorCorverUtil;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.OSSFileUpload;
import com.LanlaVia.LS.util.SqlBuilder;
import com.LanlaVia.LS.util.XZip;
import com.LanlaVia.LS.util.baidu.ImageRecognitionManager;
import com.example.mylibrary.net.DownloadProgressCallback;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.FileUtil;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.SpUtil;
import com.example.mylibrary.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class BasicDataProvider {

    private static Handler mHandler;
    private static final String TAG = BasicDataProvider.class.getSimpleName();
    private String logoPath_58 = FileUtil.getFileRootdir() + "logo58.png";
    private String logoPath_80 = FileUtil.getFileRootdir() + "logo80.png";

    public ResponseEntity getCodeFreeCommodity() {

        ResponseEntity responseEntity = new ResponseEntity();

        UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
        DbManager dbManager = DBUtils.getInstance( ).creatDBManger();
        SPUEntity spuEntity;

        try {
            List<SKUEntity> skuList = dbManager
                    .selector(SKUEntity.class)
                    .where("commoditystatus", "=", "0")
                    .and("shopcode", "=", userEntity.getShopcode())
                    .and("branchcode", "=", userEntity.getBranchcode())
                    .and("required", "=", "1")
                    .and("updownstatus", "=", "1").findAll();

            if (skuList != null && skuList.size() > 0) {
                // Only the first SKU's spucode selects the SPU, but the whole SKU list is attached
                // to it as recskulist.
                spuEntity = dbManager
                        .selector(SPUEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .and("branchcode", "=", userEntity.getBranchcode())
                        .and("commoditystatus", "=", "0")
                        .and("required", "=", "1")
                        .and("spucode", "=", skuList.get(0).getSpucode())
                        .and("updownstatus", "=", "1").findFirst();

                if (spuEntity != null) {
                    spuEntity.setRecskulist(skuList);
                    responseEntity.setData(spuEntity);
                    responseEntity.setCode(ResponseCode.SUCCESS);

                } else {
                    responseEntity.setMsg("没有无码商品");
                    responseEntity.setCode(ResponseCode.Failed);
                }

            } else {
                responseEntity.setMsg("没有无码商品");
                responseEntity.setCode(ResponseCode.Failed);
            }


        } catch (DbException e) {
            responseEntity.setMsg(e.getMessage()) ;
            responseEntity.setCode(ResponseCode.Failed);
        }
        return responseEntity;
    }

    /**
     * The order number gets a three-digit suffix from the counter stored under ORDERNO_FLAG_NUM.
     * For example, orderno "A100" with a counter of 1 gives "A100-001".
     */
    public ResponseEntity refactorOrderno(String json,Context mContext) {
        ResponseEntity responseEntity = new ResponseEntity();

        HashMap<String, String> map = GsonUtil.creatSipmleGson().fromJson(json, HashMap.class);

        String orderno_flag = SpUtil.getString(mContext, "ORDERNO_FLAG", "");
        String orderno_old = map.get("orderno");
        String cashierid = map.get("cashierid");
        String shopcode = LoginUserManager.getInstance().getUserEntity().getShopcode();
        String branchcode = LoginUserManager.getInstance().getUserEntity().getBranchcode();
        String orderno_flag_num = SpUtil.getString(mContext, "ORDERNO_FLAG_NUM", "1");
        // A stored value that is not numeric makes valueOf throw NumberFormatException.
        int num = Integer.valueOf(orderno_flag_num);


        String orderno;
        // The flag is shop code + branch code + cashier id. When it differs from the stored one,
        // the counter resets to 1 before the suffix is built.
        if (!orderno_flag.equals(shopcode+branchcode+cashierid)) {
            //新订单
            SpUtil.putString(mContext, "ORDERNO_FLAG_NUM", "1");
            num = 1;
            orderno = orderno_old + "-" +String.format("%03d",num);
        } else {
            //同一笔订单
            orderno = orderno_old + "-" +String.format("%03d",num);
        }
        // The current flag is always saved, so the next call with the same shop, branch and
        // cashier takes the else branch.
        SpUtil.putString(mContext, "ORDERNO_FLAG", shopcode+branchcode+cashierid);

        map.put("orderno",orderno);

        responseEntity.setCode(ResponseCode.SUCCESS);
        responseEntity.setData(map);

        return responseEntity;

    }

    /**
     * mHandler must be assigned before either overload is called, otherwise sendMessage throws
     * NullPointerException. Both overloads send the same what value; this one leaves arg1 at 0.
     */
    public static void sendMsg(Object obj) {
        Message msg = new Message();
        msg.what = 1998;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }


    public static void sendMsg(Object obj, int flag) {
        Message msg = new Message();
        msg.what = 1998;
        msg.arg1 = flag;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }


    public ResponseEntity uploadUserLogsAndDB(String json) {
        final ResponseEntity responseEntity = new ResponseEntity();
        L.i(TAG, "uploadUserLogsAndDB => 上传日志任务");
        final HashMap<String,Object> map = new HashMap<>();

        String logUploadPath = FileUtil.getLogFileDir();
        File appDir = new File(logUploadPath);

        String zipurl = null;

        if (appDir.isDirectory()) {
            responseEntity.setCode(ResponseCode.SUCCESS);
            map.put("status",0);
            responseEntity.setData(map);

            // The database file is copied into the log directory so it ends up in the zip. The
            // finally block below deletes the copy whether zipping succeeds or fails.
            try {
                DbManager db = DBUtils.getInstance().creatDBManger();
                File dbPath = new File(db.getDaoConfig().getDbDir()+"/DB");
                File newPath = new File(logUploadPath + "/DB");
                CopyAssetsFile.copyBigFile(dbPath, newPath);
            } catch (IOException e) {
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("复制数据文件失败:"+e.getMessage());
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            // A null from listFiles throws here, and the catch reports "文件压缩失败".
            try {
                //打包日志目录，文件超过30个时只打包最后30个
                File[] files = appDir.listFiles();
                if (files.length <= 30) {
                    XZip.ZipFolder(logUploadPath, FileUtil.getLogZipFileDir() + "log.zip");
                    zipurl = FileUtil.getLogZipFileDir() + "log.zip";
                } else {
                    List<File> listfiles = new ArrayList<>();

                    // This keeps the last 30 entries in listFiles order. For example, with 45
                    // files it takes indices 44 down to 15.
                    for (int i = 0; i < 30; i++) {
                        listfiles.add(files[files.length - 1 - i]);
                    }
                    XZip.ZipFolder(listfiles, FileUtil.getLogZipFileDir() + "log.zip");
                    zipurl = FileUtil.getLogZipFileDir() + "log.zip";
                }
            } catch (Exception e) {
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("文件压缩失败");
                map.put("status",0);
                responseEntity.setData(map);
            } finally {
                FileUtil.deleteFile(logUploadPath + "/DB");
            }
        }

        if (StringUtil.isEmpty(zipurl)){
            zipurl = logUploadPath;
        }

        OSSFileUpload.getInstance().uploadFiles(zipurl, "android" + "/" + "CloudPos" + "_" + "android" + "/" + "userLog" + "/", new OSSFileUpload.Listener() {

            @Override
            public void progress(long complete, long target) {

                responseEntity.setCode(ResponseCode.SUCCESS);

                map.put("status",1);
                // The percentage is sent as a string. For example, 512 of 2048 bytes gives "25.0".
                // A target of 0 gives "NaN" or "Infinity" from float division.
                map.put("per",(float) complete / target * 100f + "");
                map.put("transferredBytes", complete + "");
                map.put("totalBytes", target + "");
                responseEntity.setData(map);

            }

            @Override
            public void result(boolean isSuccess) {
                if (isSuccess) {
                    L.i(TAG, "上传完成");
                    responseEntity.setCode(ResponseCode.SUCCESS);
                    map.put("status",2);
                    responseEntity.setData(map);

                } else {
                    L.i(TAG, "上传失败");
                    responseEntity.setMsg("网络异常");
                    responseEntity.setCode(ResponseCode.Failed);

                }
            }

        });

        // This returns before the upload finishes. The progress and result callbacks keep changing
        // the same responseEntity and map afterwards, so "status" moves from 0 (prepared) to 1
        // (uploading) to 2 (done), and a failure sets the code to Failed.
        return responseEntity;

    }

    public ResponseEntity getCommodityBySKUCodes(String skus) {
        ResponseEntity responseEntity = new ResponseEntity();
        L.i(TAG, "getCommodityBySKUCodes: " + skus);
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        List<SKUEntity> mSKUEntities = new ArrayList<>();

        List<String> skuCodes = parseSkuCodes(skus);

        try {
            // An empty code list skips the query. Empty input and a database error both return
            // SUCCESS with an empty list.
            if (!skuCodes.isEmpty()) {
                mSKUEntities = dbManager.selector(SKUEntity.class)
                        .where("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode())
                        .and("branchcode", "=", LoginUserManager.getInstance().getUserEntity().getBranchcode())
                        .and("skucode", "in", skuCodes)
                        .findAll();
            }
        } catch (DbException e) {
            L.i(TAG, "getCommodityBySKUCodes DB异常:" + e.getMessage());
        }

        if (mSKUEntities != null && mSKUEntities.size() > 0) {
            responseEntity.setData(mSKUEntities);

        } else {
            responseEntity.setData(new ArrayList<SKUEntity>());
        }
        responseEntity.setCode(ResponseCode.SUCCESS);

        return responseEntity;
    }

    /**
     * This splits on commas, trims each part, strips one matching pair of single or double quotes,
     * and drops empty results. For example, "'A1', \"B2\" ,,C3" gives [A1, B2, C3].
     */
    private static List<String> parseSkuCodes(String skus) {
        List<String> codes = new ArrayList<>();
        if (skus == null) {
            return codes;
        }
        for (String part : skus.split(",")) {
            String code = part.trim();
            if (code.length() >= 2
                    && ((code.startsWith("'") && code.endsWith("'"))
                    || (code.startsWith("\"") && code.endsWith("\"")))) {
                code = code.substring(1, code.length() - 1);
            }
            if (!code.isEmpty()) {
                codes.add(code);
            }
        }
        return codes;
    }

    public void getRecognitionResult(String json, MethodResultListener methodResultListener) {
        ResponseEntity responseEntity = new ResponseEntity();
        // The response starts as Failed. If imgCombination returns null, the listener still
        // receives Failed, with no message.
        responseEntity.setCode(ResponseCode.Failed);

        // Both early exits report through the listener and never return data. The listener may be
        // null.
        if (!ImageRecognitionManager.INSTANCE.isInit()) {
            responseEntity.setMsg("摄像头异常！");
            if (methodResultListener != null) {
                methodResultListener.result(responseEntity);
            }

            return;
        }

        if (ImageRecognitionManager.INSTANCE.isLock()) {
            responseEntity.setMsg("正在识别，请勿重复调用！");
            if (methodResultListener != null) {
                methodResultListener.result(responseEntity);
            }
            return;
        }

        final List<ImageRecognitionManager.ResultBean.DataBean> resultDataBeanList = ImageRecognitionManager.INSTANCE.imgCombination();

        if (resultDataBeanList != null) {
            L.d(TAG, "开始匹配本地商品库商品...");
            // This sorts by score, highest first. The difference is scaled by 1000 and rounded up.
            // For example, o2 = 0.85 and o1 = 0.80 gives ceil(50.0) = 50, so o2 comes first.
            Collections.sort(resultDataBeanList, new Comparator<ImageRecognitionManager.ResultBean.DataBean>() {
                @Override
                public int compare(ImageRecognitionManager.ResultBean.DataBean o1, ImageRecognitionManager.ResultBean.DataBean o2) {
                    return (int) Math.ceil((o2.getScore() - o1.getScore()) * 1000);//保留小数点后3位
                }
            });

            List<SPUEntity> list = new ArrayList<>();
            for (ImageRecognitionManager.ResultBean.DataBean bean : resultDataBeanList) {
                List<SPUEntity> spuEntityList = getCommodityByName(bean.getName());

                if (spuEntityList != null) {
                    list.addAll(spuEntityList);
                }


            }

            responseEntity.setCode(ResponseCode.SUCCESS);
            Map<String, Object> map = new HashMap<>();
            map.put("total", list.size());
            map.put("list", list);
            responseEntity.setData(map);

        }

        if (methodResultListener != null) {
            methodResultListener.result(responseEntity);
        }
    }


    /**
     * This returns null when no user is logged in or when the first query fails. If a later SKU
     * query throws, the SPUs found so far are returned, and some of them may have no recskulist
     * set.
     */
    private List<SPUEntity> getCommodityByName(String name) {
        List<SPUEntity> spuEntities = null;

        DbManager dbManager = DBUtils.getInstance().creatDBManger();

        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            try {

                spuEntities = dbManager.selector(SPUEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .and("branchcode", "=", userEntity.getBranchcode())
                        .and("commoditystatus", "=", "0")
                        .and("commodityname", "like", "%" + name + "%")
                        .and("updownstatus", "=", "1")
                        .findAll();

                for (SPUEntity spuEntity : spuEntities) {
                    List<SKUEntity> skuEntities = dbManager.selector(SKUEntity.class)
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("spucode", "=", spuEntity.getSpucode())
                            .findAll();

                    spuEntity.setRecskulist(skuEntities);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return spuEntities;
    }

    public ResponseEntity getAppCode() {
        ResponseEntity responseEntity = new ResponseEntity();
        responseEntity.setCode(ResponseCode.SUCCESS);
        HashMap<String, String> map = new HashMap<>();
        map.put("appcode", "000002");
        responseEntity.setData(map);
        return responseEntity;
    }

    public ResponseEntity changetemplate(String json) {
        L.i(TAG,"changetemplate:"+json);
        ResponseEntity responseEntity = new ResponseEntity();
        String url = null;
        //拿到 InitConfig 数据并修改
        String InitConfig = DBUtils.getInstance().getDataToCaches("InitConfig");

        JSONObject jsonObject;
        String logopath = null;
        try {
            jsonObject = new JSONObject(InitConfig);

            // InitConfig must contain branchTemplate as a JSON string, otherwise a JSONException
            // is thrown and the cached config is left unchanged.
            String branchTemplate = jsonObject.getString("branchTemplate");
            JSONObject jsonObject1 = new JSONObject(branchTemplate);

            JSONObject jObject = new JSONObject(json);
            String key = jObject.optString("key");

            // Any key other than "ticketemplate58" is handled as the 80 template.
            if (key.equals("ticketemplate58")) {
                logopath = logoPath_58;

                String value = jObject.optString("value");

                JSONObject jObject1 = new JSONObject(value);
                String logo = jObject1.optString("logo");

                //下载logo
                if (!StringUtil.isEmpty(logo)) {
                    url = ServerConstants.getInstance().getSsoinfo() + logo;
                    processLogo(url, logoPath_58, new SmapleListener() {
                        @Override
                        public void result(boolean result) {
                            L.i(TAG, "Logo58下载完成");
                            SpUtil.put(SampleApplicationLike.mContext, "LOGO58", logoPath_58);

                        }
                    });
                }

                // logo64 points to the local path right away, even though the download runs in the
                // background and may not have finished yet.
                jObject1.put("logo64", logoPath_58);
                jsonObject1.put("ticketemplate58", jObject1.toString());
                // Both branches write the same top-level "logo" field, so it holds the logo from
                // the most recent call, whichever template that was.
                jsonObject1.put("logo", logo);
            } else {
                logopath = logoPath_80;

                String value = jObject.optString("value");

                JSONObject jObject2 = new JSONObject(value);
                String logo = jObject2.optString("logo");

                //下载logo
                if (!StringUtil.isEmpty(logo)) {
                    url = ServerConstants.getInstance().getSsoinfo() + logo;
                    processLogo(url, logoPath_80, new SmapleListener() {
                        @Override
                        public void result(boolean result) {
                            L.i(TAG, "Logo80下载完成");
                            SpUtil.put(SampleApplicationLike.mContext, "LOGO80", logoPath_80);
                        }
                    });
                }

                jObject2.put("logo64", logoPath_80);
                jsonObject1.put("ticketemplate80", jObject2.toString());
                jsonObject1.put("logo", logo);
            }

            jsonObject.put("branchTemplate", jsonObject1);

            // The cache is written only after every JSON step succeeds, so a parse error changes
            // nothing.
            DBUtils.getInstance().setDataToCache("InitConfig", jsonObject.toString());
            responseEntity.setCode(ResponseCode.SUCCESS);
            HashMap<String, String> map = new HashMap<>();
            map.put("logo64", logopath);
            responseEntity.setData(map);


        } catch (JSONException e) {
            responseEntity.setMsg("修改小票模板失败:"+e.getMessage());
            responseEntity.setCode(ResponseCode.Failed);
        }

        return responseEntity;
    }

    /**
     * The download runs on the thread pool and reports only through the listener, which must not
     * be null. onError passes false and onFinish passes true.
     */
    private void processLogo(final String url, final String logoPath, final SmapleListener listener) {
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpHelperCustom.getInstance(SampleApplicationLike.mContext).loadFileStream(url, logoPath, new DownloadProgressCallback() {
                    @Override
                    public void onStart(int totalSize) {
                    }

                    @Override
                    public void onLoading(int currentSizeSum, int perDownloadCurrentSize) {

                    }

                    @Override
                    public void onError(int errorCode) {
                        listener.result(false);
                    }

                    @Override
                    public void onFinish() {
                        listener.result(true);
                    }

                });
            }
        });
    }

    enum BasicCommodity {
        INSTANCE;
    }


}
