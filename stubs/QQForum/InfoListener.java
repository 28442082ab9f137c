/*
 * Stand-in for the listener interface of the QQ game-center SDK, which no registry serves.
 * Written from the game's callers only.
 */
package QQForum;

/**
 * Receives the end of a QQForumClient request. The reply itself is read with
 * QQForumClient.getResult().
 */
public interface InfoListener {
    /**
     * Called once per request, on the reply's own thread.
     *
     * @param ok true when a reply arrived and getResult() holds it
     */
    void a(boolean ok);
}
