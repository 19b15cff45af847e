/*
 * A WebView exposing one script interface, _dsbridge, through which a page invokes methods of
 * registered objects by namespace and method name. Bridge.call finds the object, tries the
 * signatures in FORMS in order, and invokes the first match marked @JavascriptInterface. It then
 * returns an immediate status JSON. The method's real answer comes later, when it calls the
 * supplied CompletionHandler.
 */
package com.velroria.ywsdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面以 window._dsbridge.call("命名空间.方法", JSON.stringify({data: 参数, _dscbstub: "回调名"}))
 * 调用 addJavascriptObject 注册的对象的 @JavascriptInterface 方法；应答在 UI 线程回调页面的函数。
 */
public class DWebView extends WebView {

    /**
     * Tried in this order: data plus handler, data only, then no arguments; Arrays.copyOf trims
     * the argument array to each form's length.
     */
    private static final Class<?>[][] FORMS = {{Object.class, CompletionHandler.class}, {Object.class}, {}};

    /**
     * Namespace to object; registering a second object under the same namespace replaces the
     * first.
     */
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace, object);
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String name, String argument) {
            try {
                int dot = name.lastIndexOf('.');
                // For "YWSMK.scan" dot is 5, giving namespace "YWSMK" and method "scan"; with no
                // dot the namespace is "" and the whole name is the method.
                Object object = javascriptObjects.get(name.substring(0, Math.max(dot, 0)));
                JSONObject arguments = new JSONObject(argument);
                // Null when the page sends no _dscbstub; the handler then discards whatever value
                // it is given.
                String callback = arguments.optString("_dscbstub", null);
                CompletionHandler handler = value -> {
                    // Script interface calls arrive off the main thread, while evaluateJavascript
                    // must run on it; quote turns the value into a string literal for the call.
                    if (callback != null)
                        mainHandler.post(() -> evaluateJavascript(callback + "(" + JSONObject.quote(value) + ")", null));
                };
                Object[] values = {arguments.opt("data"), handler};
                for (Class<?>[] form : FORMS) {
                    try {
                        // A form the object lacks moves on to the next one, and a method found
                        // without the annotation also falls through.
                        Method method = object.getClass().getMethod(name.substring(dot + 1), form);
                        if (method.isAnnotationPresent(JavascriptInterface.class)) {
                            method.invoke(object, Arrays.copyOf(values, form.length));
                            // This code only means the method was invoked; its answer, if any,
                            // comes through the callback.
                            return "{\"code\":0}";
                        }
                    } catch (NoSuchMethodException ignored) {
                    }
                }
                return error("no such method: " + name);
            } catch (Exception e) {
                // Bad JSON, an unregistered namespace, or an exception thrown inside the method
                // all end here as a code -1 reply naming the call.
                return error(name + ": " + e);
            }
        }

        private String error(String message) {
            return "{\"code\":-1,\"data\":" + JSONObject.quote(message) + "}";
        }
    }
}
