/*
 * Serves the JS bridge for login, cached shop configuration and local commodity queries, all
 * through one shared instance. Offline login matches credentials against stored UserEntity rows.
 * Online login chains getExpiresTime into getUserData, which checks the server clock, saves user
 * and shop rows, and calls setConfigs to fill the cache keys that changetemplate later rewrites.
 * Commodity methods build SQL over SPUEntity and SKUEntity, mostly scoped to the logged-in user's
 * shop and branch, and return JSON text or a ResponseEntity; getSKUData attaches SKU lists to a
 * page of SPUs in one query. getSPUListSelectAll, getSKUListSelectAll and getRecipes post
 * "javascript:" callback strings through sendMsg to the static handler stored by
 * getInstance(Handler), so that overload must be called first; the nested BasicCommodity enum
 * holds the paging and search queries behind getBasicCommodity.
 */
package com.LanlaVia.LS.jsBridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.LanlaVia.LS.activity.UpgradeActivity;
import com.LanlaVia.LS.config.MyEventBusEnum;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.request.LoginEntity;
import com.LanlaVia.LS.entity.response.LoginResultEntity;
import com.LanlaVia.LS.entity.response.ShopConfigEntity;
import com.LanlaVia.LS.entity.response.UpdateEntity;
import com.LanlaVia.LS.entity.response.UserDataEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.entity.response.UserVM;
import com.LanlaVia.LS.entity.response.loginAfterEntity;
import com.LanlaVia.LS.listener.ExpiresTimeListener;
import com.LanlaVia.LS.listener.MethodResultListener;
import com.LanlaVia.LS.listener.SmapleListener;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.manager.UpgradeManager;
import com.LanlaVia.LS.net.HttpCallbackCustom;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.ExceptionUtils;
import com.example.mylibrary.utils.FileUtil;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.SpUtil;
import com.example.mylibrary.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import com.LanlaVia.LS.application.SampleApplicationLike;
import com.LanlaVia.LS.entity.response.BarcodeStyleEntity;
import com.LanlaVia.LS.entity.response.BasicCommodityEntity;
import com.LanlaVia.LS.entity.response.CategoryEntity;
import com.LanlaVia.LS.entity.response.CommodityAndCountEntity;
import com.LanlaVia.LS.entity.response.CommodityInfoVM;
import com.LanlaVia.LS.entity.response.ExpiresTimeEntity;
import com.LanlaVia.LS.entity.response.GetCommodityParams;
import com.LanlaVia.LS.entity.response.LinkEntity;
import com.LanlaVia.LS.entity.response.RecipesContentEntity;
import com.LanlaVia.LS.entity.response.RecipesEntity;
import com.LanlaVia.LS.entity.response.RecipesLinksEntity;
import com.LanlaVia.LS.entity.response.SKUEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.SpecEntity;
import com.LanlaVia.LS.entity.response.SupplierEntity;
import com.LanlaVia.LS.entity.response.UnitEntity;
import com.LanlaVia.LS.enums.CommodityType;
import com.LanlaVia.LS.util.BarcodeScale.BarcodeResolver;
import com.LanlaVia.LS.util.BarcodeScale.BarcodeStyleLinkMap;
import com.LanlaVia.LS.util.CopyAssetsFile;
import com.LanlaVia.LS.util.CursorCorverUtil;
import com.LanlaVia.LS.util.OSSFileUpload;
import com.LanlaVia.LS.util.SqlBuilder;
import com.LanlaVia.LS.util.StringConvert;
import com.LanlaVia.LS.util.XZip;
import com.LanlaVia.LS.util.baidu.ImageRecognitionManager;
import com.example.mylibrary.net.DownloadProgressCallback;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * 供 JS 调用的基础数据方法
 * <p>
 * Backs the JS bridge for basic data: it fetches the account expiry time, caches the login
 * configuration, and writes and reads commodity data in the local database.
 */
public class BasicDataProvider {

    /**
     * Holder idiom: the instance is created when the holder class is first initialized, with no
     * explicit locking.
     */
    private static class BasicDataProviderHolder {
        /**
         * Both getInstance overloads return this one object, so the fields below, including the
         * date formatter and the logo paths, are shared by every caller.
         */
        private final static BasicDataProvider instance = new BasicDataProvider();
    }

    /**
     * The handler goes into a static field, so each call replaces it for the whole singleton.
     * sendMsg, including calls from the thread-pool tasks below, posts to whichever handler was
     * passed last.
     */
    public static BasicDataProvider getInstance(Handler handler) {
        mHandler = handler;
        return BasicDataProviderHolder.instance;
    }

    /**
     * Returns the same instance but leaves mHandler untouched, so later callbacks still go to the
     * handler from the most recent getInstance(Handler) call.
     */
    public static BasicDataProvider getInstance() {
        return BasicDataProviderHolder.instance;
    }

    /**
     * Parses the request time the server sends in getUserData. The pattern matches the layout
     * Date.toString() prints: weekday, month, day, time, zone and year. Locale.US fixes the
     * English day and month names whatever the device language is.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
    /**
     * Local file that receives the logo for the 58 ticket template. getUserData and changetemplate
     * both download into it, write it into the template's logo64 and, once a download finishes,
     * store it in SpUtil under "LOGO58".
     */
    private String logoPath_58 = FileUtil.getFileRootdir() + "logo58.png";
    /**
     * Same role as logoPath_58 for the 80 ticket template, stored under "LOGO80".
     */
    private String logoPath_80 = FileUtil.getFileRootdir() + "logo80.png";

    private static final String TAG = BasicDataProvider.class.getSimpleName();
    /**
     * Static rather than per instance, and assigned only by getInstance(Handler). Both sendMsg
     * overloads call sendMessage on it directly.
     */
    private static Handler mHandler;

    /**
     * Private, so the holder's field is the only instance that exists.
     */
    private BasicDataProvider() {

    }

    /**
     * 登陆接口
     */
    public ResponseEntity login(String data) {
        // Every branch below sets the code before this object is returned. A JSON or database
        // failure also sets a message but leaves data unset.
        ResponseEntity responseEntity = new ResponseEntity();
        // A null or empty string returns "参数不能为空" without opening the database.
        if (!StringUtil.isEmpty(data)) {
            try {
                // Non-empty text that Gson still turns into null, such as whitespace only, reaches
                // the "参数错误" branch below.
                LoginEntity loginEntity = GsonUtil.creatSipmleGson().fromJson(data, LoginEntity.class);
                // The same manager serves both the user lookup and the shop config lookup below.
                DbManager dbManager = DBUtils.getInstance().creatDBManger();//创建一个数据管理
                List<UserEntity> userEntities = null;
                if (loginEntity != null) {
                    // A non-empty account selects account plus password; otherwise username,
                    // shopcode and password must all match. For example,
                    // {"account":"a1","password":"p1"} uses the first query and ignores any
                    // username sent with it.
                    if (!StringUtil.isEmpty(loginEntity.getAccount())) {
                        userEntities = dbManager.selector(UserEntity.class).where("account", "=", loginEntity.getAccount()).and("pwd", "=", loginEntity.getPassword()).findAll();
                    } else {
                        userEntities = dbManager.selector(UserEntity.class).where("username", "=", loginEntity.getUsername()).and("shopcode", "=", loginEntity.getShopcode()).and("pwd", "=", loginEntity.getPassword()).findAll();
                    }
                    // Exactly one matching row is required. No rows, a null list, or two rows with
                    // the same credentials all fail with "用户信息不存在" and leave the login state
                    // unchanged.
                    if (userEntities != null && userEntities.size() == 1) {
                        //登陆成功，返回数据
                        UserEntity userEntity = userEntities.get(0);
                        // The login flag and user are set before the config query. A DbException
                        // from that query therefore reaches the catch below with this user already
                        // marked as logged in.
                        LoginUserManager.getInstance().setLogin(true);
                        LoginUserManager.getInstance().setUserEntity(userEntity);//将用户信息注入单例
                        UserVM userVM = new UserVM();
                        userVM.setUser_info(userEntity);
                        //获取配置信息
                        List<ShopConfigEntity> shopConfigEntities = dbManager.selector(ShopConfigEntity.class).where("id", "=", userEntity.getBranchcode() + userEntity.getShopcode()).findAll();
                        // Without exactly one config row, the result carries no config and
                        // LoginUserManager keeps whatever config it held before.
                        if (shopConfigEntities != null && shopConfigEntities.size() == 1) {
                            ShopConfigEntity shopConfigEntity = shopConfigEntities.get(0);
                            userVM.setConfig(shopConfigEntity);
                            LoginUserManager.getInstance().setConfig(shopConfigEntity);
                        }
                        LoginResultEntity loginResultEntity = new LoginResultEntity();
                        loginResultEntity.setLoginResult(userVM);
                        //创建交接班配置在线登陆交接班用
                        creatChangeDutyDataConfig();
                        responseEntity.setCode(ResponseCode.SUCCESS);
                        responseEntity.setMsg("登录成功");
                        responseEntity.setData(loginResultEntity);
                        //广播登录信息
                        EventBus.getDefault().post(MyEventBusEnum.loginOver);
                        ServerConstants.getInstance().setGray(userEntity.getGray());
                        EventBus.getDefault().post(MyEventBusEnum.loginSuccess);
                        L.i(TAG, "用户登录接口：用户离线登陆成功");
                    } else {
                        responseEntity.setCode(ResponseCode.Failed);
                        responseEntity.setMsg("用户信息不存在");
                        responseEntity.setData(null);
                    }
                } else {
                    responseEntity.setCode(ResponseCode.Failed);
                    responseEntity.setMsg("参数错误");
                    responseEntity.setData(null);
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON lands here with code 601, and a database error lands in the next
                // catch with 602. Both reports take the shopcode of whatever user LoginUserManager
                // holds at that moment, which on a failed login is the user from an earlier login,
                // if one was set.
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("参数格式错误");
                ExceptionUtils.capture(TAG, "login", "用户登录", 601, e.getMessage(), "用户登录，Json解析异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
            } catch (DbException e) {
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("数据库异常");
                ExceptionUtils.capture(TAG, "login", "用户登录", 602, e.getMessage(), "用户登录，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
            }
        } else {
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("参数不能为空");
        }
        return responseEntity;
    }

    /**
     * 登出接口
     */
    public void logout() {
        L.i(TAG, "退出登录");
        // Only the login flag is cleared. The user entity and config held by LoginUserManager, and
        // the cache keys written by setConfigs, stay as they were; after this, methods here that
        // check isLogin() return their not-logged-in result.
        LoginUserManager.getInstance().setLogin(false);
    }

    /**
     * 在线登录处理
     *
     * @param data        post参数
     * @param mContext    上下文
     * @param rmListeners 处理完成监听器
     */
    public void loginAfterProcess(String data, Context mContext, final MethodResultListener rmListeners) {
        //获取本地系统设置
        DeviceProvider.getInstance().getLocalSettings();
        //获取本地版本信息，检查更新
        UpgradeManager.getInstance().checkVersionUpdata(mContext, new UpgradeManager.UpgeadeListener() {
            // The version check runs beside the login flow and does not wait for it. Only a
            // mandatory upgrade opens UpgradeActivity, posted to the UI thread, and the cast
            // requires mContext to be an Activity.
            @Override
            public void result(final int type, boolean mustUpgrade, final UpdateEntity updateEntity) {
                if (mustUpgrade) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, UpgradeActivity.class);
                            intent.putExtra("updateType", type);
                            intent.putExtra("UpdateEntity", updateEntity);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
        });
        // A plain Gson is used here. data must parse to a non-null entity, because getAccess_code
        // is called on the result without a check.
        final Gson gson = new Gson();
        final ResponseEntity responseEntity = new ResponseEntity();
        //解析post参数
        final loginAfterEntity loginAfterEntity = gson.fromJson(data, loginAfterEntity.class);//解析登陆信息
        //获取过期时间
        getExpiresTime(loginAfterEntity.getAccess_code(), loginAfterEntity.getDeviceId(), mContext, new ExpiresTimeListener() {
            // The expiry string is passed to getUserData with needSyncData true, even when it is
            // empty because no entry matched. A successful response therefore also carries a
            // changedutycode.
            @Override
            public void success(String time) {
                L.i(TAG, "用户过期时间 ：" + time);
                // The remember flag, password and server code come from the login request;
                // getUserData saves them on the user row.
                getUserData(true, time, loginAfterEntity.getAccess_code(), loginAfterEntity.getIsRemember(), loginAfterEntity.getPwd(), loginAfterEntity.getServercode(), mContext, new MethodResultListener() {
                    @Override
                    public void result(ResponseEntity response) {
                        // The getUserData result is passed on unchanged, so its code, message and
                        // data reach the caller as built there.
                        rmListeners.result(response);
                    }
                });
            }

            // A failed expiry lookup stops here: getUserData never runs, and nothing is saved or
            // cached.
            @Override
            public void fail(String msg) {
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg(msg);
                rmListeners.result(responseEntity);
            }
        });
    }

    /**
     * 查询并缓存用户基本信息
     *
     * @param needSyncData true 时生成交接班编号并返回
     */
    public void getUserData(final boolean needSyncData, final String expirestime, final String access_code, final String isRemember, final String pwd, String servercode, final Context mContext, final MethodResultListener rmListeners) {
        // Whichever callback runs fills this one response object and hands it to rmListeners at
        // the end of that callback.
        final ResponseEntity responseEntity = new ResponseEntity();

        Map<String, String> map = new HashMap<>();
        // access_code and the device id are the only query parameters. The same two values also
        // identify the device in the follow-up request inside onSuccess.
        map.put("access_code", access_code);
        map.put("deviceuniquecode", DeviceProvider.getInstance().getDeviceId());

        // The callbacks fill responseEntity. The JSON, database and date errors caught inside
        // onSuccess still reach the rmListeners call at its end.
        HttpHelperCustom.getInstance(mContext).query_Map_Sync(HttpMethod.GET, ServerConstants.getInstance().getUserData(), null, map, new HttpCallbackCustom() {

            @Override
            public void onSuccess(String result) {
                L.i(TAG, "保存或更新用户信息,获取到stsc的result：" + result);
                Gson gson = new Gson();
                try {
                    // A null entity, as Gson gives for an empty body, takes the else branch with
                    // "用户信息不能为空".
                    final UserDataEntity userDataEntity = gson.fromJson(result, UserDataEntity.class);
                    DbManager dbManager = DBUtils.getInstance().creatDBManger();
                    //获取用户在线登录信息
                    if (userDataEntity != null) {
                        // This second request sends the access code, shopcode and device id to the
                        // getSavemiletconfig address. Its success is only logged and its failure
                        // ignored, so it does not change the login result.
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("access_code", access_code);
                        paramsMap.put("shopcode", userDataEntity.getBasicmap().getShopmap().getShopcode());
                        paramsMap.put("deviceuniquecode", DeviceProvider.getInstance().getDeviceId());
                        HttpHelperCustom.getInstance(mContext).query_Map_Sync(HttpMethod.GET, ServerConstants.getInstance().getSavemiletconfig(), null, paramsMap, new HttpCallbackCustom() {
                            @Override
                            public void onSuccess(String result) {
                                L.i(TAG, "设备唯一编码到小米支付配置表接口成功：" + result);
                            }

                            @Override
                            public void onFailed(String ex) {
                            }
                        });
                        // The server's request time is the reference for the clock check below.
                        String mRequestTime = userDataEntity.getBasicmap().getUsermap().getRequesttime();
                        // Text that does not fit sdf's pattern throws ParseException, which is
                        // caught below as "登录效验本地时间异常".
                        Date remoteDate = sdf.parse(mRequestTime);
                        // The server time minus 14 hours is compared with the device clock, and a
                        // gap of more than 30 minutes in either direction fails. For example, with
                        // an adjusted server time of 10:00, a device clock of 10:20 passes and one
                        // of 10:45 fails.
                        if ((Math.abs(remoteDate.getTime() - (14 * 3600 * 1000) - System.currentTimeMillis()) > 0.5 * 3600 * 1000)) {
                            // CheckTimeFailed in errorCode lets callers tell this case apart from
                            // other failures, which set only code and message. On this branch
                            // nothing is saved and setConfigs does not run.
                            responseEntity.setErrorCode(ResponseCode.CheckTimeFailed);
                            responseEntity.setCode(ResponseCode.Failed);
                            responseEntity.setMsg("本地校验时间相差大于30min");
                        } else {
                            String singleServerCode = userDataEntity.getSsoinfo();//获取singleserver地址
                            // The address gets a trailing slash, and the logo URLs below join this
                            // base with the relative logo path. A logo value of "img/a.png" is
                            // therefore fetched from the SSO address followed by "/img/a.png".
                            ServerConstants.getInstance().setSsoinfo(singleServerCode + "/");
                            // The template beans are edited in place here, before setConfigs runs,
                            // so the cached branchTemplate is built after logo64 has been set.
                            UserDataEntity.ConfigmapBean.BranchconfigmapBeanX.BranchtemplatemapBean branchtemplatemapBean = userDataEntity.getConfigmap().getBranchconfigmap().getBranchtemplatemap();
                            UserDataEntity.ConfigmapBean.BranchconfigmapBeanX.BranchtemplatemapBean.Ticketemplate58Bean ticketemplate58Bean = branchtemplatemapBean.getTicketemplate58();
                            UserDataEntity.ConfigmapBean.BranchconfigmapBeanX.BranchtemplatemapBean.Ticketemplate80Bean ticketemplate80Bean = branchtemplatemapBean.getTicketemplate80();
                            // The 58 logo is fetched only when the template has a non-empty url.
                            // logo64 points at the local path right away, before the background
                            // download finishes, and even if it fails.
                            if (!StringUtil.isEmpty(ticketemplate58Bean.getUrl())) {
                                branchtemplatemapBean.getTicketemplate58().setLogo64(logoPath_58);//定制版LOGO图片
                                // The download runs on the thread pool. The callback stores the
                                // path under "LOGO58" only when the download reports success.
                                processLogo(ServerConstants.getInstance().getSsoinfo() + ticketemplate58Bean.getLogo(), logoPath_58, new SmapleListener() {
                                    @Override
                                    public void result(boolean result) {
                                        L.i(TAG, "Logo58下载完成");
                                        if (result) {
                                            SpUtil.put(mContext, "LOGO58", logoPath_58);
                                        }
                                    }
                                });
                            }
                            // Same handling as the 58 template, with the path stored under
                            // "LOGO80".
                            if (!StringUtil.isEmpty(ticketemplate80Bean.getUrl())) {
                                branchtemplatemapBean.getTicketemplate80().setLogo64(logoPath_80);//定制版LOGO图片
                                processLogo(ServerConstants.getInstance().getSsoinfo() + ticketemplate80Bean.getLogo(), logoPath_80, new SmapleListener() {
                                    @Override
                                    public void result(boolean result) {
                                        if (result) {
                                            SpUtil.put(mContext, "LOGO80", logoPath_80);
                                        }
                                    }
                                });
                            }
                            //获取用户基本信息并注入
                            String shopcode = userDataEntity.getBasicmap().getShopmap().getShopcode();
                            // New user and config objects are built from the response rather than
                            // loaded from the database. saveOrUpdate below writes them over any
                            // stored rows with the same identity.
                            ShopConfigEntity shopConfigEntity = new ShopConfigEntity();
                            UserEntity shopUserEntity = new UserEntity();
                            //注入单例
                            LoginUserManager.getInstance().setConfig(shopConfigEntity);
                            shopUserEntity.setShopcode(shopcode);
                            shopUserEntity.setShopname(userDataEntity.getBasicmap().getShopmap().getShopname());
                            shopUserEntity.setBranchcode(userDataEntity.getBasicmap().getBranchmap().getBranchcode());
                            // The password from the request is stored on the user row. This is the
                            // value the offline login() later compares against the pwd column.
                            shopUserEntity.setAccess_code(access_code);
                            shopUserEntity.setPwd(pwd);
                            shopUserEntity.setUsername(userDataEntity.getBasicmap().getUsermap().getUsername());
                            shopUserEntity.setUserid(userDataEntity.getBasicmap().getUsermap().getUserid());
                            shopUserEntity.setAccount(userDataEntity.getBasicmap().getUsermap().getAccount());
                            // servercode comes from the login request, not from the server's
                            // response.
                            shopUserEntity.setServercode(servercode);
                            shopUserEntity.setTel(userDataEntity.getBasicmap().getShopmap().getTel());
                            shopUserEntity.setExpirestime(expirestime);
                            shopUserEntity.setIsRemember(isRemember);
                            // The user row is saved before the config row. A DbException here
                            // skips the config save, setConfigs and the events, and the callback
                            // reports "数据库操作异常".
                            dbManager.saveOrUpdate(shopUserEntity);
                            // The id is branchcode followed by shopcode, which is the key login()
                            // uses to find this config offline.
                            shopConfigEntity.setId(shopUserEntity.getBranchcode() + shopUserEntity.getShopcode());
                            shopConfigEntity.setRegchannel(userDataEntity.getBasicmap().getShopmap().getRegchannel());
                            shopConfigEntity.setServertime(userDataEntity.getBasicmap().getUsermap().getRequesttime());
                            dbManager.saveOrUpdate(shopConfigEntity);
                            // The shopcode is also kept in SharedPreferences under "shopcode".
                            SpUtil.putString(mContext, "shopcode", shopcode);
                            // Login state is set only after both rows are saved.
                            LoginUserManager.getInstance().setLogin(true);
                            LoginUserManager.getInstance().setUserEntity(shopUserEntity);
                            // The response data holds the shop, branch and user maps from the
                            // server. expirestime is added below, and changedutycode too when
                            // needSyncData is true.
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("shop", userDataEntity.getBasicmap().getShopmap());
                            data.put("branch", userDataEntity.getBasicmap().getBranchmap());
                            data.put("user", userDataEntity.getBasicmap().getUsermap());
                            //保存配置信息
                            setConfigs(userDataEntity, expirestime, shopUserEntity);
                            // This is posted after setConfigs has written the cache keys, so
                            // subscribers can read them.
                            EventBus.getDefault().post(MyEventBusEnum.loginSuccess);
                            L.i(TAG, "保存或更新用户信息接口：用户在线登陆并保存用户信息成功");
                            // With needSyncData, the stored change-duty id is reused unless it is
                            // missing or "0", and it is returned as changedutycode.
                            if (needSyncData) {
                                //交接班信息
                                String changedutycode = creatChangeDutyDataConfig();
                                L.i(TAG, "交接班变动changedutydatauid:" + changedutycode);
                                data.put("changedutycode", changedutycode);
                            }
                            // Added on every success, even when the expiry lookup found nothing
                            // and the value is "".
                            data.put("expirestime", expirestime);
                            responseEntity.setCode(ResponseCode.SUCCESS);
                            responseEntity.setData(data);
                        }
                    } else {
                        L.i(TAG, "保存或更新用户信息接口：用户登录成功但用户信息保存失败");
                        responseEntity.setCode(ResponseCode.Failed);
                        responseEntity.setMsg("用户信息不能为空");
                    }
                } catch (JsonSyntaxException e) {
                    L.i(TAG, "保存或更新用户信息接口：json解析异常");
                    responseEntity.setCode(ResponseCode.Failed);
                    responseEntity.setMsg("json解析异常");
                } catch (DbException e) {
                    L.i(TAG, "保存或更新用户信息接口：保存数据库操作异常");
                    responseEntity.setCode(ResponseCode.Failed);
                    responseEntity.setMsg("数据库操作异常");
                } catch (ParseException e) {
                    e.printStackTrace();
                    responseEntity.setCode(ResponseCode.Failed);
                    responseEntity.setMsg("登录效验本地时间异常");
                }
                // Called once for each of the handled outcomes above, including the clock-check
                // failure.
                rmListeners.result(responseEntity);
            }

            @Override
            public void onFailed(String ex) {
                // The failure text from the request layer is dropped; the caller gets only this
                // fixed message.
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("收银端获取用户基本信息接口异常");
                rmListeners.result(responseEntity);
            }
        });

    }

    /**
     * 创建交接班配置信息用于用户在线登录产生交接班用
     */
    private String creatChangeDutyDataConfig() {
        //1、判断本地数据库是否有交接班配置文件
        String changedutydatauid = DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig");
        L.i(TAG, "交接班 changedutydatauid:" + changedutydatauid);
        // Three cases: a null value and the value "0" are both replaced by a new random UUID, and
        // any other stored value is kept. For example, a stored "0" becomes a new id, while a
        // stored "7f3c" is returned as is.
        if (changedutydatauid != null) {//已有交接班配置
            if ("0".equals(changedutydatauid)) {//值为0时重新创建
                String s = UUID.randomUUID().toString();
                //创建交接班配置
                DBUtils.getInstance().setChangeDutyConfig("ChangeDutyConfig", s);
            }
        } else {//无交接班配置,创建交接班配置
            String s = UUID.randomUUID().toString();
            DBUtils.getInstance().setChangeDutyConfig("ChangeDutyConfig", s);
        }
        // The value is read back from the database instead of returning the new UUID directly, so
        // the result is whatever setChangeDutyConfig actually stored.
        changedutydatauid = DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig");
        return changedutydatauid;
    }



    //获取过期时间
    public void getExpiresTime(String access_code, String deviceuniquecode, Context mContext, final ExpiresTimeListener listener) {
        final ResponseEntity responseEntity = new ResponseEntity();
        Map<String, String> body = new HashMap<>();
        body.put("access_code", access_code);
        body.put("deviceuniquecode", deviceuniquecode);
        // The application code and the status "1" sent here are the same values that the loop
        // below filters on.
        body.put("applicationcode", "YY000105");
        body.put("status", "1");
        HttpHelperCustom.getInstance(mContext).query_Map_Sync(HttpMethod.GET, ServerConstants.getInstance().getExpiresTime(), null, body, new HttpCallbackCustom() {
            @Override
            public void onSuccess(String result) {
                L.i(TAG, "用户过期时间 ：" + result);
                // The TypeToken lets Gson build a list of ExpiresTimeEntity from the JSON array.
                Type type = new TypeToken<Collection<ExpiresTimeEntity>>() {
                }.getType();
                // Stays "" unless some entry matches.
                String expirestime = "";
                // fromJson gives null for an empty result, hence the null check below.
                List<ExpiresTimeEntity> expiresTimeEntityList = GsonUtil.creatSipmleGson().fromJson(result, type);
                if (expiresTimeEntityList != null) {
                    // The last entry that matches the application code with status "1" wins.
                    for (int i = 0; i < expiresTimeEntityList.size(); i++) {
                        // For example, the entries (YY000105, "1", t1), (YY000105, "0", t2) and
                        // (YY000105, "1", t3) give t3: t2 fails the status test, and t3 replaces
                        // t1.
                        if ("YY000105".equals(expiresTimeEntityList.get(i).getApplicationcode()) && "1".equals(expiresTimeEntityList.get(i).getStatus())) {
                            expirestime = expiresTimeEntityList.get(i).getExpirestime();
                        }
                    }
                }
                // success is called even when nothing matched, with an empty string as the expiry
                // time.
                listener.success(expirestime);
            }

            @Override
            public void onFailed(String ex) {
                // The detail in ex is not passed on; the listener only gets this fixed message.
                listener.fail("获取用户请求接口请求出错");
            }
        });
    }

    //设置配置信息，并且存入缓存中
    public void setConfigs(UserDataEntity userDataEntity, String time, UserEntity user_info) {
        // Values are JSON-encoded before caching, so a plain string is stored with its quotes. A
        // shopflag of "2", for instance, is kept as "\"2\"".
        DBUtils.getInstance().setDataToCache("shopcarttype", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getShopmap().getShopcarttype()));
        DBUtils.getInstance().setDataToCache("publicmember", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getShopmap().getPublicmember()));
        // A shop whose shopflag is "2" gets industrycode "-1"; any other shop gets its industryid.
        DBUtils.getInstance().setDataToCache("industrycode", GsonUtil.creatSipmleGson().toJson("2".equals(userDataEntity.getBasicmap().getShopmap().getShopflag()) ? "-1" : userDataEntity.getBasicmap().getShopmap().getIndustryid()));

        // USER_DATA holds the whole UserEntity that getUserData built. This is separate from
        // "user", which holds the server's usermap.
        DBUtils.getInstance().setDataToCache("USER_DATA", GsonUtil.creatSipmleGson().toJson(user_info));

        DBUtils.getInstance().setDataToCache("user", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getUsermap()));
        DBUtils.getInstance().setDataToCache("branch", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getBranchmap()));

