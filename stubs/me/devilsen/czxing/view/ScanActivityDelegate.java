// Stand-in for the czxing scanner's delegate holder: the scanning screen (the camera, played by
// tests) hands each decoded text and its format to the delegate that Scanner.start() set.
package me.devilsen.czxing.view;

import android.app.Activity;

import me.devilsen.czxing.code.BarcodeFormat;

public class ScanActivityDelegate {
    private static final ScanActivityDelegate instance = new ScanActivityDelegate();
    private OnScanDelegate scanDelegate;

    public static ScanActivityDelegate getInstance() {
        return instance;
    }

    public void setScanResultDelegate(OnScanDelegate scanDelegate) {
        this.scanDelegate = scanDelegate;
    }

    public OnScanDelegate getScanDelegate() {
        return scanDelegate;
    }

    public interface OnScanDelegate {
        void onScanResult(Activity activity, String result, BarcodeFormat format);
    }
}
