/*
 * Fixed arrays for NFC foreground dispatch that limit discovery to tags supporting IsoDep. The NFC
 * test expects the page activity to enable dispatch with exactly these.
 */
package com.velroria.ywsdk.utils.nfc;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

/**
 * NFC 前台分发：技术列表与意图过滤器
 */
public class NfcDispatch {
    public static final String[][] TECH_LISTS = {{IsoDep.class.getName()}};
    public static final IntentFilter[] INTENT_FILTERS = {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
}
