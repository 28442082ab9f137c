/*
 * A stand-in for the WMA (JSR-120) API javax.wireless.messaging.TextMessage, which
 * MicroEmulator 2.0.4 lacks and no registry serves. Only the member SmsSender calls is
 * declared, with its JSR-120 signature. MicroEmulator has no sms:// connection: Connector.open
 * throws, and the purchase answers unpaid ("发送失败"); a test reaches the paid path only by
 * calling BuyMenu.onResult(true) itself.
 */
package javax.wireless.messaging;

/**
 * JSR-120 TextMessage also declares getPayloadText; this stub lacks it.
 */
public interface TextMessage extends Message {
    /**
     * Sets the text of the message.
     *
     * @param data the text, or null
     */
    void setPayloadText(String data);
}
