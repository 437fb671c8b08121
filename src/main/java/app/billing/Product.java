package app.billing;

import javax.microedition.lcdui.Image;

/**
 * A credit card product of the price list.
 */
public class Product {
    private final String name;
    private final Pricing pricing = new Pricing();

    public Product(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return Price and currency of option i, or null past the end.
     */
    public String getLabel(int i) {
        CountryConfig cc = pricing.getCountryConfig();
        if (cc == null || i < 0 || i >= cc.entries.length)
            return null;
        return cc.entries[i].price + " " + cc.entries[i].currency;
    }

    public Image getImage() {
        try {
            return Image.createImage("/logo_" + name.toLowerCase() + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    public Pricing getPricing() {
        return pricing;
    }
}
