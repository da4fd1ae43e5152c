/*
 * Exercises the sale-bill side of JSBridge the way the web page uses it, on a Robolectric activity
 * whose content view is an X5WebView. setUp logs in cashier U0001 of shop 1001, branch 100101,
 * stores a new shift code and empties the shared scripts list. Methods that answer synchronously
 * return a JSON string, which call() parses. The others answer later by loading a javascript: URL;
 * the PageWebView shadow records these in scripts, and callback() runs the main looper until the
 * named one appears. waitUntil() polls for work that finishes off the main thread, such as uploads
 * being marked in the database.
 */
package com.LanlaVia.LS.jsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.webkit.WebView;

import com.LanlaVia.LS.StubServerRunner;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.response.CancelledBillEntity;
import com.LanlaVia.LS.entity.response.DutyDataEntity;
import com.LanlaVia.LS.entity.response.DutyRecordEntity;
import com.LanlaVia.LS.entity.response.PayTypeEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.X5WebView;
import com.example.mylibrary.utils.SpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xutils.DbManager;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * BillProvider through JSBridge, as the page calls it; uploads go to the stub server.
 */
@RunWith(StubServerRunner.class)
@Config(shadows = BillProviderTest.PageWebView.class)
public class BillProviderTest {
    /**
     * Static so the PageWebView shadow, which Robolectric creates and which has no reference to
     * the test, can reach it. Both the shadow and the polling test thread lock on the list itself.
     */
    static final List<String> scripts = new ArrayList<>();
    /**
     * Formatted once when the class loads, so every bill saved with NOW falls between FROM and TO.
     * substring(0, 10) is the yyyy-MM-dd part, and FROM and TO span that whole day.
     */
    private static final String NOW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    private static final String FROM = NOW.substring(0, 10) + " 00:00:00";
    private static final String TO = NOW.substring(0, 10) + " 23:59:59";
    /**
     * Static because JUnit builds a new test instance for each test, so each setUp stores a
     * different shift code: duty-1, then duty-2, and so on.
     */
    private static int seq;
    private final Gson gson = new Gson();
    private Activity activity;
    private JSBridge<Object> bridge;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is on screen before
        // the web view is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebView webView = new X5WebView(activity);
        activity.setContentView(webView);
        // The BillProvider singleton gets this test's web view before the bridge is built on the
        // same view.
        BillProvider.getInstance(webView);
        bridge = new JSBridge<>(activity, webView, null);
        // These shop, branch and user codes match the ones written into bill() and payRecord().
        LoginUserManager.getInstance().setUserEntity(gson.fromJson(
                "{shopcode:'1001',branchcode:'100101',userid:'U0001',access_code:'demo0001'}", UserEntity.class));
        LoginUserManager.getInstance().setLogin(true);
        DBUtils.getInstance().setChangeDutyConfig("ChangeDutyConfig", "duty-" + (++seq));
        // Emptied under the lock so that a callback still held from an earlier test cannot satisfy
        // callback() in this one.
        synchronized (scripts) {
            scripts.clear();
        }
    }

    private static String newCode() {
        // nanoTime makes each code unique within the run, so rows already in the database never
        // match a code made here.
        return "T" + System.nanoTime();
    }

    private String bill(String ticketcode, String ticketstatue, String orderstatus, String tradeid, String paytotal, String saletime) {
        // Builds one bill in the lenient JSON the bridge accepts: unquoted keys and single-quoted
        // values. It has one commodity line of two items whose paysubtotal equals paytotal, and
        // one cash pay detail. That detail's ispay is 3 only when orderstatus is 3 and 1
        // otherwise, so save(code, "cached", "3") gives an unpaid bill whose detail has ispay 3.
        return "{ticketcode:'" + ticketcode + "',shopcode:'1001',branchcode:'100101',cashierid:'U0001',cashiername:'收银员一',"
                + "saletime:'" + saletime + "',ticketstatue:'" + ticketstatue + "',orderstatus:'" + orderstatus + "',tradeid:'" + tradeid + "',"
                + "paytotal:'" + paytotal + "',molinmoney:'0',orderno:'" + ticketcode + "',"
                + "commoditys:[{ticketcode:'" + ticketcode + "',detailcode:'1',skucode:'SKU1',commodityname:'苹果',categoryname:'水果',"
                + "salenums:'2',paysubtotal:'" + paytotal + "',barcode:'6900000000011',specvalue01:'红',specvalue02:'大',specvalue03:'袋'}],"
                + "paydetails:[{ticketcode:'" + ticketcode + "',apiordercode:'A" + ticketcode + "',paytypename:'现金支付',paytypecode:'60000',"
                + "payname:'现金',payamount:'" + paytotal + "',ispay:'" + ("3".equals(orderstatus) ? "3" : "1") + "',paytime:'" + saletime + "',businesscode:'B1'}]}";
    }

    private String payRecord(String code, String paytime, String tradetype, String paytotal) {
        // A pay record of ordertype 2 with one cash detail whose ispay is always 3. Only the pay
        // time, trade type and amount vary from call to call.
        return "{ticketcode:'" + code + "',shopcode:'1001',branchcode:'100101',saletime:'" + paytime
                + "',cashierid:'U0001',ordertype:'2',orderno:'" + code + "',paydetails:[{ticketcode:'" + code + "',apiordercode:'P1',paycode:'60000',"
                + "paytypename:'现金支付',payname:'现金',paytotal:'" + paytotal + "',tradetype:'" + tradetype + "',ispay:'3',paytime:'" + paytime + "'}]}";
    }

    private JsonObject call(String answer) {
        // Returns null when the bridge answers the literal "null", which is how ticket() reports a
        // missing bill.
        return gson.fromJson(answer, JsonObject.class);
    }

    private JsonObject save(String ticketcode, String ticketstatue, String orderstatus) {
        // Every bill saved this way has tradeid 1, a total of 12.50 and the sale time NOW.
        return call(bridge.saveOneSaleBill(bill(ticketcode, ticketstatue, orderstatus, "1", "12.50", NOW)));
    }

    /**
     * A cached bill that is not uploaded on save: saved unpaid, then marked paid (orderstatus 10).
     */
    private String cachedPaidBill() throws InterruptedException {
        String code = newCode();
        // Order status 3 keeps the bill from being uploaded when it is saved.
        save(code, "cached", "3");
        bridge.updatePayStatus("{ticketcodelst:[{ticketcode:'" + code + "',orderstatus:'10',ispay:'1'}]}");
        // Waiting for the callback makes sure the status change has been applied before the caller
        // uses the bill.
        callback("updatePayStatusCallBack");
        return code;
    }

    private JsonObject ticket(String ticketcode) {
        return call(bridge.getTicketByTicketcoed(ticketcode));
    }

    /**
     * Runs the main looper until the page got a javascript: call starting with the name; the pool
     * threads post to it in real time, so each round also waits 10 ms.
     */
    private static String callback(String name) throws InterruptedException {
        // Up to 500 rounds, each idling the looper and then sleeping 10 ms, so the wait ends after
        // roughly 10 seconds. Both are needed: the sleep gives the pool threads real time to post,
        // and the idle runs what they posted.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            synchronized (scripts) {
                for (String s : scripts) {
                    if (s.startsWith("javascript:" + name + "(")) {
                        // Removing the match stops a later wait for the same name from taking it
                        // again. Returning straight after the remove keeps the loop from iterating
                        // a list it has just changed.
                        scripts.remove(s);
                        return s;
                    }
                }
            }
        }
        fail("no callback " + name);
        // fail always throws, so this return is there only to satisfy the compiler.
        return null;
    }

    /**
     * Polls every 10 ms, up to 500 times, and fails with the given message after that. It never
     * idles the main looper.
     */
    private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail(what);
    }

    @Test
    public void cachedBillIsSavedUploadedListedAndSearched() throws Exception {
        String code = newCode();
        // A cached bill with order status 10 is uploaded as soon as it is saved, unlike status 1
        // or 3.
        JsonObject saved = save(code, "cached", "10");
        assertEquals("SUCCESS", saved.get("code").getAsString());
        // cached + orderstatus 10 goes to the server at once and is marked uploaded
        waitUntil("bill not marked uploaded", () -> ticket(code) != null && "updated".equals(ticket(code).get("ticketstatue").getAsString()));
        assertEquals("现金支付", ticket(code).getAsJsonArray("paydetails").get(0).getAsJsonObject().get("paytypename").getAsString());

        // Searching by ticket code must find exactly this bill, because codes from newCode() are
        // unique.
        JsonObject found = call(bridge.getSaleBillsByParams("{searchtype:'ticketcode',keyword:'" + code + "',page:1,pagesize:10}"));
        JsonObject data = found.getAsJsonObject("data");
        assertEquals(1, data.get("totalRecords").getAsInt());
        assertEquals(code, data.getAsJsonArray("list").get(0).getAsJsonObject().get("ticketcode").getAsString());
        assertEquals(1, data.getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("commoditys").size());
    }

    @Test
    public void listsAndTotalsAnswerThroughTheirCallbacks() throws Exception {
        // Gives the cached lists at least one bill that is paid but not yet uploaded.
        String code = cachedPaidBill();
        bridge.getAllSaleBill("cached", "list");
        assertTrue(callback("getAllSaleBillCallBack").startsWith("javascript:getAllSaleBillCallBack('list','"));
        bridge.getAllSaleBillByParams("{starttime:'" + FROM + "',endtime:'" + TO + "',ticketcode:'',cashierid:'U0001',pageindex:0,pagesize:10}");
        callback("getAllSaleBillByParamsCallBack");
        bridge.getSelectTimeSaleBill("{starttime:'" + FROM + "',endtime:'" + TO + "',cashierid:'U0001',shopcode:'1001',branchcode:'100101'}");
        assertNotEquals("javascript:getSelectTimeSaleBillCallBack('')", callback("getSelectTimeSaleBillCallBack"));
        bridge.getSelectTimeSaleBillByPagination("{starttime:'" + FROM + "',endtime:'" + TO + "',pageindex:0,pagesize:5}");
        // The pagination callback ends with the page index and page size from the request, here 0
        // and 5.
        assertTrue(callback("getSelectTimeSaleBillByPaginationCallBack").endsWith("','0','5')"));
        bridge.getTotalInfo("{starttime:'" + FROM + "',endtime:'" + TO + "',cashierid:'U0001',shopcode:'1001',branchcode:'100101'}");
        callback("getTotalInfoCallBack");
        JsonObject cached = call(bridge.getCachedAndFailedBill("cached"));
        // At least one rather than exactly one, because cached bills left by other tests may also
        // be counted.
        assertTrue(cached.getAsJsonObject("data").get("info").getAsInt() >= 1);
        assertEquals("0.0", cached.getAsJsonObject("data").get("money").getAsString());
        bridge.uploadCachedSaleBill();
        assertTrue(callback("uploadCachedSaleBillCallBack").contains("SUCCESS"));
        waitUntil("cached bill not uploaded", () -> "updated".equals(ticket(code).get("ticketstatue").getAsString()));
    }

    @Test
    public void payRecordIsSavedListedAndItsStatusUpdated() throws InterruptedException {
        String code = newCode();
        // Saved with ispay 3 and an amount of 100.
        JsonObject saved = call(bridge.savePayRecord(payRecord(code, NOW, "1", "100")));
        assertEquals("SUCCESS", saved.get("code").getAsString());
        JsonObject one = call(bridge.getSalePaydetailsByParams("{keyword:'" + code + "',pageindex:1,pagesize:10}"));
        JsonObject row = one.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("3", row.get("ispay").getAsString());
        assertTrue(one.getAsJsonObject("data").has("paytotal"));
        // Sets ispay to 1 and a new apiordercode on the record with this ticket code, then answers
        // through a callback.
        bridge.updatePayRecordStatus("[{ticketcode:'" + code + "',ispay:'1',apiordercode:'P2'}]");
        assertTrue(callback("updatePayRecordStatusCallBack").contains("SUCCESS"));
        row = call(bridge.getSalePaydetailsByParams("{keyword:'" + code + "',pageindex:1,pagesize:10}"))
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("1", row.get("ispay").getAsString());
        // An empty parameter object still produces the callback.
        bridge.getTotalPayRecord("{}");
        callback("getTotalPayRecordCallBack");

        // the total covers the records listed: those of one pay time, of one keyword, or none
        call(bridge.savePayRecord(payRecord(newCode(), "2031-05-05 05:05:05", "0", "7")));
        assertEquals("7.0", call(bridge.getSalePaydetailsByParams("{starttime:'2031-05-05 05:05:05',endtime:'2031-05-05 05:05:05',pageindex:1,pagesize:10}"))
                .getAsJsonObject("data").get("paytotal").getAsString());
        assertEquals("100.0", call(bridge.getSalePaydetailsByParams("{keyword:'" + code + "',pageindex:1,pagesize:10}")).getAsJsonObject("data").get("paytotal").getAsString());
        // An unknown keyword gives an empty list rather than an error.
        JsonObject none = call(bridge.getSalePaydetailsByParams("{keyword:'nope',pageindex:1,pagesize:10}"));
        assertEquals(0, none.getAsJsonObject("data").getAsJsonArray("list").size());
    }

    @Test
    public void unpaidBillIsFoundAndItsPayStatusUpdated() throws InterruptedException {
        String code = newCode();
        // Order status 3 stores the bill as unpaid, so queryUnpaidBill has it to find.
        save(code, "cached", "3");
        bridge.queryUnpaidBill("{pageindex:1,pagesize:50}");
        assertTrue(callback("queryUnpaidBillCallBack").startsWith("javascript:queryUnpaidBillCallBack('"));
        // One update sets both the bill's order status, to 10, and its pay detail's ispay, to 1,
        // as the two assertions below check.
        bridge.updatePayStatus("{ticketcodelst:[{ticketcode:'" + code + "',orderstatus:'10',ispay:'1'}]}");
        assertTrue(callback("updatePayStatusCallBack").contains("SUCCESS"));
        assertEquals("10", ticket(code).get("orderstatus").getAsString());
        assertEquals("1", ticket(code).getAsJsonArray("paydetails").get(0).getAsJsonObject().get("ispay").getAsString());
    }

    @Test
    public void hungUpBillsAreCountedAndDeleted() {
        // Counts are compared with this first reading, so hung-up bills already in the database do
        // not affect the test.
        int before = call(bridge.getHangUpNumber("")).getAsJsonObject("data").get("count").getAsInt();
        String code = newCode();
        save(code, "hangup", "1");
        assertEquals(before + 1, call(bridge.getHangUpNumber("")).getAsJsonObject("data").get("count").getAsInt());
        bridge.deleteHangUpSaleBill(code);
        assertEquals(before, call(bridge.getHangUpNumber("")).getAsJsonObject("data").get("count").getAsInt());
        // Deleting a hung-up bill removes the row itself, so looking it up answers the literal
        // null.
        assertEquals("null", bridge.getTicketByTicketcoed(code));
    }

    @Test
    public void preStoredOrdersAreSavedListedCountedAndDeleted() {
        // Like the hang-up count, this is checked against its value before the save.
        int before = call(bridge.getHangUpCount("")).getAsJsonObject("data").get("info").getAsInt();
        String uid = newCode();
        assertEquals("SUCCESS", call(bridge.setOrderPreStored("{uid:'" + uid + "',orderstatus:'0',shopcode:'1001',branchcode:'100101'}")).get("code").getAsString());
        assertEquals(before + 1, call(bridge.getHangUpCount("")).getAsJsonObject("data").get("info").getAsInt());
        JsonObject list = call(bridge.getOrderPreStored("{orderstatus:'0',pageindex:1,pagesize:100}")).getAsJsonObject("data");
        assertEquals(before + 1, list.get("allnums").getAsInt());
        assertEquals("SUCCESS", call(bridge.deleteOrderPreStored("{uid:'" + uid + "'}")).get("code").getAsString());
        assertEquals(before, call(bridge.getHangUpCount("")).getAsJsonObject("data").get("info").getAsInt());
        // A delete request without a uid is refused with Failed.
        assertEquals("Failed", call(bridge.deleteOrderPreStored("{}")).get("code").getAsString());
    }

    @Test
    public void shiftHandoverSummarisesStartsANewShiftAndUploadsTheDutyLog() throws Exception {
        // Records a duty for U0001, which getLastDutyRecord must return.
        assertEquals("SUCCESS", call(bridge.setDutyRecord("{shopcode:'1001',branchcode:'100101',userid:'U0001'}")).get("code").getAsString());
        assertEquals("U0001", call(bridge.getLastDutyRecord("")).getAsJsonObject("data").get("userid").getAsString());
        // One paid cash bill of 12.50, which the summary reports as cash.
        save(newCode(), "cached", "10");
        JsonObject summary = call(bridge.getTotalInfoNew("{cashierid:'U0001',requesttime:'" + NOW + "'}"));
        assertEquals("SUCCESS", summary.get("code").getAsString());
        JsonObject data = summary.getAsJsonObject("data");
        assertEquals("12.50", data.get("cash").getAsString());
        JsonObject sku = data.getAsJsonArray("skulst").get(0).getAsJsonObject();
        // The spec values come from the single commodity line of bill().
        assertEquals("红", sku.get("specvalue01").getAsString());
        assertEquals("大", sku.get("specvalue02").getAsString());
        assertEquals("袋", sku.get("specvalue03").getAsString());

        // This is the duty-N code stored by setUp.
        String oldCode = DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig");
        // handoverdata is itself a JSON text nested inside a string value.
        JsonObject handed = call(bridge.saveChangeDuty("{handoverdata:'{\"cash\":\"12.50\"}',abnormal:'0',changedutyshopcode:'1001'}"));
        String shiftCode = handed.getAsJsonObject("data").get("changedutycode").getAsString();
        // Handing over creates a new shift code and stores it as the current one in the same
        // config key.
        assertNotEquals(oldCode, shiftCode);
        assertEquals(shiftCode, DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig"));
        // The order-number counter in shared preferences starts again at 1 after a handover.
        assertEquals("1", SpUtil.getString(activity, "ORDERNO_FLAG_NUM", ""));
        // The handover is logged as DutyDataEntity rows. The wait ends once no row still has the
        // status cached.
        waitUntil("duty log not uploaded", () -> DBUtils.getInstance().creatDBManger().selector(DutyDataEntity.class)
                .where("status", "=", "cached").count() == 0);
        assertTrue(call(bridge.changeDutyDataCallBack("{cashierid:'U0001',requesttime:'" + NOW + "'}")).get("code").getAsString().equals("SUCCESS"));
    }

    @Test
    public void cancelledBillsAndCachedBillsReachTheServer() throws Exception {
        // Each accepted cancelled bill is stored, and the wait below ends when none is left with
        // the status cached.
        assertEquals("SUCCESS", call(bridge.uploadCancelledBill("{cancelledbilldata:'{\"ticketcode\":\"X1\"}'}")).get("code").getAsString());
        assertEquals("SUCCESS", call(bridge.uploadCancelledBill("{cancelledbilldata:'{\"ticketcode\":\"X2\"}'}")).get("code").getAsString());
        waitUntil("cancelled bills not uploaded", () -> DBUtils.getInstance().creatDBManger().selector(CancelledBillEntity.class)
                .where("status", "=", "cached").count() == 0);
        // A request without cancelledbilldata is refused with Failed.
        assertEquals("Failed", call(bridge.uploadCancelledBill("{}")).get("code").getAsString());

        // A cached bill with orderstatus 1 is not uploaded on save; the explicit uploads send it.
        String one = newCode();
        save(one, "cached", "1");
        String two = cachedPaidBill();
        assertEquals("SUCCESS", call(bridge.uploadSaleBill("{ticketcode:'" + one + "'}")).get("code").getAsString());
        waitUntil("bill not marked uploaded", () -> "updated".equals(ticket(one).get("ticketstatue").getAsString()));
        // An unknown ticket code is refused with Failed.
        assertEquals("Failed", call(bridge.uploadSaleBill("{ticketcode:'nope'}")).get("code").getAsString());
        assertEquals("SUCCESS", call(bridge.checkLocalBill()).get("code").getAsString());
        waitUntil("cached bill not uploaded", () -> "updated".equals(ticket(two).get("ticketstatue").getAsString()));
    }

    @Test
    public void uploadOfAllCachedBillsCountsItsFailuresAndAnswersWhenNoneIsLeft() throws Exception {
        cachedPaidBill();
        cachedPaidBill();
        // Number of bills waiting before the upload, read as a string to compare with the answer's
        // info field.
        String waiting = call(bridge.getCachedAndFailedBill("cached")).getAsJsonObject("data").get("info").getAsString();
        String domain = ServerConstants.getInstance().getDomain();
        ServerConstants.getInstance().setDomain("127.0.0.1:1"); // the server cannot be reached
        try {
            // With the server out of reach, every waiting bill fails, so the failure count in info
            // equals the number waiting.
            assertEquals(waiting, call(bridge.uploadAllSaleBill()).getAsJsonObject("data").get("info").getAsString());
        } finally {
            // Restored in finally so later tests still reach the stub server even if the assertion
            // fails.
            ServerConstants.getInstance().setDomain(domain);
        }
        // With the server back, nothing fails, so info is 0. A second call, with no bill left to
        // send, answers 0 as well.
        assertEquals("0", call(bridge.uploadAllSaleBill()).getAsJsonObject("data").get("info").getAsString());
        assertEquals("0", call(bridge.uploadAllSaleBill()).getAsJsonObject("data").get("info").getAsString());
    }

    @Test
    public void handoverSummaryWithoutDutyRecordMergesEachCachedPayType() throws Exception {
        DbManager db = DBUtils.getInstance().creatDBManger();
        // With no duty record, the summary is built from the server data cached under
        // querychangedutydata.
        db.delete(DutyRecordEntity.class);
        // Maps local pay type 60000 to the higher-level code 95100, the code that carries the
        // cached return of -2.
        db.save(gson.fromJson("{paytypecode:'60000',paytypename:'现金支付',suppaytypecode:'95100',suppaytypename:'现金支付'}", PayTypeEntity.class));
        DBUtils.getInstance().setDataToCache("querychangedutydata", "{countdetail:[{ordertype:'1',saleamount:'0',salenum:'0',returnamount:'-2',returnnum:'1',"
                + "childrenPaydetail:[{paycode:'95300',returnamount:'0',returnnum:'0',list:[]},{paycode:'95100',returnamount:'-2',returnnum:'1',list:[]}]}],paydetail:[],skulist:[]}");
        // A 12.50 cash bill under pay type 60000.
        save(newCode(), "cached", "10");
        JsonObject summary = call(bridge.getTotalInfoNew("{cashierid:'U0001',requesttime:'" + NOW + "'}"));
        // Removes the pay type saved above before asserting, so other tests do not see it.
        db.delete(PayTypeEntity.class);
        assertEquals("SUCCESS", summary.get("code").getAsString());
        JsonObject cash = summary.getAsJsonObject("data").getAsJsonArray("countdetail").get(0).getAsJsonObject()
                .getAsJsonArray("childrenPaydetail").get(0).getAsJsonObject();
        assertEquals("-2.00", cash.get("returnamount").getAsString());
        // The merged cash entry combines both sources: 10.50 is the 12.50 bill less the 2.00
        // return.
        assertEquals("10.50", cash.get("subtotal").getAsString());
    }

    @Test
    public void barcodeSearchListsEachBillOnceAndTotalsAllPages() {
        String barcode = "B" + System.nanoTime();
        String older = newCode();
        String newer = newCode();
        // An unrelated bill, which must not appear in the barcode search.
        save(newCode(), "updated", "10");
        // Each of these bills has two lines with the same barcode. The totals are 2 and 3, and the
        // sale times are a day apart.
        bridge.saveOneSaleBill(twoLineBill(older, barcode, "2", "2030-01-01 10:00:00"));
        bridge.saveOneSaleBill(twoLineBill(newer, barcode, "3", "2030-01-02 10:00:00"));
        String query = "{searchtype:'barcode',keyword:'" + barcode + "',pagesize:1,page:";
        JsonObject first = call(bridge.getSaleBillsByParams(query + "1}")).getAsJsonObject("data");
        // Two records, not four, because each bill is listed once however many of its lines match.
        assertEquals(2, first.get("totalRecords").getAsInt());
        // The sum is 2 plus 3, taken over all matches even though a page holds only one.
        assertEquals("5.0", first.get("sum").getAsString());
        // Newest sale first, so page 1 holds the later bill and page 2 the earlier one.
        assertEquals(newer, first.getAsJsonArray("list").get(0).getAsJsonObject().get("ticketcode").getAsString());
        JsonObject second = call(bridge.getSaleBillsByParams(query + "2}")).getAsJsonObject("data");
        assertEquals(older, second.getAsJsonArray("list").get(0).getAsJsonObject().get("ticketcode").getAsString());
    }

    private static String twoLineBill(String code, String barcode, String paytotal, String saletime) {
        // Has no pay details, and both commodity lines share the same barcode.
        return "{ticketcode:'" + code + "',shopcode:'1001',branchcode:'100101',cashierid:'U0001',saletime:'" + saletime
                + "',ticketstatue:'updated',orderstatus:'10',tradeid:'1',paytotal:'" + paytotal + "',molinmoney:'0',commoditys:["
                + "{ticketcode:'" + code + "',detailcode:'1',barcode:'" + barcode + "'},{ticketcode:'" + code + "',detailcode:'2',barcode:'" + barcode + "'}]}";
    }

    @Test
    public void billsOlderThanNinetyDaysThatWereUploadedArePurged() {
        String old = newCode();
        // 100L keeps the product a long: 100 × 24 × 3600 × 1000 is 8,640,000,000, too large for an
        // int. That puts the sale time 100 days back, past the 90-day limit.
        String oldTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 100L * 24 * 3600 * 1000));
        call(bridge.saveOneSaleBill(bill(old, "updated", "10", "1", "5", oldTime)));
        String recent = newCode();
        call(bridge.saveOneSaleBill(bill(recent, "updated", "10", "1", "5", NOW)));
        // Removes uploaded bills older than 90 days. The recent uploaded bill stays.
        assertEquals("SUCCESS", call(bridge.deleteSaleBill()).get("code").getAsString());
        assertEquals("null", bridge.getTicketByTicketcoed(old));
        assertEquals(recent, ticket(recent).get("ticketcode").getAsString());
    }

    @Test
    public void aBodyThatIsNotJsonGetsTheFormatError() {
        // A body that is not JSON and an empty body are both refused, each with its own message.
        JsonObject answer = call(bridge.saveOneSaleBill("this is not json"));
        assertEquals("Failed", answer.get("code").getAsString());
        assertEquals("参数格式错误", answer.get("msg").getAsString());
        assertEquals("参数不能为空", call(bridge.saveOneSaleBill("")).get("msg").getAsString());
    }

    @Test
    public void completeNumberCountsTheRangeAndAddsOne() {
        int before = call(bridge.getCompleteNumber("{start:'" + FROM + "',end:'" + TO + "'}")).getAsJsonObject("data").get("completeNumber").getAsInt();
        save(newCode(), "cached", "1");
        // Saving one bill in the range raises the count by one.
        assertEquals(before + 1, call(bridge.getCompleteNumber("{start:'" + FROM + "',end:'" + TO + "'}")).getAsJsonObject("data").get("completeNumber").getAsInt());
        // Blank start and end times give 0.
        assertEquals("0", call(bridge.getCompleteNumber("{start:'',end:''}")).getAsJsonObject("data").get("completeNumber").getAsString());
    }

    /**
     * Keeps every javascript: the app sends to the page.
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Calling super keeps the shadow's normal handling of the URL.
            super.loadUrl(url);
            // Only javascript: URLs are recorded, since those are the page callbacks that
            // callback() looks for.
            if (url.startsWith("javascript:")) {
                synchronized (scripts) {
                    scripts.add(url);
                }
            }
        }
    }
}
