/*
 * Pays for products by sending one or more SMS text messages, and tracks partial progress so that
 * a payment can resume. The constructor parses a configuration string into ProductCatalog groups.
 * findPayableGroup picks the first group that has a name Launcher supports, and a price index then
 * selects an SmsPriceOption within it. purchase confirms with the user, records the method and the
 * sent-message count through Launcher under per-index keys, opens a PaymentSession, and sends the
 * messages built by buildSmsText until the count is reached. A separate record store holds
 * pending-payment state (port, time, payment id, price group), which cancelPending uses to
 * unregister the push connection and clear the payment.
 */
package app.billing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * PaymentService implementation for SMS
 */
public class SmsPayment implements PaymentService {

    /**
     * Launcher key for the payment id read by getPaymentId; an absent value counts as 0.
     */
    public static final String PAYMENT_ID_KEY = "LMP_SMS_PAYMENT_ID";
    /**
     * Launcher key for the rolling message sequence that nextMessageSeq advances.
     */
    public static final String MSG_SEQ_KEY = "LMP_SMS_MSG_SEQ";
    /**
     * Prefix for the per-price-group progress keys; for example, progressKey(2) gives LMP_SMS_2.
     */
    public static final String PREFIX = "LMP_SMS_";
    /**
     * Serves as the catalog key matched in the constructor, the value stored as the payment
     * method, and the URL scheme for connections.
     */
    public static final String SMS_SCHEME = "sms";

    private Command okCommand = new Command(Messages.getString("C_OK"), Command.OK, 0);
    private Command cancelCommand = new Command(Messages.getString("C_CANCEL"), Command.CANCEL, 0);

    /**
     * Catalogs are kept in configuration order; findPayableGroup returns the earliest supported
     * one, so this order decides which prices apply.
     */
    private Vector groups = new Vector(); // ProductCatalog

    public SmsPayment(String str) {
        FieldParser plist = new FieldParser(str);

        // The first advance is consumed before the loop, so the first entry is never checked as a
        // key. In each later entry keyed sms, the parser is handed to a new ProductCatalog;
        // entries with other keys are skipped.
        plist.advance();
        while (plist.advance() == true) {
            String key = plist.getKey();
            if (SMS_SCHEME.equals(key)) {
                ProductCatalog pg = new ProductCatalog(plist);
                groups.addElement(pg);
            } 
        }
    }

    /**
     * Returns null when no catalog has a supported name, including when the configuration had no
     * sms entries. sendPayment and buildSmsText need a non-null result here.
     */
    public ProductCatalog findPayableGroup() {
        for (int i = 0; i < groups.size(); i++) {
            ProductCatalog pg = (ProductCatalog)groups.elementAt(i);
            for (int j = 0; j < pg.names.length; j++) {
                if (Launcher.isSupported(pg.names[j]))
                    return pg;
            }
        }
        return null;
    }

    /**
     * An out-of-range index and a missing catalog both give null instead of throwing; otherwise
     * the label is the total price and the currency, separated by a space.
     */
    public String getLabel(int index) {
        SmsPriceOption pl = null;
        ProductCatalog pg = findPayableGroup();
        if (pg != null && index >= 0 && index < pg.items.length)
            pl = pg.items[index];
        if (pl != null)
            return pl.totalPrice + " " + pl.currency;
        return null;
    }

    public String getDescription() {
        return Messages.getString("S_PAYMENT_METHOD_SMS");
    }

    /**
     * Any failure loading the bundled icon yields null, so callers must allow for a missing image.
     */
    public Image getImage() {
        try {
            return Image.createImage("/icon_phone_bill_42x36.png");
        } catch (Exception e) { 
            return null; 
        }
    }

	public final boolean isSmsSupported(){
		// Probes for the wireless messaging API by class name; when the class cannot be loaded,
		// purchase refuses to proceed.
		try {
            Class.forName("javax.wireless.messaging.Message");
			return true;
		}
		catch(Exception e){
			return false;
		}
	}

