/*
 * Robolectric tests of SmkWebview as a whole, each opening a Page on a plain URL. They cover page
 * setup and back handling, and routing of links to other apps, dialogs or the WebView itself. They
 * also cover video upload through the file chooser, the script API reached through the bridge,
 * location and map navigation. Outcomes are read from shadows: started intents, toasts, alert
 * dialogs, window attributes and the page's callbacks. Permission results are fed in directly, so
 * request codes such as 100004 and 100005 must match the ones the activity uses.
 */
package com.velroria.ywsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.view.ScanActivityDelegate;

@RunWith(RobolectricTestRunner.class)
public class SmkWebviewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Next intent started through the application, or null when nothing more was started.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pageLoadsTitleFollowsAndBackGoesBackElseCloses() {
        Page page = new Page("https://city.example/home");
        assertEquals("https://city.example/home", page.web.getLastLoadedUrl());
        assertFalse(page.activity.getSupportActionBar().isShowing());
        // The status bar is expected to be fully transparent, color 0.
        assertEquals(0, page.activity.getWindow().getStatusBarColor());
        // Mixed HTTP content on HTTPS pages is expected to be blocked.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.activity.webview.getSettings().getMixedContentMode());

        // The title view follows the title the page reports.
        page.web.getWebChromeClient().onReceivedTitle(page.activity.webview, "市民卡");
        assertEquals("市民卡", page.activity.title.getText().toString());

        page.web.setCanGoBack(true);
        page.activity.back.performClick();
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back button and the back key each go back once while history exists, hence 2.
        assertEquals(2, page.web.getGoBackInvocations());
        assertFalse(page.activity.isFinishing());

