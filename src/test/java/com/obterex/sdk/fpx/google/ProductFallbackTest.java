package com.obterex.sdk.fpx.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.lproject.ExampleRun;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubServer;

/**
 * With the payment server down at init (and nothing cached yet), the products come from the
 * config's "products", priced by the store; a pay then fails at its order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ProductFallbackTest {

    private StubServer server;

    @After
    public void stop() {
        System.clearProperty("stub.payment.down");
        server.stop();
    }

    @Test
    public void configProductsServeWhileThePaymentServerIsDown() throws Exception {
        System.setProperty("stub.payment.down", "true");
        server = StubServer.start(0);
        List<String> results = new ArrayList<>();
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        Robolectric.buildActivity(ExampleActivity.class, new Intent(FunSdk.getAppContext(), ExampleActivity.class)
                .putExtra("fpx_init", new JSONObject().put("servers", ExampleRun.servers(server.url())).toString())).setup();
        settle();

        List<String> ids = new ArrayList<>();
        for (FPXProductData product : FPXData.getInstance().getProductList()) ids.add(product.getProductId());
        Collections.sort(ids);
        assertEquals("[lproject.gem.300, lproject.gem.60]", ids.toString());
        assertEquals("$0.99", FPXData.getInstance().getProduct("lproject.gem.300").getPrice());
        assertNull(FPXData.getInstance().getProduct("lproject.vip.month"));

        FPX.call("platform", "login", Collections.singletonMap("social_type", "guest"));
        settle();
        results.clear();
        FPX.call("platform", "pay", Collections.singletonMap("product_id", "lproject.gem.60"));
        settle();
        assertEquals(1, results.size());
        assertEquals(10301, new JSONObject(results.get(0).substring("platform pay ".length())).getInt("code"));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
