/*
 * Pays for the card line over HTTPS against a local BillingServer. The tests check a refusal, an
 * accepted receipt with amount and tax, and failures caused by a broken HTTP answer. The server's
 * keystore is also set as the trust store, so the phone accepts the server's certificate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpHandler;

import app.billing.Messages;
import billing.BillingServer;

// Card payments against the billing stand-in, with the JAD that points at it.
public class CardPaymentTest {
    static BillingServer billing;
    static MainCanvas launcher;

    @BeforeClass
    public static void startBillingAndPhone() throws Exception {
        File keystore = new File("target/billing.p12");
        billing = new BillingServer(8443, keystore);
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", BillingServer.PASSWORD);
        launcher = Phone.start("stubs/LMKnockout_Boxing_N240_320-billing.jad");
    }

    // Pays 2.99 EUR with a valid card and gives the form that tells the outcome.
    private Form pay(String title) {
        // Waits for the menu first, because the previous payment ended on a notice.
        Phone.waitUntil(() -> launcher.getState() == 0 && Phone.current() == launcher);
        Phone.buy(launcher, 2);
        Form form = Phone.awaitForm("Visa");
        String[] fields = { "4111111111111111", "123", "12", "2099", "kim@example.com" };
        for (int i = 0; i < fields.length; i++) {
            ((TextField) form.get(i)).setString(fields[i]);
        }
        Phone.fire(form, "Buy");
        return Phone.awaitForm(Messages.get(title));
    }

    @Test
    public void theServiceRefusesUntilItAcceptsAndTheReceiptTellsAmountAndTax() {
        // The server refuses until accept(true). The expected text joins the error-code prefix and
        // the authorisation-failure message.
        Form refused = pay("T_CREDIT_CARD_PAYMENT_FAILED");
        assertEquals(Messages.get("S_CREDIT_CARD_PAYMENT_ERRORCODE") + " " + Messages.get("E_RESPONSE_AUTH_FAILED"),
                Phone.text(refused));
        Phone.fire(refused, "OK");
        assertEquals("Purchase failed.", Phone.notice(launcher));

        billing.accept(true);
        Form receipt = pay("T_CREDIT_CARD_PAYMENT_SUCCEEDED");
        // 2.99 at 24.0% is 0.7176, which is shown as 0.72.
        assertTrue(Phone.text(receipt), Phone.text(receipt).contains("Amount: \u20ac 2.99\nTax (24.0%): 0.72 \u20ac"));
        Phone.fire(receipt, "OK");
        assertEquals("Payment accepted. Thank you!", Phone.notice(launcher));
    }

    @Test
    public void anHttpErrorOrAMalformedAnswerIsAFailure() {
        // null means an HTTP 500 with no body; "0;299" is a 200 answer with two fields.
        String[] answers = { null, "0;299" };
        for (String answer : answers) {
            HttpHandler faulty = exchange -> {
                byte[] body = answer == null ? new byte[0] : answer.getBytes();
                // A length of -1 tells HttpServer that no body follows.
                exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            };
            billing.server.removeContext(BillingServer.PATH);
            // Swapping the context's handler changes only the answer, not the address the phone
            // calls.
            billing.server.createContext(BillingServer.PATH, faulty);
            try {
                Form failed = pay("T_CREDIT_CARD_PAYMENT_FAILED");
                assertEquals(Messages.get("S_CREDIT_CARD_PAYMENT_FAILED"), Phone.text(failed));
                Phone.fire(failed, "OK");
                assertEquals("Purchase failed.", Phone.notice(launcher));
            } finally {
                // Restores the server's own handler even when an assertion fails, so later tests
                // see normal answers.
                billing.server.removeContext(BillingServer.PATH);
                billing.server.createContext(BillingServer.PATH, billing);
            }
        }
    }
}
