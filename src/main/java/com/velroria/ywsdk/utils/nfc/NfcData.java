/*
 * Immutable pair holding a card exchange's outcome and its hex text, built by
 * NfcReadUtils.readNfc; the text is null when the exchange ended in an I/O error.
 */
package com.velroria.ywsdk.utils.nfc;

/**
 * 与卡片的一次交互：状态字 9000 为成功，result 为去掉状态字的应答（十六进制）
 */
public class NfcData {
    private final boolean success;
    private final String result;

    public NfcData(boolean success, String result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResult() {
        return result;
    }
}
