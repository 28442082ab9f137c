/*
 * A stand-in for the WMA (JSR-120) API javax.wireless.messaging.MessageConnection, which
 * MicroEmulator 2.0.4 lacks and no registry serves. Only the members SmsSender calls are
 * declared, with their JSR-120 signatures. Nothing implements it here: MicroEmulator has no
 * sms:// connection, so Connector.open throws and the purchase answers unpaid ("发送失败"); a
 * test reaches the paid path only by calling BuyMenu.onResult(true) itself.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * Unlike JSR-120, this stub has no receive, setMessageListener or BINARY_MESSAGE.
 */
public interface MessageConnection extends Connection {
    /** The message type of a text message, for newMessage. */
    String TEXT_MESSAGE = "text";

    /**
     * Makes a message of the given type; on a client connection its address is the one in the
     * connection's URL.
     *
     * @param type TEXT_MESSAGE
     * @return the new message
     */
    Message newMessage(String type);

    /**
     * Sends the message.
     *
     * @param msg the message
     * @throws IOException if it cannot be sent
     * @throws InterruptedIOException if the connection closes or times out while sending
     */
    void send(Message msg) throws IOException, InterruptedIOException;
}
