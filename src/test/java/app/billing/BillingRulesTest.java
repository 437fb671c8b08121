/*
 * Tests the billing rules: FieldParser splitting semicolon records and nested comma lists,
 * ProductCatalog and CountryConfig built from parsed records, Product choosing a CountryConfig
 * from the "microedition.locale" property, and CreditCardPayment's static checks and formatting.
 * The parser test relies on the order advance, then getKey, then next for each record.
 */
package app.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;

public class BillingRulesTest {

    @Test
    public void fieldParserReadsRecordsAndFieldsAndNamesThePlaceOfAnError() {
        FieldParser list = new FieldParser("LMP;1.0;\r\n\nsms;en,fi;2.00;\ncc;a;;b");
        assertTrue(list.advance());
        assertEquals("LMP", list.getKey());
        assertEquals("1.0", list.next());
        // A trailing ";" ends the record without adding an empty field, whereas ";;" inside a
        // record yields "".
        assertFalse(list.hasNext());
        assertNull(list.peek());

        assertTrue(list.advance());
        assertEquals("sms", list.getKey());
        assertEquals("en,fi", list.peek());
        // A field can be re-split with another separator; getKey is not called here, so the first
        // next returns "en".
        FieldParser names = new FieldParser(list.next(), ',');
        assertTrue(names.advance());
        assertEquals("en", names.next());
        assertEquals("fi", names.next());
        assertFalse(names.hasNext());
        assertEquals("2.00", list.next());
        assertFalse(list.hasNext());

        assertTrue(list.advance());
        assertEquals("cc", list.getKey());
        assertEquals("a", list.next());
        assertEquals("", list.next());
        assertEquals("b", list.next());
        // Reading past the last field throws a ParseException that gives the line and the text
        // around it.
        try {
            list.next();
            fail();
        } catch (ParseException e) {
            assertEquals("Parse error at line 4, around \";a;;b\". Field expected.", e.getMessage());
        }
        assertFalse(list.advance());
    }

    @Test
    public void catalogAndCountryConfigsReadTheirRecordsAndPricingFindsTheOneThatApplies() {
        FieldParser list = new FieldParser("sms;en,fi;2.00;EUR;1.00;2;17155;KOBX;\n"
                + "cc;US,GB;2.99;USD;Full game;\ncc;UNIVERSAL;2.49;EUR;Full game;");
        // The parser is left just after the key, so the constructor reads only the remaining
        // fields.
        list.advance();
        list.getKey();
        ProductCatalog catalog = new ProductCatalog(list);
        assertArrayEquals(new String[] { "en", "fi" }, catalog.names);
        assertEquals(1, catalog.items.length);
        SmsPriceOption sms = catalog.items[0];
        // The unit price "1.00" is read as a number and prints as 1.0, while the total price keeps
        // its text "2.00".
        assertEquals("2.00 EUR 1.0 2 17155 KOBX", sms.totalPrice + " " + sms.currency + " " + sms.unitPrice + " "
                + sms.messageCount + " " + sms.address + " " + sms.keyword);

        Product card = new Product("Visa");
        list.advance();
        list.getKey();
        CountryConfig countries = new CountryConfig(list);
        assertFalse(countries.universal);
        assertArrayEquals(new String[] { "US", "GB" }, countries.countries);
        assertEquals("2.99 USD Full game", countries.entries[0].price + " " + countries.entries[0].currency + " "
                + countries.entries[0].description);
        list.advance();
        list.getKey();
        CountryConfig everywhere = new CountryConfig(list);
        assertTrue(everywhere.universal);
        assertNull(everywhere.countries);
        card.getPricing().add(countries);
        card.getPricing().add(everywhere);

        // "en-GB" names GB, which the first config lists; "fi" names no listed country, so the
        // UNIVERSAL config is chosen.
        System.setProperty("microedition.locale", "en-GB");
        assertSame(countries, card.getPricing().getCountryConfig());
        assertEquals("2.99 USD", card.getLabel(0));
        // There is only one entry, so index 1 gives null rather than an exception.
        assertNull(card.getLabel(1));
        System.setProperty("microedition.locale", "fi");
        assertSame(everywhere, card.getPricing().getCountryConfig());
        assertEquals("2.49 EUR", card.getLabel(0));
    }

    @Test
    public void cardChecksCodesAndReceipt() {
        assertTrue(CreditCardPayment.isValidLuhn("4111111111111111"));
        assertTrue(CreditCardPayment.isValidLuhn("79927398713"));
        assertFalse(CreditCardPayment.isValidLuhn("4111111111111112"));

        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        assertTrue(CreditCardPayment.isValidExpiry(month, year));
        assertTrue(CreditCardPayment.isValidExpiry(1, year + 1));
        assertFalse(CreditCardPayment.isValidExpiry(12, year - 1));
        // The previous month must be expired, except in January, where month - 1 is 0 and the test
        // expects that to count as valid.
        assertEquals(month > 1, !CreditCardPayment.isValidExpiry(month - 1, year));

        assertEquals(Messages.get("E_RESPONSE_AUTH_FAILED"), CreditCardPayment.errorMessage(3));
        // An unknown code falls back to the unspecified message; Messages.get returns the key
        // itself when it has no text for it.
        assertEquals(Messages.get("E_RESPONSE_UNSPECIFIED"), CreditCardPayment.errorMessage(99));
        assertEquals("The payment failed.", CreditCardPayment.errorMessage(99));
        assertEquals("NO_SUCH_KEY", Messages.get("NO_SUCH_KEY"));

        // Characters outside -_.!~*'() and alphanumerics are percent-encoded in uppercase hex, so
        // "@" becomes %40 and a space becomes %20.
        assertEquals("kim%40example.com%20%26%3D-_.!~*'()", CreditCardPayment.urlEncode("kim@example.com &=-_.!~*'()"));

        // The integer arguments are scaled by hundredths and thousandths: 1205 cents reads
        // "12.05", a rate of 24500 reads "24.500%", and a tax of 295 reads "2.95".
        assertEquals("Thank you for your purchase.\nAmount: \u20ac 12.05 = USD 2.99\nTax (24.500%): 2.95 \u20ac\n"
                + "A receipt is sent to your e-mail.\n",
                CreditCardPayment.buildReceipt("Full game", "USD", 2.99f, 1205, 24500, 295));
    }
}
