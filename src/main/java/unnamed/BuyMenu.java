/*
 * Runs a paged purchase screen for game features, which is driven by the static menuState and by
 * key presses polled through GameCanvas. The constructor loads images and calls buildMessage,
 * which turns menuState and the stored purchase counters into wrapped price text. update() pages
 * through that text, then steps from a feature page to a two-option payment chooser
 * (STATE_CONFIRM) and a waiting screen, while paint2 draws whichever state is current. The first
 * option sends through SmsSender and gets its answer in onResult; the second goes through
 * XMIDlet.forum.request and gets its answer in a(). Both callbacks set bits in purchaseFlags or
 * tallies in sendCounts and then save, and oldState tells them which feature the confirmation was
 * for.
 */
package unnamed;

import QQForum.InfoListener;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BuyMenu implements InfoListener, Layout {

    static boolean reservedFlag = false;

    static boolean enabled = true;

    /**
     * When set, pressing back from a feature page leaves to scene 6 instead of scene 13, and the
     * flag is cleared on the way out.
     */
    static boolean songPurchased = false;

    /**
     * Puts the double-experience page (state 3) into its hint mode: buildMessage and drawTitle
     * show the alternative texts, and fire returns to scene 6 instead of opening the payment
     * chooser.
     */
    static boolean doubleSpeedPurchase = false;

    /**
     * Puts the experience page (state 2) into its hint mode, and update() then refuses to open the
     * payment chooser from that page.
     */
    static boolean rushSingPurchase = false;

    static boolean spareFlag = false;

    static boolean sendPending = false;

    /**
     * Bit 0 records the state-2 purchase and bit 1 the state-3 purchase, as read back in the
     * constructor. Bit startLevel+2 records one song, and the mask 0xFFC sets bits 2 through 11
     * together when all songs are bought.
     */
    static short purchaseFlags = 0;

    /**
     * Recomputed from pageIndex and pageCount before keys are read, so the fire key only opens the
     * payment chooser once the last page of text is showing.
     */
    static boolean onLastPage = false;

    /**
     * Packed per-feature send tallies: the low nibble holds the all-songs count, onResult clears
     * the nibbles at bits 4-7 and 8-11 for states 2 and 3, and 2-bit fields from bit 12 upward are
     * read per startLevel.
     */
    static long sendCounts = 0;

    /**
     * Number of messages the current feature costs, derived from oldState by updateSendCounts.
     */
    static int needSendTimes = 0;

    /**
     * Messages already counted for the current feature, read out of sendCounts by updateSendCounts
     * and incremented by the callbacks.
     */
    static int hadSendTimes = 0;

    /**
     * -1 means no purchase page is open; any other value selects which page update() and paint2
     * handle. The literal 13 is also used as the state that shows a forum result.
     */
    static byte menuState = -1;

    /**
     * Feature the screen was opened for. It is kept after menuState has moved to DONE or CONFIRM,
     * so the success text and the back-key exits can still name that feature.
     */
    static byte lastMenuState = 0;

    static final int STATE_BUY_CURRENT_SONG = 0;

    static final int STATE_BUY_ALL_SONGS = 1;

    static final int STATE_BUY_EXPERIENCE = 2;

    static final int STATE_BUY_DOUBLE_EXPERIENCE = 3;

    static final int STATE_ENABLE_FIVE_KEY = 4;

    static final int STATE_CONFIRM = 9;

    static final int STATE_WAITING = 10;

    static final int STATE_DONE = 6;

    Image buttonImage;

    int buttonWidth;

    int buttonHalfHeight;

    Image songImage;

    int songImageWidth;

    int songFrameHeight;

    Image bgImage;

    int bgFrameWidth;

    int bgImageHeight;

    Image arrowImage;

    int arrowFrameWidth;

    int arrowHeight;

    static final int menuRowHeight = Layout.fontHeight + 5;

    /**
     * Wrapped message lines, rebuilt by each buildMessage call and shown linesPerPage at a time.
     */
    static String[] pageLines;

    static String[] hintLines;

    static int pageIndex;

    /**
     * Zero-based index of the last page, not the number of pages, so paint2 shows pageCount + 1 as
     * the total.
     */
    static int pageCount;

    static int linesPerPage;

    static boolean hasPaidAccess = false;

    static boolean fiveKeyModeEnabled = false;

    public static short sharedFlags = 0;

    private StringBuffer loadingText = new StringBuffer("\u52a0\u8f7d\u4e2d...");

    private int optionIndex = 0;

    /**
     * Labels for the two payment choices, which drawPayMenu draws with the one at index
     * confirmStep highlighted.
     */
    private final String[] payOptions = { "1\u3001\u77ed\u4fe1\u652f\u4ed8", "2\u3001Q\u5e01\u652f\u4ed8" };

    /**
     * Selected payment choice, kept at 0 or 1 by the left and right keys: 0 sends through
     * SmsSender, 1 sends through the forum request.
     */
    private int confirmStep = 0;

    /**
     * Shared status line for the waiting screen. update() compares its content to known literals
     * to decide whether a key press may leave the screen, so it must be set to exactly one of
     * those texts.
     */
    private static StringBuffer sendStatusText = new StringBuffer("\u77ed\u4fe1\u53d1\u9001\u4e2d...");

    private SmsSender smsSender = new SmsSender();

    /**
     * Result of XMIDlet.forum.getResult() stored by a(); paint2 draws element 1 of it in state 13.
     */
    private String[] responseFields;

    private boolean skipDraw = false;

    static int retryCount = 0;

    private boolean processing = false;

    private static boolean loadFinished = false;

    private int scrollOffset = 0;

    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    static String[] wrappedLines;

    static int oldState = 0;

    /**
     * The literal 0xFFFFFFFF is -1 as an int.
     */
    static int pendingState = 0xFFFFFFFF;

    public static int counter = 0;

    /**
     * Builds the screen for whatever menuState the caller set beforehand, then pre-computes the
     * first page and whether it is already the last one.
     */
    BuyMenu() {
        loadImages();

        // Saved before the checks below so that, if the state jumps to DONE, buildMessage can
        // still name the feature originally asked for.
        lastMenuState = menuState;

        System.out.println("buy_Menu_state" + menuState);
        switch (menuState) {
        case STATE_BUY_EXPERIENCE:
            // Bit 0 of purchaseFlags is set by onResult and a() when oldState is 2, so a feature
            // already bought skips straight to the success page.
            if ((purchaseFlags >> 0 & 0x1) == 1) {
                hasPaidAccess = true;

                menuState = STATE_DONE;
            }
            break;
        case STATE_BUY_DOUBLE_EXPERIENCE:
            if ((purchaseFlags >> 1 & 0x1) == 1) {
                hasPaidAccess = true;

                menuState = STATE_DONE;
            }
            break;
        }

        // buildMessage prices via updateSendCounts, which reads oldState, so oldState must match
        // menuState before that call.
        oldState = menuState;
        buildMessage();
        if (pageIndex >= pageCount) {
            onLastPage = true;
        } else {
            onLastPage = false;
        }
    }

    /**
     * Reads the 4-bit field at position oldState of the constant 69921 (0x11121): oldState 1 needs
     * 2 messages, and oldState 0, 2, 3 and 4 need 1 each. For all-songs the tally is the low
     * nibble of sendCounts, because (1 - 1) << 2 is 0 and both inner branches read it. Other
     * states read a 2-bit field at bit 12 + 2 * startLevel, so startLevel 1 reads bits 14 and 15.
     */
    static void updateSendCounts() {
        // required message count per purchase type, one nibble each
        needSendTimes = 69921 >> (oldState << 2) & 0xF;
        if (oldState == 1) {
            hadSendTimes = (int) (sendCounts >> (oldState - 1 << 2) & 0xFL);
            if (hadSendTimes == 0) {
                hadSendTimes = (int) (sendCounts >> (0 << 2) & 0xFL);
            } else {
                hadSendTimes = (int) (sendCounts >> (0 << 2) & 0xFL);
            }
        } else {
            hadSendTimes = (int) (sendCounts >> (12 + (GameCanvas.startLevel << 1)) & 0x3L);
        }
        System.out.println("STATE_OLDSTATE_OLDSTATE_OLD===" + oldState);

        System.out.println("needSendTimes=" + needSendTimes);
        System.out.println("hadSendTimes=" + hadSendTimes);
    }

    /**
     * Chooses a feature name and intro for menuState, prices it with updateSendCounts, assembles
     * one message string and wraps it to pageLines. It also resets the page position, so any
     * caller that changes menuState must call it again before the next paint.
     */
    static void buildMessage() {
        GameCanvas.clearArray(pageLines);
        GameCanvas.clearArray(hintLines);
        StringBuffer message = new StringBuffer();
        String featureDesc = null;
        String featureIntro = null;

        switch (menuState) {
        case STATE_BUY_CURRENT_SONG:
            featureDesc = "\u8d2d\u4e70\u672c\u9996\u6b4c\u66f2";
            featureIntro = "";
            break;

        case STATE_BUY_ALL_SONGS:
            featureDesc = "\u8d2d\u4e70\u6240\u6709\u6b4c\u66f2";
            featureIntro = "";
            break;

        case STATE_BUY_EXPERIENCE:
            if (rushSingPurchase) {
                featureDesc = "\u52b2\u7206\u6f14\u5531\u65f6\u95f4\u8d2d\u4e70\u63d0\u793a";
                // In hint mode the hint lines are wrapped from an empty string, and the page text
                // comes from the hint branch further down instead of featureIntro.
                hintLines = FontHolder.wrapText("", 220 - Layout.charWidth);
            } else {
                featureDesc = "\u8d2d\u4e70\u52b2\u7206\u6f14\u5531\u65f6\u95f4";
                featureIntro = "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u53ef\u83b7\u5f97\u3010\u52b2\u7206\u6f14\u5531\u65f6\u95f4\u3011\u6280\u80fd\uff01\u4f7f\u7528\u540e\u81ea\u52a8\u51fb\u4e2d\u97f3\u7b26\uff01\u83b7\u5f97\u540e\u6240\u6709\u6b4c\u66f2\u5747\u5f00\u901a\u6b64\u529f\u80fd\u3002";
            }
            break;

        case STATE_BUY_DOUBLE_EXPERIENCE:
            if (doubleSpeedPurchase) {
                featureDesc = "\u53cc\u500d\u8d2d\u4e70\u63d0\u793a";
                hintLines = FontHolder.wrapText("", 220 - Layout.charWidth);
            } else {
                featureDesc = "\u8d2d\u4e70\u8d85\u7ea7\u53cc\u500d";
                featureIntro = "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u53ef\u83b7\u5f97\u3010\u53cc\u500d\u7ecf\u9a8c\u3011\u548c\u3010\u53cc\u500d\u79ef\u5206\u3011\u6548\u679c\uff0c\u8d2d\u4e70\u540e\u6240\u6709\u6b4c\u66f2\u5747\u5f00\u901a\u6b64\u529f\u80fd\u3002\n";
            }
            break;

        case STATE_ENABLE_FIVE_KEY:
            featureDesc = "";
            featureIntro = "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u53ef\u5f00\u542f\u4e94\u952e\u6a21\u5f0f";
            break;

        // On the success page the feature name comes from lastMenuState, because menuState itself
        // is now DONE.
        case STATE_DONE:
            switch (lastMenuState) {
            case STATE_BUY_CURRENT_SONG:
                featureDesc = "\u8d2d\u4e70\u672c\u9996\u6b4c\u66f2";
                break;

            case STATE_BUY_ALL_SONGS:
                featureDesc = "\u8d2d\u4e70\u6240\u6709\u6b4c\u66f2";
                break;

            case STATE_BUY_EXPERIENCE:
                if (rushSingPurchase) {
                    featureDesc = "\u60f3\u83b7\u5f97\u3010\u52b2\u7206\u6f14\u5531\u65f6\u95f4\u3011\u6280\u80fd\u5417\uff1f\u4f7f\u7528\u540e\u53ef\u4ee5\u5e2e\u60a8\u81ea\u52a8\u51fb\u4e2d\u97f3\u7b26\uff01\u8bf7\u5728\u6e38\u620f\u5f00\u59cb\u540e\u83dc\u5355\u4e2d\u8d2d\u4e70\u3002";
                } else {
                    featureDesc = "\u8d2d\u4e70\u52b2\u7206\u6f14\u5531\u65f6\u95f4";
                }
                break;

            case STATE_BUY_DOUBLE_EXPERIENCE:
                if (doubleSpeedPurchase) {
                    featureDesc = "\u60f3\u62e5\u6709\u3010\u53cc\u500d\u7ecf\u9a8c\u3011\u548c\u3010\u53cc\u500d\u79ef\u5206\u3011\u6311\u6218\u9ad8\u5206\u5417\uff1f\u8bf7\u5728\u6e38\u620f\u5f00\u59cb\u540e\u83dc\u5355\u4e2d\u8d2d\u4e70\u3002";
                } else {
                    featureDesc = "\u8d2d\u4e70\u8d85\u7ea7\u53cc\u500d";
                }
                break;

            case STATE_ENABLE_FIVE_KEY:
                featureDesc = "\u5f00\u542f\u4e94\u952e\u6e38\u620f\u6a21\u5f0f";
                break;
            }
            break;
        }
        // Refreshes needSendTimes and hadSendTimes, which every pricing branch below reads.
        updateSendCounts();
        if (menuState == STATE_DONE) {
            message.append("\u60a8\u5df2\u6210\u529f");
            message.append(featureDesc);
            message.append("\uff0c\u70b9\u51fb\u786e\u5b9a\u8fd4\u56de\u6e38\u620f\uff01");

        } else if (menuState == STATE_BUY_DOUBLE_EXPERIENCE && doubleSpeedPurchase) {
            message.append("\u60f3\u62e5\u6709\u3010\u53cc\u500d\u7ecf\u9a8c\u3011\u548c\u3010\u53cc\u500d\u79ef\u5206\u3011\u6311\u6218\u9ad8\u5206\u5417\uff1f\u8bf7\u5728\u6e38\u620f\u5f00\u59cb\u540e\u83dc\u5355\u4e2d\u8d2d\u4e70\u3002");

        } else if (menuState == STATE_BUY_EXPERIENCE && rushSingPurchase) {
            message.append("\u60f3\u83b7\u5f97\u3010\u52b2\u7206\u6f14\u5531\u65f6\u95f4\u3011\u6280\u80fd\u5417\uff1f\u4f7f\u7528\u540e\u53ef\u4ee5\u5e2e\u60a8\u81ea\u52a8\u51fb\u4e2d\u97f3\u7b26\uff01\u8bf7\u5728\u6e38\u620f\u5f00\u59cb\u540e\u83dc\u5355\u4e2d\u8d2d\u4e70\u3002");

        } else if (SmsSender.sendMode == 1) {
            // In sendMode 1 the text quotes a single message costing 2 * needSendTimes. The short
            // form is used when the tally is complete, when nothing has been sent yet, or when
            // hasPaidAccess is false. The Q price is (needSendTimes - hadSendTimes) * 20, so
            // all-songs with nothing sent is (2 - 0) * 20 = 40.
            if (hadSendTimes >= needSendTimes || !hasPaidAccess || hadSendTimes == 0) {
                message.append(featureIntro);
                if (menuState != STATE_ENABLE_FIVE_KEY) {
                    message.append(featureDesc);
                }
                message.append("\uff0c\u77ed\u4fe1\u8ba1\u8d39\uff1a\u9700\u652f\u4ed8\u4fe1\u606f\u8d39");
                message.append(2 * needSendTimes);
                message.append("\u5143\uff0c\u9700\u53d1\u9001");
                message.append(1);
                message.append("\u6761\u77ed\u4fe1\uff0c");
                message.append(2 * needSendTimes);
                message.append("\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\n");
                message.append("Q\u70b9\u8ba1\u8d39\uff1a\u9700\u652f\u4ed8");
                message.append((needSendTimes - hadSendTimes) * 20);
                message.append("Q\u70b9\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002");
                if (menuState == STATE_BUY_DOUBLE_EXPERIENCE || menuState == STATE_BUY_EXPERIENCE) {
                    message.append("\n\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u60a8\u53ef\u4ee5\u7ee7\u7eed\u6e38\u620f\u3002");
                }
            } else {
                // Long form for a partial tally: after the price it also lists how many messages
                // have been sent and how many remain.
                message.append(featureIntro);
                if (menuState != STATE_ENABLE_FIVE_KEY) {
                    message.append(featureDesc);
                }
                message.append("\uff0c\u77ed\u4fe1\u8ba1\u8d39\uff1a\u9700\u652f\u4ed8\u4fe1\u606f\u8d39");
                message.append(2 * needSendTimes);
                message.append("\u5143\uff0c\u9700\u53d1\u9001");
                message.append(1);
                message.append("\u6761\u77ed\u4fe1\uff0c");
                message.append(2 * needSendTimes);
                message.append("\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\n");
                message.append("\u60a8\u5df2\u53d1\u9001");
                message.append(hadSendTimes);
                message.append("\u6761\uff0c\u8fd8\u9700\u8981");
                message.append(needSendTimes - hadSendTimes);
                message.append("\u6761\u3002");
                message.append("Q\u70b9\u8ba1\u8d39\uff1a\u9700\u652f\u4ed8");
                message.append((needSendTimes - hadSendTimes) * 20);
                message.append("Q\u70b9\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002");
                if (menuState == STATE_BUY_DOUBLE_EXPERIENCE || menuState == STATE_BUY_EXPERIENCE) {
                    message.append("\n\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u60a8\u53ef\u4ee5\u7ee7\u7eed\u6e38\u620f\u3002");
                }
            }
        } else if (hadSendTimes >= needSendTimes || !hasPaidAccess || hadSendTimes == 0) {
            // Outside sendMode 1 the text quotes needSendTimes messages at 2 each, so all-songs
            // reads 2 messages for a total of 4.
            message.append(featureIntro);
            if (menuState != STATE_ENABLE_FIVE_KEY) {
                message.append(featureDesc);
            }
            message.append("\uff0c\u77ed\u4fe1\u8ba1\u8d39\uff1a\u9700\u652f\u4ed8\u4fe1\u606f\u8d39");
            message.append(2 * needSendTimes);
            message.append("\u5143\uff0c\u9700\u53d1\u9001");
            message.append(needSendTimes);
            message.append("\u6761\u77ed\u4fe1\uff0c");
            message.append(2);
            message.append("\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\n");
            message.append("Q\u70b9\u8ba1\u8d39\uff1a\u9700\u652f\u4ed8");
            message.append((needSendTimes - hadSendTimes) * 20);
            message.append("Q\u70b9\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002");
            if (menuState == STATE_BUY_DOUBLE_EXPERIENCE || menuState == STATE_BUY_EXPERIENCE) {
                message.append("\n\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u60a8\u53ef\u4ee5\u7ee7\u7eed\u6e38\u620f\u3002");
            }
        } else {
            // Long form of the multi-message text, listing the sent and remaining counts for a
            // partial tally.
            message.append(featureIntro);
            if (menuState != STATE_ENABLE_FIVE_KEY) {
                message.append(featureDesc);
            }
            message.append("\uff0c\u77ed\u4fe1\u8ba1\u8d39\uff1a\u9700\u652f\u4ed8\u4fe1\u606f\u8d39");
            message.append(2 * needSendTimes);
            message.append("\u5143\uff0c\u9700\u53d1\u9001");
            message.append(needSendTimes);
            message.append("\u6761\u77ed\u4fe1\uff0c");
            message.append(2);
            message.append("\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\n");
            message.append("\u60a8\u5df2\u53d1\u9001");
            message.append(hadSendTimes);
            message.append("\u6761\uff0c\u8fd8\u9700\u8981");
            message.append(needSendTimes - hadSendTimes);
            message.append("\u6761\u3002");
            message.append("Q\u70b9\u8ba1\u8d39\uff1a\u9700\u652f\u4ed8");
            message.append((needSendTimes - hadSendTimes) * 20);
            message.append("Q\u70b9\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002");
            if (menuState == STATE_BUY_DOUBLE_EXPERIENCE || menuState == STATE_BUY_EXPERIENCE)
                message.append("\n\u70b9\u51fb\u201c\u8fd4\u56de\u201d\u60a8\u53ef\u4ee5\u7ee7\u7eed\u6e38\u620f\u3002");
        }
        pageLines = FontHolder.wrapText(message.toString(), 220 - Layout.charWidth);
        // Page height is a 150-pixel text area divided by the line pitch of fontHeight + 2.
        linesPerPage = 150 / (Layout.fontHeight + 2);
        pageIndex = 0;
        // Example: 17 lines at 8 per page gives 17 / 8 = 2, the index of the third page. 16 lines
        // gives 2, and the exact fit decrements it to 1, which means two pages.
        pageCount = pageLines.length / linesPerPage;
        if (pageLines.length % linesPerPage == 0) {
            pageCount--;
        }
        message = null;
    }

    /**
     * Called once per frame: it handles one key press, moves through the purchase states and
     * issues the send requests. Only the first matching key branch runs in a given frame.
     */
    public void update() {

        System.out.println("STATE_OLD" + oldState);

        if (pageIndex >= pageCount) {
            onLastPage = true;
        } else {
            onLastPage = false;
        }
        // While the waiting screen still shows the in-progress text set just before sending, every
        // key is ignored until a callback replaces that text.
        if (menuState == STATE_WAITING && sendStatusText.toString().equals("\u77ed\u4fe1\u53d1\u9001\u4e2d...")) {
            return;
        }
        // Paging keys clamp pageIndex to the range 0 to pageCount, and onLastPage picks up the
        // change on the next frame.
        if (GameCanvas.isPressed(16) || GameCanvas.isPressed(16384)) {
            if (pageIndex > 0) {
                pageIndex--;
            }

        } else if (GameCanvas.isPressed(64) || GameCanvas.isPressed(32768)) {
            if (pageIndex < pageCount) {
                pageIndex++;
            }

        } else if (GameCanvas.isPressed(4096) || GameCanvas.isPressed(4)) {
            // The left and right keys only move the payment choice, and only while the chooser is
            // open.
            switch (menuState) {
            case STATE_CONFIRM:
                confirmStep--;
                if (confirmStep <= 0) {
                    confirmStep = 0;
                }
                break;
            }

        } else if (GameCanvas.isPressed(8192) || GameCanvas.isPressed(256)) {
            switch (menuState) {
            case STATE_CONFIRM:
                confirmStep++;
                if (confirmStep >= 1) {
                    confirmStep = 1;
                }
                break;
            }

        } else if (GameCanvas.isPressed(65536)) {
            // After a completed purchase the fire key leaves to scene 6.
            if (hasPaidAccess && menuState == STATE_DONE) {
                GameCanvas.changeScene(6);
                menuState = -1;

                return;
            }

            // Feature pages record themselves in oldState before switching to the chooser, because
            // the send code below and both callbacks select the purchase by oldState.
            switch (menuState) {
            case -1:
                oldState = menuState;
                menuState = STATE_CONFIRM;

                break;

            case STATE_BUY_CURRENT_SONG:
                if (onLastPage) {
                    oldState = STATE_BUY_CURRENT_SONG;

                    menuState = STATE_CONFIRM;
                }
                break;

            case STATE_BUY_ALL_SONGS:
                if (onLastPage) {
                    oldState = STATE_BUY_ALL_SONGS;

                    menuState = STATE_CONFIRM;
                }
                break;

            case STATE_BUY_EXPERIENCE:
                if (onLastPage && !rushSingPurchase) {
                    oldState = STATE_BUY_EXPERIENCE;

                    menuState = STATE_CONFIRM;
                }
                break;

            case STATE_BUY_DOUBLE_EXPERIENCE:
                if (onLastPage) {
                    // In hint mode fire leaves the page without buying; otherwise the hint flag is
                    // cleared as the chooser opens.
                    if (doubleSpeedPurchase) {
                        GameCanvas.changeScene(6);
                        menuState = -1;

                        sendPending = false;

                        doubleSpeedPurchase = false;
                        break;
                    }
                    oldState = 3;
                    menuState = STATE_CONFIRM;
                    doubleSpeedPurchase = false;
                }

                break;

            case STATE_ENABLE_FIVE_KEY:
                if (onLastPage) {
                    oldState = STATE_ENABLE_FIVE_KEY;
                    menuState = STATE_CONFIRM;
                }
                break;

            case STATE_DONE:
                GameCanvas.changeScene(6);

                songPurchased = false;
                menuState = -1;
                break;

            case STATE_CONFIRM:
                // Choice 0: reset the status text to the in-progress literal, enter the waiting
                // screen and send through SmsSender with this object as listener, so onResult
                // later replaces the status text. Setting the state before send matters, because
                // the early-return check at the top of update depends on it.
                if (confirmStep == 0) {
                    switch (oldState) {
                    case 0:
                        sendStatusText.delete(0, sendStatusText.length());
                        sendStatusText.append("\u77ed\u4fe1\u53d1\u9001\u4e2d...");

                        menuState = STATE_WAITING;
                        SmsSender.send("02", "10", this);
                        break;

                    case 1:
                        sendStatusText.delete(0, sendStatusText.length());
                        sendStatusText.append("\u77ed\u4fe1\u53d1\u9001\u4e2d...");

                        menuState = STATE_WAITING;
                        SmsSender.send("02", "01", this);
                        break;

                    case 3:
                        sendStatusText.delete(0, sendStatusText.length());
                        sendStatusText.append("\u77ed\u4fe1\u53d1\u9001\u4e2d...");

                        menuState = STATE_WAITING;
                        SmsSender.send("01", "03", this);
                        break;

                    case 2:
                        sendStatusText.delete(0, sendStatusText.length());
                        sendStatusText.append("\u77ed\u4fe1\u53d1\u9001\u4e2d...");

                        menuState = STATE_WAITING;
                        SmsSender.send("03", "10", this);
                        break;

                    case 4:
                        sendStatusText.delete(0, sendStatusText.length());
                        sendStatusText.append("\u77ed\u4fe1\u53d1\u9001\u4e2d...");

                        menuState = STATE_WAITING;
                        SmsSender.send("01", "03", this);
                        break;
                    }
                } else if (confirmStep == 1) {
                    // Choice 1: request through the forum with a price code. For all-songs the
                    // code follows the remaining count, so hadSendTimes 0, 1 and 2 map to 40, 20
                    // and 0, matching (2 - hadSendTimes) * 20 in the quoted price.
                    switch (oldState) {
                    case 0:
                        sendSms("01", "20");
                        break;

                    case 1:
                        // Recomputed here because hadSendTimes may be stale since the last
                        // buildMessage.
                        updateSendCounts();
                        if (hadSendTimes == 0) {
                            sendSms("02", "40");
                        } else if (hadSendTimes == 1) {

                            sendSms("02", "20");
                        } else if (hadSendTimes == 2) {

                            sendSms("02", "0");
                        }

                        break;

                    case 3:
                        sendSms("01", "20");
                        break;

                    case 2:
                        sendSms("03", "20");
                        break;

                    case 4:
                        sendSms("01", "20");
                        break;
                    }
                }
                break;
            }

        } else if (GameCanvas.isPressed(131072) && menuState != STATE_DONE && menuState != STATE_WAITING) {
            if (hadSendTimes >= needSendTimes) {
            }
            // The back key is ignored on the success and waiting screens. Otherwise it leaves
            // toward a scene chosen by oldState, the feature last taken to the chooser.
            switch (oldState) {
            case 0:
                GameCanvas.changeScene(9);
                menuState = -1;
                sendPending = false;
                break;

            case 1:
                GameCanvas.changeScene(9);
                sendPending = false;

                menuState = -1;
                // An unfinished all-songs tally reopens the all-songs page with fresh pricing
                // instead of leaving.
                if (hadSendTimes < needSendTimes) {
                    menuState = STATE_BUY_ALL_SONGS;

                    buildMessage();
                    break;
                }
                // A complete tally marks every song bought (bits 2 to 11) and saves before
                // leaving.
                purchaseFlags = (short) (purchaseFlags | 0xFFC);
                GameCanvas.sessionStarted = true;

                GameCanvas.changeScene(9);

                menuState = -1;

                sendPending = false;

                oldState = STATE_BUY_CURRENT_SONG;
                SaveManager.saveGame();
                break;

            case 2:
                if (songPurchased) {
                    GameCanvas.changeScene(6);

                    menuState = -1;

                    songPurchased = false;
                    rushSingPurchase = false;
                } else {
                    GameCanvas.changeScene(13);

                    menuState = -1;

                    rushSingPurchase = false;
                }
                sendPending = false;

                break;

            case 3:
                if (doubleSpeedPurchase) {

                } else {

                    GameCanvas.changeScene(6);

                    menuState = -1;
                    sendPending = false;
                    doubleSpeedPurchase = false;
                }
                break;

            case 4:
                GameCanvas.changeScene(11);

                menuState = -1;

                sendPending = false;
                break;

            case 9:

                // In the chooser, back restores the page it came from; the exit by lastMenuState
                // only happens while the tally is incomplete.
                menuState = (byte) oldState;
                if (hadSendTimes >= needSendTimes) {

                } else {
                    switch (lastMenuState) {
                    case 0:
                    case 1:
                        GameCanvas.changeScene(9);

                        menuState = -1;

                        sendPending = false;
                        break;

                    case 2:
                        if (songPurchased) {
                            GameCanvas.changeScene(6);

                            menuState = -1;
                            songPurchased = false;
                        } else {
                            GameCanvas.changeScene(13);

                            menuState = -1;
                        }

                        sendPending = false;

                        rushSingPurchase = false;

                        break;

                    case 3:

                        GameCanvas.changeScene(6);

                        menuState = -1;

                        sendPending = false;

                        doubleSpeedPurchase = false;
                        break;

                    case 4:
                        GameCanvas.changeScene(11);

                        menuState = -1;

                        sendPending = false;
                        break;
                    }
                    return;
                }
                break;

            case 10:
                String currentStatus = sendStatusText.toString();
                if (oldState == 0 && (currentStatus.equals("\u53d1\u9001\u5931\u8d25\uff0c\u4efb\u610f\u952e\u8fd4\u56de"))) {
                    return;
                }
                if (currentStatus.equals("\u53d1\u9001\u6210\u529f\uff0c\u4efb\u610f\u952e\u8fd4\u56de")) {
                } else if (currentStatus.equals("\u53d1\u9001\u5931\u8d25\uff0c\u4efb\u610f\u952e\u8fd4\u56de")) {

                }
                break;
            // Clears the hint flags and, if the matching purchase bit is already set, turns the
            // current page into the success page.
            case 13:
                sendPending = false;
                doubleSpeedPurchase = false;

                switch (menuState) {
                case STATE_BUY_EXPERIENCE:
                    if ((purchaseFlags >> 0 & 0x1) == 1) {
                        hasPaidAccess = true;

                        menuState = STATE_DONE;
                    }
                    break;
                case STATE_BUY_DOUBLE_EXPERIENCE:
                    if ((purchaseFlags >> 1 & 0x1) == 1) {
                        hasPaidAccess = true;

                        menuState = STATE_DONE;
                    }
                    break;
                }
                break;
            }
        } else if (GameCanvas.isPressed(-1) && menuState != STATE_DONE && menuState == STATE_WAITING) {
            switch (oldState) {
            case 0:
                GameCanvas.changeScene(9);

                menuState = -1;
                sendPending = false;
                break;

            case 1:
                // An unfinished all-songs tally returns to the all-songs page so the remaining
                // messages can be sent.
                if (hadSendTimes < needSendTimes) {
                    menuState = STATE_BUY_ALL_SONGS;
                    buildMessage();
                    break;
                }
                // Same completion step as the back-key branch: mark all song bits, flag the
                // session and save.
                purchaseFlags = (short) (purchaseFlags | 0xFFC);
                GameCanvas.sessionStarted = true;

                GameCanvas.changeScene(9);

                menuState = -1;
                sendPending = false;

                oldState = STATE_BUY_CURRENT_SONG;
                SaveManager.saveGame();
                break;

            case 2:
                if (songPurchased) {
                    GameCanvas.changeScene(6);

                    menuState = -1;
                    songPurchased = false;
                } else {
                    GameCanvas.changeScene(13);

                    menuState = -1;
                }
                sendPending = false;
                rushSingPurchase = false;

                break;

            case 3:

                GameCanvas.changeScene(6);

                menuState = -1;

                sendPending = false;

                doubleSpeedPurchase = false;
                break;

            case 4:

                GameCanvas.changeScene(11);

                menuState = -1;

                sendPending = false;
                break;

            case 9:

                menuState = (byte) oldState;

                if (hadSendTimes >= needSendTimes) {

                } else {
                    switch (lastMenuState) {
                    case 0:
                    case 1:
                        GameCanvas.changeScene(9);

                        menuState = -1;
                        sendPending = false;
                        break;

                    case 2:
                        if (songPurchased) {
                            GameCanvas.changeScene(6);

                            menuState = -1;

                            songPurchased = false;
                        } else {
                            GameCanvas.changeScene(13);

                            menuState = -1;
                        }

                        sendPending = false;

                        rushSingPurchase = false;

                        break;

                    case 3:
                        GameCanvas.changeScene(6);

                        menuState = -1;

                        sendPending = false;
                        doubleSpeedPurchase = false;
                        break;

                    case 4:

                        GameCanvas.changeScene(11);

                        menuState = -1;

                        sendPending = false;
                        break;
                    }
                    return;
                }
                break;

            case 10:
                String currentStatus = sendStatusText.toString();
                if (oldState == 0 && (currentStatus.equals("\u53d1\u9001\u5931\u8d25\uff0c\u4efb\u610f\u952e\u8fd4\u56de"))) {
                    return;
                }
                // Only the two final status texts let the key through; any other text leaves the
                // state unchanged.
                if (currentStatus.equals("\u77ed\u4fe1\u53d1\u9001\u4e2d...")) {
                    return;
                }
                if (!currentStatus.equals("\u53d1\u9001\u6210\u529f\uff0c\u4efb\u610f\u952e\u8fd4\u56de")
                        && !currentStatus.equals("\u53d1\u9001\u5931\u8d25\uff0c\u4efb\u610f\u952e\u8fd4\u56de")) {
                    break;
                }
                // After a final status, a bought experience or double-experience feature switches
                // its page to the success view.
                switch (menuState) {
                case STATE_BUY_EXPERIENCE:
                    if ((purchaseFlags >> 0 & 0x1) == 1) {
                        hasPaidAccess = true;

                        menuState = STATE_DONE;
                    }
                    break;
                case STATE_BUY_DOUBLE_EXPERIENCE:
                    if ((purchaseFlags >> 1 & 0x1) == 1) {
                        hasPaidAccess = true;

                        menuState = STATE_DONE;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Draws the background, then the current feature page with framed, paged text and buttons. The
     * chooser, waiting screen and forum result are drawn on top, each covering the full 240x320
     * screen.
     */
    public void paint2(Graphics paintctxt) {
        paintctxt.drawImage(backgroundImage, 0, 0, 0);
        if (!GameCanvas.fading) {
            switch (menuState) {
            case STATE_BUY_CURRENT_SONG:
            case STATE_BUY_ALL_SONGS:
                drawBuyView(paintctxt);
                break;
            case STATE_BUY_EXPERIENCE:
                drawTitle(paintctxt);
                break;
            case STATE_BUY_DOUBLE_EXPERIENCE:
                drawTitle(paintctxt);
                break;
            case STATE_ENABLE_FIVE_KEY:
                drawTitle(paintctxt);
                break;
            case STATE_DONE:
                paintctxt.drawImage(successImage, 5, 7, 0);
                break;
            }

            int offsetY = 110;
            if (menuState == STATE_DONE) {
                // The success page raises the text frame to y 60 so that it sits under the success
                // image.
                drawFrame(paintctxt, 0, 60, 230, 150);
            } else {
                drawFrame(paintctxt, 0, offsetY, 230, 150);
            }
            paintctxt.setFont(Layout.font);
            paintctxt.setClip(0, 0, 240, 320);
            int i = pageIndex * linesPerPage;
            int finalRow = pageIndex * linesPerPage + linesPerPage;
            // finalRow is clamped to pageLines.length at the start of each pass, before any line
            // is read, so a short last page stops at its final line. Example: 10 lines at 8 per
            // page, page 1 draws indices 8 and 9.
            for (; i < finalRow; i++) {
                if (finalRow > pageLines.length) {
                    finalRow = pageLines.length;
                }
                int lineY;
                if (menuState == STATE_DONE) {
                    // Row position is i % linesPerPage times the line pitch, starting at y 70 on
                    // the success page and at 115 elsewhere, so each page starts at the top of the
                    // frame.
                    lineY = 70 + i % linesPerPage * (Layout.fontHeight + 2);
                } else {
                    lineY = 125 + i % linesPerPage * (Layout.fontHeight + 2) - 10;
                }
                FontHolder.drawOutlinedTextAnchored(paintctxt, pageLines[i], 10, lineY, 0, 16777215, 0);
            }
            paintctxt.setClip(0, 0, 240, 320);
            // The page counter appears only when there is more than one page, shown as a one-based
            // index over pageCount + 1.
            if (pageCount > 0) {
                StringBuffer pageInfo = new StringBuffer();
                pageInfo.append("←");
                pageInfo.append(pageIndex + 1);
                pageInfo.append("/");
                pageInfo.append(pageCount + 1);
                pageInfo.append("→");
                FontHolder.drawOutlinedTextAnchored(paintctxt, pageInfo.toString(), 120, 315, 0, 65535, 33);
            }
            if (!onLastPage) {
                GameCanvas.drawButtons(paintctxt, -1, 1);
            } else if (menuState != STATE_DONE) {
                if (rushSingPurchase && menuState == STATE_BUY_EXPERIENCE) {
                    GameCanvas.drawButtons(paintctxt, -1, 1);
                } else if (doubleSpeedPurchase && menuState == STATE_BUY_DOUBLE_EXPERIENCE) {
                    GameCanvas.drawButtons(paintctxt, 2, -1);
                } else {
                    GameCanvas.drawButtons(paintctxt, 2, 1);
                }
            } else {
                GameCanvas.drawButtons(paintctxt, 2, -1);
            }
        }
        // Overlays follow the page drawing, so each one covers it when its state is active.
        if (menuState == STATE_CONFIRM) {
            if (skipDraw) {
                return;
            }
            drawPayMenu(paintctxt);
        }
        if (menuState == STATE_WAITING) {
            paintctxt.setColor(0);
            paintctxt.fillRect(0, 0, 240, 320);
            paintctxt.setColor(16777215);
            paintctxt.drawString(sendStatusText.toString(), 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // responseFields is assigned in a() just before the state becomes 13, so element 1 is
        // available when this runs.
        if (menuState == 13) {
            drawConfirm(paintctxt, "", this.responseFields[1], "", "返回");
        }
    }

    /**
     * Draws the song-purchase header: a song frame plus an arrow that bobs horizontally by
     * GameCanvas.BOUNCE and cycles through its 4 frames with frameCounter.
     */
    private void drawBuyView(Graphics paintctxt) {
        paintctxt.drawImage(titleImage, 5, 7, 0);
        if (menuState == STATE_BUY_CURRENT_SONG) {
            drawSongIcon(paintctxt, 0, 3);
        } else {
            drawSongIcon(paintctxt, 2, 1);
        }
        int arrowX = 45;
        int arrowY = 0;
        if (menuState == STATE_BUY_CURRENT_SONG) {
            arrowY = 50;
        } else {
            // The all-songs arrow drops by one song frame plus 10 pixels, below the position used
            // for a single song.
            arrowY = 50 + songFrameHeight + 10;
        }
        GraphicsUtil.drawTileClipped(paintctxt, arrowImage, arrowX + GameCanvas.BOUNCE[GameCanvas.frameCounter % GameCanvas.BOUNCE.length], arrowY, GameCanvas.frameCounter % 4, arrowFrameWidth, arrowHeight);
    }

    /**
     * Draws frame `column` of the four-frame vertical strip in songImage at x 70, one song frame
     * plus 60 pixels down.
     */
    private void drawSongIcon(Graphics paintctxt, int row, int column) {
        GraphicsUtil.drawTile(paintctxt, songImage, 70, 50 + songFrameHeight + 10, column, songImageWidth, songFrameHeight);
    }

    /**
     * Picks the title for the experience, double-experience and five-key pages, using the
     * alternative title in hint mode, and draws it centred at the top; anchor 17 is HCENTER | TOP.
     */
    private void drawTitle(Graphics paintctxt) {
        String titleStr = null;
        switch (menuState) {
        case STATE_BUY_EXPERIENCE:
            if (rushSingPurchase) {
                titleStr = "\u52b2\u7206\u6f14\u5531\u65f6\u95f4\u8d2d\u4e70\u63d0\u793a";
            } else {
                titleStr = "\u8d2d\u4e70\u52b2\u7206\u6f14\u5531\u65f6\u95f4";
            }
            break;
        case STATE_BUY_DOUBLE_EXPERIENCE:
            if (doubleSpeedPurchase) {
                titleStr = "\u53cc\u500d\u8d2d\u4e70\u63d0\u793a";
            } else {
                titleStr = "\u8d2d\u4e70\u8d85\u7ea7\u53cc\u500d";
            }
            break;
        case STATE_ENABLE_FIVE_KEY:
            titleStr = "\u5f00\u542f\u4e94\u952e\u6e38\u620f\u6a21\u5f0f";
            break;
        }
        FontHolder.drawOutlinedTextAnchored(paintctxt, titleStr, 120, 10, 0, 16775234, 17);
        paintctxt.setFont(Layout.font);
        paintctxt.setClip(0, 0, 240, 320);
        paintctxt.setClip(0, 0, 240, 320);
    }

    Image backgroundImage;

    Image successImage;

    Image titleImage;

    /**
     * Loads the images from two resource packs and derives frame sizes from fixed layouts: button
     * half-height for two rows, song height / 4 for four stacked frames, background width / 9 for
     * nine tiles and arrow width / 4 for four frames.
     */
    private void loadImages() {
        ResourcePack menuPak = new ResourcePack("/pak_240/menu.pak");
        ResourcePack buyPak = new ResourcePack("/pak_240/buy.pak");
        backgroundImage = menuPak.getImage("/background.png");
        titleImage = buyPak.getImage("/title.png");
        buttonImage = buyPak.getImage("/button.png");
        buttonWidth = buttonImage.getWidth();

        buttonHalfHeight = buttonImage.getHeight() / 2;

        songImage = buyPak.getImage("/buysong.png");

        songImageWidth = songImage.getWidth();

        songFrameHeight = songImage.getHeight() / 4;
        bgImage = buyPak.getImage("/buybg.png");

        bgFrameWidth = bgImage.getWidth() / 9;

        bgImageHeight = bgImage.getHeight();
        successImage = buyPak.getImage("/buysuccess.png");

        arrowImage = menuPak.getImage("/selectmodearrow.png");
        arrowFrameWidth = arrowImage.getWidth() >> 2;
        arrowHeight = arrowImage.getHeight();

        buyPak = null;
        menuPak = null;
    }

    /**
     * Drops the image references and clears both line arrays, so the object must not be painted
     * again after this call.
     */
    public void release() {
        backgroundImage = null;
        titleImage = null;
        buttonImage = null;
        songImage = null;
        bgImage = null;
        successImage = null;
        arrowImage = null;
        GameCanvas.clearArray(pageLines);
        GameCanvas.clearArray(hintLines);
    }

    /**
     * Draws a nine-tile panel from bgImage: tiles 0, 1, 3 and 2 at the corners, 5 and 7 along the
     * top and bottom, 4 and 6 down the sides and 8 as fill. The right and bottom tiles start at x
     * + width and y + height, so with 10-pixel tiles a width of 230 spans 240 pixels, using edge
     * tiles 1 through 22.
     */
    private void drawFrame(Graphics g, int x, int y, int width, int height) {
        GraphicsUtil.drawTile(g, bgImage, x, y, 0, bgFrameWidth, bgImageHeight);
        GraphicsUtil.drawTile(g, bgImage, x + width, y, 1, bgFrameWidth, bgImageHeight);
        GraphicsUtil.drawTile(g, bgImage, x, y + height, 3, bgFrameWidth, bgImageHeight);
        GraphicsUtil.drawTile(g, bgImage, x + width, y + height, 2, bgFrameWidth, bgImageHeight);
        for (int i = 1; i < width / bgFrameWidth; i++) {
            GraphicsUtil.drawTile(g, bgImage, x + bgFrameWidth * i, y, 5, bgFrameWidth, bgImageHeight);
            GraphicsUtil.drawTile(g, bgImage, x + bgFrameWidth * i, y + height, 7, bgFrameWidth, bgImageHeight);
        }
        for (int i = 1; i < height / bgImageHeight; i++) {
            GraphicsUtil.drawTile(g, bgImage, x, y + bgImageHeight * i, 4, bgFrameWidth, bgImageHeight);
            GraphicsUtil.drawTile(g, bgImage, x + width, y + bgImageHeight * i, 6, bgFrameWidth, bgImageHeight);
        }
        for (int i = 1; i < height / bgImageHeight; i++) {
            for (int j = 1; j < width / bgFrameWidth; j++) {
                GraphicsUtil.drawTile(g, bgImage, x + bgFrameWidth * j, y + bgImageHeight * i, 8, bgFrameWidth, bgImageHeight);
            }
        }
    }

    /**
     * SmsSender callback for choice 0. On success it refreshes the counters, clears the tally
     * nibble for the feature, records the purchase by oldState, sets the status text update() is
     * waiting for and saves. On failure it only sets the failure text.
     */
    public void onResult(boolean success) {
        if (success) {
            updateSendCounts();
            switch (oldState) {
            case 1:
                // The masks clear bits 0-3, 4-7 and 8-11 of sendCounts for oldState 1, 2 and 3
                // before a new count is written there.
                sendCounts &= 0xFFFFFFFFFFFFFFF0L;
                break;
            case 2:
                sendCounts &= 0xFFFFFFFFFFFFFF0FL;
                break;
            case 3:
                sendCounts &= 0xFFFFFFFFFFFFF0FFL;
                break;
            }
            switch (oldState) {
            case 0:
                // One song is stored as bit startLevel + 2, the same bit range that the all-songs
                // mask 0xFFC covers.
                purchaseFlags = (short) (purchaseFlags | 1 << GameCanvas.startLevel + 2);

                GameCanvas.sessionStarted = true;
                break;

            case 1:
                // In sendMode 1 the one message quoted by buildMessage completes all songs at
                // once, so the tally is raised and all song bits are set.
                if (SmsSender.sendMode == 1) {
                    sendCounts |= ++hadSendTimes << (oldState - 1 << 2);

                    sendCounts |= ++hadSendTimes << (oldState - 1 << 2);

                    sendCounts |= ++hadSendTimes << (oldState - 1 << 2);

                    purchaseFlags = (short) (purchaseFlags | 0xFFC);

                    GameCanvas.sessionStarted = true;
                    sendStatusText.delete(0, sendStatusText.length());
                    sendStatusText.append("\u8d2d\u4e70\u6210\u529f\uff0c\u4efb\u610f\u952e\u8fd4\u56de");
                    break;
                }
                hasPaidAccess = true;
                // hadSendTimes is compared before it is incremented, and only the branch that sets
                // the song bits reports the purchase as finished; the other branch reports a sent
                // message.
                if (hadSendTimes >= needSendTimes)

                {
                    sendCounts |= ++hadSendTimes << (oldState - 1 << 2);
                    purchaseFlags = (short) (purchaseFlags | 0xFFC);
                    GameCanvas.sessionStarted = true;
                    sendStatusText.delete(0, sendStatusText.length());
                    sendStatusText.append("\u8d2d\u4e70\u6210\u529f\uff0c\u4efb\u610f\u952e\u8fd4\u56de");
                } else {
                    sendCounts |= ++hadSendTimes << (oldState - 1 << 2);

                    sendStatusText.delete(0, sendStatusText.length());
                    sendStatusText.append("\u53d1\u9001\u6210\u529f\uff0c\u4efb\u610f\u952e\u8fd4\u56de");
                }
                GameCanvas.sessionStarted = true;
                break;

            case 2:
                // Bit 0 is the bit the constructor checks for state 2, so reopening that page goes
                // straight to success.
                purchaseFlags = (short) (purchaseFlags | 0x1);
                ResultScreen.unlockAndSave();
                sendStatusText.delete(0, sendStatusText.length());
                sendStatusText.append("\u8d2d\u4e70\u6210\u529f\uff0c\u4efb\u610f\u952e\u8fd4\u56de");
                break;

            case 3:
                purchaseFlags = (short) (purchaseFlags | 0x2);
                ResultScreen.unlockExtra();
                sendStatusText.delete(0, sendStatusText.length());
                sendStatusText.append("\u8d2d\u4e70\u6210\u529f\uff0c\u4efb\u610f\u952e\u8fd4\u56de");
                break;

            case 4:
                fiveKeyModeEnabled = true;

                sendStatusText.delete(0, sendStatusText.length());
                sendStatusText.append("\u8d2d\u4e70\u6210\u529f\uff0c\u4efb\u610f\u952e\u8fd4\u56de");
                break;
            }
            SaveManager.saveGame();
        } else {
            sendStatusText.delete(0, sendStatusText.length());
            sendStatusText.append("\u53d1\u9001\u5931\u8d25\uff0c\u4efb\u610f\u952e\u8fd4\u56de");
        }
    }

    /**
     * Forum callback for choice 1, acted on only while the chooser is open with choice 1 selected.
     * A first result field of "0" counts as success and records the purchase by oldState, as
     * onResult does, then saves. In either case the state becomes 13, whose screen shows result
     * field 1.
     */
    public void a(boolean callback) {
        if (menuState == STATE_CONFIRM && confirmStep == 1) {
            this.responseFields = XMIDlet.forum.getResult();
            boolean success = false;
            if (this.responseFields != null && this.responseFields[0].equals("0")) {
                success = true;
            }
            if (success) {
                switch (oldState) {
                case 0:
                    purchaseFlags = (short) (purchaseFlags | 1 << GameCanvas.startLevel + 2);

                    GameCanvas.sessionStarted = true;
                    break;

                case 1:
                    sendCounts |= ++hadSendTimes << (oldState - 1 << 2);

                    sendCounts |= ++hadSendTimes << (oldState - 1 << 2);

                    sendCounts |= ++hadSendTimes << (oldState - 1 << 2);

                    purchaseFlags = (short) (purchaseFlags | 0xFFC);

                    GameCanvas.sessionStarted = true;
                    break;

                case 2:
                    purchaseFlags = (short) (purchaseFlags | 0x1);
                    ResultScreen.unlockAndSave();
                    break;

                case 3:
                    purchaseFlags = (short) (purchaseFlags | 0x2);
                    ResultScreen.unlockExtra();
                    break;

                case 4:
                    fiveKeyModeEnabled = true;
                    break;
                }
                SaveManager.saveGame();

                if (pageLines[0].equals("")) {
                }
            }
            menuState = 13;
        }
    }

    /**
     * Fills the screen white and draws the two choices centred on y 160, one above and one below
     * that line, with the selected one in 0xFF0000 red. Two labels are anchored in the bottom
     * corners.
     */
    public void drawPayMenu(Graphics paintctxt) {
        paintctxt.setColor(16777215);

        paintctxt.fillRect(0, 0, 240, 320);
        paintctxt.setColor(0);
        paintctxt.setFont(smallFont);
        if (confirmStep == 0) {
            paintctxt.setColor(16711680);
            paintctxt.drawString(payOptions[0], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            paintctxt.setColor(0);
            paintctxt.drawString(payOptions[1], 120, 160, Graphics.TOP | Graphics.HCENTER);
        } else if (confirmStep == 1) {
            paintctxt.drawString(payOptions[0], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            paintctxt.setColor(16711680);
            paintctxt.drawString(payOptions[1], 120, 160, Graphics.TOP | Graphics.HCENTER);
            paintctxt.setColor(0);
        }
        paintctxt.setColor(0);
        paintctxt.drawString("\u8d2d\u4e70", 2, 320, Graphics.BOTTOM | Graphics.LEFT);
        paintctxt.drawString("\u53d6\u6d88", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Forwards the two codes with GameCanvas.rowCount and gridSize to XMIDlet.forum.request,
     * passing this object; a() later reads XMIDlet.forum.getResult().
     */
    private void sendSms(String pkt, String IDkeng) {
        XMIDlet.forum.request(pkt, IDkeng, GameCanvas.rowCount, GameCanvas.gridSize,
                this);
        System.out.println("QQ\u5e01hadSendTimesQQ\u5e01=======\u300b" + IDkeng);
    }

    /**
     * Draws content as white wrapped lines on black, with the block centred vertically. For 3
     * lines with a 12-pixel font the top is (320 - 3 * 15) / 2 = 137, so rows fall at 137, 152 and
     * 167; anchor 16 | 1 is TOP | HCENTER.
     */
    public void drawConfirm(Graphics g, String title, String content, String okLabel, String cancel) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.setFont(smallFont);
        wrappedLines = GameCanvas.wrapText(content, 206);

        g.setFont(smallFont);
        for (int i = 0; i < wrappedLines.length; i++) {
            g.drawString(wrappedLines[i], 120, (320 - wrappedLines.length * (smallFont.getHeight() + 3)) / 2 + i * (smallFont.getHeight() + 3), 16 | 1);
        }

        g.drawString("返回", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
