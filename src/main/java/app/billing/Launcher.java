/*
 * Holds the purchase package's shared static state. init records the MIDlet, canvas and key,
 * prepares Dialogs, parses the price list once and, when saved SMS state exists, gets the licence
 * activator. The price list yields one SMS service plus card Products grouped by name, each with
 * one CountryConfig per cc record. A key/value store lives in the record store named by STORE.
 * get, put and remove each open it, look up the record with find and close it in a finally block,
 * and all three are synchronized on the class.
 */
package app.billing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Entry of the purchase package: the MIDlet, its canvas and key, the price
 * list and a key/value store in a record store.
 */
public class Launcher {
    public static final String STORE = "lmp";

    public static MIDlet midlet;
    public static Canvas canvas;
    private static String key; // "appId:channelId"

    public static SmsPayment sms = null; // the SMS payment service
    public static Vector products = new Vector(); // Product

    public static void init(MIDlet midlet, Canvas canvas, String key) {
        Launcher.midlet = midlet;
        Launcher.canvas = canvas;
        Launcher.key = key;
        Dialogs.init(midlet);
        // Because of the null check on sms, a second init reuses the prices already parsed.
        if (sms == null)
            loadPrices();
        if (SmsPayment.stateExists())
            SmsLicenseActivator.getInstance(midlet.getAppProperty("MIDlet-Name"), false);
    }

    /**
     * Read /prices.txt into the SMS service and the card products.
     */
    private static void loadPrices() {
        String list = Messages.readText("/prices.txt");
        sms = new SmsPayment(list);
        FieldParser plist = new FieldParser(list);
        // The first non-blank record is read past before the loop. After it, only records whose
        // first field is cc are used, and the next field is the product name.
        plist.advance();
        while (plist.advance()) {
            if (!"cc".equals(plist.getKey()))
                continue;
            String name = plist.next();
            Product product = null;
            // A later cc record with an existing name adds its configuration to that Product
            // instead of creating another.
            for (int i = 0; i < products.size(); i++) {
                if (name.equals(((Product) products.elementAt(i)).getName()))
                    product = (Product) products.elementAt(i);
            }
            if (product == null) {
                product = new Product(name);
                products.addElement(product);
            }
            product.getPricing().add(new CountryConfig(plist));
        }
    }

    /**
     * @return True if a name of the price list (a language or a country)
     *         matches microedition.locale.
     */
    public static boolean isSupported(String name) {
        String locale = System.getProperty("microedition.locale");
        if (locale == null)
            return false;
        // Example: en_GB becomes en-gb, so the names en, GB and en-GB all match after trimming and
        // lowercasing. A null locale matches nothing.
        locale = locale.toLowerCase().replace('_', '-');
        name = name.trim().toLowerCase();
        int dash = locale.indexOf('-');
        // Because dash > 0 is required, a locale that starts with a dash is compared only as a
        // whole.
        return name.equals(locale) || (dash > 0
                && (name.equals(locale.substring(0, dash)) || name.equals(locale.substring(dash + 1))));
    }

    public static String getProviderId() {
        return appId();
    }

    public static String appId() {
        // The key must contain a colon: for "game:7", appId gives "game" and channelId gives "7".
        return key.substring(0, key.indexOf(':'));
    }

    public static String channelId() {
        return key.substring(key.indexOf(':') + 1);
    }

    public static String getDeviceId() {
        String imei = System.getProperty("com.nokia.IMEI");
        // Gives an empty string, never null, when the IMEI property is absent.
        return imei == null ? "" : imei;
    }

    public static String smscNumber() {
        return System.getProperty("wireless.messaging.sms.smsc");
    }

    public static String getClusterKey() {
        return midlet.getAppProperty("LMP-Cluster-Key");
    }

    public static String userId() {
        return midlet.getAppProperty("LMP-User-Id");
    }

    public static String methodKey(int pricegroup) {
        return "LMP_METHOD_" + pricegroup;
    }

    public static String timeKey(int pricegroup) {
        return "LMP_TIME_" + pricegroup;
    }

    public static String idKey(int pricegroup) {
        return "LMP_ID_" + pricegroup;
    }

    /**
     * Drop the payment keys of a price group.
     */
    public static void clearPayment(int pricegroup) {
        remove(methodKey(pricegroup));
        remove(idKey(pricegroup));
        // The time key of the group is not removed.
        remove(sms.progressKey(pricegroup));
    }

    // Each record of the store is a UTF key followed by its UTF value.
    private static int find(RecordStore rs, String name) throws Exception {
        // Scans records in no set order; the first record whose leading UTF string equals name
        // wins, and -1 means none. The enumeration is destroyed even when reading throws.
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        try {
            while (e.hasNextElement()) {
                int id = e.nextRecordId();
                if (name.equals(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF()))
                    return id;
            }
        } finally {
            e.destroy();
        }
        return -1;
    }

    public static synchronized String get(String name) {
        try {
            // Passing true creates the store on first use. Any exception, including an unreadable
            // record, gives null.
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            try {
                int id = find(rs, name);
                if (id < 0)
                    return null;
                DataInputStream ds = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
                ds.readUTF();
                return ds.readUTF();
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void put(String name, String value) {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            try {
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                DataOutputStream ds = new DataOutputStream(bs);
                ds.writeUTF(name);
                ds.writeUTF(value);
                byte[] data = bs.toByteArray();
                // An existing key is overwritten in place, so each name keeps one record.
                // Exceptions are caught and dropped.
                int id = find(rs, name);
                if (id < 0)
                    rs.addRecord(data, 0, data.length);
                else
                    rs.setRecord(id, data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static synchronized void remove(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            try {
                int id = find(rs, name);
                if (id >= 0)
                    rs.deleteRecord(id);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
