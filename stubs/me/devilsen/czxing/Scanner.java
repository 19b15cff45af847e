// Stand-in for the czxing scanner, which no registry here serves: the builder keeps its options
// and start() hands the result delegate to ScanActivityDelegate. The camera is a device: whoever
// plays it delivers a decoded text through ScanActivityDelegate.
package me.devilsen.czxing;

import android.content.Context;

import me.devilsen.czxing.view.ScanActivityDelegate;

public class Scanner {
    private final Context context;
    /**
     * These options are only stored. czxing's scanning screen reads them, but nothing here does.
     */
    private int borderColor;
    private int cornerColor;
    private String title;
    private boolean showAlbum;
    private String scanNoticeText;
    private String flashLightOnText;
    private String flashLightOffText;
    private boolean openCVDetect;
    private ScanActivityDelegate.OnScanDelegate scanDelegate;

    private Scanner(Context context) {
        this.context = context;
    }

    public static Scanner with(Context context) {
        return new Scanner(context);
    }

    public Scanner setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public Scanner setCornerColor(int cornerColor) {
        this.cornerColor = cornerColor;
        return this;
    }

    public Scanner setTitle(String title) {
        this.title = title;
        return this;
    }

    public Scanner showAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
        return this;
    }

    public Scanner setScanNoticeText(String scanNoticeText) {
        this.scanNoticeText = scanNoticeText;
        return this;
    }

    public Scanner setFlashLightOnText(String flashLightOnText) {
        this.flashLightOnText = flashLightOnText;
        return this;
    }

    public Scanner setFlashLightOffText(String flashLightOffText) {
        this.flashLightOffText = flashLightOffText;
        return this;
    }

    public Scanner enableOpenCVDetect(boolean openCVDetect) {
        this.openCVDetect = openCVDetect;
        return this;
    }

    public Scanner setOnScanResultDelegate(ScanActivityDelegate.OnScanDelegate scanDelegate) {
        this.scanDelegate = scanDelegate;
        return this;
    }

    /**
     * In czxing this opens the scanning screen; this stub opens nothing and only hands the
     * delegate to ScanActivityDelegate.
     */
    public void start() {
        ScanActivityDelegate.getInstance().setScanResultDelegate(scanDelegate);
    }
}
