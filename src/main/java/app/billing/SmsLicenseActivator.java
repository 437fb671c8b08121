package app.billing;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsLicenseActivator
        implements Runnable, CommandListener, MessageListener {

    /**
     * Static, so the connection run opens is the one its finally block closes.
     */
    static MessageConnection smsConnection = null;
    private String message = "";
    private String receivedText = "";
    private int smsPort = 0;
    private int paymentId;
    private int priceGroupId;
    private boolean autoRun = false;
    private Thread worker;
    private Displayable returnScreen;
    private static SmsLicenseActivator instance = null;

    public static SmsLicenseActivator getInstance(String uri,
            boolean autoRun) {
        if (instance == null) {
            instance = new SmsLicenseActivator(uri, autoRun);
        } else {
            instance.autoRun = autoRun;
        }
        // Runs for an existing instance too, so each call starts another receive cycle.
        instance.start();
        return instance;
    }

    private SmsLicenseActivator(String uri, boolean autoRun) {
        this.autoRun = autoRun;
    }

    public void start() {
        Hashtable container = SmsPayment.loadState();
        int portNum = 0;
        // Values are unboxed from the saved table. With no saved state smsPort stays 0, and run
        // then receives nothing and shows no form.
        if (container.size() > 0) {
            portNum = (Integer) container.get("smsport");
            paymentId = (Integer) container.get("paymentid");
            priceGroupId = (Integer) container.get("pricegroupid");
        }
        smsPort = portNum;
        if (autoRun) {
            // With autoRun, run executes on the caller's thread, which blocks in receive until a
            // message arrives.
            run();
        } else {
            worker = new Thread(this);
            worker.start();
        }
    }

    public void notifyIncomingMessage(MessageConnection msgConnection) {
        // Starts a thread only if none was created before; the message itself is read by run
        // through receive.
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    public void run() {
        Form form;
        boolean checkSMS = false;
        message = "License activation failed.";
        if (smsPort > 0) {
            String connSMS = "sms://:" + smsPort;
            try {
                smsConnection =
                        (MessageConnection) Connector.open(connSMS);
                // Blocks until a message arrives on the port.
                Message msg = smsConnection.receive();
                if (msg != null) {
                    checkSMS = true;
                    msg.getAddress();
                    if (msg instanceof TextMessage) {
                        TextMessage tmsg = (TextMessage) msg;
                        receivedText = tmsg.getPayloadText();
                    } else {
                        // Any message that is not text is cast to BinaryMessage; if that cast
                        // fails, the catch below reports failure.
                        BinaryMessage binmsg = (BinaryMessage) msg;
                        byte[] data = binmsg.getPayloadData();
                        receivedText = bytesToString(data);
                    }
                    if (receivedText != null && receivedText.length() > 0) {
                        int len = receivedText.length();
                        char checkCh = receivedText.charAt(len - 1);
                        // The last character decides the result: "OK1" goes on to activate, while
                        // "OK0" fails.
                        if (checkCh == '1') {
                            // Success text is set only when activate returns true, that is, when
                            // LicenseManager.checkLimit does.
                            if (activate(receivedText)) {
                                message = "License has been successfully activated.Please refresh your menu to play";
                            }
                        } else {
                            message = "License activation failed.";
                        }
                    }
                    // Saved keys are cleared whether activation succeeded or not, once a message
                    // has been received.
                    clearSmsState();
                }
            } catch (Exception e) {
                message = "License activation failed.";
                if (checkSMS) {
                    clearSmsState();
                }
            } finally {
                // Cleanup runs only after a message has arrived, so a failed open or receive
                // leaves the push registration and saved state in place.
                if (checkSMS) {
                    try {
                        smsConnection.close();
                        smsConnection = null;
                    } catch (Exception e) {
                    }
                    try {
                        PushRegistry.unregisterConnection(connSMS);
                    } catch (Exception e) {
                    }
                    SmsPayment.deleteState();
                }
            }
        }
        if (checkSMS) {
            form = new Form(Messages.get("T_BUY_SMS_LICENSE_CONFIRMATION"));
            form.append(message);
            form.addCommand(new Command("Ok", Command.OK, 0));
            // Interactively, the current screen is saved so that Ok can return to it; under
            // autoRun, an alert is shown and the launcher canvas follows.
            if (!autoRun) {
                returnScreen = Display.getDisplay(Launcher.midlet).getCurrent();
                form.setCommandListener(this);
                Display.getDisplay(Launcher.midlet).setCurrent(form);
            } else {
                Dialogs.showMessage("License Alert",
                        message);
                Display.getDisplay(Launcher.midlet).setCurrent(Launcher.canvas);
            }
        }
    }

    private static String bytesToString(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buf.append((char) bytes[i]);
        }
        return buf.toString();
    }

    /**
     * Stores the payment id modulo 100, so 1234 gives "34", and the current time under the price
     * group's time key, then returns LicenseManager.checkLimit().
     */
    public boolean activate(String smsString) {
        Launcher.put("LMP_SMS_PAYMENT_ID",
                Integer.toString(paymentId % 100));
        Launcher.put(Launcher.timeKey(priceGroupId),
                Long.toString(System.currentTimeMillis()));
        boolean isLimit = false;
        if (LicenseManager.checkLimit()) {
            isLimit = true;
        }
        return isLimit;
    }

    public void clearSmsState() {
        Launcher.remove(Launcher.idKey(priceGroupId));
        Launcher.remove(getSmsKey());
    }

    /**
     * For price group 7 this gives "LMP_SMS_7".
     */
    public String getSmsKey() {
        return "LMP_SMS_" + priceGroupId;
    }

    /**
     * Any command returns to the screen saved in run.
     */
    public void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(Launcher.midlet).setCurrent(returnScreen);
    }
}
