/*
 * Reads price, currency and description, in that order, from the parser's next three fields; a
 * missing field throws ParseException.
 */
package app.billing;

/**
 * A card price: price;currency;description
 */
public class PriceOption {
    public final float price;
    public final String currency;
    public final String description;

    public PriceOption(FieldParser parser) {
        price = Float.parseFloat(parser.next());
        currency = parser.next();
        description = parser.next();
    }
}
