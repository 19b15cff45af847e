/*
 * Runs sequences of hex APDU commands over an IsoDep tag and reports the outcome as NfcData. Each
 * command string is converted to bytes for transceive, and each reply is turned back into
 * uppercase hex. It also tells whether the phone has an enabled NFC adapter.
 */
package com.velroria.ywsdk.utils.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

import java.io.IOException;

public class NfcReadUtils {

    private static final NfcReadUtils instance = new NfcReadUtils();

    public static NfcReadUtils getInstance() {
        return instance;
    }

    /**
     * 依次发送十六进制 APDU 指令，每条的状态字都为 9000 才算成功
     */
    public NfcData readNfc(IsoDep isoDep, String[] commands) {
        try {
            // Connects only when needed, so one tag can run several sequences; the connection is
            // left open afterwards.
            if (!isoDep.isConnected())
                isoDep.connect();
            String response = "";
            for (String command : commands) {
                // Only the latest reply is kept; earlier replies matter only for passing their
                // status check.
                response = toHex(isoDep.transceive(toBytes(command)));
                // A reply not ending in 9000 stops the sequence and is returned whole, status
                // included, e.g. 6A82.
                if (!response.endsWith("9000"))
                    return new NfcData(false, response);
            }
            // Drops the four hex digits of the final status word: "62179000" gives "6217".
            return new NfcData(true, response.substring(0, response.length() - 4));
        } catch (IOException e) {
            // An I/O failure, such as the tag leaving the field, gives failure with a null result.
            return new NfcData(false, null);
        }
    }

    public boolean checkPhoneNfc(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        // A null adapter means no NFC hardware; an adapter that is present but switched off also
        // gives false.
        return adapter != null && adapter.isEnabled();
    }

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        // Two hex digits per byte: "9000" becomes {0x90, 0x00}.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        // %02X on a byte prints its unsigned value, so 0x90 gives "90" rather than a negative
        // number.
        for (byte b : bytes)
            hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
