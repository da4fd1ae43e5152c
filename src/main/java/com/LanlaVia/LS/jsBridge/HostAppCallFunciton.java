/*
 * Connects JavaScript in a WebView to native code in two ways. The generic path runs
 * nativeUnityMethod, then function, handle and invokeMethod: it parses JSON arguments,
 * reflectively calls a named public method on a new JSBridge with up to two String arguments, then
 * posts a script that calls AppCaller.ids[id].success with the result. The other
 * @JavascriptInterface methods answer directly with a JSON array of CommodityEntity rows for the
 * logged-in user's shop, or "[]" when no user is logged in or the query fails.
 */
package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.LanlaVia.LS.entity.response.BarCodeEntity2;
import com.LanlaVia.LS.entity.response.CommodityEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.manager.CommodityCacheManager;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.DBUtils;
import com.example.mylibrary.utils.L;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class HostAppCallFunciton {
    private static final ThreadLocal<Boolean> returnThreadLocal = new ThreadLocal<>();
    /**
     * The runtime simple class name, used as the tag when the script result is logged.
     */
    private String TAG = getClass().getSimpleName();
    private WebView webView = null;
    /**
     * 第二屏的webview
     */
    private WebView secondWebview = null;
    /**
     * Passed into every JSBridge that handle creates.
     */
    private Context context;

    public HostAppCallFunciton(Context context, WebView webView) {
        // webView is used both to build each JSBridge and to run the callback script, so it has to
        // be non-null before handle is called.
        this.context = context;
        this.webView = webView;
    }

    /**
     * 设置第二屏的webview
     * @param secondWebview
     */
    public void setSecondWebview(WebView secondWebview){
        // handle reads this field on each call, so a second screen set here is passed to the next
        // bridge that is created.
        this.secondWebview = secondWebview;
    }

    private static Boolean getReturned() {
        if (returnThreadLocal.get() == null)
            returnThreadLocal.set(false);
        return returnThreadLocal.get();
    }

    private boolean isReturned() {
        Boolean b = returnThreadLocal.get();
        return (b != null && b == true);
    }

    private void setReturned() {
        returnThreadLocal.set(true);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * nativeUnityMethod("showMessages",
     * "ak1543228856364",
     * "{\"messages\":\"23\",\"doMethod\":\"showMessages\"}",
     * "0")
     *
     * @param functionName
     * @param id
     * @param args
     * @param timeout
     */
    @JavascriptInterface
    public void nativeUnityMethod(String functionName, String id, String args, String timeout) {
        // timeout is only logged and passed on as the fourth element; handle reads nothing past
        // index 2.
        L.i("执行native,参数：\n函数名：" + functionName + "\n函数id：" + id + "\n参数：" + args + "\n超时时间：" + timeout);
        function(functionName, id, args, timeout);
    }

    /**
     * Requires at least a function name and a call id, both non-empty; otherwise it logs and
     * returns "" without calling handle.
     */
    public Object function(Object... objects) {
        L.i("系统正在执行调用");
        Object result = null;
        if (objects.length < 2) {
            L.i("app.call.error");
            return "";
        } else {
            String functionName = (String) objects[0];
            String id = (String) objects[1];
            if (functionName == null || functionName.equals("")
                    || id == null || id.equals("")) {
                L.i("app.call.error");
                return "";
            }
            try {
                // Any exception from JSON parsing, reflection or the invoked method is printed and
                // turned into "". The callback script is built only after invokeMethod returns, so
                // in that case JavaScript gets no success call.
                result = handle(objects);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return result;
    }

    /**
     * Element 0 is the method name, element 1 is the callback id and the optional element 2 is a
     * JSON object string.
     */
    public Object handle(Object[] objects) throws Exception {
        String functionName = (String) objects[0];//方法名
        String id = (String) objects[1];//方法被调用的唯一标识id
        HashMap<String, Object> hashMap;
        if (objects.length >= 3) {
            String args = (String) objects[2];
            Gson gson = new Gson();
            // Gson turns JSON numbers into Double, so key1 and key2 must be JSON strings to pass
            // the String casts in invokeMethod.
            hashMap = gson.fromJson(args, HashMap.class);
        } else {
            hashMap = new HashMap<String, Object>();
        }
        // A new JSBridge is built on every call, so no state on the bridge object carries over
        // from one call to the next.
        JSBridge javaFunction = new JSBridge(context,webView ,null);
        if(secondWebview != null) {
            javaFunction.setSecondScreenWebView(secondWebview);//设置第二屏的webview
        }
        Object result = invokeMethod(javaFunction, functionName, hashMap);
        // A null result is sent to JavaScript as an empty string, while handle itself still
        // returns null.
        String str = "";
        if (result != null) {
            str = result.toString();
        }
        // 转义后放入JS单引号字符串
        str = escapeJsString(str);
        String jsId = escapeJsString(id);
        // Example: id a'b and result ok give javascript:AppCaller.ids['a\'b'].success('ok');delete
        // AppCaller.ids['a\'b'], which also removes the pending callback entry.
        String jsCommonds = "javascript:AppCaller.ids['" + jsId + "'].success('"
                + str + "');delete AppCaller.ids['" + jsId + "']";
        executeJavaScript(jsCommonds);
        return result;
    }

    /**
     * 转义字符串，用于放入JS单引号字符串
     * @param s
     * @return
     */
    private static String escapeJsString(String s) {
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again; for example it's becomes it\'s. Raw line breaks and U+2028/U+2029 would
        // end a JavaScript string literal early, so they are written as escapes. Double quotes are
        // left as they are because the literal uses single quotes.
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * 调起JS
     * @param jsCommand
     */
    private void executeJavaScript(final String jsCommand){
        // Methods exposed to JavaScript run on a background bridge thread, but WebView calls must
        // happen on its own thread, so the script is posted to that thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // 注意调用的JS方法名要对应上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(jsCommand, new ValueCallback<String>(){

                        @Override
                        public void onReceiveValue(String value) {
                            L.i(TAG, value);
                        }

                    });
                } else {
                    webView.loadUrl(jsCommand);
                }
            }
        });
    }

    /**
     * 通过反射调用对象上的方法，参数取自 key1、key2
     */
    public Object invokeMethod(Object javaFunciton, String fuctionName,
                               HashMap<String, Object> map) throws Exception {
        // getMethod finds only public methods, inherited ones included, whose parameter types
        // match exactly, so the target must take String parameters. For example, key1 "5" with no
        // key2 calls a public method(String) with "5". If no such method exists,
        // NoSuchMethodException reaches function, which returns "".
        Class ownerClass = javaFunciton.getClass();
        // 得到类对象
        Class[] argsClass = null;
        // 得到方法的参数
        String arg1 = (String) map.get("key1");
        String arg2 = (String) map.get("key2");
        if (arg1 == null && arg2 == null) {
            // A null parameter-type array makes getMethod look for the method that takes no
            // parameters.
            Method method = ownerClass.getMethod(fuctionName, argsClass);
            // 生成调用方法
            return method.invoke(javaFunciton);
        } else if (arg1 != null && arg2 == null) {
            argsClass = new Class[1];
            argsClass[0] = arg1.getClass();
            // 生成方法
            Method method = ownerClass.getMethod(fuctionName, argsClass);
            // 生成调用方法
            return method.invoke(javaFunciton, arg1);
        } else if (arg1 != null && arg2 != null) {
            // 得到方法的参数
            argsClass = new Class[2];
            argsClass[0] = arg1.getClass();
            argsClass[1] = arg2.getClass();
            // 生成方法
            Method method = ownerClass.getMethod(fuctionName, argsClass);
            // 生成调用方法
            return method.invoke(javaFunciton, arg1, arg2);
        } else {
            // Reached only when key2 is set but key1 is not; nothing is invoked.
            return "";
        }
    }




    /**
     * 通过ID获取商品信息
     *
     * @param commodityId
     * @return
     */
    @JavascriptInterface
    public String getCommodityById(String commodityId) {
        // Only CommodityEntity fields marked @Expose are written to the JSON output.
        Gson gson=new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        List<CommodityEntity> listResult=null;
        DbManager db = DBUtils.getInstance().creatDBManger();
        // Without a logged-in user the result is "[]" and the database is never queried.
        if (!LoginUserManager.getInstance().isLogin()) {
            listResult = new ArrayList<CommodityEntity>();
            return  gson.toJson(listResult) ;

        }

        UserEntity loginUserInfo = LoginUserManager.getInstance().getUserEntity();

        try {
            // Matches the given id only among rows of the user's shop where commoditystatus is "0"
            // and del is "0".
            listResult = db.selector(CommodityEntity.class)
                    .where("shopcode", "=", loginUserInfo.getShopcode())
                    .and("commoditystatus", "=", "0")
                    .and("del", "=", "0")
                    .and("id", "=", commodityId)
                    .findAll();
        } catch (DbException e) {
        }

        // A DbException leaves listResult null, so it is turned into an empty list and the result
        // is "[]".
        if (listResult == null) {
            listResult = new ArrayList<>();
        }

        return gson.toJson(listResult);
    }

    /**
     * 通过条形码获取商品信息
     *
     * @param barcode
     * @return
     */
    @JavascriptInterface
    public String getCommodityByBarcode(String barcode) {
        Gson gson=new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        List<CommodityEntity> listResult=null;
        DbManager db = DBUtils.getInstance().creatDBManger();
        if (!LoginUserManager.getInstance().isLogin()) {
            listResult = new ArrayList<CommodityEntity>();
            return  gson.toJson(listResult) ;

        }

        UserEntity loginUserInfo = LoginUserManager.getInstance().getUserEntity();

        try {
            // Takes the first barcode row of the shop whose barcodes column contains the given
            // text anywhere, then loads every active, undeleted commodity with that row's
            // commoditycode.
            BarCodeEntity2 barCodeEntity= db.selector(BarCodeEntity2.class)
                    .where("shopcode", "=", loginUserInfo.getShopcode())
                    .and("barcodes", "LIKE", "%" + barcode + "%")
                    .findFirst();
            // With no matching barcode row, listResult stays null and the result is "[]".
            if (barCodeEntity!=null)
                listResult = db.selector(CommodityEntity.class)
                        .where("shopcode", "=", loginUserInfo.getShopcode())
                        .and("commoditystatus", "=", "0")
                        .and("del", "=", "0")
                        .and("commoditycode", "=", barCodeEntity.getCommoditycode())
                        .findAll();
        } catch (DbException e) {
        }

        if (listResult == null) {
            listResult = new ArrayList<>();
        }

        return gson.toJson(listResult);
    }


    /**
     * 通过分类获取商品信息
     *
     * @param categorycode
     * @param pageindex
     * @param pagesize
     * @return
     */
    @JavascriptInterface
    public String getCommodityByCategoryCode(String categorycode, int pageindex, int pagesize) {
        L.i(TAG, "getCommodityByCategory\ncategoryCode:"
                + categorycode + "\tpageindex:" + pageindex + "\tpagesize:" + pagesize);
        Gson gson=new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        List<CommodityEntity> listResult=null;

        DbManager db = DBUtils.getInstance().creatDBManger();
        CommodityCacheManager commodityCacheManager = CommodityCacheManager.getInstance();


        // Queries the database when the category cache is missing, empty or lacks this category;
        // otherwise it uses the cached list for the category. Without a logged-in user neither
        // branch runs, so the result is "[]".
        if (LoginUserManager.getInstance().isLogin()
                && (commodityCacheManager == null
                || commodityCacheManager.getCommodityMap() == null
                || commodityCacheManager.getCommodityMap().size() == 0
                || !commodityCacheManager.getCommodityMap().containsKey(categorycode))){
            UserEntity loginUserInfo = LoginUserManager.getInstance().getUserEntity();

            try {
                listResult = db.selector(CommodityEntity.class)
                        .where("shopcode", "=", loginUserInfo.getShopcode())
                        .and("commoditystatus", "=", "0")
                        .and("del", "=", "0")
                        .and("categorycode", "=", categorycode)
                        .orderBy("commoditycode", true)
                        .findAll();
            } catch (DbException e) {
            }
        } else if (LoginUserManager.getInstance().isLogin()) {
            // The cached list itself is used, so pageindex -1 serializes the whole cached
            // category.
            listResult = commodityCacheManager.getCommodityMap().get(categorycode);
        }

        // pageindex counts from 0 and -1 skips paging. Example with 25 items and pagesize 10: page
        // 0 gives items 0–9, page 2 gives items 20–24 through the second branch, and page 3 gives
        // an empty list.
        if (listResult != null && listResult.size() > 0 && pageindex != -1) {
            if (listResult.size() > (pageindex * pagesize + pagesize)) {
                listResult = listResult.subList(pageindex * pagesize, pageindex * pagesize + pagesize);
            } else if (pageindex * pagesize < listResult.size()) {
                listResult = listResult.subList(pageindex * pagesize, listResult.size());
            } else {
                // 页码超出范围
                listResult = new ArrayList<>();
            }
        }

        if (listResult == null) {
            listResult = new ArrayList<>();
        }

        return gson.toJson(listResult);
    }


    /**
     * 通过拼音简码来查询商品
     * @param mnemonic
     * @return
     */
    @JavascriptInterface
    public String getCommodityByMnemonic(String mnemonic){
        // Substring match on mnemonic within the shop's active, undeleted commodities; without a
        // login the result is "[]".
        Gson gson=new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        List<CommodityEntity> listResult=null;
        DbManager db = DBUtils.getInstance().creatDBManger();
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity loginUserInfo = LoginUserManager.getInstance().getUserEntity();

            try {
                listResult = db.selector(CommodityEntity.class)
                        .where("shopcode", "=", loginUserInfo.getShopcode())
                        .and("commoditystatus", "=", "0")
                        .and("del", "=", "0")
                        .and("mnemonic", "like", "%" + mnemonic + "%")
                        .findAll();
            } catch (DbException e) {
            }
        }

        if (listResult == null) {
            listResult = new ArrayList<>();
        } else if (listResult.size() > 100) {
            listResult = listResult.subList(0, 100);
        }


        return gson.toJson(listResult);
    }


    /**
     * 通过关键字查询商品
     *  @param keywords
     * @return
     */
    @JavascriptInterface
    public String getCommodityByKeyword(String keywords){
        Gson gson=new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        List<CommodityEntity> listResult=null;
        DbManager db = DBUtils.getInstance().creatDBManger();
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity loginUserInfo = LoginUserManager.getInstance().getUserEntity();

            try {
                // The three OR conditions are grouped in one WhereBuilder, so they stay inside
                // parentheses and the shop, status and del filters still apply to every match.
                listResult = db.selector(CommodityEntity.class)
                        .where("shopcode", "=", loginUserInfo.getShopcode())
                        .and("commoditystatus", "=", "0")
                        .and("del", "=", "0")
                        .and(WhereBuilder.b("commodityname", "like", "%" + keywords + "%")
                                .or("barcode", "like", "%" + keywords + "%")
                                .or("mnemonic", "like", "%" + keywords + "%"))
                        .findAll();
            } catch (DbException e) {
            }
        }

        if (listResult == null) {
            listResult = new ArrayList<>();
        } else if (listResult.size() > 50) {
            listResult = listResult.subList(0, 50);
        }


        return gson.toJson(listResult);
    }


    /**
     * 通过商品编号来获取商品信息
     * @param commoditycode
     * @return
     */
    @JavascriptInterface
    public String getCommodityByCommoditycode(String commoditycode){
        Gson gson=new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        List<CommodityEntity> listResult=null;
        DbManager db = DBUtils.getInstance().creatDBManger();
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity loginUserInfo = LoginUserManager.getInstance().getUserEntity();

            try {
                // Exact match on commoditycode with the same shop, status and del filters; unlike
                // the search methods, the result has no size cap.
                listResult = db.selector(CommodityEntity.class)
                        .where("shopcode", "=", loginUserInfo.getShopcode())
                        .and("commoditystatus", "=", "0")
                        .and("del", "=", "0")
                        .and("commoditycode", "=", commoditycode)
                        .findAll();
            } catch (DbException e) {
            }
        }

        if (listResult == null) {
            listResult = new ArrayList<>();
        }


        return gson.toJson(listResult);
    }


}
