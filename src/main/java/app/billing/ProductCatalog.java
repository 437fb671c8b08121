package app.billing;

import java.util.Vector;

public class ProductCatalog {
    public static final char SEPARATOR = ',';
    public final String[] names;
    public final PriceOption2[] items;

    public ProductCatalog(FieldParser parser) {
        {
            FieldParser nameParser = new FieldParser(parser.next(), SEPARATOR);
            Vector list = new Vector();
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
                list.addElement(new PriceOption2(parser));
            items = new PriceOption2[list.size()];
            list.copyInto(items);
        }
    }
}
