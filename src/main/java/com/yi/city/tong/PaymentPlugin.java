/*
 * Bridges a Flutter method channel to the native payment SDK. Attaching to the engine keeps the
 * application context and listens on "com.example/payment". A "getNativeData" call reaches
 * paymnent, which builds a JSON request and opens the SDK's payment function with that context.
 * The SDK's success callback carries its result string back as the channel reply, so the Dart side
 * waits until the payment flow reports back.
 */
package com.yi.city.tong;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velroria.ywsdk.SmkUtilsBuilder;
import com.velroria.ywsdk.bean.SmkFunction;
import com.velroria.ywsdk.web.SmkCallBack;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPlugin implements FlutterPlugin {
    private Context mApplicationContext;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.mApplicationContext = flutterPluginBinding.getApplicationContext();
        MethodChannel channel = new MethodChannel(
                flutterPluginBinding.getFlutterEngine().getDartExecutor(),
                "com.example/payment");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // The reply waits for the payment outcome, which paymnent hands to Dart.
                if (call.method.equals("getNativeData")) {
                      paymnent(result);
                } else {
                    // Any other method name is answered at once as not implemented, which Dart
                    // sees as a MissingPluginException.
                    result.notImplemented();
                }

            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.mApplicationContext = flutterPluginBinding.getApplicationContext();
    }

    public void paymnent(MethodChannel.Result result){
        // The request uses the same keys as PaymentDataBean. If a put throws, the stack trace is
        // printed and the jump still runs with whatever keys were already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CJUserTokenKey", "YOUR_USER_TOKEN");
            jsonObject.put("CJMerchantIDKey", "YOUR_MERCHANT_ID");
            jsonObject.put("CJTermIdKey", "YOUR_TERM_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is answered only from CallBackScuess, so the reply depends on the SDK calling
        // it.
        SmkUtilsBuilder.getInstance().jump(mApplicationContext, SmkFunction.PAYMENT, jsonObject.toString(), new SmkCallBack() {
            @Override
            public void CallBackScuess(String resultJson) {
                // The SDK result is logged and goes back to Dart on the main thread, as Flutter
                // requires: the page's call arrives on another thread.
                Log.e("支付回调",resultJson);
                new Handler(Looper.getMainLooper()).post(() -> result.success(resultJson));
            }

        });
    }

}
