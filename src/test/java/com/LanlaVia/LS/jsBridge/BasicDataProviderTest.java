/*
 * Tests BasicDataProvider through JSBridge the way the page reaches it: every call goes through
 * HostAppCallFunciton.invokeMethod with its arguments under key1, key2 and so on. setUp empties
 * six xUtils tables, saves user a1, builds a JSBridge around a Host whose main-looper Handler
 * copies what-1998 messages into the pushed queue, then logs in and inserts three goods.
 * Synchronous methods return JSON strings read with code and json; asynchronous ones post a
 * javascript callback that callback waits for and decodes. Some tests also start a local
 * HttpServer and point ServerConstants at it, or change the database, cache or system properties
 * before calling.
 */
package com.LanlaVia.LS.jsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.response.BarcodeStyleEntity;
import com.LanlaVia.LS.entity.response.RecipesContentEntity;
import com.LanlaVia.LS.entity.response.RecipesEntity;
import com.LanlaVia.LS.entity.response.RecipesLinksEntity;
import com.LanlaVia.LS.entity.response.SKUEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.BarcodeScale.BarcodeResolver;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.SqlBuilder;
import com.example.mylibrary.utils.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * BasicDataProvider 的各项工作，按页面的调用方式（nativeUnityMethod 的反射调用）经 JSBridge 执行
 */
@RunWith(RobolectricTestRunner.class)
public class BasicDataProviderTest {

    /**
     * Three SPUs in shop S1, branch B1, each with one SKU: P1/K1 with barcode 00123, PLU 1,
     * pricing 1 and category C1; P2/K2 with barcode 6901234567890 and extbarcodes 111 and 222;
     * P3/K3 with required 1 and no price. Later tests depend on these values, for instance the
     * item code 00123 inside a scale barcode finding P1, and 222 finding P2.
     */
    private static final String GOODS = "[{\"spucode\":\"P1\",\"shopcode\":\"S1\",\"branchcode\":\"B1\",\"commodityname\":\"香蕉\",\"mnemonic\":\"xj\","
            + "\"commoditystatus\":\"0\",\"updownstatus\":\"1\",\"commoditytype\":\"1\",\"required\":\"0\",\"pricing\":\"1\",\"plu\":\"1\",\"saleprice\":\"6.00\",\"category1code\":\"C1\",\"createtime\":\"1\","
            + "\"recskulist\":[{\"uid\":\"UK1\",\"skucode\":\"K1\",\"spucode\":\"P1\",\"shopcode\":\"S1\",\"branchcode\":\"B1\",\"barcode\":\"00123\",\"commodityname\":\"香蕉\",\"mnemonic\":\"xj\",\"plu\":\"1\",\"pricing\":\"1\","
            + "\"commoditystatus\":\"0\",\"updownstatus\":\"1\",\"commodityclassify\":\"1\",\"required\":\"0\",\"saleprice\":\"6.00\",\"category1code\":\"C1\"}]},"
            + "{\"spucode\":\"P2\",\"shopcode\":\"S1\",\"branchcode\":\"B1\",\"commodityname\":\"可乐\",\"mnemonic\":\"kl\",\"commoditystatus\":\"0\",\"updownstatus\":\"1\",\"commoditytype\":\"1\",\"required\":\"0\",\"pricing\":\"0\",\"saleprice\":\"3.00\",\"createtime\":\"2\","
            + "\"recskulist\":[{\"uid\":\"UK2\",\"skucode\":\"K2\",\"spucode\":\"P2\",\"shopcode\":\"S1\",\"branchcode\":\"B1\",\"barcode\":\"6901234567890\",\"extbarcodes\":\"111,222\",\"commodityname\":\"可乐\",\"mnemonic\":\"kl\",\"pricing\":\"0\","
            + "\"commoditystatus\":\"0\",\"updownstatus\":\"1\",\"commodityclassify\":\"1\",\"required\":\"0\",\"saleprice\":\"3.00\"}]},"
            + "{\"spucode\":\"P3\",\"shopcode\":\"S1\",\"branchcode\":\"B1\",\"commodityname\":\"无码商品\",\"commoditystatus\":\"0\",\"updownstatus\":\"1\",\"commoditytype\":\"1\",\"required\":\"1\",\"pricing\":\"0\",\"createtime\":\"3\","
            + "\"recskulist\":[{\"uid\":\"UK3\",\"skucode\":\"K3\",\"spucode\":\"P3\",\"shopcode\":\"S1\",\"branchcode\":\"B1\",\"barcode\":\"000\",\"commoditystatus\":\"0\",\"updownstatus\":\"1\",\"commodityclassify\":\"1\",\"required\":\"1\"}]}]";
    /**
     * Both pages ask for ten rows; PAGE0 starts at page index 0 with level -1, PAGE1 at index 1
     * with an empty keyword, matching the indexes the methods using them are called with below.
     */
    private static final String PAGE0 = "{\"pageindex\":0,\"pagesize\":10,\"level\":-1}";
    private static final String PAGE1 = "{\"pageindex\":1,\"pagesize\":10,\"keyword\":\"\"}";

