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

public class BasicDataProvider {

    private static class BasicDataProviderHolder {
        private final static BasicDataProvider instance = new BasicDataProvider();
    }

    public static BasicDataProvider getInstance(Handler handler) {
        mHandler = handler;
        return BasicDataProviderHolder.instance;
    }

    public static BasicDataProvider getInstance() {
        return BasicDataProviderHolder.instance;
    }

    SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
    private String logoPath_58 = FileUtil.getFileRootdir() + "logo58.png";
    private String logoPath_80 = FileUtil.getFileRootdir() + "logo80.png";

    private static final String TAG = BasicDataProvider.class.getSimpleName();
    private static Handler mHandler;

    private BasicDataProvider() {

    }

    /**
     * 登陆接口
     */
    public ResponseEntity login(String data) {
        ResponseEntity responseEntity = new ResponseEntity();
        if (!StringUtil.isEmpty(data)) {
            try {
                LoginEntity loginEntity = GsonUtil.creatSipmleGson().fromJson(data, LoginEntity.class);
                DbManager dbManager = DBUtils.getInstance().creatDBManger();//创建一个数据管理
                List<UserEntity> userEntities = null;
                if (loginEntity != null) {
                    if (!StringUtil.isEmpty(loginEntity.getAccount())) {
                        userEntities = dbManager.selector(UserEntity.class).where("account", "=", loginEntity.getAccount()).and("pwd", "=", loginEntity.getPassword()).findAll();
                    } else {
                        userEntities = dbManager.selector(UserEntity.class).where("username", "=", loginEntity.getUsername()).and("shopcode", "=", loginEntity.getShopcode()).and("pwd", "=", loginEntity.getPassword()).findAll();
                    }
                    if (userEntities != null && userEntities.size() == 1) {
                        //登陆成功，返回数据
                        UserEntity userEntity = userEntities.get(0);
                        LoginUserManager.getInstance().setLogin(true);
                        LoginUserManager.getInstance().setUserEntity(userEntity);//将用户信息注入单例
                        UserVM userVM = new UserVM();
                        userVM.setUser_info(userEntity);
                        //获取配置信息
                        List<ShopConfigEntity> shopConfigEntities = dbManager.selector(ShopConfigEntity.class).where("id", "=", userEntity.getBranchcode() + userEntity.getShopcode()).findAll();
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
        final Context mcontext = mContext;
        UpgradeManager.getInstance().checkVersionUpdata(mContext, new UpgradeManager.UpgeadeListener() {
            @Override
            public void result(final int type, boolean mustUpgrade, final UpdateEntity updateEntity) {
                if (mustUpgrade) {
                    ((Activity) mcontext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mcontext, UpgradeActivity.class);
                            intent.putExtra("updateType", type);
                            intent.putExtra("UpdateEntity", updateEntity);
                            mcontext.startActivity(intent);
                        }
                    });
                }
            }
        });
        final Gson gson = new Gson();
        final ResponseEntity responseEntity = new ResponseEntity();
        //解析post参数
        final loginAfterEntity loginAfterEntity = gson.fromJson(data, loginAfterEntity.class);//解析登陆信息
        //获取过期时间
        getExpiresTime(loginAfterEntity.getAccess_code(), loginAfterEntity.getDeviceId(), mContext, new ExpiresTimeListener() {
            @Override
            public void success(String time) {
                L.i(TAG, "用户过期时间 ：" + time);
                getUserData(true, time, loginAfterEntity.getAccess_code(), loginAfterEntity.getIsRemember(), loginAfterEntity.getPwd(), loginAfterEntity.getServercode(), mContext, new MethodResultListener() {
                    @Override
                    public void result(ResponseEntity response) {
                        rmListeners.result(response);
                    }
                });
            }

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
        final ResponseEntity responseEntity = new ResponseEntity();

        Map<String, String> map = new HashMap<>();
        map.put("access_code", access_code);
        map.put("deviceuniquecode", DeviceProvider.getInstance().getDeviceId());

        HttpHelperCustom.getInstance(mContext).query_Map_Sync(HttpMethod.GET, ServerConstants.getInstance().getUserData(), null, map, new HttpCallbackCustom() {

            @Override
            public void onSuccess(String result) {
                L.i(TAG, "保存或更新用户信息,获取到stsc的result：" + result);
                Gson gson = new Gson();
                final UserDataEntity userDataEntity = gson.fromJson(result, UserDataEntity.class);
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
                try {
                    DbManager dbManager = DBUtils.getInstance().creatDBManger();
                    //获取用户在线登录信息
                    if (userDataEntity != null) {
                        String mRequestTime = userDataEntity.getBasicmap().getUsermap().getRequesttime();
                        Date remoteDate = sdf.parse(mRequestTime);
                        if ((Math.abs(remoteDate.getTime() - (14 * 3600 * 1000) - System.currentTimeMillis()) > 0.5 * 3600 * 1000)) {
                            responseEntity.setErrorCode(ResponseCode.CheckTimeFailed);
                            responseEntity.setCode(ResponseCode.Failed);
                            responseEntity.setMsg("本地校验时间相差大于30min");
                        } else {
                            String singleServerCode = userDataEntity.getSsoinfo();//获取singleserver地址
                            ServerConstants.getInstance().setSsoinfo(singleServerCode + "/");
                            UserDataEntity.ConfigmapBean.BranchconfigmapBeanX.BranchtemplatemapBean branchtemplatemapBean = userDataEntity.getConfigmap().getBranchconfigmap().getBranchtemplatemap();
                            UserDataEntity.ConfigmapBean.BranchconfigmapBeanX.BranchtemplatemapBean.Ticketemplate58Bean ticketemplate58Bean = branchtemplatemapBean.getTicketemplate58();
                            UserDataEntity.ConfigmapBean.BranchconfigmapBeanX.BranchtemplatemapBean.Ticketemplate80Bean ticketemplate80Bean = branchtemplatemapBean.getTicketemplate80();
                            if (!StringUtil.isEmpty(ticketemplate58Bean.getUrl())) {
                                branchtemplatemapBean.getTicketemplate58().setLogo64(logoPath_58);//定制版LOGO图片
                                processLogo(ServerConstants.getInstance().getSsoinfo() + ticketemplate58Bean.getLogo(), logoPath_58, new SmapleListener() {
                                    @Override
                                    public void result(boolean result) {
                                        L.i(TAG, "Logo58下载完成");
                                        SpUtil.put(mContext, "LOGO58", logoPath_58);
                                    }
                                });
                            }
                            if (!StringUtil.isEmpty(ticketemplate80Bean.getUrl())) {
                                branchtemplatemapBean.getTicketemplate80().setLogo64(logoPath_80);//定制版LOGO图片
                                processLogo(ServerConstants.getInstance().getSsoinfo() + ticketemplate80Bean.getLogo(), logoPath_80, new SmapleListener() {
                                    @Override
                                    public void result(boolean result) {
                                        SpUtil.put(mContext, "LOGO80", logoPath_80);
                                    }
                                });
                            }
                            //获取用户基本信息并注入
                            String shopcode = userDataEntity.getBasicmap().getShopmap().getShopcode();
                            ShopConfigEntity shopConfigEntity = new ShopConfigEntity();
                            UserEntity shopUserEntity = new UserEntity();
                            //注入单例
                            LoginUserManager.getInstance().setConfig(shopConfigEntity);
                            shopUserEntity.setShopcode(shopcode);
                            shopUserEntity.setShopname(userDataEntity.getBasicmap().getShopmap().getShopname());
                            shopUserEntity.setBranchcode(userDataEntity.getBasicmap().getBranchmap().getBranchcode());
                            shopUserEntity.setAccess_code(access_code);
                            shopUserEntity.setPwd(pwd);
                            shopUserEntity.setUsername(userDataEntity.getBasicmap().getUsermap().getUsername());
                            shopUserEntity.setUserid(userDataEntity.getBasicmap().getUsermap().getUserid());
                            shopUserEntity.setAccount(userDataEntity.getBasicmap().getUsermap().getAccount());
                            shopUserEntity.setServercode(servercode);
                            shopUserEntity.setTel(userDataEntity.getBasicmap().getShopmap().getTel());
                            shopUserEntity.setExpirestime(expirestime);
                            shopUserEntity.setIsRemember(isRemember);
                            dbManager.saveOrUpdate(shopUserEntity);
                            shopConfigEntity.setId(shopUserEntity.getBranchcode() + shopUserEntity.getShopcode());
                            shopConfigEntity.setRegchannel(userDataEntity.getBasicmap().getShopmap().getRegchannel());
                            shopConfigEntity.setServertime(userDataEntity.getBasicmap().getUsermap().getRequesttime());
                            dbManager.saveOrUpdate(shopConfigEntity);
                            SpUtil.putString(mContext, "shopcode", shopcode);
                            LoginUserManager.getInstance().setLogin(true);
                            LoginUserManager.getInstance().setUserEntity(shopUserEntity);
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("shop", userDataEntity.getBasicmap().getShopmap());
                            data.put("branch", userDataEntity.getBasicmap().getBranchmap());
                            data.put("user", userDataEntity.getBasicmap().getUsermap());
                            //保存配置信息
                            setConfigs(userDataEntity, expirestime, shopUserEntity);
                            EventBus.getDefault().post(MyEventBusEnum.loginSuccess);
                            L.i(TAG, "保存或更新用户信息接口：用户在线登陆并保存用户信息成功");
                            if (needSyncData) {
                                //交接班信息
                                String changedutycode = creatChangeDutyDataConfig();
                                L.i(TAG, "交接班变动changedutydatauid:" + changedutycode);
                                data.put("changedutycode", changedutycode);
                            }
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
                rmListeners.result(responseEntity);
            }

            @Override
            public void onFailed(String ex) {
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
        changedutydatauid = DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig");
        return changedutydatauid;
    }


}
