/*
 * Stand-in for the card billing service, which is not rebuilt here: a small
 * HTTPS server on loopback serving the path of CreditCardPayment.SERVICE_URL.
 * It reads the posted form and answers one record errorCode;amount;taxRate;tax.
 * It answers unpaid (error code 3, not authorised) unless a test's own call
 * makes it accept; then the amount in cents and the tax come from the posted
 * price. Its self-signed key is made with keytool on the first start.
 *
 *   java -cp target/classes billing.BillingServer [port] [keystore]
 */
package billing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class BillingServer implements HttpHandler {
    public static final String PATH = "/LMProMM/Msg";
    public static final String PASSWORD = "billing";
    // in thousandths of a percent, as the receipt reads it
    public static final int TAX_RATE = 24000;
    public static final int NOT_AUTHORISED = 3;

    public final HttpsServer server;
    private boolean accepting = false;

    public BillingServer(int port, File keystore) throws Exception {
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "billing", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        keys.load(in, PASSWORD.toCharArray());
        in.close();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, this);
        server.start();
    }

    /**
     * For a test's own call: accept the payments from now on.
     */
    public void accept(boolean accepting) {
        this.accepting = accepting;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String form = new String(readAll(exchange.getRequestBody()), "UTF-8");
        int status = 200;
        String answer;
        try {
            int cents = Integer.parseInt(field(form, "price"));
            if (accepting)
                answer = "0;" + cents + ";" + TAX_RATE + ";" + (cents * TAX_RATE + 50000) / 100000;
            else
                answer = NOT_AUTHORISED + ";0;0;0";
        } catch (NumberFormatException e) {
            status = 400;
            answer = "price expected";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // The value of a field of an application/x-www-form-urlencoded body, or null.
    static String field(String form, String name) throws IOException {
        String[] pairs = form.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(name + "="))
                return URLDecoder.decode(pairs[i].substring(name.length() + 1), "UTF-8");
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File keystore = new File(args.length > 1 ? args[1] : "target/billing.p12");
        new BillingServer(port, keystore);
        System.out.println("Billing stand-in: https://localhost:" + port + PATH + " (answers unpaid), key "
                + keystore.getPath());
    }
}