        // The cached "shop" object merges shopmap fields with the service tel and server name from
        // servermap.
        UserDataEntity.BasicmapBean.ShopmapBean shopmapBean = new UserDataEntity.BasicmapBean.ShopmapBean();
        // Only the fields set below reach the cached "shop"; every other shopmap field keeps the
        // bean's default.
        shopmapBean.setTel(userDataEntity.getBasicmap().getShopmap().getTel());
        shopmapBean.setSoftwaretype(userDataEntity.getBasicmap().getShopmap().getSoftwaretype());
        shopmapBean.setServiceTel(userDataEntity.getBasicmap().getServermap().getTel());
        shopmapBean.setIndustryid(userDataEntity.getBasicmap().getShopmap().getIndustryid());
        shopmapBean.setIndustryname(userDataEntity.getBasicmap().getShopmap().getIndustryname());
        shopmapBean.setIsfrozen(userDataEntity.getBasicmap().getShopmap().getIsfrozen());
        shopmapBean.setPublicmember(userDataEntity.getBasicmap().getShopmap().getPublicmember());
        shopmapBean.setRegchannel(userDataEntity.getBasicmap().getShopmap().getRegchannel());
        shopmapBean.setServercode(userDataEntity.getBasicmap().getShopmap().getServercode());
        shopmapBean.setShopcarttype(userDataEntity.getBasicmap().getShopmap().getShopcarttype());
        shopmapBean.setShopflag(userDataEntity.getBasicmap().getShopmap().getShopflag());
        shopmapBean.setShopcode(userDataEntity.getBasicmap().getShopmap().getShopcode());
        shopmapBean.setShopname(userDataEntity.getBasicmap().getShopmap().getShopname());
        shopmapBean.setSoftwaretype(userDataEntity.getBasicmap().getShopmap().getSoftwaretype());
        shopmapBean.setServerName(userDataEntity.getBasicmap().getServermap().getServername());
        shopmapBean.setCompanycode(userDataEntity.getBasicmap().getShopmap().getCompanycode());