    private final Gson gson = new Gson();
    /**
     * The capacity is 10 and add throws once the queue is full, so each queued callback should be
     * taken by callback before more pile up.
     */
    private final BlockingQueue<String> pushed = new ArrayBlockingQueue<>(10);
    private JSBridge bridge;

    /** MainActivity 的角色：持有接收 javascript 回调（what 1998）的 Handler */
    private class Host extends ContextWrapper implements JSBridge.HandlerOwner {
        /**
         * Bound to the main looper, so messages only reach pushed when the test idles that looper,
         * as callback does.
         */
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1998) {
                    // msg.obj holds the javascript string meant for the page; messages with any
                    // other what code are ignored.
                    pushed.add((String) msg.obj);
                }
            }
        };

        Host() {
            // Wraps the Robolectric application, so the bridge gets a working context without a
            // real activity.
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public Handler getHandler() {
            return handler;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same rows: the six tables are emptied first, so data saved by
        // an earlier test cannot leak in.
        DbManager db = DBUtils.getInstance().creatDBManger();
        for (Class<?> table : new Class<?>[]{UserEntity.class, SPUEntity.class, SKUEntity.class, RecipesEntity.class, RecipesLinksEntity.class, RecipesContentEntity.class}) {
            db.delete(table);
        }
        db.save(gson.fromJson("{\"account\":\"a1\",\"pwd\":\"p1\",\"username\":\"张三\",\"shopcode\":\"S1\",\"branchcode\":\"B1\"}", UserEntity.class));
        bridge = new JSBridge(new Host(), null);
        // Login has to succeed before insertCommodity, which refuses callers that are not logged
        // in, as offlineLoginChecksAccountAndBody shows.
        assertEquals("SUCCESS", code(call("login", "{\"account\":\"a1\",\"password\":\"p1\"}")));
        assertEquals("SUCCESS", code(call("insertCommodity", GOODS)));
    }

    /** 与 HostAppCallFunciton.handle 相同：key1/key2 经反射交给 JSBridge，结果 toString */
    private String call(String name, String... keys) throws Exception {
        // Keys are numbered from 1, so call("x", a, b) passes key1 = a and key2 = b; with no keys
        // the map is empty.
        HashMap<String, Object> args = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            args.put("key" + (i + 1), keys[i]);
        }
        Object result = new HostAppCallFunciton(RuntimeEnvironment.getApplication(), null).invokeMethod(bridge, name, args);
        // A null result becomes "", which lets tests assert "" for lookups that find nothing.
        return result == null ? "" : result.toString();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static String code(String s) {
        return json(s).get("code").getAsString();
    }

    /** 异步方法推给页面的 javascript:xxxCallBack('base64')，解出 json */
    private JsonObject callback(String function) throws Exception {
        // Waits up to 10 s, idling the main looper before each 50 ms poll so posted handler
        // messages can reach pushed.
        long end = System.currentTimeMillis() + 10000;
        String js = null;
        while (js == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            js = pushed.poll(50, TimeUnit.MILLISECONDS);
        }
        String prefix = "javascript:" + function + "('";
        // The received string, or null, is the failure message, so a wrong or missing callback
        // shows what actually arrived.
        assertTrue(js, js != null && js.startsWith(prefix));
        // Cuts off the prefix and the closing two characters, Base64-decodes the rest with NO_WRAP
        // and parses it as UTF-8 JSON.
        return json(new String(Base64.decode(js.substring(prefix.length(), js.length() - 2), Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    @Test
    public void offlineLoginChecksAccountAndBody() throws Exception {
        // Login also accepts username plus shopcode in place of an account; the answer carries the
        // matching account under data.loginResult.user_info.
        JsonObject ok = json(call("login", "{\"username\":\"张三\",\"shopcode\":\"S1\",\"password\":\"p1\"}"));
        assertEquals("a1", ok.getAsJsonObject("data").getAsJsonObject("loginResult").getAsJsonObject("user_info").get("account").getAsString());
        JsonObject wrong = json(call("login", "{\"account\":\"a1\",\"password\":\"bad\"}"));
        assertEquals("Failed", wrong.get("code").getAsString());
        assertEquals("用户信息不存在", wrong.get("msg").getAsString());
        // An empty argument gets the empty-parameter message; after logout, inserting goods is
        // refused with the login-required message.
        assertEquals("参数不能为空", json(call("login", "")).get("msg").getAsString());
        call("logout");
        assertFalse(LoginUserManager.getInstance().isLogin());
        assertEquals("无权进行此项操作，请先登录授权", json(call("insertCommodity", GOODS)).get("msg").getAsString());
        // 如同刚启动：还没有人登录过
        Field instance = LoginUserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("参数格式错误", json(call("login", "not json")).get("msg").getAsString());
    }

    @Test
    public void listsAndSearchesFindSavedGoods() throws Exception {
        // Level -1 makes getCommodityByCategoryCode return all three goods; level 1 with
        // categorycode C1 returns P1 first.
        assertEquals(3, json(call("getAllCommodity", PAGE0)).get("total").getAsInt());
        assertEquals(3, json(call("getCommodityByCategoryCode", PAGE0)).get("total").getAsInt());
        assertEquals("P1", json(call("getCommodityByCategoryCode", "{\"pageindex\":0,\"pagesize\":10,\"level\":1,\"categorycode\":\"C1\"}")).getAsJsonArray("list").get(0).getAsJsonObject().get("spucode").getAsString());
        // Keyword 222 appears only among K2's extbarcodes, so the fuzzy search must look at the
        // extra barcodes to find it.
        JsonObject fuzzy = json(call("commodityGroupFuzzySel", "{\"pageindex\":0,\"pagesize\":10,\"keyword\":\"222\"}"));
        assertEquals(1, fuzzy.get("total").getAsInt());
        assertEquals("K2", fuzzy.getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("recskulist").get(0).getAsJsonObject().get("skucode").getAsString());
        assertEquals(1, json(call("searchCommodity", "{\"pageindex\":0,\"pagesize\":10,\"searchtype\":\"commodityname\",\"keyword\":\"可乐\"}")).get("total").getAsInt());
        // accuratebarcode needs a whole-code match: 111 is one of K2's extra barcodes and counts,
        // while 11 is only a prefix and finds nothing.
        assertEquals(1, json(call("searchSKUListByParams", "{\"pageindex\":0,\"pagesize\":10,\"searchtype\":\"accuratebarcode\",\"keyword\":\"111\"}")).getAsJsonObject("data").get("total").getAsInt());
        assertEquals(0, json(call("searchSKUListByParams", "{\"pageindex\":0,\"pagesize\":10,\"searchtype\":\"accuratebarcode\",\"keyword\":\"11\"}")).getAsJsonObject("data").get("total").getAsInt());
        // With searchtype all, P1 is found through its mnemonic xj.
        assertEquals("P1", json(call("getBasicCommodity", "{\"pageindex\":1,\"pagesize\":10,\"searchtype\":\"all\",\"keyword\":\"xj\",\"model\":1}")).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("spucode").getAsString());
        assertEquals(3, json(call("getBasicCommodity", "{\"pageindex\":1,\"pagesize\":10,\"level\":0}")).getAsJsonObject("data").get("total").getAsInt());
        assertEquals(1, json(call("getBasicCommodity20210531", "{\"keyword\":\"6901234567890\"}")).getAsJsonObject("data").get("total").getAsInt());
        assertEquals(1, json(call("searchWeightCommodityByParams", "{\"pageindex\":1,\"pagesize\":10,\"searchtype\":\"\",\"keyword\":\"香\"}")).getAsJsonObject("data").get("total").getAsInt());
        // getWeightCommodity gives the same single result whether keyword is empty or missing.
        assertEquals(1, json(call("getWeightCommodity", "{\"pageindex\":1,\"pagesize\":10,\"keyword\":\"\"}")).getAsJsonObject("data").get("total").getAsInt());
        assertEquals(1, json(call("getWeightCommodity", "{\"pageindex\":1,\"pagesize\":10}")).getAsJsonObject("data").get("total").getAsInt());
        // 另一门店同一 SPU 编码的 SKU 不算本店商品
        DBUtils.getInstance().creatDBManger().save(gson.fromJson("{\"uid\":\"UK9\",\"skucode\":\"K9\",\"spucode\":\"P1\",\"shopcode\":\"S2\",\"branchcode\":\"B2\"}", SKUEntity.class));
        // P1's recskulist must still hold only K1, even though the saved K9 carries spucode P1,
        // because K9 belongs to shop S2.
        assertEquals(1, json(call("getSPUList", "{\"pageindex\":0,\"pagesize\":10,\"keyword\":\"xj\"}")).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("recskulist").size());
        assertEquals(3, json(call("getSPUList", "{\"pageindex\":0,\"pagesize\":10,\"keyword\":\"\",\"commoditytype\":\"saleCommodity\"}")).getAsJsonObject("data").get("total").getAsInt());
        assertEquals(1, json(call("getSKUList", "{\"pageindex\":0,\"pagesize\":10,\"keyword\":\"kl\"}")).getAsJsonObject("data").get("count").getAsInt());
        // The SelectAll variants answer through a callback rather than a return value, so each
        // call is followed by callback with its CallBack function name.
        call("getSPUListSelectAll", PAGE1);
        assertEquals(3, callback("getSPUListSelectAllCallBack").getAsJsonObject("data").get("count").getAsInt());
        call("getSKUListSelectAll", PAGE1);
        assertEquals(3, callback("getSKUListSelectAllCallBack").getAsJsonObject("data").getAsJsonArray("commodityEntities").size());
        // Leaving out the keyword still lists all three SKUs.
        call("getSKUListSelectAll", "{\"pageindex\":1,\"pagesize\":10}");
        assertEquals(3, callback("getSKUListSelectAllCallBack").getAsJsonObject("data").getAsJsonArray("commodityEntities").size());
    }

    @Test
    public void codesAndBarcodesFindTheirGoods() throws Exception {
        // 222 is one of K2's extra barcodes, so a plain barcode lookup finds P2 and reports type
        // "1", unlike the scale barcode below, which reports "0".
        JsonObject plain = json(call("getCommodityByBarcode", "{\"barcode\":\"222\"}")).getAsJsonObject("data");
        assertEquals("P2", plain.getAsJsonObject("commodity").get("spucode").getAsString());
        assertEquals("1", plain.get("type").getAsString());
        assertEquals("P2", json(call("getCommodityByBarcodePro", "6901234567890")).get("spucode").getAsString());
        // getCommodityByBarcodePro returns the commodity JSON itself, and nothing at all for an
        // unknown barcode, which call turns into "".
        assertEquals("", call("getCommodityByBarcodePro", "999"));
        // SKU 在架而它的 SPU 不在
        DBUtils.getInstance().creatDBManger().save(gson.fromJson("{\"uid\":\"UK8\",\"skucode\":\"K8\",\"spucode\":\"P8\",\"shopcode\":\"S1\",\"branchcode\":\"B1\",\"barcode\":\"888\",\"commoditystatus\":\"0\",\"updownstatus\":\"1\"}", SKUEntity.class));
        // K8's SPU P8 was never saved, so its barcode must also give nothing.
        assertEquals("", call("getCommodityByBarcodePro", "888"));
        assertEquals("P1", json(call("getCommodityBySPUCode", "{\"spucode\":\"P1\"}")).getAsJsonObject("data").get("spucode").getAsString());
        assertEquals("P2", json(call("getCommodityBySKUCode", "K2")).get("spucode").getAsString());
        assertEquals("6901234567890", call("getBarcodesBySKUCode", "K2"));
        // The code list is parsed loosely: either kind of quote, spaces and empty entries between
        // commas are allowed, and K1 and K2 give two results.
        assertEquals(2, json(call("getCommodityBySKUCodes", "'K1', \"K2\" ,,")).getAsJsonArray("data").size());
        assertEquals("P3", json(call("getCodeFreeCommodity")).getAsJsonObject("data").get("spucode").getAsString());
        // The new price must show up as K2's saleprice 2.50, while an unknown P7/K7 pair fails.
        assertEquals("SUCCESS", code(call("changecurrentprice", "{\"spucode\":\"P2\",\"skucode\":\"K2\",\"price\":\"2.50\"}")));
        assertEquals("2.50", json(call("getCommodityBySKUCode", "K2")).getAsJsonArray("recskulist").get(0).getAsJsonObject().get("saleprice").getAsString());
        assertEquals("Failed", code(call("changecurrentprice", "{\"spucode\":\"P7\",\"skucode\":\"K7\",\"price\":\"2.50\"}")));
        assertEquals("SUCCESS", code(call("getCommodityInfo", "{}")));
    }

    @Test
    public void scaleBarcodeGivesWeightAndAmount() throws Exception {
        // 默认 18 位格式 22WWWWWNNNNNEEEEEC：商品码 00123，重量 00456 克，金额 01234 分
        JsonObject data = json(call("getCommodityByBarcode", "{\"barcode\":\"220012300456012345\"}")).getAsJsonObject("data");
        assertEquals("0", data.get("type").getAsString());
        assertEquals("0.456", data.get("weight").getAsString());
        assertEquals("12.34", data.get("amount").getAsString());
        assertEquals("P1", data.getAsJsonObject("commodity").get("spucode").getAsString());
        // 自定义格式：部门号 25，数量 3 位
        List<BarcodeStyleEntity> styles = new ArrayList<>();
        // "25001230079" splits as 25, 00123, 007 and 9 under this style; the quantity comes back
        // as 7 without leading zeros, and prefix 26 matches no style, giving null.
        styles.add(BarcodeResolver.Resolvestyle("计数", "25WWWWWQQQC"));
        BarcodeStyleEntity.BarcodeEntity counted = BarcodeResolver.Resolvebarcode("25001230079", styles);
        assertEquals("00123", counted.getBarcode());
        assertEquals("7", counted.getCount());
        assertEquals(null, BarcodeResolver.Resolvebarcode("26001230079", styles));
        // The builder doubles the quote in x'y, drops the null condition and the empty and, and
        // turns limit(10, 5) into LIMIT 5 OFFSET 10, so the first argument is the offset.
        assertEquals("SELECT * FROM T WHERE a = 'x''y' AND b = 1 LIMIT 5 OFFSET 10",
                SqlBuilder.creat().select().from("T").where("a", "=", "x'y").and("b", "=", 1).and("c", "=", null).and("").limit(10, 5).build());
    }

    @Test
    public void databaseErrorsAreReportedAsFailures() throws Exception {
        // Dropping the SKU table makes later SKU queries fail; both the direct answer and the
        // asynchronous callback must then report Failed.
        DBUtils.getInstance().creatDBManger().dropTable(SKUEntity.class);
        assertEquals("Failed", code(call("searchSKUListByParams", "{\"pageindex\":0,\"pagesize\":10,\"searchtype\":\"barcode\",\"keyword\":\"111\"}")));
        call("getSKUListSelectAll", PAGE1);
        assertEquals("Failed", callback("getSKUListSelectAllCallBack").get("code").getAsString());
    }

    @Test
    public void emptyUserDataAnswerFailsTheOnlineLogin() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with no body (length -1), so getUserData receives an empty reply.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // setDomain sends the request to this server; the result goes into a one-slot queue so
            // the test can wait up to 10 s for the asynchronous answer.
            ServerConstants.getInstance().setDomain("127.0.0.1:" + server.getAddress().getPort());
            final BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
            BasicDataProvider.getInstance().getUserData(true, "", "demo0001", "0", "p1", "", RuntimeEnvironment.getApplication(),
                    response -> answers.add(response.getCode() + " " + response.getMsg()));
            assertEquals("Failed 用户信息不能为空", answers.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void recipesOrderNumberAppCodeAndTemplate() throws Exception {
        DbManager db = DBUtils.getInstance().creatDBManger();
        // The link row ties P1 to recipe R1 and the recipe row names R1 for shop S1, so getRecipes
        // for P1 reaches the recipe through the link.
        db.save(gson.fromJson("{\"spucode\":\"P1\",\"shopcode\":\"S1\",\"recipeid\":\"R1\"}", RecipesLinksEntity.class));
        db.save(gson.fromJson("{\"uid\":\"U1\",\"recipeid\":\"R1\",\"recipename\":\"少糖\",\"shopcode\":\"S1\"}", RecipesEntity.class));
        call("getRecipes", "P1");
        assertEquals("少糖", callback("getRecipesCallBack").getAsJsonArray("data").get(0).getAsJsonObject().get("recipename").getAsString());
        String order = "{\"orderno\":\"A100\",\"cashierid\":\"9\"}";
        // Order A100 with cashier id 9 is expected to come back as A100-001.
        assertEquals("A100-001", json(call("refactorOrderno", order)).getAsJsonObject("data").get("orderno").getAsString());
        assertEquals("000002", json(call("getAppCode")).getAsJsonObject("data").get("appcode").getAsString());
        // An array holding a number is not a valid SKU body, so updateOneSKU reports Failed.
        assertEquals("Failed", code(call("updateOneSKU", "[1]")));
        // The cached USER_INFO_DATA is given a branchTemplate before changetemplate runs;
        // afterwards the answer's logo64 must end with logo58.png and the cache must contain the
        // ticketemplate58 key.
        DBUtils.getInstance().setDataToCache("USER_INFO_DATA", "{\"branchTemplate\":\"{}\"}");
        JsonObject changed = json(call("changetemplate", "{\"key\":\"ticketemplate58\",\"value\":\"{\\\"logo\\\":\\\"\\\"}\"}"));
        assertTrue(changed.getAsJsonObject("data").get("logo64").getAsString().endsWith("logo58.png"));
        assertTrue(DBUtils.getInstance().getDataToCaches("USER_INFO_DATA").contains("ticketemplate58"));
    }

    @Test
    public void recognitionMatchesLocalGoods() throws Exception {
        // Recognition results are read from a temporary file named by the stub.recognition
        // property; both names match local goods, and the higher-scoring entry, P1, is expected
        // first in the list.
        File results = File.createTempFile("recognition", ".json");
        try (FileOutputStream out = new FileOutputStream(results)) {
            out.write("{\"data\":[{\"name\":\"可乐\",\"score\":0.4},{\"name\":\"香蕉\",\"score\":0.9}]}".getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("stub.recognition", results.getPath());
        JsonObject data = json(call("getRecognitionResult", "{}")).getAsJsonObject("data");
        assertEquals(2, data.get("total").getAsInt());
        assertEquals("P1", data.getAsJsonArray("list").get(0).getAsJsonObject().get("spucode").getAsString());
    }

    @Test
    public void logUploadPutsZipToStorage() throws Exception {
        final BlockingQueue<byte[]> stored = new ArrayBlockingQueue<>(5);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads the whole request body, queues it and answers 200 with no body.
        server.createContext("/oss/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            stored.add(body.toByteArray());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ServerConstants.getInstance().setDomain("127.0.0.1:" + server.getAddress().getPort());
            File logDir = new File(FileUtil.getLogFileDir());
            logDir.mkdirs();
            // A one-line app.log in the log directory gives the upload something to pack.
            try (FileOutputStream out = new FileOutputStream(new File(logDir, "app.log"))) {
                out.write("log line".getBytes(StandardCharsets.UTF_8));
            }
            call("uploadUserLogsAndDB", "{}");
            byte[] zip = stored.poll(10, TimeUnit.SECONDS);
            // A ZIP archive begins with the bytes 'P' 'K', so this checks that the stored body is
            // a non-trivial zip.
            assertTrue(zip != null && zip.length > 4 && zip[0] == 'P' && zip[1] == 'K');
        } finally {
            server.stop(0);
        }
    }
}
