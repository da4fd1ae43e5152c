package com.LanlaVia.LS.jsBridge;
import android.content.Context;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.CategoryEntity;
import com.LanlaVia.LS.entity.response.CommodityInfoVM;
import com.LanlaVia.LS.entity.response.ExpiresTimeEntity;
import com.LanlaVia.LS.entity.response.LinkEntity;
import com.LanlaVia.LS.entity.response.SKUEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.SpecEntity;
import com.LanlaVia.LS.entity.response.SupplierEntity;
import com.LanlaVia.LS.entity.response.UnitEntity;
import com.LanlaVia.LS.entity.response.UserDataEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.listener.ExpiresTimeListener;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.net.HttpCallbackCustom;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.ExceptionUtils;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.SpUtil;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;

/**
 * Backs the JS bridge for basic data: it fetches the account expiry time, caches the login
 * configuration, and writes and reads commodity data in the local database.
 */
public class BasicDataProvider {

    private static final String TAG = BasicDataProvider.class.getSimpleName();

    //获取过期时间
    public void getExpiresTime(String access_code, String deviceuniquecode, Context mContext, final ExpiresTimeListener listener) {
        final ResponseEntity responseEntity = new ResponseEntity();
        Map<String, String> body = new HashMap<>();
        body.put("access_code", access_code);
        body.put("deviceuniquecode", deviceuniquecode);
        body.put("applicationcode", "YY000105");
        body.put("status", "1");
        HttpHelperCustom.getInstance(mContext).query_Map_Sync(HttpMethod.GET, ServerConstants.getInstance().getExpiresTime(), null, body, new HttpCallbackCustom() {
            @Override
            public void onSuccess(String result) {
                L.i(TAG, "用户过期时间 ：" + result);
                Type type = new TypeToken<Collection<ExpiresTimeEntity>>() {
                }.getType();
                String expirestime = "";
                // fromJson gives null for an empty result, hence the null check below.
                List<ExpiresTimeEntity> expiresTimeEntityList = GsonUtil.creatSipmleGson().fromJson(result, type);
                if (expiresTimeEntityList != null) {
                    // The last entry that matches the application code with status "1" wins.
                    for (int i = 0; i < expiresTimeEntityList.size(); i++) {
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
        DBUtils.getInstance().setDataToCache("shopcarttype", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getShopmap().getShopcarttype()));
        DBUtils.getInstance().setDataToCache("publicmember", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getShopmap().getPublicmember()));
        // A shop whose shopflag is "2" gets industrycode "-1"; any other shop gets its industryid.
        DBUtils.getInstance().setDataToCache("industrycode", GsonUtil.creatSipmleGson().toJson("2".equals(userDataEntity.getBasicmap().getShopmap().getShopflag()) ? "-1" : userDataEntity.getBasicmap().getShopmap().getIndustryid()));

        DBUtils.getInstance().setDataToCache("USER_DATA", GsonUtil.creatSipmleGson().toJson(user_info));

        DBUtils.getInstance().setDataToCache("user", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getUsermap()));
        DBUtils.getInstance().setDataToCache("branch", GsonUtil.creatSipmleGson().toJson(userDataEntity.getBasicmap().getBranchmap()));

        // The cached "shop" object merges shopmap fields with the service tel and server name from
        // servermap.
        UserDataEntity.BasicmapBean.ShopmapBean shopmapBean = new UserDataEntity.BasicmapBean.ShopmapBean();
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

        DBUtils.getInstance().setDataToCache("branchPayWay", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getBranchconfigmap().getBranchpaywaymap()));
        DBUtils.getInstance().setDataToCache("branchConfig", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getBranchconfigmap().getBranchconfigmap()));
        DBUtils.getInstance().setDataToCache("branchTemplate", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getBranchconfigmap().getBranchtemplatemap()));
        DBUtils.getInstance().setDataToCache("mbmsConfig", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getMbmsconfigmap()));
        DBUtils.getInstance().setDataToCache("shopConfig", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getShopconfigmap()));
        DBUtils.getInstance().setDataToCache("deviceConfig", GsonUtil.creatSipmleGson().toJson(userDataEntity.getDeviceinfo()));
        DBUtils.getInstance().setDataToCache("expirestime", GsonUtil.creatSipmleGson().toJson(time));
        // The ids are joined with commas and no trailing separator. For example, ids 3, 7 and 12
        // give "3,7,12", and an empty list gives "".
        StringBuilder cashierGrantStr = new StringBuilder();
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
        DBUtils.getInstance().setDataToCache("cashiergrantlist", GsonUtil.creatSipmleGson().toJson(userDataEntity.getConfigmap().getCashiergrantlist()));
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
        DBUtils.getInstance().setDataToCache("USER_INFO_DATA", GsonUtil.creatSipmleGson().toJson(childrenmap));
    }

    /**
     * 插入商品到本地数据库
     */
    public ResponseEntity insertCommodity(String json) {
        L.i(TAG, "insertCommodity():" + json);
        ResponseEntity responseEntity = new ResponseEntity();
        // Commodities are written through the public database manager, while getCommodityInfo
        // reads through creatDBManger.
        DbManager dbManager = DBUtils.getInstance().creatPublicDBManger();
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
                        L.e(TAG, "insertCommodity 删除老数据异常:" + e.getMessage());
                        responseEntity.setMsg("商品信息更新异常");
                        responseEntity.setCode(ResponseCode.Failed);
                        return responseEntity;
                    }

                    // A null recskulist saves the SPU with no SKUs, since its old SKUs were
                    // already deleted.
                    List<SKUEntity> recskulist = spu.getRecskulist();

                    if (recskulist != null) {
                        for (SKUEntity sku : recskulist) {
                            try {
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
                        dbManager.saveOrUpdate(spu);
                    } catch (DbException e) {
                        L.e(TAG, "insertCommodity spu更新异常:" + e.getMessage());
                        responseEntity.setCode(ResponseCode.Failed);
                        responseEntity.setMsg(e.getMessage());
                        return responseEntity;
                    }
                }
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
                List<SupplierEntity> supplierEntities = dbManager.selector(SupplierEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .findAll();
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
}