        // servercode is stored as the raw string, not JSON-encoded like the other keys, so readers
        // must not parse it as JSON.
        DBUtils.getInstance().setDataToCache("servercode", userDataEntity.getBasicmap().getShopmap().getServercode());
        DBUtils.getInstance().setDataToCache("shopflag", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getShopmap().getShopflag()));
        DBUtils.getInstance().setDataToCache("publicmember", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getShopmap().getPublicmember()));
        DBUtils.getInstance().setDataToCache("companycode", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getShopmap().getCompanycode()));
        DBUtils.getInstance().setDataToCache("shop", GsonUtil.creatSipmleGson().toJson(shopmapBean));

        // These three keys come from branchconfigmap. mbmsConfig, shopConfig and deviceConfig come
        // from other parts of the response.
        DBUtils.getInstance().setDataToCache("branchPayWay", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getBranchconfigmap().getBranchpaywaymap()));
        DBUtils.getInstance().setDataToCache("branchConfig", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getBranchconfigmap().getBranchconfigmap()));
        DBUtils.getInstance().setDataToCache("branchTemplate", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getBranchconfigmap().getBranchtemplatemap()));
        DBUtils.getInstance().setDataToCache("mbmsConfig", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getMbmsconfigmap()));
        DBUtils.getInstance().setDataToCache("shopConfig", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getShopconfigmap()));
        DBUtils.getInstance().setDataToCache("deviceConfig", GsonUtil.creatSipmleGson().toJson(userDataEntity.getDeviceinfo()));
        // time is the expiry string passed in; an empty one is cached as "\"\"".
        DBUtils.getInstance().setDataToCache("expirestime", GsonUtil.creatSipmleGson().toJson(time));
        // The ids are joined with commas and no trailing separator. For example, ids 3, 7 and 12
        // give "3,7,12", and an empty list gives "".
        StringBuilder cashierGrantStr = new StringBuilder();
        // cashiergrantlist must be non-null, since size() is called on it directly. An empty list
        // gives an empty joined string.
        List<UserDataEntity.ConfigmapBean.CashiergrantlistBean> cashiergrantlist = userDataEntity.getConfigmap().getCashiergrantlist();
        for (int i = 0; i < cashiergrantlist.size(); i++) {
            if (cashierGrantStr.length() > 0) {
                cashierGrantStr.append(",");
            }
            cashierGrantStr.append(cashiergrantlist.get(i).getId());
        }
        // Gson writes a StringBuilder as a JSON string, so the cache holds the quoted text, e.g.
        // "\"3,7,12\"".
        DBUtils.getInstance().setDataToCache("cashierGrantStr", GsonUtil.creatSipmleGson().toJson(cashierGrantStr));
        // Both the joined id string and the full list are cached, under different keys.
        DBUtils.getInstance().setDataToCache("cashiergrantlist", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getCashiergrantlist()));
        // Menu ids are joined the same way as the cashier grants: ids 1 and 4 give "1,4", which is
        // cached as "\"1,4\"".
        StringBuilder menuListStr = new StringBuilder();
        List<UserDataEntity.ConfigmapBean.MenulistBean> menuListStrlist = userDataEntity.getConfigmap().getMenulist();
        for (int i = 0; i < menuListStrlist.size(); i++) {
            if (menuListStr.length() > 0) {
                menuListStr.append(",");
            }
            menuListStr.append(menuListStrlist.get(i).getId());
        }
        DBUtils.getInstance().setDataToCache("menuListStr", GsonUtil.creatSipmleGson().toJson(menuListStr));
        DBUtils.getInstance().setDataToCache("menuList", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getMenulist()));
        DBUtils.getInstance().setDataToCache("ssoInfo", GsonUtil.creatSipmleGson().toJson(userDataEntity.getSsoinfo()));
        // This map is filled by reading back the keys written above, so it must come after all of
        // them. A key added above reaches USER_INFO_DATA only if it is also put here.
        Map<String, Object> childrenmap = new HashMap<String, Object>();
        childrenmap.put("user", DBUtils.getInstance().getDataToCache("user"));
        childrenmap.put("branch", DBUtils.getInstance().getDataToCache("branch"));
        childrenmap.put("shop", DBUtils.getInstance().getDataToCache("shop"));
        childrenmap.put("branchPayWay", DBUtils.getInstance().getDataToCache("branchPayWay"));
        childrenmap.put("branchConfig", DBUtils.getInstance().getDataToCache("branchConfig"));
        childrenmap.put("expirestime", DBUtils.getInstance().getDataToCache("expirestime"));
        childrenmap.put("branchTemplate", DBUtils.getInstance().getDataToCache("branchTemplate"));
        childrenmap.put("mbmsConfig", DBUtils.getInstance().getDataToCache("mbmsConfig"));
        childrenmap.put("shopConfig", DBUtils.getInstance().getDataToCache("shopConfig"));
        childrenmap.put("deviceConfig", DBUtils.getInstance().getDataToCache("deviceConfig"));
        childrenmap.put("cashierGrantStr", DBUtils.getInstance().getDataToCache("cashierGrantStr"));
        childrenmap.put("cashiergrantlist", DBUtils.getInstance().getDataToCache("cashiergrantlist"));
        childrenmap.put("menuListStr", DBUtils.getInstance().getDataToCache("menuListStr"));
        childrenmap.put("menuList", DBUtils.getInstance().getDataToCache("menuList"));
        childrenmap.put("ssoInfo", DBUtils.getInstance().getDataToCache("ssoInfo"));
        // hassetting is defaulted to "0" only when it is absent, so a value already in the cache
        // survives a fresh login.
        Object hassetting = DBUtils.getInstance().getDataToCache("hassetting");
        if (hassetting == null) {
            DBUtils.getInstance().setDataToCache("hassetting", GsonUtil.creatSipmleGson().toJson("0"));
        }
        childrenmap.put("hassetting", DBUtils.getInstance().getDataToCache("hassetting"));
        // changetemplate later reads this aggregate back and replaces its branchTemplate entry.
        // After that, the separate "branchTemplate" key and this aggregate can differ.
        DBUtils.getInstance().setDataToCache("USER_INFO_DATA", GsonUtil.creatSipmleGson().toJson(childrenmap));
    }

    /**
     * 插入商品到本地数据库
     */
    public ResponseEntity insertCommodity(String json) {
        // The input is a JSON array of SPU objects, each carrying its SKUs in recskulist.
        L.i(TAG, "insertCommodity():" + json);
        ResponseEntity responseEntity = new ResponseEntity();
        // Commodities are written through creatDBManger, the database every reader uses.
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        // Without a login the JSON is not parsed at all.
        if (LoginUserManager.getInstance().isLogin()) {
            List<SPUEntity> spuEntityList = GsonUtil.creatSipmleGson().fromJson(json, new TypeToken<Collection<SPUEntity>>() {
            }.getType());
            // A null list, as Gson returns for empty input, is reported as a failure. An empty
            // array falls through to success with nothing changed.
            if (spuEntityList != null) {
                // There is no transaction around this loop. Any failure returns at once, and SPUs
                // handled before it stay written.
                for (SPUEntity spu : spuEntityList) {
                    try {
                        // The old SPU and all of its SKU rows for this shop and branch are deleted
                        // first. SKUs dropped from the new recskulist would otherwise linger in
                        // the table.
                        dbManager.delete(SPUEntity.class, WhereBuilder.b("spucode", "=", spu.getSpucode()).and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode()).and("branchcode", "=", LoginUserManager.getInstance().getUserEntity().getBranchcode()));
                        dbManager.delete(SKUEntity.class, WhereBuilder.b("spucode", "=", spu.getSpucode()).and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode()).and("branchcode", "=", LoginUserManager.getInstance().getUserEntity().getBranchcode()));
                    } catch (DbException e) {
                        // Returns at the first failed delete. SPUs processed earlier keep their
                        // new rows.
                        L.e(TAG, "insertCommodity 删除老数据异常:" + e.getMessage());
                        responseEntity.setMsg("商品信息更新异常");
                        responseEntity.setCode(ResponseCode.Failed);
                        return responseEntity;
                    }

                    // A null recskulist saves the SPU with no SKUs, since its old SKUs were
                    // already deleted.
                    List<SKUEntity> recskulist = spu.getRecskulist();

                    // SKUs are saved before their SPU. A SKU failure therefore leaves this SPU
                    // deleted and not yet re-saved, with only the SKUs before the failing one
                    // written.
                    if (recskulist != null) {
                        for (SKUEntity sku : recskulist) {
                            try {
                                // Each SKU is saved with the shopcode and branchcode it carries in
                                // the JSON. These are not replaced by the logged-in user's values
                                // that scoped the deletes above.
                                dbManager.saveOrUpdate(sku);
                            } catch (DbException e) {
                                L.e(TAG, "insertCommodity sku更新异常:" + e.getMessage());
                                responseEntity.setCode(ResponseCode.Failed);
                                responseEntity.setMsg(e.getMessage());
                                return responseEntity;
                            }
                        }
                    }
                    try {
                        // The SPU is saved only after all of its SKUs.
                        dbManager.saveOrUpdate(spu);
                    } catch (DbException e) {
                        L.e(TAG, "insertCommodity spu更新异常:" + e.getMessage());
                        responseEntity.setCode(ResponseCode.Failed);
                        responseEntity.setMsg(e.getMessage());
                        return responseEntity;
                    }
                }
                // The success text goes in data, not in msg.
                responseEntity.setCode(ResponseCode.SUCCESS);
                responseEntity.setData("更新成功");
            } else {
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("insertCommodity json异常");
            }
        } else {
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("无权进行此项操作，请先登录授权");
        }
        return responseEntity;
    }

    /**
     * 获取本地数据库的所有商品
     */
    public ResponseEntity getCommodityInfo(String json, Context mContext) {
        ResponseEntity responseEntity = new ResponseEntity();
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        // Callers that are not logged in get a failure without any query being run.
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            try {
                // Suppliers, units, specs and links are filtered by shopcode only, not by branch.
                List<SupplierEntity> supplierEntities = dbManager.selector(SupplierEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .findAll();
                // These are the stored CommodityInfoVM rows for this shop; at most one of them is
                // used below.
                List<CommodityInfoVM> commodityInfoVMList = dbManager.selector(CommodityInfoVM.class)
                        .where("shopcode", "=", userEntity.getShopcode()).findAll();
                // Categories are sorted by categorycode ascending.
                List<CategoryEntity> categoryEntities = dbManager.selector(CategoryEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .orderBy("categorycode", false)
                        .findAll();

                final Type type = new TypeToken<Collection<CategoryEntity>>() {
                }.getType();
                // The category tree is read from SharedPreferences, not the database. The default
                // "" parses to null and becomes an empty list below.
                List<CategoryEntity> categoryTree = GsonUtil.creatSipmleGson().fromJson(SpUtil.getString(mContext, "categoryTree", ""), type);
                List<UnitEntity> units = dbManager.selector(UnitEntity.class).where("shopcode", "=", userEntity.getShopcode()).findAll();
                List<SpecEntity> specs = dbManager.selector(SpecEntity.class).where("shopcode", "=", userEntity.getShopcode()).findAll();
                List<LinkEntity> links = dbManager.selector(LinkEntity.class).where("shopcode", "=", userEntity.getShopcode()).findAll();
                CommodityInfoVM commodityInfoVM = new CommodityInfoVM();
                if (commodityInfoVMList != null && commodityInfoVMList.size() > 0) {
                    // If several rows exist, only the last one returned is used. With none, a
                    // fresh empty object is filled instead.
                    commodityInfoVM = commodityInfoVMList.get(commodityInfoVMList.size() - 1);
                }

                // findAll can return null when no rows match. Each list is replaced with an empty
                // one so the caller always receives lists.
                if (categoryEntities == null) {
                    categoryEntities = new ArrayList<>();
                }
                if (categoryTree == null) {
                    categoryTree = new ArrayList<>();
                }
                if (specs == null) {
                    specs = new ArrayList<>();
                }
                if (units == null) {
                    units = new ArrayList<>();
                }
                if (links == null) {
                    links = new ArrayList<>();
                }
                if (supplierEntities == null) {
                    supplierEntities = new ArrayList<>();
                }

                // These setters replace whatever lists the stored object already carried.
                commodityInfoVM.setCategorys(categoryEntities);
                commodityInfoVM.setCategoryTree(categoryTree);
                commodityInfoVM.setSpecs(specs);
                commodityInfoVM.setUnits(units);
                commodityInfoVM.setLinks(links);
                commodityInfoVM.setSuppliers(supplierEntities);
                responseEntity.setData(commodityInfoVM);
                responseEntity.setCode(ResponseCode.SUCCESS);
                responseEntity.setMsg("获取所有商品信息成功");
            } catch (DbException e) {
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("数据库异常");
                // Database failures are reported under code 602, along with the device id and
                // shopcode.
                ExceptionUtils.capture(TAG, "getCommodityInfo", "获取所有商品和分类信息", 602, e.getMessage(), "获取所有商品和分类信息，数据库异常", DeviceProvider.getInstance().getDeviceId(), userEntity.getShopcode());
            }
        } else {
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("用户未登录");
        }
        return responseEntity;
    }

    /**
     * 分页获取商品数据
     */
    public String getAllCommodity(String params) {
        L.i(TAG, "getAllCommodity\t" + params);
        // params must be a non-empty JSON object. Gson returns null for null or empty input, and
        // the next line would then throw.
        GetCommodityParams paramsEntity = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        // pageindex is 0-based here: pageindex 2 with pagesize 20 gives offset 40, which is rows
        // 41 to 60. The BasicCommodity methods below treat it as 1-based instead.
        int pageindex = paramsEntity.getPageindex();
        int pagesize = paramsEntity.getPagesize();
        DbManager db = DBUtils.getInstance().creatDBManger();
        // Without a login the method still returns JSON: an empty list with total 0.
        List<SPUEntity> listInfos = new ArrayList<>();
        Long totalAll = 0L;
        Map<String, Object> map = new HashMap<>();
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity entity = LoginUserManager.getInstance().getUserEntity();
            try {
                // commoditytype1 is 1 for commoditytype 7 and 0 otherwise, so within the same
                // required value type-7 items sort first. The ordering ends on spucode so every
                // row has a fixed place, which keeps offset paging from repeating or skipping
                // rows.
                String sql = SqlBuilder.creat()
                        .select("*", "case commoditytype when 7 then 1 else 0 end commoditytype1")
                        .from("SPUEntity")
                        .where("shopcode", "=", entity.getShopcode())
                        .and("branchcode", "=", entity.getBranchcode())
                        .and("commoditystatus", "=", "0")
                        .and("updownstatus", "=", "1")
                        .sqlOther("ORDER BY required DESC,commoditytype1 DESC,createtime ASC,spucode ASC")
                        .limit(pageindex * pagesize, pagesize)
                        .build();
                Cursor cursor = db.execQuery(sql);
                long beginTime = System.currentTimeMillis();
                L.i(TAG,"sql查询时长："+(System.currentTimeMillis() - beginTime));
                listInfos = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                L.i(TAG,"cursor转换时长："+(System.currentTimeMillis() - beginTime));
                // One extra query fills every SPU's recskulist; see getSKUData.
                listInfos = getSKUData(listInfos);
                L.i(TAG,"SKU查询时长："+(System.currentTimeMillis() - beginTime));
                // The total uses the same filters as the page query but has no limit, so it counts
                // every matching SPU rather than just this page.
                totalAll = db.selector(SPUEntity.class)
                        .where("shopcode", "=", entity.getShopcode())
                        .and("branchcode", "=", entity.getBranchcode())
                        .and("commoditystatus", "=", "0")
                        .and("updownstatus", "=", "1")
                        .count();
            } catch (DbException db_e) {
                // The exception is only logged. The list and total keep whatever was assigned
                // before the failure, so a failed count after a good page returns that page with
                // total 0.
                L.e(TAG, "getAllCommodity 分页获取商品数据查询异常\t" + db_e.getMessage());
            }
        }
        // Guarantees "list" is always written as a JSON array.
        if (listInfos == null) {
            listInfos = new ArrayList<>();
        }
        map.put("list", listInfos);
        map.put("total", totalAll);
        // The result has the shape {"list": [...], "total": n}.
        return GsonUtil.creatSipmleGson().toJson(map);
    }

    /**
     * 模糊查询
     */
    public String commodityGroupFuzzySel(String params) {
        L.i(TAG, "commodityGroupFuzzySel\t" + params);
        // Same 0-based paging as getAllCommodity. params must parse to a non-null object.
        GetCommodityParams paramsEntity = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        int pageindex = paramsEntity.getPageindex();
        int pagesize = paramsEntity.getPagesize();
        String keyword = paramsEntity.getKeyword();
        // the keyword is placed inside double-quoted SQL literals below
        if (keyword != null) {
            // SQLite reads two double quotes inside a double-quoted literal as one quote
            // character, so ab"c becomes ab""c and the literal stays closed. A % or _ in the
            // keyword still acts as a LIKE wildcard.
            keyword = keyword.replace("\"", "\"\"");
        }
        DbManager db = DBUtils.getInstance().creatDBManger();
        List<SPUEntity> listInfos = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        Long totalAll = 0L;
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity entity = LoginUserManager.getInstance().getUserEntity();
            try {
                // The keyword is matched as a substring of extra barcodes, name, mnemonic, barcode
                // or spucode. An SPU is included if any one of these matches.
                String sqloption = "(sku.extbarcodes LIKE \"%" + keyword + "%\" \n" +
                        "OR s.commodityname LIKE \"%" + keyword + "%\" \n" +
                        "OR s.mnemonic LIKE \"%" + keyword + "%\" \n" +
                        "OR sku.barcode LIKE \"%" + keyword + "%\" \n" +
                        "OR s.spucode LIKE \"%" + keyword + "%\" \n" +
                        ")";
                L.i(TAG,"sqloption:"+sqloption);
                // The SKU conditions sit in the ON clause of a LEFT JOIN, so an SPU without a
                // matching SKU still gives a row with NULL SKU columns. Its barcode tests cannot
                // match, but its name, mnemonic or spucode still can. groupBy keeps one row per
                // SPU, so an SPU that matches through two SKUs appears once.
                String sql = SqlBuilder.creat()
                        .select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1")
                        .from("SPUEntity as s")
                        .leftJoin("SKUEntity as sku")
                        .on("s.spucode = sku.spucode")
                        .and("sku.shopcode", "=", entity.getShopcode())
                        .and("sku.branchcode", "=", entity.getBranchcode())
                        .and("sku.commoditystatus", "=", 0)
                        .and("sku.updownstatus", "=", 1)
                        .and("sku.commodityclassify", "!=", 3)
                        .where("s.shopcode", "=", entity.getShopcode())
                        .and("s.branchcode", "=", entity.getBranchcode())
                        .and("s.commoditystatus", "=", 0)
                        .and("s.updownstatus", "=", 1)
                        .and(sqloption)
                        .groupBy("s.spucode")
                        .sqlOther("ORDER BY s.required DESC,commoditytype1 DESC,s.createtime ASC,s.spucode ASC")
                        .limit(pageindex * pagesize, pagesize)
                        .build();
                // The left join gives one row per matching SKU, so DISTINCT counts each SPU once,
                // the same way groupBy collapses the page rows. An SPU with three matching SKUs
                // counts as 1.
                String countSql = SqlBuilder.creat()
                        .select("COUNT(DISTINCT s.spucode) as count")
                        .from("SPUEntity as s")
                        .leftJoin("SKUEntity as sku")
                        .on("s.spucode = sku.spucode")
                        .and("sku.shopcode", "=", entity.getShopcode())
                        .and("sku.branchcode", "=", entity.getBranchcode())
                        .and("sku.commoditystatus", "=", 0)
                        .and("sku.updownstatus", "=", 1)
                        .and("sku.commodityclassify", "!=", 3)
                        .where("s.shopcode", "=", entity.getShopcode())
                        .and("s.branchcode", "=", entity.getBranchcode())
                        .and("s.commoditystatus", "=", 0)
                        .and("s.updownstatus", "=", 1)
                        .and(sqloption)
                        .build();
                // The count runs first, with the same join and conditions but no grouping or
                // limit.
                Cursor cursor1 = db.execQuery(countSql);
                // The count query returns a single row. If it returns none, the total stays 0.
                if (cursor1.moveToNext()) {
                    totalAll = cursor1.getLong(0);
                }
                // The count cursor is closed before the page query opens a new one.
                cursor1.close();
                Cursor cursor = db.execQuery(sql);
                // cursor2List maps the joined rows to SPUEntity objects. getSKUData then loads
                // each SPU's full SKU list, not only the SKUs that matched.
                listInfos = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                listInfos = getSKUData(listInfos);
            } catch (DbException e) {
                // The exception is only printed. A failure after the count leaves a non-zero total
                // with an empty list.
                e.printStackTrace();
            }
        }
        if (listInfos == null) {
            listInfos = new ArrayList<>();
        }
        map.put("list", listInfos);
        map.put("total", totalAll);
        return GsonUtil.creatSipmleGson().toJson(map);
    }

    /**
     * 查询
     */
    public String searchCommodity(String params) {
        L.i(TAG, "searchCommodity\t" + params);
        GetCommodityParams paramsEntity = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        int pageindex = paramsEntity.getPageindex();
        int pagesize = paramsEntity.getPagesize();
        // searchtype chooses the matching rule below, and keyword is the text to match.
        String type = paramsEntity.getSearchtype();
        String keyword = paramsEntity.getKeyword();
        DbManager db = DBUtils.getInstance().creatDBManger();
        List<SPUEntity> listInfos = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        Long totalAll = 0L;
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity entity = LoginUserManager.getInstance().getUserEntity();
            try {
                String sqloption = "";
                String commodityTypeSql = "";
                // If either the search type or the keyword is null, sqloption stays empty and no
                // keyword condition is built.
                if (type != null && keyword != null) {
                    L.i(TAG, "type:" + type + "\tkeyword:" + keyword);
                    // the keyword is placed inside double-quoted SQL literals below
                    keyword = keyword.replace("\"", "\"\"");
                    // For example, keyword "123" matches barcode "A1234" and the extbarcodes list
                    // "999,123", since both tests are substring matches.
                    if ("barcode".equals(type)) {//商品条码
                        // Matches part of the main barcode or of the extra barcode list.
                        sqloption = "(sku.barcode LIKE \"%" + keyword + "%\" OR " + "sku.extbarcodes LIKE \"%" + keyword + "%\")\n";
                    } else if ("saleprice".equals(type)) {
                        // Sale price is compared as text, so a whole number gets two decimals to
                        // match the stored form: "12" becomes "12.00". A value that already has a
                        // point, such as "12.5", is used unchanged.
                        if (!keyword.contains(".")) {
                            keyword += ".00";
                        }
                        // type is "saleprice" on this branch, so keyword "12" produces the
                        // condition s.saleprice = "12.00".
                        sqloption = "s." + type + " = \"" + keyword + "\"\n";
                    } else if ("accuratebarcode".equals(type)) {//条码精确
                        // These four patterns treat extbarcodes as a comma-separated list and
                        // match the keyword as its first, middle, last or only entry. For example,
                        // "111,222,333" matches 222 through "%,222,%".
                        sqloption = "(sku.barcode = \"" + keyword + "\" OR " +
                                "sku.extbarcodes LIKE \"" + keyword + ",%\"" +
                                "OR sku.extbarcodes LIKE \"%," + keyword + ",%\"" +
                                "OR sku.extbarcodes LIKE \"%," + keyword + "\"" +
                                "OR sku.extbarcodes = \"" + keyword + "\")\n";
                    } else {
                        // Any other search type is used as an SPU column name and matched by
                        // substring.
                        sqloption = "s." + quoteColumn(type) + " LIKE \"%" + keyword + "%\"\n";
                    }
                }
                L.i(TAG, "sqloption:" + sqloption);
                L.i(TAG, "commodityTypeSql:" + commodityTypeSql);
                // Selects * across both tables plus the computed commoditytype1. groupBy collapses
                // the SKU rows to one row per SPU.
                String sql = SqlBuilder.creat()
                        .select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1")
                        .from("SPUEntity as s")
                        .leftJoin("SKUEntity as sku")
                        .on("s.spucode = sku.spucode")
                        .and("sku.shopcode", "=", entity.getShopcode())
                        .and("sku.branchcode", "=", entity.getBranchcode())
                        .and("sku.commoditystatus", "=", 0)
                        .and("sku.updownstatus", "=", 1)
                        .and("sku.commodityclassify", "!=", 3)
                        .where("s.shopcode", "=", entity.getShopcode())
                        .and("s.branchcode", "=", entity.getBranchcode())
                        .and("s.commoditystatus", "=", 0)
                        .and("s.updownstatus", "=", 1)
                        .and(sqloption)
                        .groupBy("s.spucode")
                        .sqlOther("ORDER BY s.required DESC,commoditytype1 DESC,s.createtime ASC,s.spucode ASC")
                        .limit(pageindex * pagesize, pagesize)
                        .build();
                L.i(TAG, "searchCommoditysql:" + sql);
                // The join gives one row per matching SKU, so DISTINCT counts each SPU once,
                // matching the groupBy in the page query.
                String countSql = SqlBuilder.creat()
                        .select("COUNT(DISTINCT s.spucode) as count")
                        .from("SPUEntity as s")
                        .leftJoin("SKUEntity as sku")
                        .on("s.spucode = sku.spucode")
                        .and("sku.shopcode", "=", entity.getShopcode())
                        .and("sku.branchcode", "=", entity.getBranchcode())
                        .and("sku.commoditystatus", "=", 0)
                        .and("sku.updownstatus", "=", 1)
                        .and("sku.commodityclassify", "!=", 3)
                        .where("s.shopcode", "=", entity.getShopcode())
                        .and("s.branchcode", "=", entity.getBranchcode())
                        .and("s.commoditystatus", "=", 0)
                        .and("s.updownstatus", "=", 1)
                        .and(sqloption)
                        .build();
                // Count first, then the page, as in commodityGroupFuzzySel.
                Cursor cursor1 = db.execQuery(countSql);
                if (cursor1.moveToNext()) {
                    totalAll = cursor1.getLong(0);
                }
                // The count cursor is closed before the page query opens a new one.
                cursor1.close();
                Cursor cursor = db.execQuery(sql);
                listInfos = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                listInfos = getSKUData(listInfos);
                L.i(TAG, "searchsql-totalall" + sql);
            } catch (DbException e) {
                // On error, the total may already be set while the list stays empty.
                e.printStackTrace();
            }
        }
        if (listInfos == null) {
            listInfos = new ArrayList<>();
        }
        map.put("list", listInfos);
        map.put("total", totalAll);
        return GsonUtil.creatSipmleGson().toJson(map);
    }


    //分页/参数 搜索商品
    public ResponseEntity searchSKUListByParams(String params) {
        L.i(TAG, "searchSKUListByParams" + params);
        // Starts as SUCCESS; only a DbException changes it to Failed.
        ResponseEntity responseEntity = new ResponseEntity<>();
        responseEntity.setCode(ResponseCode.SUCCESS);
        GetCommodityParams paramsEntity = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        // Paging is 0-based here, as in getAllCommodity.
        int pageindex = paramsEntity.getPageindex();
        int pagesize = paramsEntity.getPagesize();
        // Narrows the results to SKUs whose commodityclassify equals this value.
        String commoditytype = paramsEntity.getCommoditytype();//商品属性

        String keyword = paramsEntity.getKeyword();
        String type = paramsEntity.getSearchtype();
        HashMap<String, Object> map = new HashMap<>();
        List<Map<String, String>> listSKUEntity = new ArrayList<>();
        Long totalAll = 0L;

        DbManager db = DBUtils.getInstance().creatDBManger();
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity entity = LoginUserManager.getInstance().getUserEntity();


            String sqloption = "";

            // A null searchtype or keyword leaves sqloption empty, so only the shop, branch,
            // status and commoditytype filters apply.
            if (type != null && keyword != null) {
                L.i(TAG, "type:" + type + "\tkeyword:" + keyword);
                // the keyword is placed inside double-quoted SQL literals below
                keyword = keyword.replace("\"", "\"\"");
                if ("barcode".equals(type)) {//商品条码
                    sqloption = "(sku.barcode LIKE \"%" + keyword + "%\" OR " + "sku.extbarcodes LIKE \"%" + keyword + "%\")\n";
                } else if ("saleprice".equals(type)) {
                    // Sale price is compared as text, so a whole number gets two decimals added:
                    // "12" becomes "12.00".
                    if (!keyword.contains(".")) {
                        keyword += ".00";
                    }
                    sqloption = "s." + type + " = \"" + keyword + "\"\n";
                } else if ("".equals(type)) {
                    // An empty searchtype searches six columns at once, including saleprice as
                    // text. Keyword "12" matches saleprice "12.00" and also "112.50".
                    sqloption = "(sku.barcode LIKE \"%" + keyword + "%\" " +
                            "OR sku.extbarcodes LIKE \"%" + keyword + "%\" \n" +
                            "OR sku.spucode LIKE \"%" + keyword + "%\" \n" +
                            "OR s.commodityname LIKE \"%" + keyword + "%\" \n" +
                            "OR s.mnemonic LIKE \"%" + keyword + "%\" \n" +
                            "OR s.saleprice LIKE \"%" + keyword + "%\" \n" +
                            ")\n";
                } else if ("accuratebarcode".equals(type)) {//条码精确
                    // These four patterns treat extbarcodes as a comma-separated list and match
                    // the keyword as its first, middle, last or only entry.
                    sqloption = "(sku.barcode = \"" + keyword + "\" OR " +
                            "sku.extbarcodes LIKE \"" + keyword + ",%\"" +
                            "OR sku.extbarcodes LIKE \"%," + keyword + ",%\"" +
                            "OR sku.extbarcodes LIKE \"%," + keyword + "\"" +
                            "OR sku.extbarcodes = \"" + keyword + "\")\n";
                } else {
                    // Any other search type is used as an SPU column name and matched by
                    // substring.
                    sqloption = "s." + quoteColumn(type) + " LIKE \"%" + keyword + "%\"\n";
                }
            }

            // sku.commodityclassify is tested in the WHERE clause as well as the ON clause. SPUs
            // with no joined SKU therefore drop out, and only SPUs that have a SKU of the
            // requested classify remain.
            String sql = SqlBuilder.creat()
                    .select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1")
                    .from("SPUEntity as s")
                    .leftJoin("SKUEntity as sku")
                    .on("s.spucode = sku.spucode")
                    .and("sku.shopcode", "=", entity.getShopcode())
                    .and("sku.branchcode", "=", entity.getBranchcode())
                    .and("sku.commoditystatus", "=", 0)
                    .and("sku.updownstatus", "=", 1)
                    .and("sku.commodityclassify", "!=", 3)
                    .where("s.shopcode", "=", entity.getShopcode())
                    .and("s.branchcode", "=", entity.getBranchcode())
                    .and("s.commoditystatus", "=", 0)
                    .and("s.updownstatus", "=", 1)
                    .and("sku.commodityclassify", "=", commoditytype)
                    .and(sqloption)
                    .groupBy("s.spucode")
                    .sqlOther("ORDER BY s.required DESC,commoditytype1 DESC,s.createtime ASC")
                    .limit(pageindex * pagesize, pagesize)
                    .build();
            L.i(TAG, "searchSKUListByParams sql=>" + sql);


            // DISTINCT counts each SPU once despite one joined row per SKU, matching the groupBy
            // in the page query.
            String countSql = SqlBuilder.creat()
                    .select("COUNT(DISTINCT s.spucode) as count")
                    .from("SPUEntity as s")
                    .leftJoin("SKUEntity as sku")
                    .on("s.spucode = sku.spucode")
                    .and("sku.shopcode", "=", entity.getShopcode())
                    .and("sku.branchcode", "=", entity.getBranchcode())
                    .and("sku.commoditystatus", "=", 0)
                    .and("sku.updownstatus", "=", 1)
                    .and("sku.commodityclassify", "!=", 3)
                    .where("s.shopcode", "=", entity.getShopcode())
                    .and("s.branchcode", "=", entity.getBranchcode())
                    .and("s.commoditystatus", "=", 0)
                    .and("s.updownstatus", "=", 1)
                    .and("sku.commodityclassify", "=", commoditytype)
                    .and(sqloption)
                    .build();
            L.i(TAG, "searchSKUListByParams countsql=>" + countSql);
            try {
                // Count first, then the rows.
                Cursor cursor1 = db.execQuery(countSql);
                if (cursor1.moveToNext()) {
                    totalAll = cursor1.getLong(0);
                }
                cursor1.close();
                Cursor cursor = db.execQuery(sql);
                // Each row becomes a map from column name to string, so numbers also arrive as
                // text. Because the query selects * across both tables, a later column with the
                // same name overwrites an earlier one in the map.
                while (cursor.moveToNext()) {
                    Map<String, String> item = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        item.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    listSKUEntity.add(item);
                }
                cursor.close();
            } catch (DbException e) {
                L.e(TAG, "searchSKUListByParams sql异常:" + e.getMessage());
                // These entries are overwritten after the try block by listSKUEntity and totalAll.
                // The response therefore carries the rows and count read before the failure,
                // together with Failed and the exception message.
                map.put("list", new ArrayList<>());
                map.put("total", "0");
                e.printStackTrace();
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg(e.getMessage());
            }
        }
        if (listSKUEntity == null) {
            listSKUEntity = new ArrayList<>();
        }
        map.put("list", listSKUEntity);
        map.put("total", totalAll);
        // data is the map {"list": rows, "total": n}, where each row maps column names to text.
        responseEntity.setData(map);
        return responseEntity;
    }

    /**
     * searchCommodity and searchSKUListByParams call this only when the search type is non-null,
     * so name is never null there.
     */
    private static String quoteColumn(String name) {
        // Wraps the search type in backticks and doubles any backtick inside it, so the whole
        // value is read as one column name. For example, a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }



	/**
	 * 根据关键字查询分页数据
	 * @return
	 */
	public ResponseEntity searchWeightCommodityByParams(String params){
		L.i(TAG,"searchWeightCommodityByParams:"+params);
		ResponseEntity response = new ResponseEntity();
		Gson gson = GsonUtil.creatSipmleGson();
		GetCommodityParams param = gson.fromJson(params,GetCommodityParams.class);
		// pageindex is 1-based here: pageindex 1 with pagesize 10 gives offset 0, and pageindex 3
		// gives offset 20.
		int pageIndex = param.getPageindex()-1;
		int pageSize = param.getPagesize();
		String keyword = param.getKeyword();
		String type = param.getSearchtype();

		Map<String,Object> mReturnMap = new HashMap<>();
		List<Map<String,Object>> mData = new ArrayList<>();
		Long totalAll = 0L;
		DbManager dbManager = DBUtils.getInstance().creatDBManger();
		// There is no login check here. The user entity held by LoginUserManager supplies the shop
		// and branch, and it must be non-null.
		UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();	String logicSql = "";
		if(type != null && keyword != null){
			L.i(TAG,"type:"+type+"\tkeyword:"+keyword);
			//转义双引号，避免破坏SQL
			keyword = keyword.replace("\"", "\"\"");
			// The keyword branches are the same as in searchSKUListByParams; only the fallback
			// branch quotes the column differently.
			if("barcode".equals(type)){
				logicSql =  "(sku.barcode LIKE \"%"+keyword+"%\" OR sku.extbarcodes LIKE \"%"+keyword+"%\")\n";
			}else if("saleprice".equals(type)){
				//确保两个小数点
				if(!keyword.contains(".")){
					keyword+=".00";
				}
				logicSql = "s."+type + " = \""+keyword+"\"\n";
			}else if("".equals(type)){
				logicSql = "(sku.barcode LIKE \"%"+keyword+"%\" OR sku.extbarcodes LIKE \"%"+keyword+"%\" \nOR sku.spucode LIKE \"%"+keyword+"%\" \nOR s.commodityname LIKE \"%"+keyword+"%\" \nOR s.mnemonic LIKE \"%"+keyword+"%\" \nOR s.saleprice LIKE \"%"+keyword+"%\" \n)\n";
			}else if("accuratebarcode".equals(type)){
				logicSql = "(sku.barcode = \""+keyword+"\" OR sku.extbarcodes LIKE \""+keyword+",%\"" +
						"OR sku.extbarcodes LIKE \"%,"+keyword+",%\"" +
						"OR sku.extbarcodes LIKE \"%,"+keyword+"\"" +
						"OR sku.extbarcodes = \"" + keyword +"\")\n";
			}else{
				// The search type is wrapped in double quotes, with inner double quotes doubled:
				// type a"b becomes s."a""b".
				logicSql =  "s.\""+type.replace("\"", "\"\"")+"\" LIKE \"%"+keyword+"%\"\n";
			}
		}
		// The pricing condition, appended as raw SQL, keeps only SPUs whose pricing is 1 or 2.
		// Rows are grouped per SPU and ordered by s.plu through SqlBuilder's orderBy, with no
		// further tie-breaker.
		String sql = SqlBuilder.creat().select().
				from("SPUEntity as s").
				leftJoin("SKUEntity as sku").on("s.spucode = sku.spucode")
				.and("sku.shopcode","=",userEntity.getShopcode())
				.and("sku.branchcode","=",userEntity.getBranchcode())
				.and("sku.commoditystatus","=",0)
				.and("sku.updownstatus","=",1)
				.and("sku.commodityclassify","!=",3)
				.where("s.shopcode","=",userEntity.getShopcode())
				.and("s.branchcode","=",userEntity.getBranchcode())		//在对应的分店
				.and("s.commoditystatus","=",0)
				.and("s.updownstatus","=",1)
				.sqlOther("AND (s.pricing = 1 OR s.pricing = 2)")
				.and(logicSql)		//按照关键字查询
				.groupBy("s.spucode")
				.orderBy("s.plu")
				.limit(pageIndex*pageSize, pageSize)
				.build();
		L.i(TAG,"searchWeightCommodityByParams:"+sql);
		// The count repeats the page filters, including the pricing condition and the keyword
		// clause, but without grouping or limit.
		String countsql = SqlBuilder.creat().
				select("COUNT(DISTINCT s.spucode) as count").
				from("SPUEntity as s")
				.leftJoin("SKUEntity as sku").on("s.spucode = sku.spucode")
				.and("sku.shopcode","=",userEntity.getShopcode())
				.and("sku.branchcode","=",userEntity.getBranchcode())
				.and("sku.commoditystatus","=",0)
				.and("sku.updownstatus","=",1)
				.and("sku.commodityclassify","!=",3)
				.where("s.shopcode","=",userEntity.getShopcode())
				.and("s.branchcode","=",userEntity.getBranchcode())
				.and("s.commoditystatus","=",0)
				.and("s.updownstatus","=",1)
				.sqlOther("AND (s.pricing = 1 OR s.pricing = 2)")
				.and(logicSql)
				.build();
		L.i(TAG,"searchWeightCommodityByParams:"+countsql);
		try {
			// Unlike the methods above, the page is read before the count.
			Cursor cursor = dbManager.execQuery(sql);
			while (cursor.moveToNext()){
				Map<String,Object> tData = new HashMap<>();
				for(int i = 0;i<cursor.getColumnCount();i++){

					tData.put(cursor.getColumnName(i),cursor.getString(i));
				}
				mData.add(tData);
			}
			cursor.close();
			Cursor cursorcount = dbManager.execQuery(countsql);
			// The count query yields one row, so this loop runs once and keeps that value.
			while (cursorcount.moveToNext()){
				totalAll = cursorcount.getLong(0);
			}
			cursorcount.close();
			mReturnMap.put("list",mData);
			mReturnMap.put("total",totalAll);
			response.setCode(ResponseCode.SUCCESS);
			response.setData(mReturnMap);
		} catch (DbException e) {
			L.e(TAG,"searchWeightCommodityByParams 数据db异常："+e);
			// The response still carries the rows and total read before the failure, now marked
			// Failed with the exception text.
			mReturnMap.put("list",mData);
			mReturnMap.put("total",totalAll);
			response.setCode(ResponseCode.Failed);
			response.setData(mReturnMap);
			response.setMsg("searchWeightCommodityByParams 查询异常："+e.getMessage());
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取根据分类查询的商品信息
	 * @param params
	 * @return
	 */
	public String getCommodityByCategoryCode(String params){
		L.i(TAG,"getCommodityByCategoryCode\t"+params);
		Gson gson= GsonUtil.creatSipmleGson();
		GetCommodityParams param = gson.fromJson(params,GetCommodityParams.class);
		// Levels 1 to 4 pick category1code to category4code; -1 means no category filter.
		int level = param.getLevel();
		String categorycode = param.getCategorycode();
		// 0-based, as in getAllCommodity.
		int currentPage = param.getPageindex();
		int numberPerPage = param.getPagesize();

		DbManager dbManager = DBUtils.getInstance().creatDBManger();
        List<SPUEntity> list = new ArrayList<SPUEntity>();
		Map<String, Object> map = new HashMap<String, Object>();
		Long totalAll = 0L;
		if(LoginUserManager.getInstance().isLogin()){
            String keyWord = "";
            // Levels other than 1 to 4 leave keyWord empty, and only -1 skips the category
            // condition below.
            switch (level) {
                case 1:
                    keyWord = "category1code";
                    break;
                case 2:
                    keyWord = "category2code";
                    break;
                case 3:
                    keyWord = "category3code";
                    break;
                case 4:
                    keyWord = "category4code";
                    break;
            }
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
			try {
				SqlBuilder sqlBuilder = SqlBuilder.creat().select("*","case commoditytype when 7 then 1 else 0 end commoditytype1")
						.from("SPUEntity")
						.where("shopcode", "=", userEntity.getShopcode())
						.and("branchcode", "=",userEntity.getBranchcode())
						.and("commoditystatus", "=", "0");
				// Every level except -1 adds the category condition.
				if (level!=-1){
				    sqlBuilder.and(keyWord, "=", categorycode);
                }
				sqlBuilder.and("updownstatus","=","1")
						.sqlOther("ORDER BY required DESC,commoditytype1 DESC,createtime ASC,spucode ASC")
						.limit(currentPage * numberPerPage, numberPerPage);
				String sql = sqlBuilder.build();

				Log.i(TAG,"getCommodityByCategoryCode:"+sql);
				// The page is mapped to SPUEntity and given its SKU lists. The total is then
				// counted with the same filters but no limit.
				Cursor cursor = dbManager.execQuery(sql);
				list = CursorCorverUtil.cursor2List(cursor,SPUEntity.class);
				list = getSKUData(list);
				//设置总数
				if (level!=-1)
					totalAll = dbManager.selector(SPUEntity.class)
							.where("shopcode", "=", userEntity.getShopcode())
							.and("branchcode", "=", userEntity.getBranchcode())
							.and("commoditystatus", "=", "0")
							.and(keyWord, "=", categorycode)
							.and("updownstatus", "=", "1")
							.orderBy("spucode", false)
							.count();
				else
					totalAll = dbManager.selector(SPUEntity.class)
							.where("shopcode", "=", userEntity.getShopcode())
							.and("branchcode", "=", userEntity.getBranchcode())
							.and("commoditystatus", "=", "0")
							.and("updownstatus", "=", "1")
							.orderBy("spucode", false)
							.count();
			}catch (DbException e){
				// The exception is only logged. The response keeps the list read before the
				// failure, and the total stays 0 unless the count had already finished.
				L.e(TAG,"getCommodityByCategoryCode分类查询商品数据异常");
			}
		}
		// Without a login the list is empty and the total is 0.
		map.put("list", list);
		map.put("total", totalAll);
		return gson.toJson(map);
	}



	/**
	 * 根据关键字分页查询称重商品SKU信息
	 * @return
	 */

	public ResponseEntity getWeightCommodity(String params){

		ResponseEntity response = new ResponseEntity();
		// Starts as SUCCESS; only a DbException sets Failed.
		response.setCode(ResponseCode.SUCCESS);
		Gson gson = GsonUtil.creatSipmleGson();
		GetCommodityParams param = gson.fromJson(params,GetCommodityParams.class);
		// 1-based, so pageindex 1 is the first page.
		int pageIndex = param.getPageindex()-1;
		int pageSize = param.getPagesize();
		//转义双引号，避免破坏SQL
		String keyword = param.getKeyword() == null ? "" : param.getKeyword().replace("\"", "\"\"");
		//获取数据库
		DbManager dbManager = DBUtils.getInstance().creatDBManger();
		//存储SKU数据
		List<Map<String,String>> mDatas = new ArrayList<>();
		Map<String,Object> mReturnMap = new HashMap<>();
		Long totalAll = 0L;
		try {
			String categorySql = "";
			// The category condition is raw SQL on the SKU's own category columns, with double
			// quotes in the code doubled. A level outside 1 to 4 adds nothing.
			if(!StringUtil.isEmpty(param.getCategorycode())){
				String categorycode = param.getCategorycode().replace("\"", "\"\"");
				switch (param.getLevel()){
					case 1:	categorySql = "AND sku.category1code =\""+categorycode+"\"";
						break;
					case 2:	categorySql = "AND sku.category2code =\""+categorycode+"\"";
						break;
					case 3:	categorySql = "AND sku.category3code =\""+categorycode+"\"";
						break;
					case 4: categorySql = "AND sku.category4code =\""+categorycode+"\"";
						break;
				}
			}
			// There is no login check here; the held user entity must be non-null.
			String shopcode = LoginUserManager.getInstance().getUserEntity().getShopcode();
			// The query below reads SKUs with a non-empty plu and pricing 1 or 2. It left-joins
			// SPUEntity only for a few display columns, groups per skucode and sorts by plu. The
			// CASE puts numeric plu values first: "12" + 0 is 12, which is true, so it falls in
			// group 1, while "A5" + 0 is 0, which is false, so it falls in group 3. Within group
			// 1, plu + 0 ascending puts "9" before "12".
			String branchcode = LoginUserManager.getInstance().getUserEntity().getBranchcode();
			//查询商品SQL
			String sql = SqlBuilder.creat().select("sku.*","spu.commoditypic","spu.discountflag","spu.originplace","spu.brandname" ,"spu.buyspec","spu.unitname")
				.from("SKUEntity AS sku")
				.leftJoin("SPUEntity AS spu").on("sku.spucode = spu.spucode")
				.and("spu.shopcode","=",shopcode)
				.and("spu.branchcode","=",branchcode)
				.and("spu.commoditystatus", "=", "0")
				.and("spu.updownstatus", "=", "1")
				.where("sku.shopcode", "=", shopcode )
				.and("sku.branchcode", "=", branchcode)
				.and("sku.commoditystatus", "=", "0")
				.and("sku.updownstatus", "=", "1")
				.and("sku.commodityclassify","!=","3")
				.and("sku.plu","!=","") //PLU不为空
				.andOr("sku.pricing = '1'","sku.pricing = '2'")
				.sqlOther(categorySql)
				.andOr("sku.commodityname LIKE \"%"+keyword+"%\""
						,"sku.mnemonic LIKE \""+"%"+keyword+"%\""
						,"sku.plu LIKE \""+"%"+keyword+"%\""
						,"sku.barcode LIKE \""+"%"+keyword+"%\""
						,"sku.spucode LIKE \""+"%"+keyword+"%\"")
				.groupBy("sku.skucode")
				.sqlOther("ORDER BY (\n" +
						"CASE\n" +
						//非空数字排前面
						"WHEN (sku.plu + 0) THEN 1\n" +
						//空字符串排中间
						"WHEN sku.plu = '' THEN 2\n" +
						//非空字符串排后面
						"ELSE 3\n" +
						"END\n" +
						"), (sku.plu + 0) ASC"
				)
				.limit(pageIndex*pageSize, pageSize)
				.build();
			// The count applies the page query's filters without grouping or limit, so it counts
			// joined rows.
			String countsql = SqlBuilder.creat().select("COUNT(*)")
					.from("SKUEntity AS sku")
					.leftJoin("SPUEntity AS  spu") .on(" sku.spucode = spu.spucode")
					.and("spu.shopcode","=",shopcode)
					.and("spu.branchcode","=",branchcode)
					.and("spu.commoditystatus", "=", "0")
					.and("spu.updownstatus", "=", "1")
					.where("sku.shopcode", "=", shopcode )
					.and("sku.branchcode", "=", branchcode)
					.and("sku.commoditystatus", "=", "0")
					.and("sku.updownstatus", "=", "1")
					.and("sku.commodityclassify","!=","3")
					.and("sku.plu","!=","") //PLU不为空
					.andOr("sku.pricing=1","sku.pricing = 2")
					.sqlOther(categorySql)
					.andOr("sku.commodityname LIKE \""+"%"+keyword+"%\""
							,"sku.mnemonic LIKE \""+"%"+keyword+"%\""
							,"sku.plu LIKE \""+"%"+keyword+"%\""
							,"sku.barcode LIKE \""+"%"+keyword+"%\""
							,"sku.spucode LIKE \""+"%"+keyword+"%\"")
					.build();
			// Each row becomes a column-to-text map, as in searchSKUListByParams.
			Cursor cursor = dbManager.execQuery(sql);
			while (cursor.moveToNext()){
				Map<String,String> tData = new HashMap<>();
				for(int i = 0;i<cursor.getColumnCount();i++){

					tData.put(cursor.getColumnName(i),cursor.getString(i));

				}
				mDatas.add(tData);

			}
			cursor.close();
			Cursor cursorcount = dbManager.execQuery(countsql);
			if (cursorcount.moveToNext()){
				totalAll = cursorcount.getLong(0);
			}
			cursorcount.close();
		}catch (DbException e){
			// The response keeps the rows read before the failure.
			e.printStackTrace();
			response.setCode(ResponseCode.Failed);
			response.setMsg("数据库操作异常:" + e.getMessage());
		}
		if(mDatas == null ){
			mDatas = new ArrayList<>();
		}
		mReturnMap.put("list",mDatas);
		mReturnMap.put("total",totalAll);
		response.setData(mReturnMap);
		return response;
	}

	/**
	 * 修改商品的当前价格
	 * @param params
	 * @return
	 */
	public ResponseEntity changecurrentprice(String params){
			ResponseEntity response = new ResponseEntity();
			response.setCode(ResponseCode.SUCCESS);
			try{
				// params must hold spucode, skucode and price. A missing key throws JSONException,
				// which gives Failed.
				JSONObject jobj = new JSONObject(params);
				String spucode = jobj.getString("spucode");
				String skucode = jobj.getString("skucode");
				String price = jobj.getString("price");
				DbManager dbManager = DBUtils.getInstance().creatDBManger();
				// Without a login nothing is changed, and the code stays SUCCESS.
				if(LoginUserManager.getInstance().isLogin()){
					UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
					try {
						// If the SPU or the SKU row is missing, the next setter call throws. The
						// broad catch below then reports Failed, and nothing is saved.
						SPUEntity spuEntity = dbManager.selector(SPUEntity.class)
								.where("shopcode", "=", userEntity.getShopcode())
								.and("branchcode", "=", userEntity.getBranchcode())
								.and("spucode", "=", spucode)
								.findFirst();
						// The same price string is written to the SPU and to the chosen SKU,
						// without reformatting.
						spuEntity.setSaleprice(price);
						SKUEntity skuEntity = dbManager.selector(SKUEntity.class)
								.where("shopcode", "=", userEntity.getShopcode())
								.and("branchcode", "=", userEntity.getBranchcode())
								.and("spucode", "=", spuEntity.getSpucode())
								.and("skucode", "=", skucode)
								.findFirst();
						skuEntity.setSaleprice(price);


						// The SKU is saved first, so if the SPU save then fails, the SKU keeps the
						// new price.
						dbManager.saveOrUpdate(skuEntity);
						dbManager.saveOrUpdate(spuEntity);

					} catch (Exception e) {
						e.printStackTrace();
						response.setCode(ResponseCode.Failed);
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
				response.setCode(ResponseCode.Failed);
			}
		// data is "" on every path.
		response.setData("");
		return response;
	}

	public ResponseEntity getCommodityBySPUCode(String params){
		ResponseEntity response = new ResponseEntity();
		String spucode = "";
		SPUEntity spuEntity = null;
		try{
			JSONObject jobj = new JSONObject(params);
			// params must hold spucode.
			spucode = jobj.getString("spucode");
			DbManager dbManager = DBUtils.getInstance().creatDBManger();
			if(LoginUserManager.getInstance().isLogin()){
				UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
			 try {
				 // The SPU must be listed and active, but the SKUs loaded below are not filtered
				 // by status.
				 spuEntity = dbManager.selector(SPUEntity.class)
						.where("shopcode", "=", userEntity.getShopcode())
						.and("branchcode", "=", userEntity.getBranchcode())
						 .and("commoditystatus", "=", "0")
						.and("spucode", "=", spucode)
						 .and("updownstatus", "=", "1")
						.findFirst();
				 // If no SPU matches, getSpucode throws, the broad catch prints the exception, and
				 // data ends up null.
				 List<SKUEntity>  skuEntityList= dbManager.selector(SKUEntity.class)
						.where("shopcode", "=", userEntity.getShopcode())
						.and("branchcode", "=", userEntity.getBranchcode())
						.and("spucode", "=", spuEntity.getSpucode())
						 .findAll();
				spuEntity.setRecskulist(skuEntityList);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		}catch (JSONException e){
			e.printStackTrace();
		}

		// The code is SUCCESS on every path. A missing parameter, no login, or no matching SPU all
		// show up as null data.
		response.setCode(ResponseCode.SUCCESS);
		response.setData(spuEntity);
		return response;
	}
	/**
	 * 根据商品Barcode查询商品
	 * @param params
	 * @return
	 */
	public String getCommodityByBarcodePro(String params){
		L.i(TAG,"getCommodityByBarcodePro:\t"+params);
		// params is the raw barcode, not JSON.
		String barcode = params;
		Gson gson =  GsonUtil.creatSipmleGson();
		DbManager dbManager = DBUtils.getInstance().creatDBManger();
		SPUEntity resultSPU = new SPUEntity();
		List<SKUEntity> listSKU = null;
		// Read before the login check, but used only when logged in.
		UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
		if(LoginUserManager.getInstance().isLogin()){
			try {
				// A SKU matches if its barcode equals the input, or if its comma-separated
				// extbarcodes holds the input as the first, a middle, the last or the only entry.
				// For example, input "333" matches "111,222,333" through "%,333".
				listSKU = dbManager.selector(SKUEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .and("branchcode", "=", userEntity.getBranchcode())
                        .and("commoditystatus", "=", "0")
                        .and("updownstatus", "=", "1")
                        .and(WhereBuilder.b("barcode", "=", barcode)
                                .or("extbarcodes",  "like", "%,"+barcode+",%")
                                .or("extbarcodes", "like", "%,"+barcode)
                                .or("extbarcodes", "like", barcode+",%")
                                .or("extbarcodes",  "=", barcode)
                        )
                        .findAll();

			// The first SKU's spucode picks the SPU, but every matched SKU is attached, including
			// any from other SPUs with the same barcode.
			if ((listSKU != null ) && (listSKU.size()>0) ){
				resultSPU = dbManager.selector(SPUEntity.class)
						.where("shopcode", "=", userEntity.getShopcode())
						.and("branchcode", "=", userEntity.getBranchcode())
						.and("commoditystatus", "=", "0")
						.and("spucode", "=", listSKU.get(0).getSpucode())
						.and("updownstatus", "=", "1")
						.findFirst();
				if (resultSPU == null) {
					L.i(TAG,"未查询到相关barcode商品");
					// Returns "" rather than JSON for no match, a missing SPU, or a database
					// error.
					return "";
				}
				resultSPU.setRecskulist(listSKU);
			}else{
				L.i(TAG,"未查询到相关barcode商品");
				return "";
			}
		} catch (DbException e) {
			L.e(TAG,"getCommodityByBarcodePro异常:\t"+e.getMessage());
			return "";
		}
	}
		// Without a login, this serialises an empty SPUEntity.
		String json = gson.toJson(resultSPU);
		L.i(TAG,"getCommodityByBarcodePro返回数据:"+json);
		return  json;
	}





    //根据条码查询商品
    public ResponseEntity getCommodityByBarcode(String json) {
        ResponseEntity responseEntity = new ResponseEntity();
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        // Without a login, this empty SPU is returned under "commodity", with no type entry.
        SPUEntity commodityEntity = new SPUEntity();
        Map<String, Object> mapObj = new HashMap<>();
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The JSON must hold "barcode"; otherwise the JSONException branch returns Failed.
                String barcode = jsonObject.getString("barcode");
                //码制解析
                BarcodeStyleEntity.BarcodeEntity barcodeEntity = BarcodeResolver.Resolvebarcode(barcode, BarcodeStyleLinkMap.INSTANCE.getBarcodeStyleList());
                if (barcodeEntity != null) {
                    barcode = barcodeEntity.getBarcode();
                }
                // Uses the same barcode and extbarcodes match as getCommodityByBarcodePro.
                List<SKUEntity> skuEntities = dbManager.selector(SKUEntity.class)
                                .where("shopcode", "=", userEntity.getShopcode())
                                .and("branchcode", "=", userEntity.getBranchcode())
                                .and("commoditystatus", "=","0")
                                .and("updownstatus", "=","1")
                                .and(WhereBuilder.b("barcode", "=", barcode).or("extbarcodes", "like", "%"+","+barcode+","+"%")
                                        .or("extbarcodes", "like", "%"+","+barcode).or("extbarcodes", "like", barcode+","+"%")
                                        .or("extbarcodes", "=", barcode))
                                .findAll();

                if(skuEntities!=null && skuEntities.size()>0) {
                    commodityEntity = dbManager.selector(SPUEntity.class)
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=","0")
                            .and("spucode","=",skuEntities.get(0).getSpucode())
                            .and("updownstatus", "=","1")
                            .findFirst();
                    // If the SPU is not listed, the commodity is null, yet type "1" is still
                    // returned.
                    if (commodityEntity != null) {
                        commodityEntity.setRecskulist(skuEntities);
                    }
                    // "1" marks a plain barcode match; it changes to "0" below for a resolved
                    // scale barcode.
                    mapObj.put("type", "1");
                }else {
                    // No matching SKU returns SUCCESS with null data. The not-logged-in case
                    // differs: it returns a map.
                    L.i(TAG,"未查询到相关barcode商品");
                    responseEntity.setCode(ResponseCode.SUCCESS);
                    responseEntity.setData(null);
                    return responseEntity;
                }

                if (barcodeEntity != null && commodityEntity!=null) {
                    //重量条码
                    mapObj.put("type", "0");
                    // This is the SKU list attached to the SPU above.
                    List<SKUEntity> skuEntityList = commodityEntity.getRecskulist();
                    //只有一个SKU时带上条码中的金额
                    if (skuEntityList.size()==1){
                        // The amount from the barcode is passed only when the SPU matched a single
                        // SKU.
                        mapObj.put("amount", barcodeEntity.getAmount());
                    }

                    //根据计价方式确定重量
                    switch (commodityEntity.getPricing()){
                        // Pricing "0" reports weight "1", "1" reports the weight from the barcode,
                        // and "2" reports the count from the barcode. Any other value adds no
                        // weight entry.
                        case "0":
                            mapObj.put("weight", "1");
                            break;
                        case "1":
                            mapObj.put("weight", barcodeEntity.getWeight());
                            break;
                        case "2":
                            mapObj.put("weight", barcodeEntity.getCount());
                            break;
                    }
                }
            } catch (DbException e) {
                // Both failure branches return Failed with the same message prefix.
                L.e(TAG, "getCommodityByBarcode 根据条码查询商品数据异常：" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("getCommodityByBarcode 根据条码查询商品数据异常：" + e.getMessage());
                return responseEntity;
            } catch (JSONException e) {
                L.e(TAG, "getCommodityByBarcode 根据条码查询商品数据异常：" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("getCommodityByBarcode 根据条码查询商品数据异常：" + e.getMessage());
                return responseEntity;
            }
        }
        mapObj.put("commodity",commodityEntity);
        responseEntity.setCode(ResponseCode.SUCCESS);
        responseEntity.setData(mapObj);
        return responseEntity;
    }

    //根据SKU编码获取所有条码
    public String getBarcodesBySKUCode(String skucode) {
        L.i(TAG, "getBarcodesBySKUCode\t" + skucode);
        String barcodes = "";
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        List<SKUEntity> skuEntities = null;
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            try {
                // Filtered by shopcode and skucode only, so rows from several branches can all
                // contribute.
                skuEntities = dbManager.selector(SKUEntity.class)
                                .where("shopcode", "=", userEntity.getShopcode())
                                .and("skucode", "=", skucode)
                                .findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        // Only the main barcode is joined, not extbarcodes. Barcodes 690 and 691 give "690,691";
        // no rows, or no login, give "".
        if(skuEntities!=null&&skuEntities.size()>0){
            StringBuffer stringBuffer = new StringBuffer();
            for (SKUEntity skuEntity:skuEntities) {
                stringBuffer.append(skuEntity.getBarcode());
                stringBuffer.append(",");
            }
            stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
            barcodes = stringBuffer.toString();
        }
        return barcodes;
    }

    //根据SKU编码获取商品信息
    public String getCommodityBySKUCode(String skucode) {
        L.i(TAG, "getCommodityBySKUCode(" + skucode + ")");
        // Returned unchanged when the lookup fails or does not find exactly one SKU.
        String commodity = "{}";
        DbManager dbManager = DBUtils.getInstance().creatDBManger();

        try {
            // There is no login check here; the held user entity supplies the shop and branch.
            List<SKUEntity> skuEntities = dbManager.selector(SKUEntity.class).where("skucode", "=", skucode)
                                .and("shopcode","=",LoginUserManager.getInstance().getUserEntity().getShopcode())
                                .and("branchcode","=",LoginUserManager.getInstance().getUserEntity().getBranchcode())
                                .findAll();
            // Exactly one SKU is required, so two or more rows for the same code also return "{}".
            if (skuEntities != null && skuEntities.size() == 1) {
                SKUEntity skuEntity = skuEntities.get(0);
                SPUEntity spuEntity = dbManager.selector(SPUEntity.class)
                                .where("spucode", "=", skuEntity.getSpucode())
                                .and("shopcode","=",LoginUserManager.getInstance().getUserEntity().getShopcode())
                                .and("branchcode","=",LoginUserManager.getInstance().getUserEntity().getBranchcode())
                                .findFirst();
                // The SPU row must exist at this point, because the catch below handles only
                // DbException.
                spuEntity.setRecskulist(skuEntities);
                // Serialised with GsonUtil's creatserializeNullsGson, unlike most methods here.
                commodity = GsonUtil.creatserializeNullsGson().toJson(spuEntity);
            }
        } catch (DbException e) {
            L.e(TAG, "getCommodityBySKUCode:" + e.getMessage());
        }
        L.d(TAG, "getCommodityBySKUCode:" + commodity);
        return commodity;
    }

    //根据分类编码获取商品列表
    public ResponseEntity getSPUList(String params) {
        ResponseEntity response = new ResponseEntity();
        GetCommodityParams getCommodityParams = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        // A null params object and a missing login both report "未授权设备".
        if (getCommodityParams == null || !LoginUserManager.getInstance().isLogin()) {
            response.setCode(ResponseCode.Failed);
            response.setMsg("未授权设备");
        } else {

            String categoryCode = getCommodityParams.getCategorycode();
            // A null keyword becomes "", so each LIKE pattern is "%%", which matches any non-NULL
            // value.
            String keyword = getCommodityParams.getKeyword() == null ? "" : getCommodityParams.getKeyword();
            String commoditytype = getCommodityParams.getCommoditytype();
            int level = getCommodityParams.getLevel();
            // 0-based: pageIndex 2 with pageSize 10 gives offset 20.
            int pageIndex = getCommodityParams.getPageindex();
            int pageSize = getCommodityParams.getPagesize();

            CommodityAndCountEntity commodityList = new CommodityAndCountEntity();
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            try {
                // 关键字匹配名称、编码、助记码或条码
                Selector<SPUEntity> selectorCount = dbManager.selector(SPUEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .and("branchcode", "=", userEntity.getBranchcode())
                        .and("commoditystatus", "=","0")
                        .and("updownstatus", "=","1")
                        .and(WhereBuilder.b("commodityname", "like", "%"+keyword+"%")
                                .or("spucode", "like", "%"+keyword+"%")
                                .or("mnemonic", "like", "%"+keyword+"%")
                                .or("barcode", "like", "%"+keyword+"%")
                        );

                // The category filter is added only when the code is non-empty and the level is 1
                // to 4.
                if (!StringUtil.isEmpty(categoryCode))
                    switch (level){
                        case  1:
                            selectorCount.and("category1code","=",categoryCode);
                            break;
                        case  2:
                            selectorCount.and("category2code","=",categoryCode);
                            break;
                        case  3:
                            selectorCount.and("category3code","=",categoryCode);
                            break;
                        case  4:
                            selectorCount.and("category4code","=",categoryCode);
                            break;
                    }

                if (!StringUtil.isEmpty(commoditytype))
                    switch (CommodityType.valueOf(commoditytype)){
                        //销售商品
                        case saleCommodity:
                            // CommodityType.valueOf needs an exact constant name. Any other
                            // non-empty value throws IllegalArgumentException, which the
                            // DbException catch does not handle.
                            selectorCount.and("commoditytype","!=","3").and("commoditytype","!=","7"); // xUtils 的 WhereBuilder 不认 NOT IN 列表
                            break;
                        //服务商品
                        case serverCommodity:
                            selectorCount.and("commoditytype","=","7");
                            break;
                        //加工商品
                        case processCommodity:
                            selectorCount.and("commoditytype","=","6");
                            break;
                    }

                // The count runs on the same selector before limit and offset are set, so it
                // covers every page.
                long count = selectorCount.count();


                commodityList.setCount(count);
                List<SPUEntity> commodityEntityList = selectorCount
                        .limit(pageSize)
                        .offset(pageSize * (pageIndex))
                        .findAll();

                //依据SPU查询SKU组合商品
                for (SPUEntity spu:commodityEntityList) {
                    // Each SPU gets its own SKU query, with no status filter, so one page costs
                    // one query per SPU.
                    List<SKUEntity> skuEntityList = dbManager.selector(SKUEntity.class).where("spucode","=",spu.getSpucode())
                            .and("shopcode", "=", userEntity.getShopcode()).and("branchcode", "=", userEntity.getBranchcode()).findAll();
                    spu.setRecskulist(skuEntityList);
                }

                commodityList.setCommodityEntities(commodityEntityList);
                Map<String, Object> rulst = new HashMap<>();
                rulst.put("total", commodityList != null ? commodityList.getCount() : 0L);
                rulst.put("list", commodityList != null ? commodityList.getCommodityEntities() : new ArrayList<>());
                // pageindex and pagesize are echoed back as received.
                rulst.put("pageindex", pageIndex);
                rulst.put("pagesize", pageSize);
                response.setCode(ResponseCode.SUCCESS);
                response.setData(rulst);
            } catch (DbException e) {
                e.printStackTrace();
                response.setCode(ResponseCode.Failed);
                response.setMsg("数据库操作异常" + e.getMessage());
            }
        }

        return response;
    }


    public void getSPUListSelectAll(final String params) {
        L.i(TAG, "getSPUListSelectAll\t" + params);

        // The query runs on the thread pool. The result comes back only through sendMsg as a
        // getSPUListSelectAllCallBack call, not as a return value.
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResponseEntity response = new ResponseEntity();
                response.setCode(ResponseCode.SUCCESS);
                // params must parse to a non-null object.
                GetCommodityParams getCommodityParams = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
                String keyWord = getCommodityParams.getKeyword();
                // 转义双引号，避免拼接进SQL的字符串被截断；没有关键字时匹配全部
                keyWord = keyWord == null ? "" : keyWord.replace("\"", "\"\"");
                String categoryCode = getCommodityParams.getCategorycode();
                if (categoryCode != null) {
                    categoryCode = categoryCode.replace("\"", "\"\"");
                }
                // 1-based: pageIndex 1 gives offset 0.
                int pageIndex = getCommodityParams.getPageindex()-1;
                int pageSize = getCommodityParams.getPagesize();
                String commoditytype = getCommodityParams.getCommoditytype();

                CommodityAndCountEntity commodityList = new CommodityAndCountEntity();
                DbManager dbManager = DBUtils.getInstance().creatDBManger();
                List<Map<String,String>> commodityEntityList = new ArrayList<>();
                if (LoginUserManager.getInstance().isLogin()) {
                    UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
                    try {
                        // Raw SQL category condition on the SKU columns. It stays empty when the
                        // code is empty or the level is outside 1 to 4.
                        String section = "";
                        if (!StringUtil.isEmpty(getCommodityParams.getCategorycode()))
                            switch (getCommodityParams.getLevel()){
                                case  1:
                                    section = "AND sku.category1code =\""+categoryCode+"\"";
                                    break;
                                case  2:
                                    section = "AND sku.category2code =\""+categoryCode+"\"";
                                    break;
                                case  3:
                                    section = "AND sku.category3code =\""+categoryCode+"\"";
                                    break;
                                case  4:
                                    section = "AND sku.category4code =\""+categoryCode+"\"";
                                    break;
                            }

                        String commodityTypeSection = "";
                        String commodityClassifySection = "";
                        // Only saleCommodity and serverCommodity add conditions here;
                        // processCommodity leaves both sections empty.
                        if (!StringUtil.isEmpty(getCommodityParams.getCommoditytype()))
                            switch (CommodityType.valueOf(commoditytype)){
                                //销售商品
                                case saleCommodity:
                                    // Sale goods exclude types 3 and 7, both on the SPU and on its
                                    // joined SKUs.
                                    commodityTypeSection = "AND spu.commoditytype not in (3,7)\n";
                                    commodityClassifySection = "AND sku.commodityclassify not in (3,7)\n";
                                    break;
                                //服务商品
                                case serverCommodity:
                                    commodityTypeSection = "AND spu.commoditytype = 7\n";
                                    commodityClassifySection = "AND sku.commodityclassify = 7\n";
                                    break;
                            }
                        L.i(TAG,"commodityTypeSql:"+commodityTypeSection);
                        // The SKU filters sit in the ON clause of the LEFT JOIN. SPUs without
                        // matching SKUs are therefore still counted when their name, spucode or
                        // mnemonic matches.
                        String sql = SqlBuilder.creat()
                                .select("COUNT(DISTINCT spu.spucode) as count ")
                                .from("SPUEntity AS spu ") //别名重要
                                .leftJoin("SKUEntity AS sku ") //别名重要
                                .on("spu.spucode = sku.spucode AND sku.shopcode = \""+userEntity.getShopcode()+"\" \nAND sku.branchcode = \""+userEntity.getBranchcode()+"\" \n"+
                                        "AND sku.commoditystatus = 0 \nAND sku.updownstatus = 1 \n"+commodityClassifySection)
                                .where("spu.shopcode", "=", userEntity.getShopcode())
                                .and("spu.branchcode", "=", userEntity.getBranchcode())
                                .and("spu.commoditystatus", "=","0")
                                .and("spu.updownstatus", "=","1")
                                .sqlOther(commodityTypeSection) // 直接追加的SQL片段
                                .sqlOther(section)// 直接追加的SQL片段
                                .andOr("spu.commodityname LIKE \"%"+keyWord+"%\" ",
                                        "spu.spucode LIKE \"%"+keyWord+"%\" ",
                                        "spu.mnemonic LIKE \"%"+keyWord+"%\" ",
                                        "sku.barcode LIKE \"%"+keyWord+"%\" ",
                                        "sku.extbarcodes LIKE \"%"+keyWord+"%\"")
                                .build();

                        L.d("countSql:"+sql);
                        Cursor cursor = dbManager.execQuery(sql);
                        // The count is read as an int.
                        if (cursor.moveToNext())commodityList.setCount(cursor.getInt(0));
                        cursor.close();

                        // Each page row is spu.* plus barcode and extbarcodes from one of its
                        // joined SKUs, because grouping keeps one row per spucode. Rows are
                        // ordered by spucode.
                        sql = SqlBuilder.creat()
                                .select("spu.*","sku.barcode","sku.extbarcodes")
                                .from("SPUEntity AS spu ") //别名重要
                                .leftJoin("SKUEntity AS sku ") //别名重要
                                .on("spu.spucode = sku.spucode AND sku.shopcode = \""+userEntity.getShopcode()+"\" \nAND sku.branchcode = \""+userEntity.getBranchcode()+"\" \n"+
                                        "AND sku.commoditystatus = 0 \nAND sku.updownstatus = 1 \n"+commodityClassifySection)
                                .where("spu.shopcode", "=", userEntity.getShopcode())
                                .and("spu.branchcode", "=", userEntity.getBranchcode())
                                .and("spu.commoditystatus", "=","0")
                                .and("spu.updownstatus", "=","1")
                                .sqlOther(commodityTypeSection) // 直接追加的SQL片段
                                .sqlOther(section)// 直接追加的SQL片段
                                .andOr("spu.commodityname LIKE \"%"+keyWord+"%\" ",
                                        "spu.spucode LIKE \"%"+keyWord+"%\" ",
                                        "spu.mnemonic LIKE \"%"+keyWord+"%\" ",
                                        "sku.barcode LIKE \"%"+keyWord+"%\" ",
                                        "sku.extbarcodes LIKE \"%"+keyWord+"%\"")
                                .groupBy("spu.spucode")
                                .orderBy("spu.spucode")
                                .limit(pageIndex*pageSize,pageSize)
                                .build();
                        L.d("sql:"+sql);
                        cursor = dbManager.execQuery(sql);
                        // Column-to-text maps, as in searchSKUListByParams.
                        while (cursor.moveToNext()){
                            Map<String,String> spu = new HashMap<>();
                            for (int index=0;index<cursor.getColumnCount();index++){
                                spu.put(cursor.getColumnName(index),cursor.getString(index));
                            }
                            commodityEntityList.add(spu);
                        }
                        cursor.close(); //注意cursor执行优先于dbmanager.close方法
                    }catch (DbException e1) {
                        e1.printStackTrace();
                        response.setCode(ResponseCode.Failed);
                        response.setMsg("数据库操作异常:" + e1.getMessage());
                    }
                }
                // Set even after an error, so the callback carries the rows and count read before
                // the failure.
                commodityList.setCommodityEntities(commodityEntityList);
                response.setData(commodityList);

                // The response JSON goes through StringConvert.getBase64Result before it is placed
                // in the single-quoted callback argument.
                String result = "javascript:getSPUListSelectAllCallBack('" + StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(response)) + "')";
                sendMsg(result);
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////
    // sku
    ///////////////////////////////////////////////////////////////////////////

    public ResponseEntity getSKUList(String params) {
        ResponseEntity responseEntity = new ResponseEntity();
        GetCommodityParams commodityParams = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        // A null params object or a missing login returns the response with no code or data set.
        if (commodityParams == null || LoginUserManager.getInstance().isLogin() == false) {
            return responseEntity;
        }
        String categorycode = commodityParams.getCategorycode();
        String keyword = commodityParams.getKeyword();
        // 双引号转义，避免拼接进SQL的条件被截断；没有关键字时匹配全部
        keyword = keyword == null ? "" : keyword.replace("\"", "\"\"");
        String commoditytype = commodityParams.getCommoditytype();
        int level = commodityParams.getLevel();
        int pageIndex = commodityParams.getPageindex();
        int pageSize = commodityParams.getPagesize();
        CommodityAndCountEntity entity = new CommodityAndCountEntity();
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
        try {
            // The keyword conditions form one raw expression; the keyword's double quotes were
            // doubled above.
            Selector<SKUEntity> selector = dbManager.selector(SKUEntity.class).where("shopcode", "=",
                    userEntity.getShopcode()).and("branchcode", "=", userEntity.getBranchcode())
                    .and("commoditystatus", "=", "0").and("updownstatus", "=", "1")
                    .and(WhereBuilder.b().expr(
                            "commodityname LIKE \"%" + keyword + "%\"" +
                                    " OR spucode LIKE \"%" + keyword + "%\"" +
                                    " OR mnemonic LIKE \"%" + keyword + "%\"" +
                                    " OR barcode LIKE \"%" + keyword + "%\"" +
                                    " OR extbarcodes LIKE \"%" + keyword + "%\""
                    ));

            if (!StringUtil.isEmpty(categorycode)) {
                switch (level) {
                    case 1:
                        selector.and("category1code", "=", categorycode);
                        break;
                    case 2:
                        selector.and("category2code", "=", categorycode);
                        break;
                    case 3:
                        selector.and("category3code", "=", categorycode);
                        break;
                    case 4:
                        selector.and("category4code", "=", categorycode);
                        break;
                }
            }

            // Here the type filters use the SKU's commodityclassify column.
            if (!StringUtil.isEmpty(commoditytype)) {
                switch (CommodityType.valueOf(commoditytype)) {
                    case saleCommodity:
                        selector.and("commodityclassify", "!=", "3").and("commodityclassify", "!=", "7"); // xUtils 的 WhereBuilder 不认 NOT IN 列表
                        break;
                    case serverCommodity:
                        selector.and("commodityclassify", "=", "7");
                        break;
                    case processCommodity:
                        selector.and("commodityclassify", "=", "6");
                        break;
                }
            }
            // 执行查询：总数和当前页（pageindex 从 0 开始）
            entity.setCount(selector.count());
            // 0-based: pageIndex 3 with pageSize 25 gives offset 75. The count above covers all
            // pages.
            entity.setCommodityEntities(selector.limit(pageSize).offset(pageSize * pageIndex).findAll());
            responseEntity.setCode(ResponseCode.SUCCESS);
            responseEntity.setData(entity);
        } catch (DbException e) {
            e.printStackTrace();
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("数据库操作异常:" + e.getMessage());
            return responseEntity;
        }

        return responseEntity;
    }

    /**
     * 根据
     * keyword
     * pageindex
     * pagesize
     * level
     * categorycode
     * commoditytype查询sku，结果通过getSKUListSelectAllCallBack回传
     *
     * @param params 查询条件json
     */
    public void getSKUListSelectAll(String params) {

        L.e("getSKUListSelectAll:  "+params);
        // The work runs on the thread pool. The result goes back only as a
        // getSKUListSelectAllCallBack call through sendMsg.
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResponseEntity responseEntity = new ResponseEntity();
                responseEntity.setCode(ResponseCode.SUCCESS);
                // params must parse to a non-null object.
                GetCommodityParams commodityParams = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);

                String keyword = commodityParams.getKeyword();
                String categorycode = commodityParams.getCategorycode();
                // 双引号转义，避免拼接进SQL的条件被截断；没有关键字时匹配全部
                keyword = keyword == null ? "" : keyword.replace("\"", "\"\"");
                if (categorycode != null) {
                    categorycode = categorycode.replace("\"", "\"\"");
                }
                // 1-based here, unlike getSKUList.
                int pageIndex = commodityParams.getPageindex() - 1;
                int pageSize = commodityParams.getPagesize();
                String commoditytype = commodityParams.getCommoditytype();
                CommodityAndCountEntity entity = new CommodityAndCountEntity();
                DbManager dbManager = DBUtils.getInstance().creatDBManger();
                List<Map<String,String>> skuRows = new ArrayList<>();
                // Without a login, the callback still fires, with SUCCESS, no rows and count 0.
                if (LoginUserManager.getInstance().isLogin() != false) {
                UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();

                try {

                    String category = "";
                    if (!StringUtil.isEmpty(categorycode)) {
                        switch (commodityParams.getLevel()) {
                            case 1:
                                category = "AND sku.category1code =\"" + categorycode + "\"";
                                break;
                            case 2:
                                category = "AND sku.category2code =\"" + categorycode + "\"";
                                break;
                            case 3:
                                category = "AND sku.category3code =\"" + categorycode + "\"";
                                break;
                            case 4:
                                category = "AND sku.category4code =\"" + categorycode + "\"";
                                break;
                        }
                    }

                    String spuTypeWhere = "";
                    String skuTypeWhere = "";
                    String orderBy ="";
                    // saleCommodity and serverCommodity sort by skucode, and processCommodity
                    // sorts by updatetime, newest first. With no type there is no ORDER BY.
                    if (!StringUtil.isEmpty(commoditytype)) {
                        switch (CommodityType.valueOf(commoditytype)) {
                            case saleCommodity:
                                spuTypeWhere = "AND spu.commoditytype not in (3,7)\n";
                                skuTypeWhere = "AND sku.commodityclassify not in (3,7)\n";
                                orderBy = "ORDER BY sku.skucode \n";
                                break;
                            case serverCommodity:
                                spuTypeWhere = "AND spu.commoditytype = 7\n";
                                skuTypeWhere = "AND sku.commodityclassify = 7\n";
                                orderBy = "ORDER BY sku.skucode \n";
                                break;
                            case processCommodity:
                                spuTypeWhere = "AND spu.commoditytype = 6\n";
                                skuTypeWhere = "AND sku.commodityclassify = 6\n";
                                orderBy = "ORDER BY sku.updatetime desc \n";
                                break;
                        }
                    }
                    L.i(TAG, "commodityTypeSql:" + spuTypeWhere);

                    // Counts distinct SKUs from SKUEntity alone, using the same SKU filters as the
                    // page query.
                    String sql = SqlBuilder.creat().select("COUNT(DISTINCT sku.skucode) as count ").from("SKUEntity AS sku ")
                            .where("sku.shopcode", "=", userEntity.getShopcode())
                            .and("sku.branchcode", "=", userEntity.getBranchcode()).and("sku.commoditystatus", "=", "0")
                            .and("sku.updownstatus", "=", "1")
                            .sqlOther(skuTypeWhere)
                            .sqlOther(category)
                            .andOr("sku.commodityname LIKE \"%" + keyword + "%\" ",
                                    "sku.mnemonic LIKE \"%" + keyword + "%\" ",
                                    "sku.barcode LIKE \"%" + keyword + "%\" ",
                                    "sku.extbarcodes LIKE \"%" + keyword + "%\"",

                                    "sku.spucode LIKE \"%" + keyword + "%\"")
                            .build();
                    L.d("countSql:" + sql);
                    Cursor cursor = dbManager.execQuery(sql);
                    if (cursor.moveToNext()) {
                        entity.setCount(cursor.getInt(0));
                    }
                    cursor.close();

                    // SKU columns come from the SKU row and descriptive columns from the SPU. The
                    // SPU conditions sit in the ON clause, so a SKU whose SPU is missing or
                    // filtered out still appears, with those SPU columns null.
                    sql = SqlBuilder.creat().select(
                            "sku.spucode",
                            "sku.skucode",
                            "spu.commodityname",
                            "spu.speclevel",
                            "spu.categoryname",
                            "spu.brandname",
                            "spu.branchname",
                            "sku.saleprice",
                            "sku.memberpricelv1",
                            "sku.memberpricelv2",
                            "sku.memberpricelv3",
                            "sku.memberpricelv4",
                            "sku.memberpricelv5",
                            "sku.memberpricelv6",
                            "sku.barcode",
                            "sku.extbarcodes",
                            "sku.pricing",
                            "sku.uid",
                            "sku.speccode01",
                            "sku.specvalue01",
                            "sku.speccode02",
                            "sku.specvalue02",
                            "sku.speccode03",
                            "sku.specvalue03",
                            "spu.shopcode",
                            "spu.branchcode",
                            "spu.suppliercode",
                            "spu.suppliername",
                            "spu.businessmodel",
                            "spu.businessmodelname",
                            "spu.commissionrate",
                            "spu.buyspec",
                            "spu.unitcode",
                            "spu.unitname",
                            "spu.buyprice",
                            "spu.createuser",
                            "spu.createtime",
                            "spu.category1code",
                            "spu.category2code",
                            "spu.category3code",
                            "spu.category4code",
                            "spu.category1name",
                            "spu.category2name",
                            "spu.category3name",
                            "spu.category4name",
                            "spu.required",
                            "spu.serviceunit",
                            "spu.servicetime",
                            "spu.commoditypic",
                            "spu.validtime",
                            "spu.originplace")
                            .from("SKUEntity AS sku ")
                            .leftJoin("SPUEntity AS spu ")
                            .on("sku.spucode = spu.spucode AND spu.shopcode = \"" + userEntity.getShopcode() + "\" " +
                                    "\nAND spu.branchcode = \"" + userEntity.getBranchcode() + "\" " +
                                    "\nAND spu.commoditystatus = 0 " +
                                    "\nAND spu.updownstatus = 1 \n" + spuTypeWhere

                            ).where("sku.shopcode", "=", userEntity.getShopcode())

                            .and("sku.branchcode", "=", userEntity.getBranchcode()).and("sku.commoditystatus", "=", "0")
                            .and("sku.updownstatus", "=", "1")
                            .sqlOther(skuTypeWhere)
                            .sqlOther(category)
                            .andOr("sku.commodityname LIKE \"%" + keyword + "%\" ",
                                    "sku.mnemonic LIKE \"%" + keyword + "%\" ",
                                    "sku.barcode LIKE \"%" + keyword + "%\" ",
                                    "sku.extbarcodes LIKE \"%" + keyword + "%\"",

                                    "sku.spucode LIKE \"%" + keyword + "%\"")
                            .groupBy("sku.skucode")
                            .sqlOther(orderBy)


                            .limit(pageIndex * pageSize, pageSize).build();
                    L.d("sql:" + sql);

                    cursor = dbManager.execQuery(sql);

                    // Each row becomes a map keyed by the column name the cursor reports, for
                    // example "commodityname", with every value as text.
                    while (cursor.moveToNext()) {
                        Map<String,String> map = new HashMap<>();
                        for(int i=0;i<cursor.getColumnCount();i++){
                            map.put(cursor.getColumnName(i),cursor.getString(i));
                        }
                        skuRows.add(map);

                    }
                    cursor.close();
                } catch (DbException db) {
                    db.printStackTrace();
                    responseEntity.setCode(ResponseCode.Failed);
                    responseEntity.setMsg("数据库操作异常:" + db.getMessage());
                }
                }

                // Set even after a database error, so the callback carries any rows read before
                // it.
                entity.setCommodityEntities(skuRows);
                responseEntity.setData(entity);
                String js = "javascript:" + "getSKUListSelectAllCallBack" + "('"
                        + StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(responseEntity)) + "')";
                sendMsg(js);
            }
        });
    }


    /**
     * 查询recipe表
     *
     * @param spucode
     */
    public void getRecipes(String spucode) {
        // There is no login check here; the held user supplies the shopcode. The result goes out
        // only through a getRecipesCallBack call.
        L.i(TAG, "getRecipes(" + spucode + ")");
        ResponseEntity responseEntity = new ResponseEntity();
        responseEntity.setCode(ResponseCode.SUCCESS);
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        try {
            List<RecipesLinksEntity> linksEntities = dbManager.selector(RecipesLinksEntity.class).where("spucode", "=", spucode).and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode()).findAll();
            // With no links, the response stays SUCCESS with null data.
            if (linksEntities != null && linksEntities.size() > 0) {
                // Builds a quoted IN list: recipe ids 5 and 9 give ('5','9').
                StringBuffer recipeidSB = new StringBuffer("(");
                for (RecipesLinksEntity linksEntity : linksEntities) {
                    recipeidSB.append("'" + linksEntity.getRecipeid() + "'");
                    recipeidSB.append(",");
                }
                recipeidSB.deleteCharAt(recipeidSB.length() - 1);
                recipeidSB.append(")");

                // The IN clause is raw SQL, and shopcode is added as a further condition.
                String sql = SqlBuilder.creat().select().from("RecipesEntity")
                        .sqlOther("where recipeid in " + recipeidSB)
                        .and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode())
                        .build();
                Cursor cursor = dbManager.execQuery(sql);
                List<RecipesEntity> recipesEntityList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Columns are read by position. This relies on the RecipesEntity table having
                    // uid, recipeid, recipename and shopcode as its first four columns.
                    RecipesEntity recipesEntity = new RecipesEntity();
                    recipesEntity.setUid(cursor.getString(0));
                    recipesEntity.setRecipeid(cursor.getString(1));
                    recipesEntity.setRecipename(cursor.getString(2));
                    recipesEntity.setShopcode(cursor.getString(3));
                    recipesEntityList.add(recipesEntity);
                }

                // One content query is run per recipe.
                for (RecipesEntity recipesEntity : recipesEntityList) {
                    List<RecipesContentEntity> recipesContentEntityList = dbManager.selector(RecipesContentEntity.class).
                            where("recipeid", "=", recipesEntity.getRecipeid()).and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode()).findAll();
                    recipesEntity.setContent(recipesContentEntityList);
                }
                responseEntity.setData(recipesEntityList);
            }
        } catch (DbException e) {
            L.e(TAG, "getRecipes:" + e.getMessage());
            responseEntity.setMsg("getRecipes:" + e.getMessage());
            responseEntity.setCode(ResponseCode.Failed);
        }
        L.d(TAG, "getRecipes:" + GsonUtil.creatSipmleGson().toJson(responseEntity));

        //返回json
        String js = "javascript:" + "getRecipesCallBack" + "('" + StringConvert.getBase64Result((GsonUtil.creatSipmleGson().toJson(responseEntity))) + "')";
        // The result leaves only through sendMsg, so a handler must have been set.
        sendMsg(js);
    }


    /**
     * 更新一条sku
     *
     * @param json
     * @return 成功时：responseEntity.code = ResponseCode.SUCCESS
     * 失败时：responseEntity.code = ResponseCode.Failed
     */
    public String updateOneSKU(String json) {
        L.i(TAG, "updateOneSKU():\t" + json);
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            // Any failure, including malformed JSON, gives Failed. The exception text is not
            // returned.
            SKUEntity skuEntity = GsonUtil.creatSipmleGson().fromJson(json, SKUEntity.class);
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            // The SKU is saved as sent, without scoping to the logged-in shop.
            dbManager.saveOrUpdate(skuEntity);
            responseEntity.setCode(ResponseCode.SUCCESS);
        } catch (DbException e) {
            responseEntity.setCode(ResponseCode.Failed);
            L.e(TAG, "updateOneSKU失败：" + e.getMessage());
        } catch (Exception e) {
            responseEntity.setCode(ResponseCode.Failed);
            L.e(TAG, "updateOneSKU失败：" + e.getMessage());
        }
        String res = GsonUtil.creatSipmleGson().toJson(responseEntity);
        L.i(TAG, "updateOneSKU  result:" + res);
        return res;
    }

    /**
     * Fills recskulist on each SPU using one SKU query for the whole page, and returns the same
     * list object. Null or empty input is returned as is.
     */
    private List<SPUEntity> getSKUData(List<SPUEntity> list) {
        if (null != list && list.size() > 0) {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            // Builds an IN list: spucodes A and B give ('A','B').
            StringBuffer allSpu = new StringBuffer("(");
            for (SPUEntity spuEntity : list) {
                allSpu.append("'");
                allSpu.append(spuEntity.getSpucode());
                allSpu.append("'");
                allSpu.append(",");
            }
            allSpu.deleteCharAt(allSpu.length() - 1);
            allSpu.append(")");
            try {
                // The IN list is appended as a raw expression after the shop and branch filters.
                List<SKUEntity> skuEntityList = dbManager.selector(SKUEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .and("branchcode", "=", userEntity.getBranchcode())
                        .expr("AND spucode in " + allSpu.toString())
                        .findAll();
                // The loop walks both lists backwards and removes each matched SKU, so later SPUs
                // scan fewer rows. Page [A, B] with SKUs [a1, b1, a2] gives B the list [b1] and
                // then A the list [a2, a1], which reverses the SKU order within each SPU.
                for (int i = list.size() - 1; i >= 0; i--) {
                    List<SKUEntity> recSKUList = new ArrayList<>();
                    for (int m = skuEntityList.size() - 1; m >= 0; m--) {
                        if (list.get(i).getSpucode().equals(skuEntityList.get(m).getSpucode())) {
                            recSKUList.add(skuEntityList.remove(m));
                        }
                    }
                    // An SPU with no SKUs gets an empty list, not null.
                    list.get(i).setRecskulist(recSKUList);
                }

            } catch (Exception ex) {
                // If the query fails, no SPU gets a recskulist. A failure inside the loop leaves
                // recskulist set only on the SPUs already handled, which are those at the end of
                // the list.
                L.e(TAG, "通过SPU查询SKU列表数据异常：\t" + ex.getMessage());
            }
        }
        return list;
    }

    public ResponseEntity getBasicCommodity(String json) {

        long times = System.currentTimeMillis();
        // params must parse to a non-null object.
        final GetCommodityParams params = GsonUtil.creatSipmleGson().fromJson(json, GetCommodityParams.class);
        ResponseEntity<BasicCommodityEntity> responseEntity = new ResponseEntity<>();
        BasicCommodityEntity basicCommodity;
        // An empty keyword lists by category and ignores searchtype. Otherwise the search ignores
        // level and categorycode.
        if (StringUtil.isEmpty(params.getKeyword())) {
            basicCommodity = BasicCommodity.INSTANCE.getCommodity(
                    params.getPageindex(),
                    params.getPagesize(),
                    params.getLevel(),
                    params.getCategorycode());
        } else {
            basicCommodity = BasicCommodity.INSTANCE.searchCommodityPlus(
                    params.getPageindex(),
                    params.getPagesize(),
                    params.getSearchtype(),
                    params.getKeyword()
            );
        }
        L.i(TAG, "商品统一入口：" + (params.getModel() == 1 ? "列表模式" : "图文模式"));
        // Model 1 (list mode) attaches SKU lists. Any other model returns SPUs without recskulist.
        if (params.getModel() == 1) {

            basicCommodity.setList(getSKUData(basicCommodity.getList()));

        }
        Log.v("recsku查询时间：", String.valueOf(System.currentTimeMillis() - times));

        responseEntity.setCode(ResponseCode.SUCCESS);
        responseEntity.setData(basicCommodity);
        Log.v("商品查询接口响应时间：", String.valueOf(System.currentTimeMillis() - times));
        return responseEntity;
    }

    public ResponseEntity getBasicCommodity20210531(String json) {

        long times = System.currentTimeMillis();
        final GetCommodityParams params = GsonUtil.creatSipmleGson().fromJson(json, GetCommodityParams.class);
        ResponseEntity<BasicCommodityEntity> responseEntity = new ResponseEntity<>();
        // Page 1 with 50 rows is fixed; only the keyword comes from the request.
        BasicCommodityEntity basicCommodity = BasicCommodity.INSTANCE.searchCommodityPlus20210529(
                1,
                50,
                params.getKeyword()
        );

        L.i(TAG, "商品统一入口：" + (  "列表模式"));

        // SKU lists are always attached here.
        basicCommodity.setList(getSKUData(basicCommodity.getList()));
        Log.v("recsku查询时间：", String.valueOf(System.currentTimeMillis() - times));

        responseEntity.setCode(ResponseCode.SUCCESS);
        responseEntity.setData(basicCommodity);
        Log.v("商品查询接口响应时间：", String.valueOf(System.currentTimeMillis() - times));
        return responseEntity;
    }

    public ResponseEntity getCodeFreeCommodity() {

        ResponseEntity responseEntity = new ResponseEntity();

        // There is no login check here; the held user supplies the shop and branch.
        UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
        DbManager dbManager = DBUtils.getInstance( ).creatDBManger();
        SPUEntity spuEntity;

        try {
            // Selects listed SKUs with required = '1' for this shop and branch.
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

        // The body is read into a plain map, from which orderno and cashierid are taken.
        HashMap<String, String> map = GsonUtil.creatSipmleGson().fromJson(json, HashMap.class);

        String orderno_flag = SpUtil.getString(mContext, "ORDERNO_FLAG", "");
        String orderno_old = map.get("orderno");
        String cashierid = map.get("cashierid");
        String shopcode = LoginUserManager.getInstance().getUserEntity().getShopcode();
        String branchcode = LoginUserManager.getInstance().getUserEntity().getBranchcode();
        // This method only ever resets ORDERNO_FLAG_NUM to "1"; otherwise it uses the value
        // already stored.
        String orderno_flag_num = SpUtil.getString(mContext, "ORDERNO_FLAG_NUM", "1");
        // A stored value that is not numeric makes valueOf throw NumberFormatException.
        int num = Integer.valueOf(orderno_flag_num);


        String orderno;
        // The flag is shop code + branch code + cashier id. When it differs from the stored one,
        // the counter resets to 1 before the suffix is built.
        if (!orderno_flag.equals(shopcode+branchcode+cashierid)) {
            //新订单
            SpUtil.putString(mContext, "ORDERNO_FLAG_NUM", "1");
            // For example, a stored flag of "S1B1C7" and a call for cashier C8 reset the counter,
            // so orderno "A100" becomes "A100-001". %03d pads to three digits, so a stored counter
            // of 12 gives "A100-012".
            num = 1;
            orderno = orderno_old + "-" +String.format("%03d",num);
        } else {
            //同一笔订单
            orderno = orderno_old + "-" +String.format("%03d",num);
        }
        // The current flag is always saved, so the next call with the same shop, branch and
        // cashier takes the else branch.
        SpUtil.putString(mContext, "ORDERNO_FLAG", shopcode+branchcode+cashierid);

        // Other keys in the map are returned as received.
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
        // Each call builds a new Message, and obj carries the "javascript:" string for the
        // handler.
        Message msg = new Message();
        msg.what = 1998;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }


    /**
     * Same as the one-argument form, with flag placed in arg1.
     */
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

        // The log directory is the folder that is zipped, and it is also the fallback upload
        // source.
        String logUploadPath = FileUtil.getLogFileDir();
        File appDir = new File(logUploadPath);

        // Stays null unless zipping succeeds; in that case the log directory path is uploaded
        // instead.
        String zipurl = null;

        // When the path is not a directory, the copy and zip steps are skipped, and the response
        // has no code until the upload callbacks set one.
        if (appDir.isDirectory()) {
            responseEntity.setCode(ResponseCode.SUCCESS);
            map.put("status",0);
            responseEntity.setData(map);

            // The database file is copied into the log directory so it ends up in the zip. The
            // finally block below deletes the copy whether zipping succeeds or fails.
            try {
                DbManager db = DBUtils.getInstance().creatDBManger();
                // The database file is named "DB" inside the manager's database directory.
                File dbPath = new File(db.getDaoConfig().getDbDir()+"/DB");
                File newPath = new File(logUploadPath + "/DB");
                CopyAssetsFile.copyBigFile(dbPath, newPath);
            } catch (IOException e) {
                // A copy failure marks the response Failed, but zipping and the upload still go
                // ahead.
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("复制数据文件失败:"+e.getMessage());
            }

            try {
                // Pauses 500 ms between the copy and the zip.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            // A null from listFiles throws here, and the catch reports "文件压缩失败".
            try {
                //打包日志目录，文件超过30个时只打包最后30个
                File[] files = appDir.listFiles();
                // With up to 30 files, the whole folder is zipped, including the copied DB file.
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

        // The upload target folder ends in "userLog/". Progress and the result arrive through the
        // listener below.
        OSSFileUpload.getInstance().uploadFiles(zipurl, "android" + "/" + "CloudPos" + "_" + "android" + "/" + "userLog" + "/", new OSSFileUpload.Listener() {

            @Override
            public void progress(long complete, long target) {

                responseEntity.setCode(ResponseCode.SUCCESS);

                // status is 1 while the upload is running.
                map.put("status",1);
                // The percentage is sent as a string. For example, 512 of 2048 bytes gives "25.0".
                // A target of 0 gives "NaN" or "Infinity" from float division.
                map.put("per",(float) complete / target * 100f + "");
                // The byte counts are sent as strings as well.
                map.put("transferredBytes", complete + "");
                map.put("totalBytes", target + "");
                responseEntity.setData(map);

            }

            @Override
            public void result(boolean isSuccess) {
                if (isSuccess) {
                    L.i(TAG, "上传完成");
                    responseEntity.setCode(ResponseCode.SUCCESS);
                    // status becomes 2 on success. A failure leaves the last status in place and
                    // sets Failed with "网络异常".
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

        // Turns the string into a list of trimmed codes; see parseSkuCodes.
        List<String> skuCodes = parseSkuCodes(skus);

        try {
            // An empty code list skips the query. Empty input and a database error both return
            // SUCCESS with an empty list.
            if (!skuCodes.isEmpty()) {
                // xUtils expands the list into an IN clause, so "A1,B2" queries skucode IN (A1,
                // B2) for this shop and branch.
                mSKUEntities = dbManager.selector(SKUEntity.class)
                        .where("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode())
                        .and("branchcode", "=", LoginUserManager.getInstance().getUserEntity().getBranchcode())
                        .and("skucode", "in", skuCodes)
                        .findAll();
            }
        } catch (DbException e) {
            L.i(TAG, "getCommodityBySKUCodes DB异常:" + e.getMessage());
        }

        // A null or empty result is replaced by an empty list.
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
        // A null string gives an empty list, so the caller skips the query.
        List<String> codes = new ArrayList<>();
        if (skus == null) {
            return codes;
        }
        // A lone quote such as "'" has length 1, so it is kept as a code, while "''" strips to ""
        // and is dropped.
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

        // A null result leaves the response at Failed with no message.
        final List<ImageRecognitionManager.ResultBean.DataBean> resultDataBeanList = ImageRecognitionManager.INSTANCE.imgCombination();

        if (resultDataBeanList != null) {
            L.d(TAG, "开始匹配本地商品库商品...");
            // This sorts by score, highest first. The difference is scaled by 1000 and rounded up.
            // For example, o2 = 0.85 and o1 = 0.80 gives ceil(50.0) = 50, so o2 comes first.
            Collections.sort(resultDataBeanList, new Comparator<ImageRecognitionManager.ResultBean.DataBean>() {
                @Override
                public int compare(ImageRecognitionManager.ResultBean.DataBean o1, ImageRecognitionManager.ResultBean.DataBean o2) {
                    // Differences smaller than 0.001 still sort when positive: 0.0004 gives
                    // ceil(0.4) = 1, so o2 comes first. But -0.0004 gives ceil(-0.4) = -0.0, which
                    // casts to 0, so the two count as equal.
                    return (int) Math.ceil((o2.getScore() - o1.getScore()) * 1000);//保留小数点后3位
                }
            });

            List<SPUEntity> list = new ArrayList<>();
            // Each recognised name is searched by substring in commodityname, and the results are
            // appended in score order. An SPU that matches several names appears once for each of
            // them.
            for (ImageRecognitionManager.ResultBean.DataBean bean : resultDataBeanList) {
                List<SPUEntity> spuEntityList = getCommodityByName(bean.getName());

                if (spuEntityList != null) {
                    list.addAll(spuEntityList);
                }


            }

            responseEntity.setCode(ResponseCode.SUCCESS);
            Map<String, Object> map = new HashMap<>();
            // total is the size of that combined list, duplicates included.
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

                // The name is used as a substring pattern, so "apple" matches "green apple".
                spuEntities = dbManager.selector(SPUEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .and("branchcode", "=", userEntity.getBranchcode())
                        .and("commoditystatus", "=", "0")
                        .and("commodityname", "like", "%" + name + "%")
                        .and("updownstatus", "=", "1")
                        .findAll();

                // Each SPU gets its SKUs in a separate query, with no status filter.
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
        // The app code is a fixed value, not read from any configuration.
        map.put("appcode", "000002");
        responseEntity.setData(map);
        return responseEntity;
    }

    public ResponseEntity changetemplate(String json) {
        L.i(TAG,"changetemplate:"+json);
        ResponseEntity responseEntity = new ResponseEntity();
        // url is set only when a logo download is started.
        String url = null;
        //拿到 USER_INFO_DATA 数据并修改
        String userInfoData = DBUtils.getInstance().getDataToCaches("USER_INFO_DATA");

        JSONObject jsonObject;
        String logopath = null;
        try {
            // userInfoData must hold the JSON text that setConfigs cached under USER_INFO_DATA.
            jsonObject = new JSONObject(userInfoData);

            // USER_INFO_DATA must contain branchTemplate as a JSON string, otherwise a JSONException
            // is thrown and the cached config is left unchanged.
            String branchTemplate = jsonObject.getString("branchTemplate");
            JSONObject branchTemplateJson = new JSONObject(branchTemplate);

            JSONObject jObject = new JSONObject(json);
            // optString gives "" for a missing key, and that case is handled as the 80 template.
            String key = jObject.optString("key");

            // Any key other than "ticketemplate58" is handled as the 80 template.
            if (key.equals("ticketemplate58")) {
                logopath = logoPath_58;

                // value must be a JSON object in text form. A missing value gives "", parsing ""
                // throws JSONException, and nothing is cached.
                String value = jObject.optString("value");

                JSONObject ticketTemplate = new JSONObject(value);
                // An absent logo gives "", and then no download starts.
                String logo = ticketTemplate.optString("logo");

                //下载logo
                if (!StringUtil.isEmpty(logo)) {
                    url = ServerConstants.getInstance().getSsoinfo() + logo;
                    processLogo(url, logoPath_58, new SmapleListener() {
                        @Override
                        public void result(boolean result) {
                            L.i(TAG, "Logo58下载完成");
                            if (result) {
                                SpUtil.put(SampleApplicationLike.mContext, "LOGO58", logoPath_58);
                            }

                        }
                    });
                }

                // logo64 points to the local path right away, even though the download runs in the
                // background and may not have finished yet.
                ticketTemplate.put("logo64", logoPath_58);
                // The template goes back into branchTemplate as JSON text, not as a nested object.
                branchTemplateJson.put("ticketemplate58", ticketTemplate.toString());
                // Both branches write the same top-level "logo" field, so it holds the logo from
                // the most recent call, whichever template that was.
                branchTemplateJson.put("logo", logo);
            } else {
                logopath = logoPath_80;

                String value = jObject.optString("value");

                JSONObject ticketTemplate = new JSONObject(value);
                String logo = ticketTemplate.optString("logo");

                //下载logo
                if (!StringUtil.isEmpty(logo)) {
                    url = ServerConstants.getInstance().getSsoinfo() + logo;
                    processLogo(url, logoPath_80, new SmapleListener() {
                        @Override
                        public void result(boolean result) {
                            L.i(TAG, "Logo80下载完成");
                            if (result) {
                                SpUtil.put(SampleApplicationLike.mContext, "LOGO80", logoPath_80);
                            }
                        }
                    });
                }

                ticketTemplate.put("logo64", logoPath_80);
                branchTemplateJson.put("ticketemplate80", ticketTemplate.toString());
                branchTemplateJson.put("logo", logo);
            }

            // branchTemplate is written back as an object, although it was read with getString.
            jsonObject.put("branchTemplate", branchTemplateJson);

            // The cache is written only after every JSON step succeeds, so a parse error changes
            // nothing.
            DBUtils.getInstance().setDataToCache("USER_INFO_DATA", jsonObject.toString());
            responseEntity.setCode(ResponseCode.SUCCESS);
            HashMap<String, String> map = new HashMap<>();
            // The local path for the chosen template is returned whether or not a download was
            // started.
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
        // Both callers pass logoPath_58 or logoPath_80, so every download for one template writes
        // to the same file. onStart and onLoading are ignored.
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


    /**
     * Enum singleton holding the queries, so INSTANCE is created exactly once.
     */
    enum BasicCommodity {
        /**
         * The methods read TAG and the shared helpers of the outer class and keep no state of
         * their own.
         */
        INSTANCE;

        /**
         * Returns one page of listed SPUs for the logged-in user's shop and branch. Levels 1 to 4
         * filter category1code to category4code on categoryCode; level 0 or below lists all.
         * pageindex is 1-based, so pageindex 3 with pagesize 20 skips 40 rows. Without a login the
         * list is empty and the total is 0.
         */
        public BasicCommodityEntity getCommodity(int pageindex, int pagesize, int level, String categoryCode) {

            L.i(TAG, "getCommodity：" + pageindex + " " + pagesize + " " + level + " " + categoryCode);
            BasicCommodityEntity basicCommodityEntity = new BasicCommodityEntity();
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            List<SPUEntity> spuEntityList = new ArrayList<>();
            // 1-based: pageindex 1 gives offset 0.
            int index = pageindex - 1;
            Long totalAll = 0L;
            if (LoginUserManager.getInstance().isLogin()) {
                String columnName;
                switch (level) {
                    case 1:
                        columnName = "category1code";
                        break;
                    case 2:
                        columnName = "category2code";
                        break;
                    case 3:
                        columnName = "category3code";
                        break;
                    case 4:
                        columnName = "category4code";
                        break;
                    default:
                        // At level 0 or below no category filter is added, so this value goes
                        // unused there.
                        columnName = "' '";
                        break;
                }

                UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
                try {
                    // commoditytype1 flags type 7 so it can sort first. ordernum1 maps '' to 0 so
                    // the CAST in the ORDER BY can sort the column as a number.
                    SqlBuilder query = SqlBuilder.creat().select("*", "case commoditytype when 7 then 1 else 0 end commoditytype1", "case ordernum when '' then 0 when NULL then 0 else ordernum end ordernum1").from("SPUEntity").where("shopcode", "=", userEntity.getShopcode()).and("branchcode", "=", userEntity.getBranchcode()).and("commoditystatus", "=", "0");
                    // Any level from 1 to 4 adds the category condition.
                    // getCommodityByCategoryCode uses -1 for "no filter" instead.
                    if (level > 0) {
                        query.and(columnName, "=", categoryCode);
                    }
                    // Sorts required items first, then type 7, then ordernum from high to low,
                    // with createtime and spucode as tie-breakers. The CAST puts '12' above '9',
                    // which a text sort would reverse.
                    query.and("updownstatus", "=", "1").sqlOther("ORDER BY required DESC,commoditytype1 DESC,CAST(ordernum1 AS integer) DESC,createtime ASC,spucode ASC").limit(index * pagesize, pagesize);
                    final String sql = query.build();

                    Log.i(TAG, "getCommodity:" + sql);

                    Cursor cursor;
                    long begintime;
                    cursor = dbManager.execQuery(sql);
                    begintime = System.currentTimeMillis();
                    L.i(TAG, "sql查询时长：" + (System.currentTimeMillis() - begintime));

                    // cursor2List turns the rows into SPUEntity objects. recskulist is filled
                    // later by getBasicCommodity, in list mode only.
                    spuEntityList = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                    L.i(TAG, "cursor转换时长：" + (System.currentTimeMillis() - begintime));

                    // Uses the same filters as the query above without the limit, so the total
                    // covers all pages. Keep the two in step.
                    if (level > 0) {
                        totalAll = dbManager.selector(SPUEntity.class).where("shopcode", "=", userEntity.getShopcode()).and("branchcode", "=", userEntity.getBranchcode()).and("commoditystatus", "=", "0").and(columnName, "=", categoryCode).and("updownstatus", "=", "1").count();
                    } else {
                        totalAll = dbManager.selector(SPUEntity.class).where("shopcode", "=", userEntity.getShopcode()).and("branchcode", "=", userEntity.getBranchcode()).and("commoditystatus", "=", "0").and("updownstatus", "=", "1").count();
                    }
                } catch (DbException db) {
                    // The exception is only logged. The list and total keep what was read before
                    // the failure, and the page is still returned.
                    L.e(TAG, "getCommodity 商品数据查询异常\t" + db.getMessage());
                }
            }

            // Callers always get a non-null list, even when nothing was read.
            if (spuEntityList == null) {
                spuEntityList = new ArrayList<>();
            }
            basicCommodityEntity.setList(spuEntityList);
            // pageindex is echoed as given, still 1-based.
            basicCommodityEntity.setPageindex(pageindex);
            basicCommodityEntity.setPagesize(pagesize);
            basicCommodityEntity.setTotal(totalAll);
            return basicCommodityEntity;

        }

        /**
         * Runs a two-step search. One query pages matching spucodes out of SKUEntity, a second
         * loads those SPUEntity rows, and a third counts all matches for the total. pageindex is
         * 1-based. Without a login the list is empty and the total is 0. A DbException is printed,
         * not rethrown, and the entity still carries whatever list and total were read before it.
         */
        public BasicCommodityEntity searchCommodityPlus(int pageindex, int pagesize, String searchtype, String keyword) {

            L.i("BasicCommodity", "searchCommodityPlus:  searchtype = " + searchtype + " keyword = " + keyword);
            BasicCommodityEntity basicCommodityEntity = new BasicCommodityEntity();
            // 1-based: pageindex 2 with pagesize 20 gives offset 20.
            int index = pageindex - 1;
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            List<SPUEntity> spuEntityList = new ArrayList<>();
            Long totalAll = 0L;
            if (LoginUserManager.getInstance().isLogin()) {
                UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();

                try {
                    String sqlwhere = "";
                    String sqlorderby = "\nORDER BY s.required DESC,commoditytype1 DESC,CAST(ordernum1 AS integer) DESC,s.createtime ASC,s.spucode ASC\n";
                    // keyword with its quotes doubled, for use inside '...' and "..." SQL literals
                    String singleQuoteKeyword = keyword == null ? null : keyword.replace("'", "''");
                    String doubleQuoteKeyword = keyword == null ? null : keyword.replace("\"", "\"\"");
                    // Relevance rank for the child query. Exact spucode, barcode, extbarcodes and
                    // mnemonic matches get 1 to 4, substring matches in the same columns get 5 to
                    // 8, required = '1' gets 9 and everything else gets 10.
                    String childOrderBY = "(CASE\n" +
                            "WHEN spucode = '" + singleQuoteKeyword + "' THEN 1\n" +
                            "WHEN barcode = '" + singleQuoteKeyword + "' THEN 2\n" +
                            "WHEN extbarcodes = '" + singleQuoteKeyword + "' THEN 3\n" +
                            "WHEN mnemonic = '" + singleQuoteKeyword + "' THEN 4\n" +
                            "WHEN spucode LIKE '%" + singleQuoteKeyword + "%' THEN 5\n" +
                            "WHEN barcode LIKE '%" + singleQuoteKeyword + "%' THEN 6\n" +
                            "WHEN extbarcodes LIKE '%" + singleQuoteKeyword + "%' THEN 7\n" +
                            "WHEN mnemonic LIKE '%" + singleQuoteKeyword + "%' THEN 8\n" +
                            "WHEN required = '1' THEN 9\n" +
                            "ELSE 10 \n" +
                            "END\n)";
                    // "all" also searches commodityname, which the childOrderBY ranking does not
                    // look at. Any other type with a null searchtype or keyword leaves sqlwhere
                    // empty and keeps the default SPU order.
                    if ("all".equals(searchtype)) {
                        sqlwhere = "(extbarcodes LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                "OR \n" +
                                "commodityname LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                "OR \n" +
                                "mnemonic LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                "OR \n" +
                                "barcode LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                "OR \n" +
                                "spucode LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                ")";
                    } else if (searchtype != null && keyword != null) {
                        L.i(TAG, "type:" + searchtype + "\tkeyword:" + keyword);
                        // Reached only with a non-null searchtype and keyword.
                        switch (searchtype) {
                            case "barcode":
                                sqlwhere = "(barcode LIKE \"%" + doubleQuoteKeyword + "%\" OR extbarcodes LIKE \"%" + doubleQuoteKeyword + "%\")\n";
                                break;
                            case "saleprice":
                                // saleprice is compared as text, so a whole number gets ".00":
                                // "12" becomes "12.00", while "12.5" is left as is. keyword is
                                // padded too, so the returned entity reports the value that was
                                // searched.
                                if (!keyword.contains(".")) {
                                    keyword += ".00";
                                    doubleQuoteKeyword += ".00";
                                }
                                sqlwhere = searchtype + " = \"" + doubleQuoteKeyword + "\"\n";
                                break;
                            case "accuratebarcode":
                                // extbarcodes holds a comma-separated list. Besides the exact
                                // barcode match, the four extbarcodes tests cover the keyword as
                                // the first, a middle, the last or the only entry.
                                sqlwhere = "(barcode = \"" + doubleQuoteKeyword + "\"" +
                                        " OR extbarcodes LIKE \"" + doubleQuoteKeyword + ",%\"" +
                                        "OR extbarcodes LIKE \"%," + doubleQuoteKeyword + ",%\"" +
                                        "OR extbarcodes LIKE \"%," + doubleQuoteKeyword + "\"" +
                                        "OR extbarcodes = \"" + doubleQuoteKeyword + "\")\n";
                                break;
                            case "fuzzymatching":
                                // Unlike "all", this does not search commodityname. It uses
                                // single-quoted literals with the single-quote-doubled keyword.
                                sqlwhere = "(extbarcodes LIKE '%" + singleQuoteKeyword + "%' \n" +
                                        "OR \n" +
                                        "mnemonic LIKE '%" + singleQuoteKeyword + "%' \n" +
                                        "OR \n" +
                                        "barcode LIKE '%" + singleQuoteKeyword + "%' \n" +
                                        "OR \n" +
                                        "spucode LIKE '%" + singleQuoteKeyword + "%' \n" +
                                        ")";
                                // Clearing the sort lets the page keep the child query's relevance
                                // order, which is built below from the spucode list.
                                sqlorderby = "";
                                break;
                            case "exactmatching":
                                // Rows with required = '1' match whatever the keyword is.
                                sqlwhere = "(extbarcodes = \"" + doubleQuoteKeyword + "\" \n" +
                                        "OR \n" +
                                        "mnemonic = \"" + doubleQuoteKeyword + "\" \n" +
                                        "OR \n" +
                                        "barcode = \"" + doubleQuoteKeyword + "\" \n" +
                                        "OR \n" +
                                        "spucode = \"" + doubleQuoteKeyword + "\" \n" +
                                        "OR \n" +
                                        "required = '1')";
                                // Cleared for the same reason, so the result follows the relevance
                                // ranking: exact hits, ranked 1 to 4, come before required rows,
                                // ranked 9.
                                sqlorderby = "";
                                break;
                            default:
                                // Any other searchtype is taken as a column name. It is wrapped in
                                // double quotes with embedded double quotes doubled, then matched
                                // by substring.
                                sqlwhere = "\"" + searchtype.replace("\"", "\"\"") + "\" LIKE \"%" + doubleQuoteKeyword + "%\"\n";
                                break;
                        }
                    }
                    L.i(TAG, "searchCommodityPlus sqloption:" + sqlwhere);

                    // Pages over spucodes, not SPU rows. SKUEntity can hold several rows for one
                    // spucode, so grouping by spucode and applying the limit here gives pagesize
                    // distinct products per page. The SPU query below then loads only those.
                    String childSql = SqlBuilder.creat().select("spucode").from("SKUEntity")
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=", 0)
                            .and("updownstatus", "=", 1)
                            .and("commodityclassify", "!=", 3)
                            .and(sqlwhere)
                            .groupBy("spucode")
                            .orderBy(childOrderBY,false)
                            .limit(index*pagesize,pagesize)
                            .build();

                    // The spucodes arrive in childOrderBY rank order. With keyword "123", an SPU
                    // whose spucode is "123" ranks 1, one with barcode "123" ranks 2, and one with
                    // barcode "91234" ranks 6.
                    ArrayList<String> spucodeArray = new ArrayList<>();
                    Cursor childCursor = dbManager.execQuery(childSql);
                    while (childCursor.moveToNext()) {
                        spucodeArray.add(childCursor.getString(0));
                    }
                    childCursor.close();

                    StringBuffer allSpu = new StringBuffer();
                    StringBuffer orderby = new StringBuffer();
                    // Turns the ranked spucode page into a positional sort. For [A, B, C] it
                    // builds "case spucode when 'A' then 0 when 'B' then 1 when 'C' then 2 else 3
                    // end", so the SPU rows come back in the child query's order. allSpu becomes
                    // 'A','B','C' once the trailing comma is dropped. With no spucodes on the
                    // page, both buffers stay empty.
                    if (spucodeArray.size() > 0) {
                        orderby.append("ORDER BY ( case spucode\n");
                        int count = 0;
                        for (String spucode:spucodeArray) {
                            // Each spucode is placed between single quotes exactly as it is, both
                            // in the CASE and in the IN list.
                            orderby.append(" when '" + spucode + "' then " + count++);
                            allSpu.append("'");allSpu.append(spucode);allSpu.append("'");allSpu.append(",");
                        }
                        orderby.append(" else " + count++ + " end ) ASC ");
                        allSpu.deleteCharAt(allSpu.length() -1);
                    }

                    // Only the fuzzymatching and exactmatching branches, and the keyword branch of
                    // searchCommodityPlus20210529, clear sqlorderby. Only they keep the child
                    // query's relevance order. Every other case re-sorts the page by required,
                    // type, ordernum, createtime and spucode.
                    if (StringUtil.isEmpty(sqlorderby)) {
                        // orderby is empty when the page had no spucodes.
                        sqlorderby = orderby.toString();
                    }

                    final String sql = SqlBuilder.creat().select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1", "case s.ordernum when '' then 0 when NULL then 0 else s.ordernum end ordernum1")
                            .from("SPUEntity as s")
                            .where("s.shopcode", "=", userEntity.getShopcode())
                            .and("s.branchcode", "=", userEntity.getBranchcode())
                            .and("s.commoditystatus", "=", 0)
                            .and("s.updownstatus", "=", 1)
                            .in("s.spucode", allSpu.toString())
                            .sqlOther(sqlorderby)
                            .build();
                    L.i(TAG,"searchCommodityPlus sql:" + sql);

                    // Uses the same filters as childSql but without grouping or limit, so the
                    // total covers all pages. COUNT(DISTINCT spucode) counts products rather than
                    // SKU rows, matching what each page holds. Keep the two where clauses in step.
                    String countSql = SqlBuilder.creat()
                            .select("COUNT(DISTINCT spucode) as count")
                            .from("SKUEntity")
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=", 0)
                            .and("updownstatus", "=", 1)
                            .and("commodityclassify", "!=", 3)
                            .and(sqlwhere)
                            .build();
                    L.i(TAG,"searchCommodityPlus countsql:" + countSql);

                    // The total is read before the page query runs.
                    Cursor countCursor = dbManager.execQuery(countSql);
                    if (countCursor.moveToNext()) {
                        totalAll = countCursor.getLong(0);
                    }
                    countCursor.close();

                    long times = System.currentTimeMillis();
                    Cursor cursor = dbManager.execQuery(sql);
                    Log.v("sql执行时间", String.valueOf(System.currentTimeMillis() - times));
                    spuEntityList = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                    Log.v("cursor转换对象时间", String.valueOf(System.currentTimeMillis() - times));

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            if (spuEntityList == null) {
                spuEntityList = new ArrayList<>();
            }
            basicCommodityEntity.setList(spuEntityList);
            basicCommodityEntity.setPageindex(pageindex);
            basicCommodityEntity.setPagesize(pagesize);
            basicCommodityEntity.setTotal(totalAll);
            // For saleprice the padded keyword is reported, for example "12.00" for "12".
            basicCommodityEntity.setKeyword(keyword);

            return basicCommodityEntity;

        }

        /**
         * Same flow as searchCommodityPlus but without a search type. The keyword is matched
         * exactly against extbarcodes, mnemonic, barcode and spucode.
         */
        public BasicCommodityEntity searchCommodityPlus20210529(int pageindex, int pagesize, String keyword) {

            L.i("BasicCommodity", "searchCommodityPlus20210529:   keyword = " + keyword);
            BasicCommodityEntity basicCommodityEntity = new BasicCommodityEntity();
            // 1-based, as in searchCommodityPlus.
            int index = pageindex - 1;
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            List<SPUEntity> spuEntityList = new ArrayList<>();
            Long totalAll = 0L;
            if (LoginUserManager.getInstance().isLogin()) {
                UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();

                try {
                    String sqlwhere = "";
                    String sqlorderby = "\nORDER BY s.required DESC,commoditytype1 DESC,CAST(ordernum1 AS integer) DESC,s.createtime ASC,s.spucode ASC\n";
                    // keyword with its quotes doubled, for use inside '...' and "..." SQL literals
                    String singleQuoteKeyword = keyword == null ? null : keyword.replace("'", "''");
                    String doubleQuoteKeyword = keyword == null ? null : keyword.replace("\"", "\"\"");
                    String childOrderBY = "(CASE\n" +
                            "WHEN spucode = '" + singleQuoteKeyword + "' THEN 1\n" +
                            "WHEN barcode = '" + singleQuoteKeyword + "' THEN 2\n" +
                            "WHEN extbarcodes = '" + singleQuoteKeyword + "' THEN 3\n" +
                            "WHEN mnemonic = '" + singleQuoteKeyword + "' THEN 4\n" +
                            "WHEN spucode LIKE '%" + singleQuoteKeyword + "%' THEN 5\n" +
                            "WHEN barcode LIKE '%" + singleQuoteKeyword + "%' THEN 6\n" +
                            "WHEN extbarcodes LIKE '%" + singleQuoteKeyword + "%' THEN 7\n" +
                            "WHEN mnemonic LIKE '%" + singleQuoteKeyword + "%' THEN 8\n" +
                            "WHEN required = '1' THEN 9\n" +
                            "ELSE 10 \n" +
                            "END\n)";
                    if (keyword != null) {
                        // Numeric keywords in (0, 100] also pull in required = '1' rows. The regex
                        // admits a single digit, an integer without a leading zero, or a decimal
                        // with digits on both sides of the point. So "5", "25" and "3.5" qualify,
                        // while "0", "05", "150" and "abc" do not. The regex runs first, so
                        // parseFloat never sees a non-numeric string.
                        if (Pattern.matches("^(\\d|(\\d+\\.\\d*[1-9]*\\d)|([1-9]\\d*))$", keyword) && Float.parseFloat(keyword) > 0 && Float.parseFloat(keyword) <= 100){
                            // For keyword "25", SKUs with an exact match in any of the four
                            // columns qualify, and so does every required = '1' SKU. childOrderBY
                            // ranks exact hits 1 to 4 and required rows 9, so exact hits come
                            // first.
                            sqlwhere = "(extbarcodes = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "mnemonic = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "barcode = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "spucode = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "required = '1')";
                        }else{
                            // Only exact matches count here. extbarcodes must equal the whole
                            // stored list text, so "222" does not match "111,222".
                            sqlwhere = "(extbarcodes = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "mnemonic = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "barcode = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "spucode = \"" + doubleQuoteKeyword + "\")";
                        }
                        // Any non-null keyword is matched exactly here, and the result keeps the
                        // child query's relevance order. A null keyword leaves sqlwhere empty and
                        // keeps the default SPU order.
                        sqlorderby = "";
                    }
                    L.i(TAG, "searchCommodityPlus sqloption:" + sqlwhere);

                    // The child, SPU and count queries are the same as in searchCommodityPlus.
                    String childSql = SqlBuilder.creat().select("spucode").from("SKUEntity")
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=", 0)
                            .and("updownstatus", "=", 1)
                            .and("commodityclassify", "!=", 3)
                            .and(sqlwhere)
                            .groupBy("spucode")
                            .orderBy(childOrderBY,false)
                            .limit(index*pagesize,pagesize)
                            .build();

                    ArrayList<String> spucodeArray = new ArrayList<>();
                    Cursor childCursor = dbManager.execQuery(childSql);
                    while (childCursor.moveToNext()) {
                        spucodeArray.add(childCursor.getString(0));
                    }
                    childCursor.close();

                    StringBuffer allSpu = new StringBuffer();
                    StringBuffer orderby = new StringBuffer();
                    if (spucodeArray.size() > 0) {
                        orderby.append("ORDER BY ( case spucode\n");
                        int count = 0;
                        for (String spucode:spucodeArray) {
                            orderby.append(" when '" + spucode + "' then " + count++);
                            allSpu.append("'");allSpu.append(spucode);allSpu.append("'");allSpu.append(",");
                        }
                        orderby.append(" else " + count++ + " end ) ASC ");
                        allSpu.deleteCharAt(allSpu.length() -1);
                    }

                    if (StringUtil.isEmpty(sqlorderby)) {
                        sqlorderby = orderby.toString();
                    }

                    final String sql = SqlBuilder.creat().select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1", "case s.ordernum when '' then 0 when NULL then 0 else s.ordernum end ordernum1")
                            .from("SPUEntity as s")
                            .where("s.shopcode", "=", userEntity.getShopcode())
                            .and("s.branchcode", "=", userEntity.getBranchcode())
                            .and("s.commoditystatus", "=", 0)
                            .and("s.updownstatus", "=", 1)
                            .in("s.spucode", allSpu.toString())
                            .sqlOther(sqlorderby)
                            .build();
                    L.i(TAG,"searchCommodityPlus sql:" + sql);

                    String countSql = SqlBuilder.creat()
                            .select("COUNT(DISTINCT spucode) as count")
                            .from("SKUEntity")
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=", 0)
                            .and("updownstatus", "=", 1)
                            .and("commodityclassify", "!=", 3)
                            .and(sqlwhere)
                            .build();
                    L.i(TAG,"searchCommodityPlus countsql:" + countSql);

                    // The total is read before the page query, as in searchCommodityPlus.
                    Cursor countCursor = dbManager.execQuery(countSql);
                    if (countCursor.moveToNext()) {
                        totalAll = countCursor.getLong(0);
                    }
                    countCursor.close();

                    long times = System.currentTimeMillis();
                    Cursor cursor = dbManager.execQuery(sql);
                    Log.v("sql执行时间", String.valueOf(System.currentTimeMillis() - times));
                    spuEntityList = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                    Log.v("cursor转换对象时间", String.valueOf(System.currentTimeMillis() - times));

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            if (spuEntityList == null) {
                spuEntityList = new ArrayList<>();
            }
            basicCommodityEntity.setList(spuEntityList);
            basicCommodityEntity.setPageindex(pageindex);
            basicCommodityEntity.setPagesize(pagesize);
            basicCommodityEntity.setTotal(totalAll);
            basicCommodityEntity.setKeyword(keyword);

            return basicCommodityEntity;

        }
    }

}
