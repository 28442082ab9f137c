/*
 * A stand-in for the WMA (JSR-120) API javax.wireless.messaging.Message, which MicroEmulator
 * 2.0.4 lacks and no registry serves. SmsSender addresses its message through the connection
 * URL, so no member of Message is called and none is declared here. MicroEmulator has no
 * sms:// connection: Connector.open throws, and the purchase answers unpaid ("发送失败"); a test
 * reaches the paid path only by calling BuyMenu.onResult(true) itself.
 */
package javax.wireless.messaging;

/**
 * JSR-120 Message declares getAddress, setAddress and getTimestamp; this stub declares none.
 */
public interface Message {
}
