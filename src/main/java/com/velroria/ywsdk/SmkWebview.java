/*
 * Hosts a web page in a full-screen WebView and exposes a JavaScript bridge (JsApi) through which
 * the page asks for native features: code scanning, photos, video for file inputs, location,
 * dialing, clipboard, map navigation, screen brightness, screen-capture blocking, and reading and
 * topping up a contactless card over NFC. Asynchronous answers go back as JSON strings through a
 * CompletionHandler kept in a shared field, so the most recent bridge call that stored one
 * receives them. Permission grants and camera or gallery returns re-enter through
 * onRequestPermissionsResult and onActivityResult, keyed by integer request codes. The NFC flow
 * needs an order: foreground dispatch enabled in onResume delivers a tag to onNewIntent, the read
 * fills the card state, and recharge and write then reuse that tag and state on worker threads.
 */
package com.velroria.ywsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velroria.ywsdk.bean.WebBackParam;
import com.velroria.ywsdk.bean.WebNFCBean;
import com.velroria.ywsdk.bean.WebNFCParam;
import com.velroria.ywsdk.bean.WebParam;
import com.velroria.ywsdk.utils.GlideEngine;
import com.velroria.ywsdk.utils.ImageUtils;
import com.velroria.ywsdk.utils.PerssionUtils;
import com.velroria.ywsdk.utils.TransCodeUtils;
import com.velroria.ywsdk.utils.nfc.NfcData;
import com.velroria.ywsdk.utils.nfc.NfcDispatch;
import com.velroria.ywsdk.utils.nfc.NfcReadUtils;
import com.velroria.ywsdk.web.CompletionHandler;
import com.velroria.ywsdk.web.DWebView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

import me.devilsen.czxing.Scanner;
import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.view.ScanActivityDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Activity that owns the WebView, its clients and the bridge object; it is started with the page
 * address in the "url" extra.
 */
public class SmkWebview extends AppCompatActivity {

    public DWebView webview;
    public TextView title;
    public RelativeLayout back;
    /**
     * Last URL seen by shouldOverrideUrlLoading, written on every intercepted navigation,
     * including ones handed to other apps.
     */
    public String load_url = "";
    /**
     * Pending file-chooser callback from onShowFileChooser; uploadCallback delivers to it once and
     * then clears it, so at most one chooser request is open at a time.
     */
    public ValueCallback<Uri[]> uploadshowMessgae;

    /**
     * Request code for the video capture that is launched after the camera grant under code
     * 100005; onActivityResult also uses it to release the pending file chooser.
     */
    private final static int VIDEO_REQUEST = 0x11;

