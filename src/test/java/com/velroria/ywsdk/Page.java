/*
 * Test driver for SmkWebview. It builds and resumes the activity, then invokes the private
 * _dsbridge object by reflection as a page script would. Answers are read from the scripts that
 * the WebView shadow records. Each call takes a fresh callback name, so answer accepts only the
 * reply to the latest call.
 */
package com.velroria.ywsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** Plays a page in SmkWebview: calls YWSMK through the bridge as a page's script does. */
public class Page {
    public final ActivityController<SmkWebview> controller;
    public final SmkWebview activity;
    public final ShadowWebView web;
    private int calls;

    public Page(Intent intent) {
        // setup() runs create, start and resume, so the page is loaded and any resume-time work
        // has already run.
        controller = Robolectric.buildActivity(SmkWebview.class, intent).setup();
        activity = controller.get();
        web = shadowOf(activity.webview);
    }

    public Page(String url) {
        this(new Intent(RuntimeEnvironment.getApplication(), SmkWebview.class).putExtra("url", url));
    }

    /** An app on the phone that answers intents like this one. */
    public static void installApp(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "some.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** window._dsbridge.call(name, JSON.stringify({data: data, _dscbstub: "cb" + n})), a callback per call */
    public String call(String name, Object data) throws Exception {
        Object bridge = web.getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // The bridge class is private, so even its public method needs access opened for
        // reflection.
        call.setAccessible(true);
        JSONObject arguments = new JSONObject().put("_dscbstub", "cb" + ++calls);
        // Null data leaves the key out, so the bridge passes null as the method's data.
        if (data != null)
            arguments.put("data", data);
        // Returns the bridge's immediate status JSON, not the callback answer.
        return (String) call.invoke(bridge, name, arguments.toString());
    }

    /** What the last call's callback received, waiting up to 5 s for background answers. */
    public String answer() throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            String script = web.getLastEvaluatedJavascript();
            // The prefix check skips replies to earlier calls and any other scripts.
            String callback = "cb" + calls + "(";
            if (script != null && script.startsWith(callback))
                return new JSONArray("[" + script.substring(callback.length(), script.length() - 1) + "]").getString(0);
            Thread.sleep(10);
        }
        return null;
    }
}
