/*
 * Robolectric tests of the page's NFC calls, with IsoDep replaced by a shadow that answers each
 * command from a map. Every test starts from transportCardRead, which opens the SDK page through
 * SmkUtilsBuilder.jump, makes a readNfc call wait, and then delivers a tag as foreground dispatch
 * would. Later calls reuse that card. Answers are set before each call, and any command left
 * without one fails, so each test steers every exchange to success or failure.
 */
package com.velroria.ywsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.velroria.ywsdk.bean.SmkFunction;
import com.velroria.ywsdk.utils.nfc.NfcDispatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcTest.Card.class)
public class NfcTest {

    /** Robolectric's IsoDep shadow as a card: each APDU gets the answer the test gave it, else 6A82. */
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        /**
         * Static because Robolectric creates the shadow instances itself; keyed by the command's
         * uppercase hex.
         */
        static final Map<String, String> answers = new HashMap<>();

        @Implementation
        protected byte[] transceive(byte[] command) {
            StringBuilder hex = new StringBuilder();
            for (byte b : command)
                hex.append(String.format("%02X", b));
            // The default reply lacks the 9000 ending, so readNfc counts the exchange as failed.
            String answer = answers.getOrDefault(hex.toString(), "6A82");
            byte[] bytes = new byte[answer.length() / 2];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(answer.substring(2 * i, 2 * i + 2), 16);
            return bytes;
        }
    }

    private static final String TRANSPORT = "00A4040008A000000632010105";
    private static final String FINANCIAL = "00A4040009A00000000386980701";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneWithNfc() {
        // The map outlives each test, so it is emptied first.
        Card.answers.clear();
        // The feature flag lets getDefaultAdapter return an adapter, and enabling that adapter
        // makes it report isEnabled, so the phone appears to have working NFC.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** Opens the SDK page as the app does, then a transport card is laid on the phone. */
    private Page transportCardRead() throws Exception {
        // A null callback is allowed; the results are read from the page's script callbacks
        // instead.
        SmkUtilsBuilder.getInstance().jump(app, SmkFunction.PAYMENT, "{}", null);
        Page page = new Page(shadowOf(app).getNextStartedActivity());
        Card.answers.put(TRANSPORT, "9000");
        Card.answers.put("00B0950913", "0003110000000012345678000000009000");
        // Called before any tag exists, so its answer can only come once the tag below arrives.
        page.call("YWSMK.readNfc", "0");
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{3}, new Bundle[]{new Bundle()}, 0);
        // Delivers the tag through onNewIntent as foreground dispatch would, carried in EXTRA_TAG.
        page.activity.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        JSONObject answer = new JSONObject(page.answer());
        assertEquals("0", answer.getString("result"));
        // The expected number sits inside the second command's reply, before its trailing zeros
        // and 9000.
        assertEquals("3110000000012345678", answer.getString("card_no"));
        return page;
    }

    @Test
    public void aTagIsReadAsTransportCardAndReadCardInfoReadsAFinancialCard() throws Exception {
        Page page = transportCardRead();
        // From here only the financial card's commands are answered.
        Card.answers.clear();
        Card.answers.put(FINANCIAL, "9000");
        Card.answers.put("00B0950202", "62179000");
        Card.answers.put("00B0950C08", "00000123456789019000");
        page.call("YWSMK.readCardInfo", "");
        JSONObject answer = new JSONObject(page.answer());
        assertEquals("0", answer.getString("result"));
        // The expected number joins the two read replies without their status words: 6217 followed
        // by 0000012345678901.
        assertEquals("62170000012345678901", answer.getString("card_no"));
    }

    @Test
    public void rechargeInitializesForLoadWithTheAmount() throws Exception {
        Page page = transportCardRead();
        // card_no is expected to carry over from the earlier readNfc, and amt to echo the tr_amt
        // of 100.
        Card.answers.put("805000020B0100000064112233445566", "00F2B8389E74A80EFDAF44FDDF2DBC6FB430");
        page.call("YWSMK.rechargeCard", new JSONObject().put("tr_amt", "100"));
        JSONObject answer = new JSONObject(page.answer());
        assertEquals("0", answer.getString("result"));
        assertEquals("01", answer.getString("cardtype"));
        assertEquals("1000", answer.getString("qbaccbal"));
        assertEquals("5", answer.getString("trno"));
        assertEquals("A1B2C3D4", answer.getString("random"));
        assertEquals("11223344", answer.getString("mac1"));
        assertEquals("112233445566", answer.getString("qbpsam"));
        assertEquals("3110000000012345678", answer.getString("card_no"));
        assertEquals("100", answer.getString("amt"));

        // A zero amount is expected to end in the amount-error toast instead of an answer.
        page.call("YWSMK.rechargeCard", new JSONObject().put("tr_amt", "0"));
        assertEquals("充值失败，写卡金额异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writeCreditsForLoadThenReadsTheBalance() throws Exception {
        Page page = transportCardRead();
        Card.answers.put("805200000B20261218120000AABBCCDD", "112233449000");
        Card.answers.put("805C000204", "0000044C9000");
        // Both answered commands must succeed for result 0 and the asserted balance.
        page.call("YWSMK.writeCardData", new JSONObject().put("qbtrtime", "20261218120000").put("mac2", "AABBCCDD"));
        JSONObject answer = new JSONObject(page.answer());
        assertEquals("0", answer.getString("result"));
        assertEquals("3110000000012345678", answer.getString("card_no"));
        assertEquals("1100", answer.getString("balance"));

        // An empty mac2 is expected to be refused with the MAC-error toast.
        page.call("YWSMK.writeCardData", new JSONObject().put("qbtrtime", "20261218120000").put("mac2", ""));
        assertEquals("充值失败，mac获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCardCommandsAnswerResultOneAndAnUnknownCardIsToasted() throws Exception {
        Page page = transportCardRead();
        // The write commands have no answers, so the default reply makes the call answer result 1.
        page.call("YWSMK.writeCardData", new JSONObject().put("qbtrtime", "20261218120000").put("mac2", "AABBCCDD"));
        assertEquals("1", new JSONObject(page.answer()).getString("result"));

        Card.answers.clear();
        Card.answers.put(FINANCIAL, "9000");
        Card.answers.put("00B0950202", "62179000");
        page.call("YWSMK.readCardInfo", "");
        // Only two of the three financial commands are answered, so the read fails.
        assertEquals("1", new JSONObject(page.answer()).getString("result"));

        Card.answers.put("00B0950C08", "00000123456789019000");
        page.call("YWSMK.readCardInfo", "");
        assertEquals("0", new JSONObject(page.answer()).getString("result"));
        // Even with this command answered, the recharge is still expected to fail.
        Card.answers.put("0020000003123456", "9000");
        page.call("YWSMK.rechargeCard", new JSONObject().put("tr_amt", "100"));
        assertEquals("1", new JSONObject(page.answer()).getString("result"));

        // With no answers at all, the read is expected to end in the unrecognized-card toast
        // rather than an answer.
        Card.answers.clear();
        page.call("YWSMK.readCardInfo", "");
        // The toast comes from background work, so the main looper is idled for up to about 5 s
        // until it appears.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("卡片无法识别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foregroundDispatchIsOnWhileResumedWhereThePhoneHasNfc() {
        // Cleared so that a page opened without jump sees no adapter and shows the no-NFC toast.
        SmkUtilsBuilder.nfcAdapter = null;
        new Page("https://city.example/card");
        assertEquals("当前手机暂不支持NFC", ShadowToast.getTextOfLatestToast());

        SmkUtilsBuilder.getInstance().jump(app, SmkFunction.PAYMENT, "{}", null);
        Page page = new Page(shadowOf(app).getNextStartedActivity());
        ShadowNfcAdapter adapter = shadowOf(SmkUtilsBuilder.nfcAdapter);
        // After setup, the resumed page holds foreground dispatch with NfcDispatch's filters and
        // tech lists.
        assertSame(page.activity, adapter.getEnabledActivity());
        assertArrayEquals(NfcDispatch.INTENT_FILTERS, adapter.getFilters());
        assertArrayEquals(NfcDispatch.TECH_LISTS, adapter.getTechLists());
    }
}
