package app.billing;

import java.util.Random;

/**
 * A pending SMS payment, kept for the licence reply.
 */
public class PaymentSession {
    private int priceGroup = -1;

    /**
     * Keep the pending payment: the port of the reply, the payment id and
     * the price group.
     * @return A positive session id, or -1 when it cannot be kept.
     */
    public int open(int paymentId, int priceGroup, String address) {
        int port = smsPort();
        // With no push port, or when the state cannot be saved, -1 is returned and priceGroup
        // keeps -1.
        if (port <= 0 || !SmsPayment.saveState(port, paymentId, priceGroup))
            return -1;
        this.priceGroup = priceGroup;
        // nextInt(999999) + 1 gives 1 to 999999, so a valid session id is always positive.
        return new Random().nextInt(999999) + 1;
    }

    /**
     * Undo the pending payment.
     */
    public void cancel() {
        // Before a successful open, this cancels price group -1.
        SmsPayment.cancelPending(priceGroup);
    }

    /**
     * @return The port of "MIDlet-Push-1: sms://:port, ...", or -1.
     */
    static int smsPort() {
        try {
            String push = Launcher.midlet.getAppProperty("MIDlet-Push-1");
            int start = push.indexOf("sms://:") + 7;
            return Integer.parseInt(push.substring(start, push.indexOf(',', start)).trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
