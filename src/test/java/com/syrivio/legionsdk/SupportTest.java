/*
 * Covers small helpers: how JsonUtils handles bad input and values it cannot write, Logger being
 * silent until debuggable, and LogFormatter's fallbacks. It also covers FileUtils.delete on nested
 * folders and on missing paths, and the pay beans' builders and status checks. tearDown clears the
 * static debuggable flag so other tests stay quiet.
 */
package com.syrivio.legionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.one.test.pay_base.base.OrderStatus;
import com.one.test.pay_base.base.PurchaseInfo;
import com.syrivio.legionsdk.base.pay.bean.LegionClientParamBean;
import com.syrivio.legionsdk.base.pay.bean.LegionOrderInfo;
import com.syrivio.legionsdk.base.pay.bean.LegionProductInfo;
import com.syrivio.legionsdk.base.pay.bean.LegionPurchaseInfo;
import com.syrivio.legionsdk.bean.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.state.AppState;
import fileutil.FileUtils;
import json.JsonUtils;
import log.LogFormatter;
import log.Logger;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @After
    public void tearDown() {
        AppState.sIsDebuggable = false;
    }

    @Test
    public void jsonGivesNullForBadInputAndEmptyObjectWhenWritingFails() {
        assertEquals("u1", JsonUtils.fromJson("{\"token\":\"t\",\"uid\":\"u1\"}", UserInfo.class).getUid());
        assertNull(JsonUtils.fromJson("{not json", UserInfo.class));
        // A map that contains itself cannot be written, and toJson returns "{}" instead of
        // throwing.
        Map<String, Object> loop = new HashMap<>();
        loop.put("self", loop);
        assertEquals("{}", JsonUtils.toJson(loop));
    }

    @Test
    public void loggerIsSilentUnlessDebuggableAndFormatsByItsRules() {
        // Nothing is logged under the tag while debuggable is false.
        Logger.info("Probe", "level %s", 3);
        assertTrue(ShadowLog.getLogsForTag("Probe").isEmpty());
        AppState.sIsDebuggable = true;
        Logger.info("Probe", "level %s", 3);
        assertEquals("level 3", ShadowLog.getLogsForTag("Probe").get(1).msg);
        // With no arguments the text is returned as given, even a lone "%". A bad argument or null
        // text gives "".
        assertEquals("100%", LogFormatter.format("100%"));
        assertEquals("", LogFormatter.format("%d", "x"));
        assertEquals("", LogFormatter.format(null));
    }

    @Test
    public void deleteTakesAFolderWithItsContentsAndFailsOnAMissingPath() throws Exception {
        AppState.sApplicationContext = SdkHost.app();
        File folder = new File(FileUtils.getBaseDir(), "a/b");
        folder.mkdirs();
        new File(folder, "c.txt").createNewFile();
        String top = new File(FileUtils.getBaseDir(), "a").getPath();
        // delete removes the folder with its nested content and returns SUCCESS. A second call on
        // the now missing path returns FAILED.
        assertEquals(FileUtils.SUCCESS, FileUtils.delete(top));
        assertFalse(new File(top).exists());
        assertEquals(FileUtils.FAILED, FileUtils.delete(top));
    }

    @Test
    public void payBeansCopyIntoTheirRecords() {
        LegionProductInfo product = new LegionProductInfo.Builder().addProductId("gem").addFormatPrice("$1").addUnit("USD").build();
        assertEquals("gem", product.productInfo.productId);
        assertEquals("$1", product.getFormatterPrice());

        LegionOrderInfo order = new LegionOrderInfo.Builder().addProductId("gem").addBusOrderId("o-1").addUid("u1").build();
        assertEquals("o-1", order.orderInfo.busOrderId);
        assertFalse(order.isPaid());
        // isPaid turns true only when payStatus equals the ServerCheckEnd status.
        order.orderInfo.payStatus = OrderStatus.ServerCheckEnd.status;
        assertTrue(order.isPaid());

        LegionPurchaseInfo purchase = new LegionPurchaseInfo();
        // A purchase with no purchaseInfo is invalid, and a product id plus type make it valid.
        assertFalse(purchase.isValid());
        purchase.purchaseInfo = new PurchaseInfo();
        purchase.purchaseInfo.productId = "gem";
        purchase.purchaseInfo.productType = "inapp";
        assertTrue(purchase.isValid());

        // toString prints the fields in busOrderId, uid, attach order under the label in the
        // expected text.
        assertEquals("GearClientParamBean(busOrderId=o-1, uid=u1, attach=x)", new LegionClientParamBean("o-1", "u1", "x").toString());
    }
}
