package f8;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

/**
 * NFC 前台分发：a 为技术列表，b 为意图过滤器
 */
public class a_2 {
    public static final String[][] a = {{IsoDep.class.getName()}};
    public static final IntentFilter[] b = {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
}
