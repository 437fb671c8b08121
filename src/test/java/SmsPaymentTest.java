/*
 * Tests paying by SMS from the launcher's Buy, with the sms connection scheme served by a TestSms.
 * That lets sent payloads be matched against a pattern and replies be queued by hand. The tests
 * cover a fresh two-message payment and its pending record, resuming a partly paid purchase, and a
 * reply that fails the licence activation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;

import app.billing.Launcher;
import app.billing.LicenseManager;
import app.billing.Messages;

// SMS purchases through a test's own sms connection.
public class SmsPaymentTest {
    // keyword V1.5/0054/sequence/time/provider/device/payment id/1/price/count/payload//30/cluster/session
    static final Pattern SMS = Pattern.compile("KOBX V1\\.5/0054/(\\d+)/[0-9a-f]+/041/0856//0/1/1\\.0/2///30//(\\d+)");

    /**
     * Shared by all tests: the MIDlet is started once, and each test begins back at the launcher's
     * menu.
     */
    static MainCanvas launcher;
    static TestSms sms = new TestSms();

    @BeforeClass
    public static void startPhone() {
        launcher = Phone.start(Phone.JAD);
        // Registered after start, so every later sms: connection the MIDlet opens is this same
        // object.
        ImplFactory.registerGCF("sms", sms);
    }

    @Before
    public void atTheMenu() {
        Phone.waitUntil(() -> launcher.getState() == 0 && Phone.current() == launcher);
        // Only sent and opened are cleared between tests.
        sms.sent.clear();
        sms.opened.clear();
    }

    // Buys the first SMS price and confirms.
    private void buyAndConfirm() {
        Phone.buy(launcher, 0);
        Phone.fire(Phone.awaitForm(Messages.get("T_BUY_SMS_CONFIRMATION")), "OK");
        Phone.fire(Phone.awaitForm(Messages.get("T_SMS_PAYMENT_SUCCEEDED")), "OK");
        assertEquals("Payment sent. The licence comes by SMS.", Phone.notice(launcher));
    }

    @Test
    public void everyMessageCarriesThePaymentAndThePendingStateWaitsForTheReply() throws Exception {
        Launcher.remove("LMP_SMS_0");
        buyAndConfirm();
        assertEquals(2, sms.sent.size());
        Matcher first = SMS.matcher(sms.sent.get(0));
        Matcher second = SMS.matcher(sms.sent.get(1));
        assertTrue(sms.sent.get(0), first.matches());
        assertTrue(sms.sent.get(1), second.matches());
        // The two messages carry consecutive sequence numbers and the same last field.
        assertEquals(Integer.parseInt(first.group(1)) + 1, Integer.parseInt(second.group(1)));
        assertEquals(first.group(2), second.group(2));
        assertEquals("2", Launcher.get("LMP_SMS_0"));

        RecordStore pending = RecordStore.openRecordStore("lmsp", false);
        DataInputStream state = new DataInputStream(new ByteArrayInputStream(pending.getRecord(1)));
        pending.closeRecordStore();
        assertEquals(16016, state.readInt());
        state.readLong();
        assertEquals(0, state.readInt());
        assertEquals(0, state.readInt());
        Phone.waitUntil(() -> sms.opened.contains("sms://:16016"));
    }

    @Test
    public void aPartialPaymentResumesFromItsCount() {
        // Marks method 0 as sms with one message already paid, so the confirmation counts one paid
        // and one still to send; only one is sent before the count reaches 2.
        Launcher.put(Launcher.methodKey(0), "sms");
        Launcher.put("LMP_SMS_0", "1");
        Phone.buy(launcher, 0);
        Form confirm = Phone.awaitForm(Messages.get("T_BUY_SMS_CONFIRMATION"));
        assertTrue(Phone.text(confirm), Phone.text(confirm).contains(", 1 messages are paid; 1 messages costing 1.0 EUR"));
        Phone.fire(confirm, "OK");
        Phone.fire(Phone.awaitForm(Messages.get("T_SMS_PAYMENT_SUCCEEDED")), "OK");
        Phone.notice(launcher);
        assertEquals(1, sms.sent.size());
        assertEquals("2", Launcher.get("LMP_SMS_0"));
    }

    @Test
    public void aReplyNotEndingIn1FailsTheActivation() throws Exception {
        Launcher.remove("LMP_SMS_0");
        buyAndConfirm();
        // The reply's last field is 0, so activation fails: LMP_SMS_0 is removed, BuyTest.pending
        // is false and checkLimit returns false.
        sms.replies.add("LICENSE 0410856 0");
        Form told = Phone.awaitForm(Messages.get("T_BUY_SMS_LICENSE_CONFIRMATION"));
        assertEquals("License activation failed.", Phone.text(told));
        Phone.fire(told, "Ok");
        assertNull(Launcher.get("LMP_SMS_0"));
        assertFalse(BuyTest.pending());
        assertFalse(LicenseManager.checkLimit());
    }
}