        page.web.setCanGoBack(false);
        // With no history, the back key closes the activity.
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void linksRouteToAppsDialogsOrThePage() {
        // Makes startActivity throw when no app resolves an intent, so a missing app drives the
        // page into its fallback paths.
        shadowOf(app).checkActivities(true);
        Page page = new Page("https://city.example/pay");
        WebViewClient client = page.web.getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(page.activity.webview, "alipays://platformapi/startApp"));
        // Without the payment app installed, a dialog says the client is missing.
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Page.installApp(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")));
        // Once an app resolves the scheme, the link opens in that app.
        client.shouldOverrideUrlLoading(page.activity.webview, "alipays://platformapi/startApp");
        assertEquals("alipays://platformapi/startApp", started().getDataString());

        client.shouldOverrideUrlLoading(page.activity.webview, "weixin://wap/pay?prepayid=1");
        assertEquals("未检测到微信客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Page.installApp(new Intent(Intent.ACTION_VIEW, Uri.parse("upwrp://pay")));
        client.shouldOverrideUrlLoading(page.activity.webview, "upwrp://pay");
        assertEquals("upwrp://pay", started().getDataString());
        // Only one intent was started for that link.
        assertNull(started());

        client.shouldOverrideUrlLoading(page.activity.webview, "bank://open");
        // A scheme that no app handles ends in the jump-failed toast.
        assertEquals("跳转失败", ShadowToast.getTextOfLatestToast());

        client.shouldOverrideUrlLoading(page.activity.webview, "https://wx.tenpay.com/pay?id=1");
        assertEquals("https://wx.tenpay.com/pay?id=1", page.web.getLastLoadedUrl());
        // This payment host is loaded inside the WebView with a Referer header added.
        assertEquals("https://pay.cardservice.example", page.web.getLastAdditionalHttpHeaders().get("Referer"));

        // Ordinary pages are loaded explicitly, and the override returns true.
        assertTrue(client.shouldOverrideUrlLoading(page.activity.webview, "https://city.example/next"));
        assertEquals("https://city.example/next", page.web.getLastLoadedUrl());

        boolean[] cancelled = {false};
        // Only cancel is overridden here, and an SSL error is expected to call it.
        client.onReceivedSslError(page.activity.webview, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        Page.installApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://city.example/a.pdf")));
        page.web.getDownloadListener().onDownloadStart("https://city.example/a.pdf", "", "", "application/pdf", 10);
        // A download opens in a viewing app, and the page then closes.
        assertEquals("https://city.example/a.pdf", started().getDataString());
        assertTrue(page.activity.isFinishing());
    }

    /**
     * Minimal chooser parameters in which only the accept type varies.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void videoUploadAsksTheCameraRecordsAndHandsTheVideoToThePage() {
        Page page = new Page("https://city.example/face");
        WebChromeClient chrome = page.web.getWebChromeClient();
        Uri[][] chosen = {null};
        // Image choosers are left to the WebView (false); video choosers are taken over and ask
        // for the camera under request 100005.
        assertFalse(chrome.onShowFileChooser(page.activity.webview, uris -> chosen[0] = uris, accepting("image/*")));
        assertTrue(chrome.onShowFileChooser(page.activity.webview, uris -> chosen[0] = uris, accepting("video/*")));
        assertEquals(100005, shadowOf(page.activity).getLastRequestedPermission().requestCode);

        page.activity.onRequestPermissionsResult(100005, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the camera starts ACTION_VIDEO_CAPTURE for a result.
        Intent capture = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());

        Uri video = Uri.parse("content://media/external/video/1");
        shadowOf(page.activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(video));
        // The recorded video's Uri is handed to the page's file callback.
        assertEquals(video, chosen[0][0]);

        boolean[] cancelled = {false};
        // A cancelled recording must still answer the callback, with null.
        chrome.onShowFileChooser(page.activity.webview, uris -> cancelled[0] = uris == null, accepting("video/*"));
        page.activity.onRequestPermissionsResult(100005, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void javascriptApiCallsReachTheirHandlers() throws Exception {
        Page page = new Page("https://city.example/home");

        page.call("YWSMK.scan", "");
        // The scan answer arrives through the scanner library's delegate and is answered in a text
        // field.
        ScanActivityDelegate.getInstance().getScanDelegate().onScanResult(page.activity, "6901234567892", BarcodeFormat.QR_CODE);
        assertEquals("6901234567892", new JSONObject(page.answer()).getString("text"));

        page.call("YWSMK.CallPhone", "12345");
        Intent dial = started();
        // Opens the dialer with the number rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());

        page.call("YWSMK.copy", "NO.88");
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NO.88", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Both of these calls show the text they are given as a toast.
        page.call("YWSMK.invalidateNFCSucess", "验证成功");
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        page.call("YWSMK.invalidateNFCError", "验证失败");
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());

        // A name the YWSMK object lacks gets the bridge's immediate code -1 reply.
        assertTrue(page.call("YWSMK.noSuchCall", "x").contains("\"code\":-1"));

        // 51 of 255 is 0.2, the expected answer for this system brightness.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        page.call("YWSMK.getScreenBrightmess", null);
        assertEquals("0.2", page.answer());
        page.call("YWSMK.setScreenBrightmess", 0.3);
        // Window changes are posted to the main thread, so the looper is idled before checking.
        ShadowLooper.idleMainLooper();
        assertEquals(0.3f, page.activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // 1 sets FLAG_SECURE on the window and 0 clears it again.
        page.call("YWSMK.screenshotsAndVideoRecordingProhibited", "1");
        ShadowLooper.idleMainLooper();
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        page.call("YWSMK.screenshotsAndVideoRecordingProhibited", "0");
        ShadowLooper.idleMainLooper();
        assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        page.call("YWSMK.ExitWebview", null);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void getLocationAsksPermissionThenAnswersTheFixOrTheDisabledProvider() throws Exception {
        Page page = new Page("https://city.example/map");
        page.call("YWSMK.getLocation", "");
        // The first call only asks for location permission, under request code 100004.
        assertEquals(100004, shadowOf(page.activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        page.activity.onRequestPermissionsResult(100004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.3);
        fix.setLongitude(120.07);
        // A GPS fix is expected to be answered as WGS84 coordinates with result 0.
        shadowOf(manager).simulateLocation(fix);
        JSONObject answer = new JSONObject(page.answer());
        assertEquals("WGS84", answer.getString("coordinate"));
        assertEquals("29.3", answer.getString("latitude"));
        assertEquals("120.07", answer.getString("longitude"));
        assertEquals("0", answer.getString("result"));
        assertEquals("定位成功", answer.getString("msg"));

        page.call("YWSMK.getLocation", "");
        // Turning GPS off while the second call waits gives result 1, with the provider name as
        // msg.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        answer = new JSONObject(page.answer());
        assertEquals("1", answer.getString("result"));
        assertEquals(LocationManager.GPS_PROVIDER, answer.getString("msg"));
    }

    @Test
    public void mapNavigationOpensTheInstalledMapAppElseTheWebMap() throws Exception {
        Page page = new Page("https://city.example/map");
        JSONObject place = new JSONObject().put("latitude", "29.3").put("longitude", "120.07").put("address", "站前");

        page.call("YWSMK.mapNavigation", place);
        // With no map app installed, a web map address is opened.
        assertTrue(started().getDataString().startsWith("http://api.map.baidu.com/marker?location=(29.3,120.07)"));

        shadowOf(app.getPackageManager()).addPackage("com.baidu.BaiduMap");
        page.call("YWSMK.mapNavigation", place);
        // With one map app installed, that app's own scheme is used instead.
        assertTrue(started().getDataString().startsWith("baidumap://map/marker?location=29.3,120.07"));

        shadowOf(app.getPackageManager()).addPackage("com.autonavi.minimap");
        page.call("YWSMK.mapNavigation", place);
        // With two installed, a list dialog offers the choice, and picking the second item opens
        // the second app.
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("高德地图", choice.getItems()[1].toString());
        choice.clickOnItem(1);
        assertTrue(started().getDataString().startsWith("androidamap://viewMap?"));
    }
}
