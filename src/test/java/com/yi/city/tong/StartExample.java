/*
 * Plays the same getNativeData round trip as the payment test, but prints each step instead of
 * asserting it.
 */
package com.yi.city.tong;

import static org.robolectric.Shadows.shadowOf;

import com.velroria.ywsdk.Page;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, and plays Dart and the payment page:
 * mvn -B -q test -Dtest=StartExample (the test command leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Prints whatever Dart would get. The getNativeData reply prints only after the page below
        // reports its result and the looper runs.
        app.getFlutterEngine().getDartExecutor().send("com.example/payment", new MethodCall("getNativeData"), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("Dart gets: " + result);
            }

            @Override
            public void notImplemented() {
                System.out.println("Dart gets: notImplemented");
            }
        });
        // Wraps the intent of the next started activity, which is the payment page that the send
        // opened, in a Page that the test then drives.
        Page page = new Page(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println("SmkWebview opens: " + page.web.getLastLoadedUrl());
        page.call("YWSMK.payResult", new JSONObject().put("result", "0").put("msg", "支付成功"));
        // Without idling the main looper, a reply posted there would not print before the test
        // ends.
        ShadowLooper.idleMainLooper();
    }
}
