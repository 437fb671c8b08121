package app.billing;

import java.util.Vector;

/**
 * The country configurations of a card product.
 */
public class Pricing {
    private Vector configs = new Vector(); // CountryConfig

    void add(CountryConfig config) {
        configs.addElement(config);
    }

    /**
     * @return The first configuration that is universal or lists a
     *         supported country, or null.
     */
    public CountryConfig getCountryConfig() {
        for (int i = 0; i < configs.size(); i++) {
            CountryConfig cc = (CountryConfig) configs.elementAt(i);
            if (cc.universal)
                return cc;
            for (int j = 0; j < cc.countries.length; j++) {
                if (Launcher.isSupported(cc.countries[j]))
                    return cc;
            }
        }
        return null;
    }
}
