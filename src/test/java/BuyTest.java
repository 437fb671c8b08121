/*
 * Drives the launcher through its menus with a phone harness. The tests check the price lines, the
 * SMS failure and cancel paths, an unsupported price group and the card form's field checks. All
 * tests share one launcher, and each test starts only once the launcher is back at the menu in
 * state 0 and on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.billing.Launcher;
import app.billing.Messages;
import app.billing.SmsPayment;

// Buying from the launcher on this phone, which gives no SMS connection.
public class BuyTest {
    static MainCanvas launcher;

    @BeforeClass
    public static void startPhone() {
        launcher = Phone.start(Phone.JAD);
    }

    @Before
    public void atTheMenu() {
        Phone.waitUntil(() -> launcher.getState() == 0 && Phone.current() == launcher);
    }

    /**
     * True when a record store named lmsp exists; listRecordStores gives null when there are no
     * stores.
     */
    static boolean pending() throws Exception {
        return Arrays.asList(RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores())
                .contains("lmsp");
    }

    @Test
    public void buyListsThePricesOfferedHereAndCancelReturns() {
        // DOWN then FIRE chooses Buy, which enters state 2.
        launcher.keyPressed(Phone.DOWN);
        launcher.keyPressed(Phone.FIRE);
        assertEquals(2, launcher.getState());
        String[] lines = new String[launcher.items.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = (String) ((Object[]) launcher.items.elementAt(i))[0];
        }
        // The two SMS options come before the single card line, in the order loadItems builds.
        assertEquals(Arrays.asList("SMS 2.00 EUR", "SMS 3.00 EUR", "Visa 2.99 EUR"), Arrays.asList(lines));
        launcher.keyPressed(Phone.UP);
        assertEquals(2, launcher.selected);
        Phone.fire(launcher, "OK");
        assertEquals(2, launcher.getState());
        Phone.fire(launcher, "Cancel");
        assertEquals(0, launcher.getState());
    }

    @Test
    public void anSmsPurchaseFailsWithoutAConnectionAndDropsThePayment() throws Exception {
        Phone.buy(launcher, 0);
        Form confirm = Phone.awaitForm(Messages.get("T_BUY_SMS_CONFIRMATION"));
        assertTrue(Phone.text(confirm), Phone.text(confirm).contains("2.00 EUR. It is paid with 2 SMS"));
        Phone.fire(confirm, "OK");
        Form failed = Phone.awaitForm(Messages.get("T_SMS_PAYMENT_FAILED"));
        assertTrue(Phone.text(failed), Phone.text(failed).startsWith("Sent 0 of 2 messages"));
        Phone.fire(failed, "OK");
        assertEquals("Purchase failed.", Phone.notice(launcher));
        assertEquals(0, launcher.getState());
        // A failed send leaves no lmsp store and no stored payment method for group 0.
        assertFalse(pending());
        assertNull(Launcher.get(Launcher.methodKey(0)));
    }

    @Test
    public void backAbortsAndOffersToDeleteAnEarlierPartialPayment() throws Exception {
        // Seeds an earlier partial payment for group 1: a method key, plus saved state for port
        // 16016 with payment id 0.
        Launcher.put(Launcher.methodKey(1), "sms");
        SmsPayment.saveState(16016, 0, 1);
        Phone.buy(launcher, 1);
        Phone.fire(Phone.awaitForm(Messages.get("T_BUY_SMS_CONFIRMATION")), "Back");
        Phone.fire(Phone.awaitForm(Messages.get("T_DELETING_SMS_PARTIAL_PAYMENT")), "OK");
        // Back leads to the deletion prompt, and the outcome is the text of code 2. Both seeded
        // traces are gone afterwards.
        assertEquals("Purchase cancelled.", Phone.notice(launcher));
        assertNull(Launcher.get(Launcher.methodKey(1)));
        assertFalse(pending());
    }

    @Test
    public void aPriceGroupThePhoneDoesNotOfferIsNotSupported() {
        int[] code = { 0 };
        // The purchase waits on its notice, so it runs on a thread. Only options 0 and 1 are
        // listed, so option 2 ends with code -1.
        new Thread(() -> code[0] = Launcher.sms.purchase(Launcher.midlet, "", 2, "")).start();
        Form notice = Phone.awaitForm(Messages.get("T_SMS_PRICE_GROUP_NOT_SUPPORTED"));
        assertEquals(Messages.get("S_SMS_PRICE_GROUP_NOT_SUPPORTED"), Phone.text(notice));
        Phone.fire(notice, "OK");
        Phone.waitUntil(() -> code[0] == -1);
    }

    @Test
    public void theCardFormRejectsEachBadField() {
        // Each row breaks one field of the valid set that CardPaymentTest pays with, and expects
        // the text of that Messages key as the notice.
        String[][] cases = { // number, cvc, month, year, e-mail, the text told
                { "4111111111111112", "123", "12", "2099", "kim@example.com", "E_ILLEGAL_CREDIT_CARD_NUMBER" },
                { "4111111111111111", "12", "12", "2099", "kim@example.com", "E_ILLEGAL_VERIFICATION_CODE" },
                { "4111111111111111", "123", "13", "2099", "kim@example.com", "E_ILLEGAL_EXPIRATION_MONTH" },
                { "4111111111111111", "123", "12", "2020", "kim@example.com", "E_ILLEGAL_EXPIRATION_DATETIME" },
                { "4111111111111111", "123", "12", "2099", "kim@example", "E_ILLEGAL_EMAIL" } };
        for (String[] fields : cases) {
            Phone.buy(launcher, 2);
            Form form = Phone.awaitForm("Visa");
            for (int i = 0; i < 5; i++) {
                ((TextField) form.get(i)).setString(fields[i]);
            }
            Phone.fire(form, "Buy");
            assertEquals(Messages.get(fields[5]), Phone.notice(launcher));
        }
    }
}
