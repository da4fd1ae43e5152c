/*
 * Tests HostAppCallFunciton, the object the page calls into the app through. A page call goes to
 * nativeUnityMethod with a call id. The answer is evaluated as JavaScript on the web view once the
 * main looper runs, and pageCall() reads back the last evaluated script. The commodity look-ups
 * answer "[]" while no one is logged in. Once a user is logged in, they read the xUtils tables,
 * limited to that user's shop. The @After method logs out, because the login state lives in a
 * singleton that outlasts the test.
 */
package com.LanlaVia.LS.jsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.LanlaVia.LS.entity.response.BarCodeEntity2;
import com.LanlaVia.LS.entity.response.CommodityEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.manager.CommodityCacheManager;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.DBUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;

@RunWith(RobolectricTestRunner.class)
public class HostAppCallFuncitonTest {
    private WebView webView;
    private HostAppCallFunciton host;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        // The page's web view is on screen; posts to it run once it is attached.
        activity.setContentView(webView);
        host = new HostAppCallFunciton(activity, webView);
    }

    @After
    public void logout() {
        // Without this, a login from one test would still hold in the next.
        LoginUserManager.getInstance().setLogin(false);
    }

    private String pageCall(String name, String args) {
        // id1 is the call id, which the answer uses to find this call's entry in AppCaller.ids.
        host.nativeUnityMethod(name, "id1", args, "0");
        // Runs the answer that was posted to the web view.
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageCallIsAnsweredThroughAppCaller() {
        String js = pageCall("getDeviceId", "{}");
        // A successful answer passes the result to the call's success handler and then deletes the
        // call's entry.
        assertEquals("javascript:AppCaller.ids['id1'].success('" + DeviceProvider.getInstance().getDeviceId()
                + "');delete AppCaller.ids['id1']", js);
    }

    @Test
    public void unknownFunctionSendsNothingBack() {
        // An unknown function evaluates no script at all, so the shadow has nothing to report.
        assertNull(pageCall("noSuchFunction", "{\"key1\":\"x\"}"));
        // The bridge still answers the next call.
        assertTrue(pageCall("getDeviceId", "{}").contains("success('"));
    }

    @Test
    public void lookUpsAnswerEmptyWhenNotLoggedIn() {
        // Not logged in, so the tables are never read.
        assertEquals("[]", host.getCommodityById("1"));
        assertEquals("[]", host.getCommodityByKeyword("milk"));
    }

    @Test
    public void lookUpsAnswerFromTheTablesWhenLoggedIn() throws Exception {
        Gson gson = new Gson();
        DbManager db = DBUtils.getInstance().creatDBManger();
        db.save(gson.fromJson("{id:'1',shopcode:'S1',commoditystatus:'0',del:'0',commoditycode:'C1',categorycode:'K1',"
                + "mnemonic:'NN',commodityname:'milk',barcode:'690001'}", CommodityEntity.class));
        db.save(gson.fromJson("{id:'2',shopcode:'S1',commoditystatus:'0',del:'0',commoditycode:'C2',categorycode:'K1',"
                + "mnemonic:'MB',commodityname:'bread',barcode:'690002'}", CommodityEntity.class));
        // Same barcode and name as id 1 but in shop S2, so the keyword search below must leave it
        // out.
        db.save(gson.fromJson("{id:'3',shopcode:'S2',commoditystatus:'0',del:'0',commoditycode:'C3',categorycode:'K1',"
                + "mnemonic:'NN',commodityname:'milk',barcode:'690001'}", CommodityEntity.class));
        // Lists extra barcodes for C1, so 690009 finds C1 even though no commodity row holds that
        // barcode.
        db.save(gson.fromJson("{shopcode:'S1',barcodes:'690001,690009',commoditycode:'C1'}", BarCodeEntity2.class));
        // Logged in to shop S1, which limits every look-up below.
        LoginUserManager.getInstance().setUserEntity(gson.fromJson("{shopcode:'S1'}", UserEntity.class));
        LoginUserManager.getInstance().setLogin(true);

        assertTrue(host.getCommodityById("1").contains("\"commoditycode\":\"C1\""));
        assertTrue(host.getCommodityByBarcode("690009").contains("\"commoditycode\":\"C1\""));
        // A barcode with no match answers "[]".
        assertEquals("[]", host.getCommodityByBarcode("123"));
        assertTrue(host.getCommodityByMnemonic("MB").contains("bread"));
        assertTrue(host.getCommodityByKeyword("690001").contains("\"id\":\"1\""));
        assertTrue(!host.getCommodityByKeyword("690001").contains("\"id\":\"3\""));
        assertTrue(host.getCommodityByCommoditycode("C2").contains("bread"));
        // Two goods in K1, ordered by code descending: page 0 of size 1 is C2, page 1 is C1, page 2 is empty.
        assertTrue(host.getCommodityByCategoryCode("K1", 0, 1).contains("C2"));
        assertTrue(host.getCommodityByCategoryCode("K1", 1, 1).contains("C1"));
        assertEquals("[]", host.getCommodityByCategoryCode("K1", 2, 1));
        // A category held in the commodity cache is answered from the cache.
        CommodityCacheManager.getInstance().getCommodityMap().put("K9", db.selector(CommodityEntity.class).where("id", "=", "2").findAll());
        try {
            assertTrue(host.getCommodityByCategoryCode("K9", 0, 10).contains("bread"));
        } finally {
            // Removed in finally so the cached category does not leak into other tests.
            CommodityCacheManager.getInstance().getCommodityMap().remove("K9");
        }
    }
}
