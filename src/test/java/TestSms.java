/*
 * Serves every connection opened through its registered scheme as one MessageConnection object.
 * open records the name and returns this, send keeps each text payload, and receive blocks until a
 * test queues a reply. Byte streams are refused with IOException, and the listener and close are
 * ignored, so replies arrive only through receive.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectorDelegate;

// A test's own sms connection: keeps what is sent, and receive() gives the replies queued.
class TestSms implements ConnectorDelegate, MessageConnection {
    /**
     * Names in the order they were opened, so a test can check which address the MIDlet listens
     * on.
     */
    final Vector<String> opened = new Vector<String>();
    final Vector<String> sent = new Vector<String>();
    /**
     * A blocking queue, so a thread inside receive waits until a test adds a reply.
     */
    final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();

    public Connection open(String name) {
        opened.add(name);
        return this;
    }

    public Connection open(String name, int mode) {
        return open(name);
    }

    public Connection open(String name, int mode, boolean timeouts) {
        return open(name);
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
        throw new IOException("not a stream");
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
        throw new IOException("not a stream");
    }

    public InputStream openInputStream(String name) throws IOException {
        throw new IOException("not a stream");
    }

    public OutputStream openOutputStream(String name) throws IOException {
        throw new IOException("not a stream");
    }

    /**
     * Type and address are ignored; every message is a Text with no address set.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public Message newMessage(String type, String address) {
        return new Text();
    }

    /**
     * Every message counts as one segment.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    /**
     * Only the payload is kept; sending a message that is not a TextMessage throws
     * ClassCastException.
     */
    public void send(Message message) {
        sent.add(((TextMessage) message).getPayloadText());
    }

    public Message receive() throws IOException {
        try {
            Text reply = new Text();
            reply.setPayloadText(replies.take());
            return reply;
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String address;
        String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * No time is stored, so this is always null.
         */
        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
