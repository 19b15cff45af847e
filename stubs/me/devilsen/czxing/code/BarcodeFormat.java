// Stand-in for the czxing scanner's barcode formats.
package me.devilsen.czxing.code;

public enum BarcodeFormat {
    QR_CODE
}