    /**
     * Most recent web permission request, stored before the base class handles it.
     */
    public PermissionRequest h5request;
    /**
     * Each bridge method that answers asynchronously stores its handler here, and the location
     * listener, photo flows and NFC runnables reply through whichever handler was stored last.
     */
    public CompletionHandler completionHandler;
    /**
     * Created when location is first started; kept so the listener can unregister itself and
     * onDestroy can stop updates.
     */
    public LocationManager locationManager;
    /**
     * Reports a single fix: both callbacks that send a reply also remove the listener, so one
     * location request yields one answer until getLocation is called again.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Success reply: result "0", coordinates as decimal strings labelled WGS84, e.g. a
            // latitude of 29.3 becomes "29.3".
            WebBackParam webBackParam = new WebBackParam();
            webBackParam.coordinate = "WGS84";
            webBackParam.latitude = String.valueOf(location.getLatitude());
            webBackParam.longitude = String.valueOf(location.getLongitude());
            webBackParam.result = "0";
            webBackParam.msg = "定位成功";
            completionHandler.complete(new Gson().toJson(webBackParam));
            Log.e("定位", location.toString());
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Turning off the GPS provider ends the request with result "1" and the provider name
            // as the message.
            WebBackParam webBackParam = new WebBackParam();
            webBackParam.result = "1";
            webBackParam.msg = provider;
            completionHandler.complete(new Gson().toJson(webBackParam));
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
    };

    /**
     * Order matters here: findView must set the fields before webSetting configures the view, and
     * both must run before the url extra is loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smk_webview);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // On Lollipop and later the window draws its own status bar background, which lets the
        // color resource take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.tran));
        }
        findView();
        webSetting();
        String url = getIntent().getStringExtra("url");
        webview.loadUrl(url);
    }

    /**
     * The on-screen back button mirrors the hardware back key in onKeyDown: it goes back in the
     * page history, or closes the activity when there is no history.
     */
    private void findView() {
        webview = findViewById(R.id.smk_web);
        title = findViewById(R.id.smk_title);
        back = findViewById(R.id.smk_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoBack())
                    webview.goBack();
                else
                    finish();
            }
        });
    }

    /**
     * Configures the WebView and installs the download listener, page client and chrome client.
     * JsApi is created here on the main thread, and the Handler inside JsApi depends on that
     * thread to apply window changes.
     */
    private void webSetting() {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // From Lollipop on, HTTP subresources are blocked inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        // Pages can detect this host by the YWSMK suffix on the user agent, and they reach the
        // JsApi methods through the object registered under the same name.
        settings.setUserAgentString(settings.getUserAgentString() + ";" + "YWSMK");
        webview.addJavascriptObject(new JsApi(), "YWSMK");

        // Downloads are not saved here: the URL is handed to any app that can view it, and this
        // activity then closes.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                finish();
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.e("电子社保卡", url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Any certificate error cancels the load, so a page with an invalid certificate is not
            // shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // Every navigation is intercepted and returns true. App schemes open external apps,
            // one payment host gets an extra header, other non-HTTP schemes go to the system, and
            // HTTP(S) addresses are loaded again into this same view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                load_url = url;
                // 如果是支付宝的相关请求，就直接跳转到支付宝应用
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // Payment-app link. If no installed app handles the intent, startActivity
                    // throws and a dialog offers to open an install page.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(SmkWebview.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("weixin:")) {
                    // The weixin: scheme gets the same handling, except that the dialog only
                    // offers cancel.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(SmkWebview.this)
                                .setMessage("未检测到微信客户端，请安装后重试。")
                                .setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    // Links on this payment host are loaded again with a fixed Referer header
                    // added to the request.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "https://pay.cardservice.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else if (url.startsWith("upwrp://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {

                    }
                    return true;
                }
                // Any other non-HTTP scheme, such as tel: or mailto:, is passed to the system; if
                // no app handles it, a long toast reports the failure.
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(SmkWebview.this, "跳转失败", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                // HTTP and HTTPS addresses stay inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        // Gives the WebView focus so that page inputs can receive key input.
        webview.requestFocusFromTouch();
        webview.setWebChromeClient(new WebChromeClient() {
            // Copies each page's document title into the header text.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (SmkWebview.this.title != null)
                    SmkWebview.this.title.setText(title);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadshowMessgae = filePathCallback;
                String acceptTypes[] = fileChooserParams.getAcceptTypes();
                String type = acceptTypes[0];
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("video/*")) {
                        //录视频
                        recordVideo();
                        return true;
                    }
                }
                uploadshowMessgae = null;
                return false;
            }


            // The request is kept in h5request and then passed to the base class, whose default is
            // to deny it.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                h5request = request;
                super.onPermissionRequest(request);
            }
        });
    }

    /**
     * Only asks for the camera permission; once it is granted, the capture intent is launched from
     * onRequestPermissionsResult under code 100005.
     */
    private void recordVideo() {
        PerssionUtils.applyPerssion(this, new String[]{Manifest.permission.CAMERA}, 100005);
    }

    /**
     * Handles returns from the gallery pick (100003), the thumbnail capture (100002) and video
     * capture (VIDEO_REQUEST). Each photo result is compressed to a JPEG under files/YWSMK/Pic and
     * sent as a one-element data list through completionHandler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed video capture must still answer the file chooser, so it receives
        // null; otherwise the page's file input would wait on a callback that never answers.
        if (requestCode == VIDEO_REQUEST && resultCode != RESULT_OK)
            uploadCallback(null);
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            if (requestCode == 100003) {
                try {
                    // The bitmap is decoded only on Android P and later; on older versions it is
                    // still null when passed to compressBitmap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        bitmap = ImageUtils.getBitmapP(this, data);
                    List<String> bases = new ArrayList<>();
                    // The file name uses the current time in milliseconds, e.g.
                    // files/YWSMK/Pic/123456789.jpg, so successive photos do not overwrite each
                    // other.
                    bases.add(ImageUtils.compressBitmap(bitmap, getFilesDir() + "/YWSMK/Pic/" + System.currentTimeMillis() + ".jpg"));
                    WebBackParam webBackParam = new WebBackParam();
                    webBackParam.data = bases;
                    if (completionHandler != null)
                        completionHandler.complete(new Gson().toJson(webBackParam));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 100002) {
                // When no output file is given, the capture app returns only a small thumbnail
                // bitmap in the "data" extra, and that thumbnail is what gets compressed here.
                bitmap = (Bitmap) data.getExtras().get("data");
                List<String> bases = new ArrayList<>();
                bases.add(ImageUtils.compressBitmap(bitmap, getFilesDir() + "/YWSMK/Pic/" + System.currentTimeMillis() + ".jpg"));
                WebBackParam webBackParam = new WebBackParam();
                webBackParam.data = bases;
                if (completionHandler != null)
                    completionHandler.complete(new Gson().toJson(webBackParam));
            } else if (requestCode == VIDEO_REQUEST) {
                Uri result = null;
                // A returned content Uri becomes a one-element array; no Uri is reported as null,
                // which the WebView treats as no file chosen.
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                Uri[] videos = null;
                if (result != null) {
                    videos = new Uri[]{result};
                }
                uploadCallback(videos);
            }
        }
    }

    /**
     * Delivers at most once per chooser request: the callback is cleared after use, and a call
     * with nothing pending does nothing.
     */
    private void uploadCallback(Uri[] uris) {
        if (uploadshowMessgae == null) {
            return;
        }
        uploadshowMessgae.onReceiveValue(uris);
        uploadshowMessgae = null;
    }

    /**
     * Each code resumes the action that asked for permission. Only grantResults[0] is checked, so
     * the first requested permission decides the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent intent = null;
        switch (requestCode) {
            // A storage grant opens the system image picker, whose result comes back under 100003.
            case 100000:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100003);
                } else {
                    Toast.makeText(this, "存储权限申请失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // A camera grant launches a capture only if some app can handle the intent; the
            // thumbnail comes back under 100002.
            case 100001:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, 100002);
                    }
                } else {
                    Toast.makeText(this, "相机权限申请失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // A location grant starts GPS updates at most every 60000 ms or 100 m, and the
            // listener stops after its first fix. A denial sends nothing back to the page.
            case 100004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, locationListener);
                }
                break;
            // A video grant launches the capture app; a denial answers the pending file chooser
            // with null.
            case 100005:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // Quality 1 asks for high quality, and the duration limit is in seconds,
                        // so clips stop at 5 seconds.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        startActivityForResult(intent, VIDEO_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "相机权限申请失败", Toast.LENGTH_SHORT).show();
                    uploadCallback(null);
                }
                break;
        }
    }

    /**
     * The first back press steps back in the page history or closes the activity; key repeats and
     * all other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webview.canGoBack())
                webview.goBack();
            else
                finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    public class JsApi {
        /**
         * Bound to the main thread's looper because JsApi is created in webSetting. Message 1 adds
         * FLAG_SECURE, which blocks screenshots and screen recording of this window, and message 2
         * clears it.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        break;
                    }
                    case 2: {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        break;
                    }
                }
            }
        };

        /**
         * Reads the platform's maximum brightness setting by resource name and falls back to 255
         * when the resource is absent or the lookup throws; e.g. a device configured for 0–4095
         * returns 4095.
         */
        private int getBrightnessMax() {
            int sysMax = 255;
            try {
                Resources systemResources = Resources.getSystem();
                int resId = systemResources.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
                sysMax = resId != 0 ? systemResources.getInteger(resId) : 255;
            } catch (Exception ignored) {

            }
            return sysMax;
        }

        /**
         * Passes the page's payment result text to SmkUtilsBuilder's callBackparment and closes
         * the activity; the handler argument gets no reply.
         */
        @JavascriptInterface
        public void payResult(Object o, CompletionHandler completionHandler) {
            SmkUtilsBuilder.getInstance().callBackparment(o.toString());
            finish();
        }

        /**
         * Opens the scanner with the album button and OpenCV detection turned off. Each decoded
         * value is returned as {"text": value} through the handler passed to this call rather than
         * the shared field.
         */
        @JavascriptInterface
        public void scan(Object o, CompletionHandler completionHandler) {
            Scanner.with(SmkWebview.this)
                    .setBorderColor(getResources().getColor(R.color.smk_theme_color))
                    .setCornerColor(getResources().getColor(R.color.smk_theme_color))
                    .setTitle("扫一扫")
                    .showAlbum(false)
                    .setScanNoticeText("请将取景框对准二维码/条码，即可完成扫描")
                    .setFlashLightOnText("打开闪光灯")
                    .setFlashLightOffText("关闭闪光灯")
                    .enableOpenCVDetect(false)
                    .setOnScanResultDelegate(new ScanActivityDelegate.OnScanDelegate() {
                        @Override
                        public void onScanResult(Activity activity, String result, BarcodeFormat format) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("text", result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            completionHandler.complete(jsonObject.toString());
                        }
                    }).start();
        }

        /**
         * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
         * the call.
         */
        @JavascriptInterface
        public void CallPhone(Object o) {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:" + o.toString()));
            startActivity(phoneIntent);
        }

        /**
         * Copies the argument's text as plain clip data; any exception shows a failure toast
         * instead of reaching the page.
         */
        @JavascriptInterface
        public void copy(Object o) {
            try {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("label", o.toString());
                cm.setPrimaryClip(mClipData);
                Toast.makeText(SmkWebview.this, "复制成功", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(SmkWebview.this, "复制失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Type "1" takes a new photo and any other type opens the gallery. Both reply later
         * through the handler stored here, with the image Base64-encoded in a data list.
         */
        @JavascriptInterface
        public void chooseImage(Object o, CompletionHandler completionHandler) {
            SmkWebview.this.completionHandler = completionHandler;
            WebParam webParam = new Gson().fromJson(o.toString(), WebParam.class);
            if (webParam.type.equals("1"))//拍照
                takePhoto();
            else//相册
                openGrally();
        }

        /**
         * Both NFC status hooks only show the page's text as a short toast.
         */
        @JavascriptInterface
        public void invalidateNFCSucess(Object o) {
            Toast.makeText(SmkWebview.this, o.toString(), Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void invalidateNFCError(Object o) {
            Toast.makeText(SmkWebview.this, o.toString(), Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void ExitWebview() {
            finish();
        }

        /**
         * If fine location is already granted, GPS updates start at once; otherwise permission is
         * requested, and onRequestPermissionsResult starts the updates under code 100004. The
         * reply comes from locationListener.
         */
        @JavascriptInterface
        public void getLocation(Object o, CompletionHandler completionHandler) {
            SmkWebview.this.completionHandler = completionHandler;
            if (PerssionUtils.checkPerssion(SmkWebview.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, locationListener);
            } else {
                PerssionUtils.applyPerssion(SmkWebview.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100004);
            }
        }

        /**
         * Reads whatever tag onNewIntent last stored in isoDep; the reply carries result and
         * card_no from cardReadRunnable.
         */
        @JavascriptInterface
        public void readCardInfo(Object o, CompletionHandler completionHandler) {
            SmkWebview.this.completionHandler = completionHandler;
            readCard();
        }

        /**
         * Checks which of two navigation apps is installed. If both are, a chooser dialog appears;
         * if one is, it opens directly; if neither is, a web map page opens in a browser.
         * Latitude, longitude and address from the JSON are inserted into the link as given.
         */
        @JavascriptInterface
        public void mapNavigation(Object o) {
            WebParam webParam = new Gson().fromJson(o.toString(), WebParam.class);
            boolean hasBaidu = ImageUtils.isAppAvailable(SmkWebview.this, "com.baidu.BaiduMap");
            boolean hasGaode = ImageUtils.isAppAvailable(SmkWebview.this, "com.autonavi.minimap");
            if (hasBaidu && hasGaode) {
                String[] items = new String[]{"百度地图", "高德地图"};
                new AlertDialog.Builder(SmkWebview.this).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            jumpBaiDu(webParam);
                        } else {
                            jumpGaoDe(webParam);
                        }
                    }
                }).create().show();
            } else if (hasBaidu && !hasGaode) {
                jumpBaiDu(webParam);
            } else if (!hasBaidu && hasGaode) {
                jumpGaoDe(webParam);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://api.map.baidu.com/marker?location=(" + webParam.latitude + "," + webParam.longitude + ")&title=" + webParam.address + "&content=" + webParam.address + "&output=html&src=andr.com.example.cardapp"));
                startActivity(intent);
            }
        }

        /**
         * Parses tr_amt as an integer amount; null, zero or negative values are refused with a
         * toast and no reply. It depends on isJTCard, citizenCardNo and isoDep having been set by
         * an earlier card read.
         */
        @JavascriptInterface
        public void rechargeCard(Object o, CompletionHandler completionHandler) {
            SmkWebview.this.completionHandler = completionHandler;
            nfcBean = new Gson().fromJson(o.toString(), WebNFCBean.class);
            if (nfcBean.tr_amt == null || Integer.parseInt(nfcBean.tr_amt) <= 0) {
                Toast.makeText(SmkWebview.this, "充值失败，写卡金额异常", Toast.LENGTH_LONG).show();
            } else {
                // Calling shutdown right after submit lets the queued task finish and then ends
                // the thread, so no executor is left running; readCard and writeCardData follow
                // the same pattern.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(rechargeRunnable);
                service.shutdown();
            }
        }

        /**
         * Turns tag handling in onNewIntent on or off. "0" turns it on only if the phone NFC check
         * passes (otherwise the flag stays as it was), any other string turns it off, and a
         * non-String argument makes the cast throw, which turns it on. The reply follows a later
         * tag read.
         */
        @JavascriptInterface
        public void readNfc(Object o, CompletionHandler completionHandler) {
            SmkWebview.this.completionHandler = completionHandler;
            try {
                String s = (String) o;
                if (!TextUtils.isEmpty(s) && "0".equals(s)) {
                    if (NfcReadUtils.getInstance().checkPhoneNfc(SmkWebview.this)) {
                        isScane = true;
                    }
                } else {
                    isScane = false;
                }
            } catch (Exception e) {
                isScane = true;
            }
        }

        /**
         * Needs mac2 from the page, and an empty value is refused with a toast and no reply.
         * Otherwise writeRunnable sends qbtrtime and mac2 to the card read earlier.
         */
        @JavascriptInterface
        public void writeCardData(Object o, CompletionHandler completionHandler) {
            SmkWebview.this.completionHandler = completionHandler;
            nfcBean2 = new Gson().fromJson(o.toString(), WebNFCBean.class);
            if (TextUtils.isEmpty(nfcBean2.mac2)) {
                Toast.makeText(SmkWebview.this, "充值失败，mac获取失败", Toast.LENGTH_LONG).show();
            } else {
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(writeRunnable);
                service.shutdown();
            }
        }

        /**
         * Returns brightness as a string fraction from 0 to 1. Settings above 255 are divided by
         * the device maximum, e.g. 2048 / 4095 ≈ 0.5, and other settings by 255, e.g. 128 / 255 ≈
         * 0.502. If the setting is missing, the answer is "0.5".
         */
        @JavascriptInterface
        public void getScreenBrightmess(Object o, CompletionHandler s) {
            float brightness;
            try {
                int screenBrightmess = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                if (screenBrightmess > 255) {
                    brightness = (float) screenBrightmess / getBrightnessMax();
                } else
                    brightness = (float) screenBrightmess / 255;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                brightness = 0.5f;
            }
            s.complete(String.valueOf(brightness));
        }

        /**
         * Changes only this window, not the system setting. Window brightness runs from 0 to 1,
         * and a negative value restores the system level. A non-numeric argument throws while
         * parsing and is only logged.
         */
        @JavascriptInterface
        public void setScreenBrightmess(Object msg) {
            try {
                float f = Float.valueOf(String.valueOf(msg));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Window window = SmkWebview.this.getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.screenBrightness = f;
                        window.setAttributes(layoutParams);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * "1" blocks screen capture for this window, and any other value, including null, allows
         * it. The change goes through handler so that it runs on the main thread.
         */
        @JavascriptInterface
        public void screenshotsAndVideoRecordingProhibited(Object o) {
            String status = (String) o;
            Message msg;
            if (TextUtils.equals("1", status)) {
                msg = new Message();
                msg.what = 1;
            } else {
                msg = new Message();
                msg.what = 2;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds the map app's marker link from the page's coordinates and title; if the app cannot be
     * started, the exception is only logged.
     */
    private void jumpBaiDu(WebParam webParam) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/marker?location=" + webParam.latitude + "," + webParam.longitude + "&title=" + webParam.address + "&src=andr.com.example.cardapp"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the other map app at the given point through its view link; a failure to start it is
     * ignored.
     */
    private void jumpGaoDe(WebParam webParam) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=义卡通&poiname=" + webParam.address + "&lat=" + webParam.latitude + "&lon=" + webParam.longitude + "&dev=0"));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the gallery for one image, with a camera tile shown. The chosen file is compressed
     * into files/YWSMK/Pic, read back, Base64-encoded and sent as a data list through
     * completionHandler; cancelling sends nothing.
     */
    public void openGrally() {
        try {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setSelectorUIStyle(new PictureSelectorStyle())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(1)
                    .isDisplayCamera(true)
                    .setCompressEngine(new CompressFileEngine() {
                        @Override
                        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                            String dir = getFilesDir() + "/YWSMK/Pic";
                            File dirFile = new File(dir);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                            // Files under 500 KB are left uncompressed; compressed output goes to
                            // dir, which is created above when it does not exist.
                            Luban.with(context)
                                    .load(source)
                                    .ignoreBy(500)
                                    .setTargetDir(dir)
                                    .setCompressListener(new OnNewCompressListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(String source, File compressFile) {
                                            if (call != null)
                                                call.onCallback(source, compressFile.getAbsolutePath());
                                        }

                                        // A failed compression reports a null path, so onResult
                                        // falls back to the original file.
                                        @Override
                                        public void onError(String source, Throwable e) {
                                            if (call != null)
                                                call.onCallback(source, null);
                                        }
                                    }).launch();
                        }
                    }).forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            try {
                                List<String> bases = new ArrayList<>();
                                for (int i = 0; i < result.size(); i++) {
                                    // A null compressed path means compression was skipped or
                                    // failed, so the original file is encoded instead.
                                    if (result.get(i).getCompressPath() == null) {
                                        byte[] bytes = ImageUtils.file2byte(result.get(i).getRealPath());
                                        bases.add(ImageUtils.byte2Base64(bytes));
                                    } else {
                                        byte[] bytes = ImageUtils.file2byte(result.get(i).getCompressPath());
                                        bases.add(ImageUtils.byte2Base64(bytes));
                                    }
                                }
                                WebBackParam webBackParam = new WebBackParam();
                                webBackParam.data = bases;
                                if (completionHandler != null)
                                    completionHandler.complete(new Gson().toJson(webBackParam));
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same compression and Base64 reply as openGrally, but goes straight to the camera.
     */
    public void takePhoto() {
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        String dir = getFilesDir() + "/YWSMK/Pic";
                        File dirFile = new File(dir);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        Luban.with(context)
                                .load(source)
                                .ignoreBy(500)
                                .setTargetDir(dir)
                                .setCompressListener(new OnNewCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(String source, File compressFile) {
                                        if (call != null)
                                            call.onCallback(source, compressFile.getAbsolutePath());
                                    }

                                    @Override
                                    public void onError(String source, Throwable e) {
                                        if (call != null)
                                            call.onCallback(source, null);
                                    }
                                }).launch();
                    }
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        try {
                            List<String> bases = new ArrayList<>();
                            for (int i = 0; i < result.size(); i++) {
                                if (result.get(i).getCompressPath() == null) {
                                    byte[] bytes = ImageUtils.file2byte(result.get(i).getRealPath());
                                    bases.add(ImageUtils.byte2Base64(bytes));
                                } else {
                                    byte[] bytes = ImageUtils.file2byte(result.get(i).getCompressPath());
                                    bases.add(ImageUtils.byte2Base64(bytes));
                                }
                            }
                            WebBackParam webBackParam = new WebBackParam();
                            webBackParam.data = bases;
                            if (completionHandler != null)
                                completionHandler.complete(new Gson().toJson(webBackParam));
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }


    /**
     * Tag intents arrive here because beginScanning's PendingIntent targets this activity with
     * SINGLE_TOP. While isScane is set, the tag is stored as isoDep and read at once, and the
     * reply goes to the stored completionHandler.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isScane) {
            parcelable = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            isoDep = IsoDep.get((Tag) parcelable);
            readCard();
        }
    }

    /**
     * Set by readNfc; while it is false, incoming tags are ignored.
     */
    private boolean isScane = false;
    private Parcelable parcelable;
    /**
     * Tag connection shared by the read, recharge and write runnables, so each later step talks to
     * the card presented last.
     */
    private IsoDep isoDep;


    /**
     * 充值
     */
    public boolean isJTCard = false;
    /**
     * Recharge request from rechargeCard; tr_amt is the amount sent to the card.
     */
    public WebNFCBean nfcBean;
    /**
     * Card number from the last successful read, echoed in the recharge and write replies.
     */
    private String citizenCardNo;
    /**
     * Set by the read to "01" or "03", depending on which application command succeeded; recharge
     * replies copy it into cardtype.
     */
    private String cardType;
    /**
     * Tries two application commands in turn to tell the card kinds apart. The first that succeeds
     * sets isJTCard and cardType, and then the card number is read and reported with result "0",
     * or result "1" if the read fails. A card that answers neither command gets a toast and no
     * reply.
     */
    private Runnable cardReadRunnable = new Runnable() {

        @Override
        public void run() {
            WebNFCParam webNFCParam = new WebNFCParam();
            if (NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"00A4040008A000000632010105"}).isSuccess()) {
                //交通云卡
                isJTCard = true;
                cardType = "01";
                NfcData nfcData = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"00B0950913"});
                if (!nfcData.isSuccess()) {
                    webNFCParam.result = "1";
                    completionHandler.complete(new Gson().toJson(webNFCParam));
                } else {
                    // The number is taken from characters 3 to 21 of the response, which gives 19
                    // characters.
                    citizenCardNo = nfcData.getResult().substring(3, 22);
                    webNFCParam.result = "0";
                    webNFCParam.card_no = citizenCardNo;
                    completionHandler.complete(new Gson().toJson(webNFCParam));
                }
            } else if (NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"00A4040009A00000000386980701"}).isSuccess()) {
                //金融卡
                isJTCard = false;
                cardType = "03";
                NfcData nfcData = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"00b0950202"});
                if (!nfcData.isSuccess()) {
                    webNFCParam.result = "1";
                    completionHandler.complete(new Gson().toJson(webNFCParam));
                } else {
                    // The number joins the first 4 characters of one record with the first 16 of
                    // another, e.g. "1234" + "5678901234567890". Only a 20-character result counts
                    // as success.
                    String result = nfcData.getResult().substring(0, 4);
                    NfcData nfcData2 = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"00b0950C08"});
                    if (!nfcData2.isSuccess()) {
                        webNFCParam.result = "1";
                        completionHandler.complete(new Gson().toJson(webNFCParam));
                    } else {
                        String result2 = nfcData2.getResult().substring(0, 16);
                        citizenCardNo = result + result2;
                        if (citizenCardNo != null && citizenCardNo.length() == 20) {
                            webNFCParam.result = "0";
                            webNFCParam.card_no = citizenCardNo;
                        } else {
                            webNFCParam.result = "1";
                        }
                        completionHandler.complete(new Gson().toJson(webNFCParam));
                    }
                }
            } else {
                runOnUiThread(() -> Toast.makeText(SmkWebview.this, "卡片无法识别", Toast.LENGTH_LONG).show());
            }
        }
    };

    /**
     * Sends the initializeForLoad command with the amount encoded by TransCodeUtils.toHex to 8
     * digits, then splits the hex response into fields that the page needs to finish the top-up.
     * When isJTCard is false, another command must succeed first. Any failed command replies with
     * result "1".
     */
    private Runnable rechargeRunnable = new Runnable() {
        @Override
        public void run() {
            WebNFCParam webNFCParam = new WebNFCParam();
            if (isJTCard) {
                NfcData initializeForLoad = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"805000020B01" + TransCodeUtils.toHex(Integer.parseInt(nfcBean.tr_amt), 8) + "112233445566"});
                if (!initializeForLoad.isSuccess()) {
                    webNFCParam.result = "1";
                    completionHandler.complete(new Gson().toJson(webNFCParam));
                } else {
                    // Response slices as parsed: characters 0–7 give qbaccbal, 8–11 give trno,
                    // 16–23 give random and 24–31 give mac1. The numeric slices are converted from
                    // hex to decimal, e.g. "000003E8" becomes "1000" and "0001" becomes "1".
                    String trno = "" + Integer.valueOf(initializeForLoad.getResult().substring(8, 12), 16);
                    String qbaccbal = "" + Integer.valueOf(initializeForLoad.getResult().substring(0, 8), 16);
                    String random = initializeForLoad.getResult().substring(16, 24);
                    String mac1 = initializeForLoad.getResult().substring(24, 32);
                    webNFCParam.cardtype = cardType;
                    webNFCParam.qbaccbal = qbaccbal;
                    webNFCParam.mac1 = mac1;
                    webNFCParam.trno = trno;
                    webNFCParam.random = random;
                    // qbpsam repeats the fixed value appended to the command above.
                    webNFCParam.qbpsam = "112233445566";
                    webNFCParam.card_no = citizenCardNo;
                    webNFCParam.amt = nfcBean.tr_amt;
                    webNFCParam.result = "0";
                    completionHandler.complete(new Gson().toJson(webNFCParam));
                }
            } else {
                // Only in the isJTCard false branch: this command must succeed before the amount
                // is sent.
                NfcData verifyPin = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"0020000003123456"});
                if (!verifyPin.isSuccess()) {
                    webNFCParam.result = "1";
                    completionHandler.complete(new Gson().toJson(webNFCParam));
                } else {
                    NfcData initializeForLoad = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"805000020B01" + TransCodeUtils.toHex(Integer.parseInt(nfcBean.tr_amt), 8) + "112233445566"});
                    if (!initializeForLoad.isSuccess()) {
                        webNFCParam.result = "1";
                        completionHandler.complete(new Gson().toJson(webNFCParam));
                        return;
                    }
                    String trno = "" + Integer.valueOf(initializeForLoad.getResult().substring(8, 12), 16);
                    String qbaccbal = "" + Integer.valueOf(initializeForLoad.getResult().substring(0, 8), 16);
                    String random = initializeForLoad.getResult().substring(16, 24);
                    String mac1 = initializeForLoad.getResult().substring(24, 32);
                    webNFCParam.cardtype = cardType;
                    webNFCParam.qbaccbal = qbaccbal;
                    webNFCParam.mac1 = mac1;
                    webNFCParam.trno = trno;
                    webNFCParam.random = random;
                    webNFCParam.qbpsam = "112233445566";
                    webNFCParam.card_no = citizenCardNo;
                    webNFCParam.amt = nfcBean.tr_amt;
                    webNFCParam.result = "0";
                    completionHandler.complete(new Gson().toJson(webNFCParam));
                }

            }
        }
    };

    /**
     * Write request from writeCardData; qbtrtime and mac2 are appended to the command hex.
     */
    public WebNFCBean nfcBean2;
    /**
     * Sends qbtrtime and mac2, then selects again the same application the read used for this card
     * kind, and reads the balance. result is set to "0" after the first command but reset to "1"
     * if either later command fails; every path completes the handler exactly once.
     */
    private Runnable writeRunnable = new Runnable() {
        @Override
        public void run() {
            WebNFCParam webNFCParam = new WebNFCParam();
            if (isJTCard) {
                NfcData creditForLoad = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"805200000B" + nfcBean2.qbtrtime + nfcBean2.mac2});
                if (!creditForLoad.isSuccess()) {
                    webNFCParam.result = "1";
                    completionHandler.complete(new Gson().toJson(webNFCParam));
                } else {
                    webNFCParam.result = "0";
                    webNFCParam.card_no = citizenCardNo;
                    NfcData selectApp = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"00A4040008A000000632010105"});
                    if (!selectApp.isSuccess()) {
                        webNFCParam.result = "1";
                        completionHandler.complete(new Gson().toJson(webNFCParam));
                    } else {
                        NfcData nfcData = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"805C000204"});
                        if (!nfcData.isSuccess()) {
                            webNFCParam.result = "1";
                            completionHandler.complete(new Gson().toJson(webNFCParam));
                        } else {
                            // The first 8 hex characters give the balance, e.g. "00002710" becomes
                            // "10000".
                            String balance = "" + Integer.valueOf(nfcData.getResult().substring(0, 8), 16);
                            webNFCParam.balance = balance;
                            completionHandler.complete(new Gson().toJson(webNFCParam));
                        }

                    }
                }
            } else {
                NfcData creditForLoad = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"805200000B" + nfcBean2.qbtrtime + nfcBean2.mac2});
                if (!creditForLoad.isSuccess()) {
                    webNFCParam.result = "1";
                    completionHandler.complete(new Gson().toJson(webNFCParam));
                } else {
                    webNFCParam.result = "0";
                    webNFCParam.card_no = citizenCardNo;
                    NfcData selectApp = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"00A4040009A00000000386980701"});
                    if (!selectApp.isSuccess()) {
                        webNFCParam.result = "1";
                        completionHandler.complete(new Gson().toJson(webNFCParam));
                    } else {
                        NfcData nfcData = NfcReadUtils.getInstance().readNfc(isoDep, new String[]{"805C000204"});
                        if (!nfcData.isSuccess()) {
                            webNFCParam.result = "1";
                            completionHandler.complete(new Gson().toJson(webNFCParam));
                        } else {
                            String balance = "" + Integer.valueOf(nfcData.getResult().substring(0, 8), 16);
                            webNFCParam.balance = balance;
                            completionHandler.complete(new Gson().toJson(webNFCParam));
                        }
                    }
                }
            }
        }
    };

    /**
     * 卡片信息读取
     */
    private void readCard() {
        // Runs cardReadRunnable on its own thread so that card I/O stays off the main thread; both
        // readCardInfo and onNewIntent call this.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(cardReadRunnable);
        service.shutdown();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so the listener is not called after the activity is gone.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Enables foreground dispatch again each time the activity comes to the front, using the
     * adapter held by SmkUtilsBuilder; without an adapter, a toast reports that NFC is not
     * supported.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (SmkUtilsBuilder.nfcAdapter != null)
                beginScanning();
            else
                Toast.makeText(this, "当前手机暂不支持NFC", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
    }

    private void beginScanning() {
        try {
            // Targets this same class with SINGLE_TOP so that a detected tag reaches onNewIntent
            // of this instance instead of starting a new activity.
            Intent intent = new Intent(this, this.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_MUTABLE lets the system add the tag extras to the intent when it fires.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            if (SmkUtilsBuilder.nfcAdapter != null) {
                // While this activity is in front, only tags matching the filters and tech lists
                // in NfcDispatch are dispatched to it.
                SmkUtilsBuilder.nfcAdapter.enableForegroundDispatch(this, pi, NfcDispatch.INTENT_FILTERS, NfcDispatch.TECH_LISTS);
            }
        } catch (Exception e) {
            Toast.makeText(this, "暂无法识别您的卡片，请重新贴卡", Toast.LENGTH_LONG).show();
        }
    }

}
