/*
 * Checks credit card details, posts them with device and pricing data to a billing endpoint as a
 * URL-encoded HTTPS form, and turns the reply into a PaymentResult. create is the checking
 * factory. purchase drives a sale: it takes a PriceOption from the product's CountryConfig, shows
 * ConnectingScreen, and calls submitPayment, which runs openConnection and then readResponse,
 * before showing a receipt or an error dialog. The connection field holds the open request so that
 * disconnect can close it.
 */
package app.billing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class CreditCardPayment implements PaymentService {

    /**
     * Default endpoint; openConnection uses the LMP-Billing-URL application property instead when
     * it is set.
     */
    public static final String SERVICE_URL = "https://billing.example/LMProMM/Msg";

    public static final String PARAM_CARD_NUMBER    = "card_number";
    public static final String PARAM_CVC            = "cvc";

    public static final String PARAM_EXP_MONTH      = "exp_month";
    public static final String PARAM_EXP_YEAR       = "exp_year";

    public static final String PARAM_HOLDER_NAME    = "holder_name";
    public static final String PARAM_EMAIL          = "email";

    // SMSC number
    public static final String PARAM_SMSC           = "smsc";

    // IMEI number
    public static final String PARAM_IMEI           = "imei";

    // IMSI number
    public static final String PARAM_IMSI           = "imsi";

    // application id
    public static final String PARAM_AID            = "aid";

    // channel id
    public static final String PARAM_RID            = "rid";

    // price in cent
    public static final String PARAM_PRICE          = "price";

    // currency code
    public static final String PARAM_CURRENCY       = "currency";

    // country code
    public static final String PARAM_COUNTRY        = "country";

    // language code
    public static final String PARAM_LANGUAGE       = "language";

    // license type
    public static final String PARAM_LICENSE_TYPE   = "license_type";

    // license length
    public static final String PARAM_LICENSE_LENGTH = "license_length";

    // platform code (30 for J2ME)
    public static final String PARAM_PLATFORM       = "platform";

    // phone model
    public static final String PARAM_PHONE_MODEL    = "phone_model";

    // user id
    public static final String PARAM_USER_ID        = "user_id";

    private Product product;
    private String cardNumber;
    private int cvc;
    private int expMonth;
    private int expYear;
    private String email;

    /**
     * Set by openConnection and cleared by its error path, by submitPayment's finally and by
     * disconnect.
     */
    private HttpsConnection connection;

    public CreditCardPayment(Product product, String cardNumber, int cvc, int expMonth, int expYear, String email) {
        this.product = product;
        this.cardNumber = cardNumber;
        this.cvc = cvc;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.email = email;
    }

    /**
     * Maps server error codes to localized text; 0 and any unlisted code fall through to the
     * unspecified message.
     */
    public static String errorMessage(int errorCode) {
        String message;
        switch (errorCode) {
        case 9:
            message = Messages.get("E_RESPONSE_ALREADY_PAID");
            break;
        case 3:
            message = Messages.get("E_RESPONSE_AUTH_FAILED");
            break;
        case 5:
            message = Messages.get("E_RESPONSE_CC_BANNED");
            break;
        case 1:
            message = Messages.get("E_RESPONSE_CC_EXPIRED");
            break;
        case 2:
            message = Messages.get("E_RESPONSE_CC_INVALID");
            break;
        case 12:
            message = Messages.get("E_RESPONSE_CC_TEMP_BANNED");
            break;
        case 8:
            message = Messages.get("E_RESPONSE_CONNECT_FAIL");
            break;
        case 14:
            message = Messages.get("E_RESPONSE_INVALID_PRICE");
            break;
        case 10:
            message = Messages.get("E_RESPONSE_SYSTEM_FAIL");
            break;
        case 4:
            message = Messages.get("E_RESPONSE_VERI_INVALID");
            break;
        default:
            message = Messages.get("E_RESPONSE_UNSPECIFIED");
            break;
        }
        return message;
    }

    /**
     * Luhn check from the rightmost digit, doubling every second digit. For "79927398713" the
     * undoubled digits sum to 42 and the doubled ones give 2+7+6+4+9=28, so the total is 70 and
     * the number passes. Any non-digit, including a space, makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static boolean isValidLuhn(String s) {
        int sum = 0;
        boolean alt = false;
        for (int i = s.length() - 1; i >= 0; i--) {
            String mix = s.charAt(i) + "";
            int n = Integer.parseInt(mix);
            if (alt) {
                n *= 2;
                // Same as subtracting 9: 8 doubled is 16, and 16%10+1 gives 7.
                if (n > 9)
                    n = (n % 10) + 1;
            }
            sum += n;
            alt = !alt;
        }
        if (sum % 10 == 0)
            return true;
        return false;
    }

    /**
     * The card is valid through the end of its expiry month; Calendar.MONTH is zero-based, hence
     * +1. In month 5 of the current year, month 5 passes and month 4 fails. The year is compared
     * directly with Calendar.YEAR, so it must be given as four digits.
     */
    public static boolean isValidExpiry(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date(System.currentTimeMillis());
        calendar.setTime(now);
        int m = calendar.get(Calendar.MONTH) + 1;
        int y = calendar.get(Calendar.YEAR);
        if (y < year)
            return true;
        if (y == year)
            if (m <= month)
                return true;
        return false;
    }

    /**
     * Checks the inputs in this order and stops at the first failure: number, verification code,
     * month, year, expiry date, email. Each failure throws IllegalArgumentException whose message
     * is a message key.
     */
    public static CreditCardPayment create(Product product, String cardNumber, String cvc, String expMonth, String expYear, String email) {
        try {
            // Luhn runs first, and its NumberFormatException is caught below. An all-zero number
            // passes Luhn, so the zero test rejects it. Long.parseLong also rejects any number too
            // long for a long.
            if (isValidLuhn(cardNumber) && Long.parseLong(cardNumber) != 0) {
            } else {
                throw new IllegalArgumentException("E_ILLEGAL_CREDIT_CARD_NUMBER");
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("E_ILLEGAL_CREDIT_CARD_NUMBER");
        }

        int checkCode = 0;
        try {
            // Only 3 or 4 characters are accepted, and all of them must be digits.
            if (cvc.length() >= 3 && cvc.length() <= 4) {
                checkCode = Integer.parseInt(cvc);
            } else {
                throw new IllegalArgumentException("E_ILLEGAL_VERIFICATION_CODE");
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("E_ILLEGAL_VERIFICATION_CODE");
        }

        int month = 0;
        try {
            month = Integer.parseInt(expMonth);
            if (month > 12 || month <= 0) {
                throw new IllegalArgumentException("E_ILLEGAL_EXPIRATION_MONTH");
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("E_ILLEGAL_EXPIRATION_MONTH");
        }

        int year = 0;
        try {
            // No range is checked here; isValidExpiry decides whether the year is acceptable.
            year = Integer.parseInt(expYear);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("E_ILLEGAL_EXPIRATION_YEAR");
        }

        if (!isValidExpiry(month, year)) {
            throw new IllegalArgumentException("E_ILLEGAL_EXPIRATION_DATETIME");
        }

        if (email == null || !isValidEmail(email)) {
            throw new IllegalArgumentException("E_ILLEGAL_EMAIL");
        }

        return new CreditCardPayment(product, cardNumber, checkCode, month, year, email);

    }

    private static boolean isValidEmail(String email) {

        // set once an '@' has been seen
        boolean invalid = false;
        boolean dotInDomain = false;
        boolean isFirst = true;
        char lastChar = ' ';

        if (email == null || email.length() < 5)
            return false;

        for (int i = 0; i < email.length(); i++) {
            char c = email.charAt(i);
            if (!isFirst) {
                if (c == '.') {
                    if (lastChar == '.' || lastChar == '@') {
                        return false;
                    }
                    if (invalid) {
                        dotInDomain = true;
                    }
                }
                if (c == '@') {
                    if (lastChar == '.') {
                        return false;
                    }
                    if (invalid) {
                        return false;
                    }
                    invalid = true;
                }
            } else {
                if (c == '.' || c == '@') {
                    return false;
                }
            }
            lastChar = c;
            isFirst = false;
        }

        if (lastChar == '.')
            return false;
        else if (invalid && dotInDomain)
            return true;
        return false;
    }

    public Product getProduct() {
        return this.product;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Removes spaces only; any other separator is kept in the output.
     */
    public String getCardNumberDigits() {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < cardNumber.length(); i++) {
            if (cardNumber.charAt(i) == ' ')
                continue;
            digits.append(cardNumber.charAt(i));
        }
        return digits.toString();
    }

    public int getCvc() {
        return cvc;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return "A " + product.getName() + " Card";
    }

    public String getLabel(int index) {
        return product.getLabel(index);
    }

    public Image getImage() {
        return product.getImage();
    }

    /**
     * Maps 0 to 15 onto an uppercase hex character, so 11 gives 'B'.
     */
    private static char hexDigit(int digit) {
        if (digit < 10) {
            return (char) ('0' + digit);
        } else {
            return (char) ('A' + (digit - 10));
        }
    }

    /**
     * Returns an encoded version of the string suitable for inclusion in
     * the URL encoded format.
     */
    protected static String urlEncode(String input) {
        // Letters, digits and the marks listed are copied unchanged; every other character becomes
        // %XY, so a space gives %20 and '@' gives %40. Only the low eight bits of each char are
        // encoded.
        String unreserved = "-_.!~*'()\"";
        StringBuffer buf = new StringBuffer();
        int len = input.length();
        for (int i = 0; i < len; i++) {
            char c = input.charAt(i);
            if (((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'z'))
                    || ((c >= 'A') && (c <= 'Z'))) {
                buf.append(c);
            } else if (unreserved.indexOf(c) >= 0) {
                buf.append(c);
            } else {
                buf.append('%');
                buf.append(hexDigit((c & 0xF0) >> 4));
                buf.append(hexDigit(c & 0xF));
            }
        }
        return buf.toString();
    }

    /**
     * A null value is sent as empty. The trailing '&' joins this field to the next one, so the
     * final field must use writeLastParam.
     */
    protected void writeParam(PrintStream out, String name, String value) {
        if (value == null)
            value = "";
        out.print(name + "=" + urlEncode(value) + "&");
    }

    protected void writeLastParam(PrintStream out, String name, String value) {
        if (value == null)
            value = "";
        out.print(name + "=" + urlEncode(value));
    }

    /**
     * Builds the whole POST body and sends it, then returns the connection with its response still
     * unread. On a runtime or I/O failure it closes the connection, clears the field and rethrows.
     */
    protected HttpsConnection openConnection(CountryConfig countryConfig, PriceOption priceOption) throws IOException {
        String url = SERVICE_URL;
        if (Launcher.midlet.getAppProperty("LMP-Billing-URL") != null)
            url = Launcher.midlet.getAppProperty("LMP-Billing-URL");

        connection = (HttpsConnection) Connector.open(url);

        try {
            connection.setRequestMethod(HttpConnection.POST);

            ByteArrayOutputStream content = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(content);

            writeParam(out, PARAM_CARD_NUMBER, getCardNumberDigits());
            writeParam(out, PARAM_CVC, Integer.toString(getCvc()));
            writeParam(out, PARAM_EXP_MONTH, Integer.toString(getExpMonth()));
            writeParam(out, PARAM_EXP_YEAR, Integer.toString(getExpYear()));
            writeParam(out, PARAM_EMAIL, getEmail());
            writeParam(out, PARAM_SMSC, Launcher.smscNumber());

            String appId = Launcher.appId();
            // Drops the character at index 3 when the id contains a slash, for example "abc/123"
            // becomes "abc123".
            if (appId.indexOf("/") >= 0) {
                appId = appId.substring(0, 3) + appId.substring(4);
            }
            writeParam(out, PARAM_AID, appId);
            writeParam(out, PARAM_RID, Launcher.channelId());

            // Converts the price to cents; the cast truncates, so 2.5 becomes 250.
            writeParam(out, PARAM_PRICE, Integer.toString((int) (priceOption.price * 100)));
            writeParam(out, PARAM_CURRENCY, priceOption.currency);
            writeParam(out, PARAM_LANGUAGE, System.getProperty("microedition.locale"));
            writeParam(out, PARAM_LICENSE_TYPE, "0");
            writeParam(out, PARAM_LICENSE_LENGTH, "0");

            // user_id is sent only when Launcher knows one.
            if (Launcher.userId() != null) {
                writeParam(out, PARAM_USER_ID, Launcher.userId());
            }

            writeLastParam(out, PARAM_PLATFORM, "30");
            out.flush();
            // The body is built in memory so Content-Length can be set before the output stream
            // opens. The encoded text is ASCII, so its character count equals the number of bytes
            // written.
            String textContent = new String(content.toByteArray());

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(textContent.length()));

            OutputStream output = connection.openOutputStream();
            output.write(textContent.getBytes());
            output.close();

        } catch (RuntimeException e) {
            connection.close();
            connection = null;
            throw e;
        } catch (IOException e) {
            connection.close();
            connection = null;
            throw e;
        }
        return connection;
    }

    /**
     * Reads to end of stream in 256-byte chunks and closes both streams, even if a read fails.
     */
    protected byte[] readResponse(HttpsConnection connection) throws IOException {
        InputStream in = connection.openInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[256];
                for (;;) {
                    int n = in.read(buffer);
                    if (n == -1)
                        break;
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * getResponseCode blocks until the server answers. The connection is always closed and cleared
     * in finally, whether parsing succeeds or fails.
     */
    public PaymentResult submitPayment(CountryConfig countryConfig, PriceOption priceOption) throws IOException {
        connection = openConnection(countryConfig, priceOption);

        try {
            // Wait for the HTTP response.
            int responseCode = connection.getResponseCode();
            // Any status other than 200 becomes an IOException carrying the code and the server's
            // message.
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new IOException(Messages.get("E_CREDIT_CARD_SERVER_SENT_FAILURE") + " "
                        + responseCode + " "
                        + connection.getResponseMessage());
            }

            // Read the response body.
            byte[] response = readResponse(connection);

            FieldParser parser = new FieldParser(new String(response));
            System.out.println(new String(response));

            int errorCode;
            int cents;
            int taxRate;
            int tax;
            try {
                parser.advance();
                // The reply holds four integers in order: error code, amount in cents, tax rate
                // and tax. A ParseException becomes an IOException. A NumberFormatException from a
                // non-numeric field is not caught here and reaches purchase's catch.
                errorCode = Integer.parseInt(parser.next());
                cents = Integer.parseInt(parser.next());
                taxRate = Integer.parseInt(parser.next());
                tax = Integer.parseInt(parser.next());
            } catch (ParseException pe) {
                pe.printStackTrace();
                throw new IOException(Messages.get("E_CREDIT_CARD_BAD_SERVER_RESPONSE"));
            }
            return new PaymentResult(responseCode, errorCode, cents, taxRate, tax);

        } finally {
            connection.close();
            connection = null;
        }
    }

    /**
     * Closes any connection still held and swallows errors, so a call with nothing open does
     * nothing.
     */
    public void disconnect() {
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Formats amounts as euros with two fraction digits, so 1205 cents gives "12.05". The original
     * price is appended when the currency is not EUR. The tax rate is shown as taxRate/1000, a
     * dot, then the remainder, so 19000 gives "19.0".
     */
    public static String buildReceipt(String desc, String currency, float price, int cents, int taxRate, int tax) {
        StringBuffer sb = new StringBuffer();
        sb.append(Messages.get("S_CREDIT_CARD_PAYMENT_SUCCEEDED_1"));
        sb.append("\n");

        sb.append(Messages.get("S_CREDIT_CARD_PAYMENT_SUCCEEDED_2"));
        sb.append(": \u20ac ");
        int eur = cents / 100;
        int eurpt = cents % 100;
        String s_eurpt = "";
        if (eurpt < 10) {
            s_eurpt = "0" + eurpt;
        } else {
            s_eurpt = "" + eurpt;
        }
        sb.append(eur + "." + s_eurpt);
        if (!currency.equals("EUR")) {
            sb.append(" = " + currency + " " + price);
        }
        sb.append("\n");

        sb.append(Messages.get("S_CREDIT_CARD_PAYMENT_SUCCEEDED_3"));
        sb.append(" (");
        sb.append(taxRate / 1000);
        sb.append('.');
        sb.append(taxRate % 1000);
        sb.append("%): ");
        eur = tax / 100;
        eurpt = tax % 100;
        s_eurpt = "";
        if (eurpt < 10) {
            s_eurpt = "0" + eurpt;
        } else {
            s_eurpt = "" + eurpt;
        }
        sb.append(eur);
        sb.append(".");
        sb.append(s_eurpt);
        sb.append(" \u20ac\n");

        sb.append(Messages.get("S_CREDIT_CARD_PAYMENT_SUCCEEDED_4"));
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Returns 1 only when the server reports error code 0. It returns -1 when there is no config,
     * the index is out of range, the server reports an error, or any exception occurs; each of the
     * last two shows a failure dialog.
     */
    public int purchase(MIDlet midlet, String email, int optionIndex, String message) {
        int processCode = -1;
        CountryConfig countryConfig = this.product.getPricing().getCountryConfig();
        if (countryConfig != null && optionIndex >= 0 && optionIndex < countryConfig.entries.length) {
            PriceOption priceOption = countryConfig.entries[optionIndex];
            Display display = Display.getDisplay(midlet);
            try {
                // show a progress screen while connecting
                display.setCurrent(new ConnectingScreen(this).show());
                PaymentResult result = submitPayment(countryConfig, priceOption);
                if (result != null && result.errorCode != 0) {
                    Dialogs.showMessage(Messages.get("T_CREDIT_CARD_PAYMENT_FAILED"),
                            Messages.get("S_CREDIT_CARD_PAYMENT_ERRORCODE") + " "
                            + CreditCardPayment.errorMessage(result.errorCode));
                } else {
                    String info = buildReceipt(priceOption.description, priceOption.currency,
                            priceOption.price, result.amount, result.taxRate, result.tax);
                    Dialogs.showMessage(Messages.get("T_CREDIT_CARD_PAYMENT_SUCCEEDED"),
                            info);
                    processCode = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Dialogs.showMessage(Messages.get("T_CREDIT_CARD_PAYMENT_FAILED"),
                        Messages.get("S_CREDIT_CARD_PAYMENT_FAILED"));
            }
        }
        return processCode;
    }
}
