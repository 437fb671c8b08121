/*
 * Parses a catalog from a FieldParser. The first field is a comma-separated list of names, split
 * with a sub-parser, and every field group after it becomes an SmsPriceOption until the parser
 * runs out.
 */
package app.billing;

import java.util.Vector;

public class ProductCatalog {
    public static final char SEPARATOR = ',';
    public final String[] names;
    public final SmsPriceOption[] items;

    public ProductCatalog(FieldParser parser) {
        {
            FieldParser nameParser = new FieldParser(parser.next(), SEPARATOR);
            Vector list = new Vector();
            // When advance fails, names becomes an empty array.
            if (nameParser.advance()) {
                while (nameParser.hasNext())
                    list.addElement(nameParser.next());
            }
            names = new String[list.size()];
            list.copyInto(names);
        }
        {
            Vector list = new Vector();
            while (parser.hasNext())
                list.addElement(new SmsPriceOption(parser));
            items = new SmsPriceOption[list.size()];
            list.copyInto(items);
        }
    }
}
