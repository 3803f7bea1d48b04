/*
 * Stand-in for the carrier SMS billing that the game's purchases (unnamed.Dialog) go through.
 * Sending a purchase SMS bills the player through the carrier, and that billing service is not
 * rebuilt here, so this connection refuses every send as unpaid (IOException) unless a test has
 * set it paid. Only tests may call setPaid.
 *
 * MicroEmulator's ConnectorImpl opens "sms://..." by loading the class named
 * org.microemu.cldc.sms.Connection and calling ConnectionImplementation.openConnection on a new
 * instance; this class must come ahead of microemu-jsr-120's class of the same name on the
 * class path.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private static volatile boolean paid;

    /** The TextMessages accepted by send while paid, in sending order. */
    public static final Vector<Message> sent = new Vector<Message>();

    private String address;

    /** For tests only: true lets send succeed, false (the default) makes it refuse. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    /**
     * Always 1 in this stub, whereas a JSR 120 connection counts the segments the message needs.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    /**
     * Throws at once in this stub, whereas a JSR 120 server connection blocks until a message
     * arrives.
     */
    public Message receive() throws IOException {
        throw new IOException("no incoming messages");
    }

    public void send(Message message) throws IOException {
        if (message == null) {
            throw new NullPointerException();
        }
        if (!paid) {
            throw new IOException("SMS refused: unpaid (carrier billing is not available)");
        }
        if (message instanceof Text) {
            ((Text) message).timestamp = new Date();
        }
        sent.addElement(message);
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    /** A text message: address, payload text, and the time it was sent. */
    public static class Text implements TextMessage {
        private String address;
        private String payload;
        Date timestamp;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String payload) {
            this.payload = payload;
        }
    }
}
