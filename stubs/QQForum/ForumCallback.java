/*
 * Stand-in for a callback type of the QQ game-center SDK, which no registry serves.
 * The game only declares a field of this type (Holder.callback) and never calls it.
 */
package QQForum;

public interface ForumCallback {
}
