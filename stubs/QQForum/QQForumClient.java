/*
 * Stand-in for the QQ game-center SDK client (sign-in, leaderboard, forum pages, Q-coin
 * payment), which no registry serves. Written from the game's callers only; it has just the
 * members the game calls. There is no network and no sign-in here:
 * - the leaderboard is a board kept in memory for the run;
 * - the Q-coin payment answers unpaid, unless a test sets QQForumClient.paid itself;
 * - the forum, challenge zone and pages are URLs handed to MIDlet.platformRequest.
 * Each reply comes on a thread of its own, as a network reply would.
 */
package QQForum;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class QQForumClient {
    /** Placeholder host of every URL this stand-in hands out. */
    private static final String HOST = "http://forum.example/";

    /** The player name on the board ("player"): there is no sign-in, so every entry has it. */
    public static final String PLAYER_NAME = "\u73a9\u5bb6";

    /**
     * Test-only switch: when true, request() answers paid. Nothing in the game sets it; only a
     * test's own code may.
     */
    public static boolean paid = false;

    /** The board for the run: Integer scores, highest first. */
    private static final Vector board = new Vector();

    /** The last reply, {code, text}. */
    private static String[] result = new String[] {"", ""};

    private final MIDlet midlet;

    public QQForumClient(MIDlet midlet, Display display, Canvas canvas, int leftKey, int rightKey,
            int width, int height) {
        this.midlet = midlet;
    }

    /** Would register the game with the game center; nothing to do here. */
    public static void init(int a, int b, String c) {
    }

    /**
     * Puts the score on the board. Reply: {"0", "upload done, your score ranks Nth"} (in
     * Chinese), N being the score's place on the board (1 = highest); then listener.a(true).
     * The song arguments may be empty: they are not used.
     */
    public static void uploadScore(final String score, String songIndex, String songName,
            String songCount, int a, int b, final InfoListener listener) {
        new Thread(new Runnable() {
            public void run() {
                int value = parseScore(score);
                int place = addToBoard(value);
                // "upload done, your score ranks " + place + "th"
                reply("0", "\u4e0a\u4f20\u6210\u529f\uff0c"
                        + "\u60a8\u7684\u6210\u7ee9\u6392\u540d\u7b2c" + place + "\u540d",
                        listener, true);
            }
        }).start();
    }

    /**
     * Reads the board. Reply: {"0", "score|name#|score|name..."}, highest first, no separator
     * after the last row; then listener.a(true). An empty board has no row to show: the reply is
     * {"1", "no ranking data yet"} (in Chinese) and listener.a(false).
     */
    public void requestInfo(int a, int b, final InfoListener listener) {
        new Thread(new Runnable() {
            public void run() {
                String rows = boardText();
                if (rows.length() == 0) {
                    // "no ranking data yet"
                    reply("1", "\u6682\u65e0\u6392\u884c\u6570\u636e", listener, false);
                } else {
                    reply("0", rows, listener, true);
                }
            }
        }).start();
    }

    /**
     * The Q-coin payment. Reply: {"1", "Q-coin payment failed"}, or {"0", "Q-coin payment
     * done"} when a test has set paid (texts in Chinese); then listener.a(true).
     */
    public void request(String pkt, String id, int a, int b, final InfoListener listener) {
        new Thread(new Runnable() {
            public void run() {
                if (paid) {
                    reply("0", "Q\u5e01\u652f\u4ed8\u6210\u529f", listener, true);
                } else {
                    reply("1", "Q\u5e01\u652f\u4ed8\u672a\u6210\u529f", listener, true);
                }
            }
        }).start();
    }

    /** The last reply, {code, text}. */
    public String[] getResult() {
        synchronized (board) {
            return result;
        }
    }

    /** Would show the forum. */
    public void openForum() {
        open(HOST + "forum");
    }

    /** Would show the challenge zone. */
    public void enterChallenge(int a, int b) {
        open(HOST + "challenge?a=" + a + "&b=" + b);
    }

    /** Would show a page of the game center. */
    public void showPage(int a, int b) {
        open(HOST + "page?a=" + a + "&b=" + b);
    }

    private void open(String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void reply(String code, String text, InfoListener listener, boolean ok) {
        synchronized (board) {
            result = new String[] {code, text};
        }
        if (listener != null) {
            listener.a(ok);
        }
    }

    private static int parseScore(String score) {
        if (score == null) {
            return 0;
        }
        try {
            return Integer.parseInt(score.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Inserts the score after those at least as high; returns its place, 1 = highest. */
    private static int addToBoard(int value) {
        synchronized (board) {
            int i = 0;
            while (i < board.size() && ((Integer) board.elementAt(i)).intValue() >= value) {
                i++;
            }
            board.insertElementAt(new Integer(value), i);
            return i + 1;
        }
    }

    private static String boardText() {
        synchronized (board) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < board.size(); i++) {
                if (i > 0) {
                    sb.append("#|");
                }
                int score = ((Integer) board.elementAt(i)).intValue();
                sb.append(score).append('|').append(PLAYER_NAME);
            }
            return sb.toString();
        }
    }
}
