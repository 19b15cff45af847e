/*
 * Checks, with Robolectric as host and a recording Result playing Dart, the com.example/payment
 * channel that MainActivity sets up on its engine. A getNativeData call must start SmkWebview on a
 * pay.cardservice.example URL carrying the CJUserTokenKey, CJMerchantIDKey and CJTermIdKey
 * parameters, and must not reply at once. Only after the page reports YWSMK.payResult and the main
 * looper runs does one JSON reply arrive, and the page's activity is then finishing. Other method
 * names get notImplemented.
 */
package com.yi.city.tong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.velroria.ywsdk.Page;
import com.velroria.ywsdk.SmkWebview;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentPluginTest {

    /** Dart's side of the channel: what the handler's Result replies. */
    static class Dart implements MethodChannel.Result {
        /**
         * Replies are kept in arrival order. notImplemented is stored as the string
         * "notImplemented", so here it looks the same as a success carrying that string.
         */
        final List<Object> replies = new ArrayList<>();

        @Override
        public void success(Object result) {
            replies.add(result);
        }

        @Override
        public void notImplemented() {
            replies.add("notImplemented");
        }
    }

    /**
     * Each call builds and sets up a new MainActivity, whose onCreate makes a new engine and
     * passes it to configureFlutterEngine, so no two tests share an executor.
     */
    private DartExecutor engine() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    @Test
    public void getNativeDataOpensThePaymentPageAndRepliesItsResult() throws Exception {
        Dart dart = new Dart();
        engine().send("com.example/payment", new MethodCall("getNativeData"), dart);
        // Nothing has arrived yet because the reply is held until the payment page reports back.
        assertTrue(dart.replies.isEmpty());

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SmkWebview.class.getName(), intent.getComponent().getClassName());
        Uri url = Uri.parse(intent.getStringExtra("url"));
        assertEquals("pay.cardservice.example", url.getHost());
        assertEquals("YOUR_USER_TOKEN", url.getQueryParameter("CJUserTokenKey"));
        assertEquals("YOUR_MERCHANT_ID", url.getQueryParameter("CJMerchantIDKey"));
        assertEquals("YOUR_TERM_ID", url.getQueryParameter("CJTermIdKey"));

        Page page = new Page(intent);
        assertEquals(intent.getStringExtra("url"), page.web.getLastLoadedUrl());
        page.call("YWSMK.payResult", new JSONObject().put("result", "0").put("orderNo", "A1"));
        // Runs what was posted to the main looper, so a reply posted there arrives before the
        // count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, dart.replies.size());
        assertEquals("0", new JSONObject((String) dart.replies.get(0)).getString("result"));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        Dart dart = new Dart();
        engine().send("com.example/payment", new MethodCall("getPlatformVersion"), dart);
        assertEquals(List.of("notImplemented"), dart.replies);
    }
}
