/*
 * Reads one SMS price from the parser's current record as six fields in a fixed order. A missing
 * field throws ParseException from next(), and a non-numeric unit price or count throws
 * NumberFormatException.
 */
package app.billing;

/**
 * An SMS price: totalPrice;currency;unitPrice;messageCount;address;keyword
 */
public class SmsPriceOption {
    public final String totalPrice;
    public final String currency;
    public final float unitPrice;
    public final int messageCount;
    public final String address;
    public final String keyword;

    public SmsPriceOption(FieldParser parser) {
        totalPrice = parser.next();
        currency = parser.next();
        unitPrice = Float.parseFloat(parser.next());
        messageCount = Integer.parseInt(parser.next());
        address = parser.next();
        keyword = parser.next();
    }
}
