package app.billing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Texts of the package, read from the KEY=text lines of /messages.txt.
 */
public class Messages {

    private static Hashtable texts = null;

    /**
     * Read a text resource as UTF-8; null if it is missing.
     */
    static String readText(String path) {
        try {
            InputStream in = Messages.class.getResourceAsStream(path);
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return The text of the key; an unknown key gives itself.
     */
    public static synchronized String get(String key) {
        if (texts == null) {
            texts = new Hashtable();
            String s = readText("/messages.txt");
            FieldParser lines = new FieldParser(s == null ? "" : s, '\0');
            while (lines.advance()) {
                String line = lines.next();
                int eq = line.indexOf('=');
                if (eq > 0)
                    texts.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
        }
        String text = (String) texts.get(key);
        return text == null ? key : text;
    }

    public static String getString(String key) {
        return get(key);
    }
}
