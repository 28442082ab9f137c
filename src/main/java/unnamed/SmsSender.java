/*
 * Reads billing settings from the application descriptor and sends billing text messages through
 * the Wireless Messaging API on a background thread. It also offers two string splitters. send
 * uses the number that init stores; without one it reports failure. send returns at once and
 * reports back only through BuyMenu.onResult, called on the worker thread. The splitters differ on
 * empty pieces: splitByString drops them and splitByChar keeps them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信计费：从 jad 读取计费号码与计费方式，在独立线程中发送计费短信，结果回调 BuyMenu.onResult。
 * 另有两个字符串切分方法，供主菜单解析排行榜回复。
 */
public class SmsSender {

    /** 计费方式（jad 的 SmsMode）：1 为每次购买只发一条短信，其他值按条数分次发送。 */
    static int sendMode = 0;

    /** 启动时是否显示闪屏图片 /sp.png，显示一次后由 DeviceDownloadScreen 清除。 */
    static boolean showSplash = true;

    /** 启动时是否显示提示图片 /hkn.png，显示一次后由 DeviceDownloadScreen 清除。 */
    static boolean showWarning = true;

    /** 计费短信的接收号码（jad 的 SmsNumber）；没有则不发送，购买按失败处理。 */
    static String smsNumber;

    /** 读取 jad 中的计费设置。 */
    static void init() {
        // getAppProperty gives null when the key is absent. A present value is trimmed so spaces
        // around it in the descriptor do not reach the address.
        smsNumber = XMIDlet.instance.getAppProperty("SmsNumber");
        if (smsNumber != null) {
            smsNumber = smsNumber.trim();
        }
        String mode = XMIDlet.instance.getAppProperty("SmsMode");
        if (mode != null) {
            try {
                // A non-numeric SmsMode resets sendMode to 0, and a missing one leaves the default
                // 0. Both mean the split, multi-message setting.
                sendMode = Integer.parseInt(mode.trim());
            } catch (Exception e) {
                sendMode = 0;
            }
        }
    }

    /**
     * 在独立线程中发送一条计费短信，内容为 code + id + 订单号（GameCanvas.sessionId），
     * 发出后回调 menu.onResult(true)，任何失败回调 onResult(false)。
     */
    static void send(final String code, final String id, final BuyMenu menu) {
        // Connector.open and send can block, so they run on a new thread rather than the caller's.
        new Thread(new Runnable() {
            public void run() {
                boolean sent = false;
                MessageConnection connection = null;
                try {
                    // With no number, or an empty one, nothing is sent and sent stays false.
                    if (smsNumber != null && smsNumber.length() > 0) {
                        connection = (MessageConnection) Connector.open("sms://" + smsNumber);
                        TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                        message.setPayloadText(code + id + GameCanvas.sessionId);
                        connection.send(message);
                        sent = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sent = false;
                } finally {
                    // The connection is closed whether or not the send succeeded; an error while
                    // closing is ignored.
                    if (connection != null) {
                        try {
                            connection.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // The result is reported after the connection is closed, on this worker thread
                // rather than the caller's.
                menu.onResult(sent);
            }
        }).start();
    }

    /**
     * 按分隔串切分，略去空段：末尾的分隔串或相连的分隔串不会产生空行，空串得到空数组。
     * 例如 "90|甲#|80|乙#|" 按 "#|" 得到 {"90|甲", "80|乙"}。
     */
    static String[] splitByString(String text, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        // Example: "a#|#|b" with "#|". Index 1 adds "a" and moves start to 3. Index 3 equals
        // start, so no empty piece is added and start moves to 5. "b" is added after the loop.
        int index = text.indexOf(separator, start);
        while (index >= 0) {
            if (index > start) {
                pieces.addElement(text.substring(start, index));
            }
            start = index + separator.length();
            index = text.indexOf(separator, start);
        }
        // The tail after the last separator is added only when it is not empty.
        if (start < text.length()) {
            pieces.addElement(text.substring(start));
        }
        String[] result = new String[pieces.size()];
        // copyInto fills an array sized exactly to the collected pieces.
        pieces.copyInto(result);
        return result;
    }

    /**
     * 按单个字符切分，保留空段：n 个分隔符得到 n + 1 段，
     * 例如 "90|甲" 得到 {"90", "甲"}，"90|" 得到 {"90", ""}，名字为空时仍有两段。
     */
    static String[] splitByChar(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        // Example: "|a|" gives three pieces: "" before the first bar, "a" between the bars, and ""
        // after the last bar, added unconditionally after the loop.
        int index = text.indexOf(separator, start);
        while (index >= 0) {
            pieces.addElement(text.substring(start, index));
            start = index + 1;
            index = text.indexOf(separator, start);
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
