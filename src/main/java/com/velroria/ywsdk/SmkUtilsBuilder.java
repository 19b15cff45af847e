/*
 * Opens the SDK's web page and relays its result back to the host. jump turns a function and a
 * flat JSON request into a page address with query parameters, then starts SmkWebview with that
 * address as the "url" extra. callBackparment later hands a result string to the callback kept by
 * the most recent jump. The single shared instance holds that callback, and jump also stores the
 * device's default NFC adapter in a static field for other code to read.
 */
package com.velroria.ywsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;

import com.velroria.ywsdk.bean.SmkFunction;
import com.velroria.ywsdk.web.SmkCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class SmkUtilsBuilder {

    public static NfcAdapter nfcAdapter;

    private static final SmkUtilsBuilder instance = new SmkUtilsBuilder();
    /**
     * Replaced on every jump, so only the latest caller receives results.
     */
    private SmkCallBack callBack;

    public static SmkUtilsBuilder getInstance() {
        return instance;
    }

    /**
     * 打开功能页面：请求 JSON 的键值作为页面地址的参数，页面的结果交给 callBack
     */
    public void jump(Context context, SmkFunction function, String json, SmkCallBack callBack) {
        this.callBack = callBack;
        // Null on a phone without NFC hardware; refreshed on each jump from the given context.
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        Uri.Builder url = Uri.parse(context.getString(function.url)).buildUpon();
        try {
            JSONObject request = new JSONObject(json);
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each top-level key becomes one query parameter, and non-string values are passed
                // as their text, e.g. {"amt":5} adds amt=5.
                url.appendQueryParameter(key, request.optString(key));
            }
        } catch (JSONException e) {
            // Malformed JSON fails in the constructor before the loop, so the page still opens,
            // only without parameters.
            e.printStackTrace();
        }
        Intent intent = new Intent(context, SmkWebview.class);
        intent.putExtra("url", url.build().toString());
        // Needed when the context is an Application rather than an Activity, as in the tests.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Results are dropped when jump was given a null callback.
     */
    public void callBackparment(String resultJson) {
        if (callBack != null)
            callBack.CallBackScuess(resultJson);
    }
}
