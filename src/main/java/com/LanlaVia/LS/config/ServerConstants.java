package com.LanlaVia.LS.config;

import com.LanlaVia.LS.enums.EnvironmentEnum;

/**
 * 服务器地址配置：地址为 "http://" + domain + "/<path>"。
 * 系统属性 ls.server.domain（如 "127.0.0.1:18080"）设置时，setEnvironment 取它作域名，否则取环境自己的域名。
 */
public class ServerConstants {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ServerConstants instance = new ServerConstants();

    private String env;
    private String domain;
    private String gray;
    private String ssoinfo;

    private ServerConstants() {
    }

    public static ServerConstants getInstance() {
        return instance;
    }

    public void setEnvironment(EnvironmentEnum environment) {
        env = environment.getEnv();
        String setting = System.getProperty("ls.server.domain");
        domain = (setting != null && setting.length() > 0) ? setting : environment.getDomain();
    }

    public String getEnv() {
        return env;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setGray(String gray) {
        this.gray = gray;
    }

    public String getSsoinfo() {
        return ssoinfo;
    }

    public void setSsoinfo(String ssoinfo) {
        this.ssoinfo = ssoinfo;
    }

    private String url(String path) {
        // Paths must not start with a slash, or the URL gets a double slash after the domain.
        return "http://" + domain + "/" + path;
    }

    //版本信息（XML）
    public String getVersionInfo() {
        return url("pos/version.xml");
    }

    //本机硬件配置，后接机型
    public String getHardware() {
        // The trailing slash lets callers append the model directly.
        return url("pos/hardware/");
    }

    //支持的打印机列表
    public String getPrintConfig() {
        return url("pos/printconfig");
    }

    //设备异常信息上报
    public String getSaveDeviceBugsInfo() {
        return url("pos/savedevicebugsinfo");
    }

    //打点上报，后接 Base64 数据
    public String getTracker() {
        return url("pos/tracker/");
    }

    //用户基本信息
    public String getUserData() {
        return url("pos/userdata");
    }

    //设备唯一编码到小米支付配置表
    public String getSavemiletconfig() {
        return url("pos/savemiletconfig");
    }

    //过期时间
    public String getExpiresTime() {
        return url("pos/expirestime");
    }

    //交接班数据查询
    public String getQueryChangedutyData() {
        return url("pos/querychangedutydata");
    }

    //销售单据上传
    public String getSaveSaleBills() {
        return url("pos/savesalebills");
    }

    //上下班记录上传
    public String getSaveChangeDuty() {
        return url("pos/savechangeduty");
    }

    //作废单据上传
    public String getUploadCancelledBill() {
        return url("pos/uploadcancelledbill");
    }
}