    /**
     * Returns true only when the user picks this class's own OK command, so Back gives false. A
     * partial note is added when some but not all messages went out, and the remaining cost is the
     * remaining count times the unit price: 1 of 3 sent at unit price 2 leaves 2 messages costing
     * 4. When every message was already sent, the method reports that activation is pending and
     * returns false without asking.
     */
    public boolean confirmPurchase(MIDlet midlet, SmsPriceOption li, int purchased, int required) {
        Form f = new Form(Messages.getString("T_BUY_SMS_CONFIRMATION"));
        f.addCommand(okCommand);
        f.addCommand(Dialogs.backCommand);
        if (purchased > 0 && purchased != required) {
            f.append(Messages.getString("S_PARTIAL_BUY_SMS_CONFIRMATION_1") + li.totalPrice + " " + li.currency +
                     Messages.getString("S_PARTIAL_BUY_SMS_CONFIRMATION_2") + purchased +
                     Messages.getString("S_PARTIAL_BUY_SMS_CONFIRMATION_3") + (required - purchased) +
                     Messages.getString("S_PARTIAL_BUY_SMS_CONFIRMATION_4") + (required - purchased) * li.unitPrice + " " + li.currency +
                     Messages.getString("S_PARTIAL_BUY_SMS_CONFIRMATION_5"));
        }

        if (purchased == required) {
            Dialogs.showMessage("License", Messages.getString("S_BUY_LICENSE_ACTIVATION_PENDING"));
            return false;
        } else {
            f.append(Messages.getString("S_BUY_SMS_CONFIRMATION_1") + li.totalPrice + " " + li.currency +
                     Messages.getString("S_BUY_SMS_CONFIRMATION_2") + li.messageCount +
                     Messages.getString("S_BUY_SMS_CONFIRMATION_3"));
        }

        Command cmd = Dialogs.showModal(f);

        if (okCommand.equals(cmd)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops both the stored payment method and the sent-message progress for the group, so the
     * next purchase starts from zero.
     */
    public void clearProgress(int pricegroup) {
        Launcher.remove(Launcher.methodKey(pricegroup));
        Launcher.remove(progressKey(pricegroup));
    }

    /**
     * Pending state is cancelled only on OK; Cancel leaves the stored progress untouched.
     */
    public boolean confirmPartialDelete(MIDlet midlet, int pricegroup) {
        Form f = new Form(Messages.getString("T_DELETING_SMS_PARTIAL_PAYMENT"));
        f.append(Messages.getString("S_DELETING_SMS_PARTIAL_PAYMENT"));
        f.addCommand(okCommand);
        f.addCommand(cancelCommand);

        Command cmd = Dialogs.showModal(f);
        if (okCommand.equals(cmd)) {
            cancelPending(pricegroup);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends every message for an option without asking the user, and always starts sent at zero
     * regardless of stored progress. It needs a payable catalog and an in-range index. Returns 3
     * once all messages are sent. On any failure it returns -1, after a dialog showing how many of
     * the required messages went out.
     */
    public int sendPayment(MIDlet midlet, int index, String payment) {
        MessageConnection smsconn = null;
        SmsPriceOption li;
        ProductCatalog pg;
        int sent, required, msgid, sessionid;
        PaymentSession sl = null;

        pg = findPayableGroup();
        li = pg.items[index];
            
        sent = 0;
        required = li.messageCount;

        // The method is recorded before sending, so an interrupted payment still appears in
        // Launcher.
        Launcher.put(Launcher.methodKey(index), SMS_SCHEME);

        // The same payment id goes into every message of this payment.
        msgid = getPaymentId();

        try {
            smsconn = (MessageConnection)Connector.open(SMS_SCHEME + "://" + li.address);

            sl = new PaymentSession();
            sessionid = sl.open(msgid, index, li.address);

            // A session id that is not positive stops the payment before any message is sent.
            if (smsconn == null || sessionid <= 0){
                // No connection or no session: abort.
                sl.cancel();
                Dialogs.showMessage(Messages.getString("T_SMS_PAYMENT_FAILED"),
                    Messages.getString("S_SMS_PAYMENT_FAILED_1") + sent + Messages.getString("S_SMS_PAYMENT_FAILED_2") + required + Messages.getString("S_SMS_PAYMENT_FAILED_3"));
                return -1;
            } else {
                try {
                    // Progress is saved after each send, so if a send throws midway, the stored
                    // count shows how many messages went out.
                    while (sent < required) {
                        TextMessage msg =
                            (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
                        String mdl  = buildSmsText(index, msgid, sessionid, payment);
                        msg.setPayloadText(mdl);

                        smsconn.send(msg);

                        sent++; // Sent another message.

                        Launcher.put(progressKey(index), Integer.toString(sent));
                    }
                } finally {
                    // Close failures are swallowed so that they cannot turn a completed send loop
                    // into a reported failure.
                    try {
                        smsconn.close();
                    } catch (Exception ignore) {
                    }
                }
            }

            // Obtains the license activator for this MIDlet's name before telling the user the
            // payment succeeded.
            SmsLicenseActivator.getInstance(Launcher.midlet.getAppProperty("MIDlet-Name"), false);
            Dialogs.showMessage(Messages.getString("T_SMS_PAYMENT_SUCCEEDED"), Messages.getString("S_SMS_PAYMENT_SUCCEEDED_1"));
            return 3;
        } catch (Exception e) {
            if (sl != null)
                sl.cancel();
            Dialogs.showMessage(Messages.getString("T_SMS_PAYMENT_FAILED"),
                Messages.getString("S_SMS_PAYMENT_FAILED_1") + sent + Messages.getString("S_SMS_PAYMENT_FAILED_2") + required + Messages.getString("S_SMS_PAYMENT_FAILED_3"));
            return -1;
        }
    }

    /**
     * Main entry point for an SMS purchase. Returns -1 when SMS is unavailable, the group is
     * unsupported or sending fails, 2 when the user declines, and -2 after all messages are sent.
     */
    public int purchase(MIDlet midlet, String desc, int pricegroup, String payload) {
        MessageConnection smsconn = null;
        SmsPriceOption li;
        ProductCatalog pg;
        int sent, required, msgid, sessionid;
        boolean hadPartial = false;
        PaymentSession sl = null;

		if(!isSmsSupported()){
            return -1;
		}
		
        // A stored payment method for this group marks an earlier attempt; in that case the user
        // is offered deletion of the partial state on decline or on an unsupported group.
        hadPartial = Launcher.get((Launcher.methodKey(pricegroup))) != null;

        String partial;
        
        // The trailing or-true only serves to assign li inside the condition; the branch really
        // depends on a catalog existing and the index being in range.
        if ((pg = findPayableGroup()) != null &&
            pricegroup >= 0 && pricegroup < pg.items.length &&	((li = pg.items[pricegroup]) != null || true)) {
            
            sent = 0;
            required = li.messageCount;

            // Resumes from stored progress: with a stored 1 and a messageCount of 3, the loop
            // below sends only 2 more messages.
            if ((partial = Launcher.get((progressKey(pricegroup)))) != null)
                sent = Integer.parseInt(partial);

            if (!confirmPurchase(midlet, li, sent, required)) {
                if (hadPartial) 
                    confirmPartialDelete(midlet, pricegroup);

                return 2; // Aborted
            }

            Launcher.put(Launcher.methodKey(pricegroup), SMS_SCHEME);

            msgid = getPaymentId();

            try {
                smsconn = (MessageConnection)Connector.open(SMS_SCHEME + "://" + li.address);

                sl = new PaymentSession();
                sessionid = sl.open(msgid, pricegroup, li.address);

                if (smsconn == null || sessionid <= 0){
                    // No connection or no session: abort.
                    sl.cancel();
                    Dialogs.showMessage(Messages.getString("T_SMS_PAYMENT_FAILED"),
                        Messages.getString("S_SMS_PAYMENT_FAILED_1") + sent + Messages.getString("S_SMS_PAYMENT_FAILED_2") + required + Messages.getString("S_SMS_PAYMENT_FAILED_3"));
                    return -1;
                } else {
                    try {
                        while (sent < required) {
                            TextMessage msg =
                                (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
                            String mdl  = buildSmsText(pricegroup, msgid, sessionid, payload);
                            msg.setPayloadText(mdl);

                            smsconn.send(msg);

                            sent++; // Sent another message.

                            Launcher.put(progressKey(pricegroup), Integer.toString(sent));
                        }
                    } finally {
                        try {
                            smsconn.close();
                        } catch (Exception ignore) {
                        }
                    }
                }

                SmsLicenseActivator.getInstance(Launcher.midlet.getAppProperty("MIDlet-Name"), false);
                Dialogs.showMessage(Messages.getString("T_SMS_PAYMENT_SUCCEEDED"), Messages.getString("S_SMS_PAYMENT_SUCCEEDED_1"));
                return -2;
            } catch (Exception e) {
                if (sl != null)
                    sl.cancel();
                Dialogs.showMessage(Messages.getString("T_SMS_PAYMENT_FAILED"),
                    Messages.getString("S_SMS_PAYMENT_FAILED_1") + sent + Messages.getString("S_SMS_PAYMENT_FAILED_2") + required + Messages.getString("S_SMS_PAYMENT_FAILED_3"));
                return -1;
            }
        } else {
            Dialogs.showLocalized("T_SMS_PRICE_GROUP_NOT_SUPPORTED",
                                  "S_SMS_PRICE_GROUP_NOT_SUPPORTED");
            if (hadPartial) 
                confirmPartialDelete(midlet, pricegroup);
            return -1;
        }
    }

    public int getPaymentId() {
        // Reads the stored payment id; when nothing is stored, the id is 0.
        String s;
        if ((s = Launcher.get(SmsPayment.PAYMENT_ID_KEY)) == null)
            return 0;
        else {
            return Integer.parseInt(s);
        }
    }

    public int nextMessageSeq() {
        // Returns the current sequence number and stores the next one, wrapping at 65536: a stored
        // 65535 returns 65535 and stores 0. Each built message advances it, so the messages of one
        // payment carry different numbers.
        String s;
        int id = 0;
        
        if ((s = Launcher.get(SmsPayment.MSG_SEQ_KEY)) != null) {
            // Read previous and increment
            id = Integer.parseInt(s);
        }
        Launcher.put(SmsPayment.MSG_SEQ_KEY,
                             Integer.toString((id + 1) % 65536));
        return id;
    }

    public String progressKey(int index) {
        return SmsPayment.PREFIX + Integer.toString(index);
    }

    /**
     * Build SMS text.
     */
    public String buildSmsText(int pricegroup, int msgid, int sessionid, String payload) {
        // Builds a slash-separated text: the option's keyword and a space, then fixed literals,
        // sequence, hex time, provider id, device id, hex payment id, unit price, message count,
        // payload, an empty field, a literal, cluster key and session id. Positions are fixed by
        // separator count, so dropping or adding a slash shifts every later field.
        StringBuffer sb = new StringBuffer();
        String logo;
        ProductCatalog pg;
        SmsPriceOption li;

        pg = findPayableGroup();
        li = pg.items[pricegroup];

        sb.append(li.keyword);
        sb.append(" ");
        sb.append("V1.5");
        sb.append("/");
        sb.append("0054");
        sb.append("/");
        // Consumes a sequence number, so every call advances the stored sequence even if the text
        // is never sent.
        sb.append(Integer.toString(nextMessageSeq())); // Message sequence
        sb.append("/");
        // Milliseconds since the epoch in lowercase base 16.
        sb.append(Long.toString(System.currentTimeMillis(), 16)); // Current time
        sb.append("/");
        // A provider id without a slash is split after its third character, so ABCDEF becomes
        // ABC/DEF; an id shorter than three characters makes substring throw.
        if ((logo = Launcher.getProviderId()).indexOf("/") == -1) {
            // Insert a separator after the first three characters
            logo = logo.substring(0, 3) + "/" + logo.substring(3);
        }
        sb.append(logo); // Provider ID
        sb.append("/");
        sb.append(Launcher.getDeviceId());
        sb.append("/");
        // Written in hex, so payment id 255 appears as ff.
        sb.append(Integer.toString(msgid, 16)); // Message id
        sb.append("/");
        sb.append("1");
        sb.append("/");
        sb.append(li.unitPrice); // Price
        sb.append("/");
        sb.append(li.messageCount); // Message count
        sb.append("/");
        // The payload goes in only when the trimmed keyword equals JARL; otherwise the field stays
        // empty, but its separators remain so later positions do not move.
        if (li.keyword.trim().equals("JARL")) {
            sb.append(payload); // Payload
        }
        sb.append("/");
        sb.append("/");
        
        sb.append("30");

        sb.append("/");
        // Without a cluster key this field is left empty.
        if (Launcher.getClusterKey() != null)
            sb.append(Launcher.getClusterKey());

        sb.append("/");
        // The session id is appended in decimal, unlike msgid.
        sb.append(sessionid); // server generated session id

        return sb.toString();
    }

    /**
     * Reads the first record of the lmsp store into a table keyed smsport, time, paymentid and
     * pricegroupid, in the order saveState writes them. A missing store or a read failure gives an
     * empty table, which cancelPending treats as nothing pending.
     */
    protected static Hashtable loadState() {
        DataInputStream ds = null;
        RecordStore rs = null;
        ByteArrayInputStream bs = null;
        Hashtable h = new Hashtable();
        int nr;

        try {
            // With createIfNecessary false, a missing store throws and leads to the empty-table
            // result.
            rs = RecordStore.openRecordStore("lmsp", false);
            if ((nr = rs.getNumRecords()) > 0) {
                bs = new ByteArrayInputStream(rs.getRecord(1));
                ds = new DataInputStream(bs);
                h.put("smsport", new Integer(ds.readInt()));
                h.put("time", new Long(ds.readLong()));
                h.put("paymentid", new Integer(ds.readInt()));
                h.put("pricegroupid", new Integer(ds.readInt()));
                bs.close();
                ds.close();
            }
        } catch (Exception e) {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception ignore) {
            }
            try {
                if (bs != null)
                    bs.close();
            } catch (Exception ignore) {
            }
            try {
                if (ds != null)
                    ds.close();
            } catch (Exception ignore) {
            }
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception ignore) {
            }
            try {
                if (bs != null)
                    bs.close();
            } catch (Exception ignore) {
            }
            try {
                if (ds != null)
                    ds.close();
            } catch (Exception ignore) {
            }
        }

        return h;
    }

    /**
     * Removes the whole store; per MIDP, it fails and returns false when the store does not exist
     * or is still open.
     */
    protected static boolean deleteState() {
        boolean ret = false;
        try {
            RecordStore.deleteRecordStore("lmsp");
            ret = true;
        } catch (RecordStoreException e) { }
        return ret;
    }

    /**
     * Appends one record of 20 bytes: an int port, the current time as a long in milliseconds, an
     * int payment id and an int price group. Returns true on success; on failure it deletes the
     * whole store so that no partial state remains.
     */
    public static boolean saveState(int smsport, int paymentid, int pricegroupid) {

        DataOutputStream ds = null;
        ByteArrayOutputStream bs = null;
        RecordStore rs = null;
        boolean ret = false;
        
        try {
            rs = RecordStore.openRecordStore("lmsp", true);

            bs = new ByteArrayOutputStream();
            ds = new DataOutputStream(bs);
            ds.writeInt(smsport);
            ds.writeLong(new Date().getTime());
            ds.writeInt(paymentid);
            ds.writeInt(pricegroupid);

            rs.addRecord(bs.toByteArray(), 0, bs.size());
            ret = true;
        } catch (Exception e) {
            ret = false;
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                SmsPayment.deleteState();
            } catch (Exception ignore) {
            }
            try {
                if (bs != null)
                    bs.close();
            } catch (Exception ignore) {
            }
            try {
                if (ds != null)
                    ds.close();
            } catch (Exception ignore) {
            }
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignore) {
            }
            try {
                bs.close();
            } catch (Exception ignore) {
            }
            try {
                ds.close();
            } catch (Exception ignore) {
            }
        }

        return ret;
    }

    /**
     * Check if the pending payment record store exists.
     * @return True, if record store exists.
     */
    static boolean stateExists(){
        RecordStore rs = null;
        boolean ret = false;
        try {
            // With createIfNecessary false, a missing store throws, and the catch turns that into
            // false.
            rs = RecordStore.openRecordStore("lmsp", false);
            if(rs != null){
                ret = true;
            }
        } catch (RecordStoreException e) {
            ret = false;
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    /**
     * Does nothing unless saved state is found. Otherwise it closes the activator's SMS connection
     * if one is open, unregisters the push connection for the saved port, deletes the state store
     * and clears the group's payment through Launcher. Failures in each step are ignored so the
     * later steps still run.
     */
    public static void cancelPending(int pg) {
        String connection;
        Hashtable ps = SmsPayment.loadState();
        if (ps.size() > 0) {
            connection = "sms://:" + ps.get("smsport").toString();
            if (SmsLicenseActivator.smsConnection != null) {
                try {
                    SmsLicenseActivator.smsConnection.close();
                } catch (Exception ignore) {
                }
            }
            try {
                PushRegistry.unregisterConnection(connection);
            } catch (Exception ignore) {
            }
            try {
                SmsPayment.deleteState();
            } catch (Exception ignore) {
            }
            Launcher.clearPayment(pg);
        }
    }
}
