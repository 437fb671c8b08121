/*
 * Reads one country-scoped pricing block from a FieldParser. The first field is either the marker
 * word, which sets universal and leaves countries null for all countries, or a comma-separated
 * country list. Every field group after it becomes a PriceOption until the parser runs out.
 */
package app.billing;

import java.util.Vector;

public class CountryConfig {
    public static final char SEPARATOR = ',';
    public static final String UNIVERSAL_MARKER = "UNIVERSAL";
    public final String[] countries;
    public final boolean universal;
    public final PriceOption[] entries;

    public CountryConfig(FieldParser parser) {
        {
            if  (UNIVERSAL_MARKER.equals(parser.peek())) {
                parser.next();
                universal = true;
                countries = null; // NULL means ALL countries
            } else {
                universal = false;
                FieldParser countriesParser = new FieldParser(parser.next(), SEPARATOR);
                Vector countriesList = new Vector();
                // Fields are read only when advance succeeds; otherwise countries becomes an empty
                // array, which is not the same as the null used for universal.
                if (countriesParser.advance()) {
                    while (countriesParser.hasNext())
                        countriesList.addElement(countriesParser.next());
                }
                countries = new String[countriesList.size()];
                countriesList.copyInto(countries);
            }
        }
        {
            Vector entriesList = new Vector();
            while (parser.hasNext())
                entriesList.addElement(new PriceOption(parser));
            entries = new PriceOption[entriesList.size()];
            entriesList.copyInto(entries);
        }
    }
}
