/*
 * Holds the card billing server's answer as five final ints: the response and error codes, the
 * amount, the tax rate and the tax, all set once by the constructor.
 */
package app.billing;

/**
 * The answer of the card billing server.
 */
public class PaymentResult {
    public final int responseCode;
    public final int errorCode;
    public final int amount;
    public final int taxRate;
    public final int tax;

    public PaymentResult(int responseCode, int errorCode, int amount, int taxRate, int tax) {
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.amount = amount;
        this.taxRate = taxRate;
        this.tax = tax;
    }
}
